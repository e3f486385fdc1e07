/*
 * Runs a hangar screen with three tabs: a row of three mother ships, a paged 3x3 grid of ten units
 * and a paged 3x3 grid of eighteen weapons, each with its own details page. Key and pointer
 * handlers drive one state machine. tabIndex picks the tab and mode says whether the tab bar, the
 * grid or the details page has focus, while selectedIndex, slotIndex and weaponIndex hold each
 * tab's selection, with page fields that follow them. drawFrame reads that state on every frame,
 * hands the two grids to paintSlotGrid and paintWeaponGrid, and advances the animation counters as
 * it paints. Stats come from GameConfig tables, and the details page adds saved experience and
 * capacity read from MainMID.store.
 */
package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Focus moves from tab bar to grid with down (pointer key 1) and from grid to details with fire
 * (key 5). Back on the details page returns to the grid, and up from a grid's top row returns to
 * the tab bar.
 */
public final class HangarCanvas extends BaseCanvas {

    private int tabIndex = 0; // 0 = mother ships, 1 = slot grid, 2 = weapon grid
    private int mode = 1; // 1 = tab bar, 2 = grid, 3 = details
    /**
     * Names shown under the ships and grids, indexed by selectedIndex - 1, slotIndex and
     * weaponIndex; their lengths of 3, 10 and 18 match the clamps in the input handlers.
     */
    private String[] motherShipNames;
    private String[] unitNames;
    private String[] weaponNames;
    /**
     * Frame number 1 to 3 appended to the selected ship's image prefix; drawFrame advances it once
     * per painted frame of tab 0 and wraps 3 back to 1.
     */
    private int animFrame;
    private int selectedIndex = 1; // selected mother ship, 1-3
    /**
     * Name text box as {x, y, width, height}; names are cut into lines that fit its width and the
     * block of lines is centred in its height.
     */
    private int[] textBox = {15, 116, 100, 30};
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private int textWidth = 0;
    /**
     * Grid area as {x, y, width, height}, split into 3x3 equal cells; with these numbers the cell
     * centres fall at x 28, 64, 100 and y 45, 76, 107.
     */
    private int[] gridRect = {10, 30, 108, 94};
    /**
     * Position handed to the scroll gauge that both grid tabs draw.
     */
    private int[] panelPos;
    /**
     * Slot page number (0 or 1) and its maximum, passed to the scroll gauge; a maximum of 1 gives
     * the two pages that ten units need.
     */
    private int gaugeValue;
    private int gaugeMax;
    /**
     * Selected unit, 0 to 9, with the first and last unit index of the visible page; pageStart is
     * only ever 0 or 3 and pageEnd is pageStart + 8, so the second page shows units 3 to 9.
     */
    private int slotIndex;
    private int pageStart;
    private int pageEnd;
    /**
     * Page row (0 to 3) of the weapon grid passed to the gauge, and the gauge's maximum; 3 matches
     * the last page, which starts at weapon 9.
     */
    private int weaponPageStart;
    private int weaponGaugeMax;
    /**
     * Selected weapon, 0 to 17; weaponPageOffset is the first weapon on the page and always a
     * multiple of 3, and weaponPageEnd = weaponPageOffset + 8 is the last.
     */
    private int weaponIndex;
    private int weaponPageOffset;
    private int weaponPageEnd;
    /**
     * Unit id for each slot, used both for sprite frames and for GameConfig unit stats; slot k
     * holds id 2k.
     */
    private int[] unitIds;
    private SpriteNames sprites;
    /**
     * Frame counters for the selected unit and weapon sprites. Each paint step increments one, and
     * unit moves reset currentFrame to 0 so a new selection starts at its first frame.
     */
    private int currentFrame = 0;
    private int weaponFrame = 0;

    /**
     * Fills the three name tables and sets up the initial paging. Focus starts on the mother-ship
     * tab bar with ship 1, unit 0 and weapon 0 selected and both grids on their first page.
     */
    public HangarCanvas() {
        weaponNames = new String[] { "强击1型", "强击2型", "强击3型", "猎袭号", "猎翔号", "猎犬号", "浑浊机1型",
            "浑浊机2型", "浑浊机3型", "GWB防御者", "GWC防御者", "GWD防御者", "恶魔人", "摄魂者", "恶鬼王",
                "宇宙霸主", "宇宙霸主", "宇宙霸主" };
        unitNames = new String[] { "红章鱼", "三眼章鱼", "巨魔虫", "毒眼兽", "鬼面蜘蛛", "波波鱼", "炸弹蠕虫", "绿魔虫", "灵魂兽", "X-1 " };
        motherShipNames = new String[] { "火焰精灵母舰", "海精灵母舰", "迷之母舰" };

        animFrame = 1;

        panelPos = new int[]{214, 63};
        slotIndex = 0;
        pageStart = 0;

        unitIds = new int[]{0, 2, 4, 6, 8, 10, 12, 14, 16, 18};

        sprites = new SpriteNames();
        tabIndex = 0;

        // width of one full-width character, used to wrap the name text
        textWidth = font.charsWidth("御".toCharArray(), 0, "御".toCharArray().length);
        gaugeValue = 0;
        gaugeMax = 1;
        pageEnd = 8;
        weaponPageStart = 0;
        weaponGaugeMax = 3;
        weaponIndex = 0;
        weaponPageOffset = 0;
        weaponPageEnd = 8;
    }

    /**
     * Key pressed. Game actions move and fire; -22 = back soft key.
     *
     * @param keyCode
     */
    public final void keyPressed(final int keyCode) {
        // This exit check runs before the details block on purpose. When back is pressed on the
        // details page, mode is still 3 here, so the press only drops to the grid below and does
        // not also leave the hangar.
        if (mode < 3) {
            if (keyCode == -22) {
                GeometryUtil.returnToMothership(this.graphics, this.canvas);
            }
        }

        // The tab branches are joined by else-if, so after a tab-bar move changes tabIndex the
        // same press is not handled again by the new tab's branch. Each getGameAction test stands
        // alone, so one key matches at most one direction.
        if (tabIndex == 0) {
            if (mode == 1) {
                if (this.canvas.getGameAction(keyCode) == Canvas.LEFT) {
                    tabIndex--;
                    if (tabIndex < 0) tabIndex = 0;
                    mode = 1;
                }
                if (this.canvas.getGameAction(keyCode) == Canvas.RIGHT) {
                    tabIndex++;
                    if (tabIndex > 2) tabIndex = 2;
                    mode = 1;
                }

                if (this.canvas.getGameAction(keyCode) == Canvas.DOWN) {
                    // Down hands focus from the tab bar to the tab's content; the selection kept
                    // from earlier visits is reused, not reset.
                    mode = 2;
                }
            }
            else if (mode == 2) {
                if (this.canvas.getGameAction(keyCode) == Canvas.LEFT) {
                    selectedIndex--;
                    // Clamping keeps the selection within ships 1 to 3; left on ship 1 stays on
                    // ship 1.
                    if (selectedIndex <= 0) selectedIndex = 1;
                }
                if (this.canvas.getGameAction(keyCode) == Canvas.RIGHT) {
                    selectedIndex++;
                    if (selectedIndex > 3) selectedIndex = 3;
                }
                if (this.canvas.getGameAction(keyCode) == Canvas.UP) {
                    mode = 1;
                }
            }
        }
        else if (tabIndex == 1) {
            if (mode == 1) {
                if (this.canvas.getGameAction(keyCode) == Canvas.LEFT) {
                    tabIndex--;
                    if (tabIndex < 0) tabIndex = 0;
                    mode = 1;
                }
                if (this.canvas.getGameAction(keyCode) == Canvas.RIGHT) {
                    tabIndex++;
                    if (tabIndex > 2) tabIndex = 2;
                    mode = 1;
                }

                if (this.canvas.getGameAction(keyCode) == Canvas.DOWN) {
                    mode = 2;
                }
            }
            else if (mode == 2) {
                if (this.canvas.getGameAction(keyCode) == Canvas.LEFT) {
                    slotIndex--;
                    if (slotIndex < 0) slotIndex = 0;
                    // The selection only drops below the page start on the second page (pageStart
                    // 3) at slot 2. Since 2 / 3 is 0, the grid goes back to the first page with
                    // gauge 0.
                    if (slotIndex < pageStart) {
                        pageStart = slotIndex / 3;
                        pageEnd = pageStart + 8;
                        gaugeValue = slotIndex / 3;
                    }
                    // Resetting the counter starts the newly selected unit's animation at its
                    // first frame.
                    currentFrame = 0;
                }
                if (this.canvas.getGameAction(keyCode) == Canvas.RIGHT) {
                    slotIndex++;
                    if (slotIndex > 9) slotIndex = 9;
                    // Reaching unit 9 from 8 passes pageEnd 8 and switches to the second page:
                    // pageStart 3, pageEnd 11, gauge 1. Unit 9 then sits at cell 9 - 3 = 6, the
                    // first cell of the bottom row.
                    if (slotIndex > pageEnd) {
                        pageStart = 3;
                        pageEnd = pageStart + 8;
                        gaugeValue = pageStart / 3;
                    }
                    currentFrame = 0;
                }
                if (this.canvas.getGameAction(keyCode) == Canvas.UP) {
                    slotIndex -= 3;
                    // Up from slots 0 to 2 goes negative, so the slot is reset to 0 and focus
                    // returns to the tab bar.
                    if (slotIndex < 0) { slotIndex = 0; mode = 1; }
                    if (slotIndex < pageStart) {
                        pageStart = slotIndex / 3;
                        pageEnd = pageStart + 8;
                        gaugeValue = slotIndex / 3;
                    }
                    currentFrame = 0;
                }
                if (this.canvas.getGameAction(keyCode) == Canvas.DOWN) {
                    slotIndex += 3;
                    // Down is clamped rather than undone, so from 7 or 8 it lands on 9.
                    if (slotIndex > 9) slotIndex = 9;
                    if (slotIndex > pageEnd) {
                        pageStart = 3;
                        pageEnd = pageStart + 8;
                        gaugeValue = pageStart / 3;
                    }
                    currentFrame = 0;
                }
            }
        }
        else if (tabIndex == 2) {
            if (mode == 1) {
                if (this.canvas.getGameAction(keyCode) == Canvas.LEFT) {
                    tabIndex--;
                    if (tabIndex < 0) tabIndex = 0;
                    mode = 1;
                }
                if (this.canvas.getGameAction(keyCode) == Canvas.RIGHT) {
                    tabIndex++;
                    if (tabIndex > 2) tabIndex = 2;
                    mode = 1;
                }

                if (this.canvas.getGameAction(keyCode) == Canvas.DOWN) {
                    mode = 2;
                }
            }
            else if (mode == 2) {
                if (this.canvas.getGameAction(keyCode) == Canvas.LEFT) {
                    weaponIndex--;
                    if (weaponIndex < 0) weaponIndex = 0;
                    // Moving above the page makes the selected weapon's row the top row. For
                    // example, offset 3 and index 2 give offset 2 / 3 * 3 = 0, end 8 and gauge row
                    // 0.
                    if (weaponIndex < weaponPageOffset) {
                        weaponPageOffset = weaponIndex / 3 * 3;
                        weaponPageEnd = weaponPageOffset + 8;
                        weaponPageStart = weaponPageOffset / 3;
                    }
                }
                if (this.canvas.getGameAction(keyCode) == Canvas.RIGHT) {
                    weaponIndex++;
                    if (weaponIndex > 17) weaponIndex = 17;
                    if (weaponIndex > weaponPageEnd) {
                        // Moving past the page end makes the selected row the bottom row. Index 9
                        // with end 8 gives offset (9 / 3 - 2) * 3 = 3, end 11 and gauge row 1;
                        // index 17 reaches the last page at offset 9.
                        weaponPageOffset = (weaponIndex / 3 - 2) * 3;
                        weaponPageEnd = weaponPageOffset + 8;
                        weaponPageStart = weaponPageOffset / 3;
                    }
                }
                if (this.canvas.getGameAction(keyCode) == Canvas.UP) {
                    weaponIndex -= 3;
                    if (weaponIndex < 0) { weaponIndex = 0; mode = 1; }
                    if (weaponIndex < weaponPageOffset) {
                        weaponPageOffset = weaponIndex / 3 * 3;
                        weaponPageEnd = weaponPageOffset + 8;
                        weaponPageStart = weaponPageOffset / 3;
                    }
                }
                if (this.canvas.getGameAction(keyCode) == Canvas.DOWN) {
                    weaponIndex += 3;
                    // Down past the last weapon is undone instead of clamped, so the selection
                    // stays in its column; from 16, the value 19 goes back to 16.
                    if (weaponIndex > 17) weaponIndex -= 3;
                    if (weaponIndex > weaponPageEnd) {
                        weaponPageOffset = (weaponIndex / 3 - 2) * 3;
                        weaponPageEnd = weaponPageOffset + 8;
                        weaponPageStart = weaponPageOffset / 3;
                    }
                }
            }
        }
        // fire opens the details view, back closes it
        if (mode == 2) {
            if (this.canvas.getGameAction(keyCode) == Canvas.FIRE) {
                mode = 3;
            }
        }
        if (mode == 3) {
            if (keyCode == -22) {
                mode = 2;
            }
        }
    }

    /**
     * Key released - nothing to do.
     *
     * @param keyCode
     */
    public final void keyReleased(final int keyCode) {
    }

    public final void onShow() {
    }

    /**
     * Pointer pressed. Soft key indices: 0 = up, 1 = down, 2 = left, 3 = right, 5 = fire, 7 = back.
     *
     * @param pointerX
     * @param pointerY
     */
    public final void pointerPressed(final int pointerX, final int pointerY) {
        // Pointer input mirrors keyPressed, with the soft key indices listed above in place of game
        // actions.
        final int[] keys = getTouchedKeys(pointerX, pointerY);

        // This check must stay before the mode 3 block, for the same reason as in keyPressed: back
        // on the details page must not also exit.
        if (mode < 3) {
            if (BaseCanvas.hasKey(keys, 7)) {
                GeometryUtil.returnToMothership(this.graphics, this.canvas);
            }
        }

        // Touch handling follows keyPressed branch for branch. If keys holds more than one index,
        // each one found is applied in the order the tests run.
        if (tabIndex == 0) {
            if (mode == 1) {
                if (BaseCanvas.hasKey(keys, 2)) {
                    tabIndex--;
                    if (tabIndex < 0) tabIndex = 0;
                    mode = 1;
                }
                if (BaseCanvas.hasKey(keys, 3)) {
                    tabIndex++;
                    if (tabIndex > 2) tabIndex = 2;
                    mode = 1;
                }

                if (BaseCanvas.hasKey(keys, 1)) mode = 2;
            }
            else if (mode == 2) {
                if (BaseCanvas.hasKey(keys, 2)) {
                    selectedIndex--;
                    if (selectedIndex <= 0) selectedIndex = 1;
                }
                if (BaseCanvas.hasKey(keys, 3)) {
                    selectedIndex++;
                    if (selectedIndex > 3) selectedIndex = 3;
                }
                // Key 0 (up) on the ship row hands focus back to the tab bar, since the ships have
                // only one row.
                if (BaseCanvas.hasKey(keys, 0)) mode = 1;
            }
        }
        else if (tabIndex == 1) {
            if (mode == 1) {
                if (BaseCanvas.hasKey(keys, 2)) {
                    tabIndex--;
                    if (tabIndex < 0) tabIndex = 0;
                    mode = 1;
                }
                if (BaseCanvas.hasKey(keys, 3)) {
                    tabIndex++;
                    if (tabIndex > 2) tabIndex = 2;
                    mode = 1;
                }

                if (BaseCanvas.hasKey(keys, 1)) mode = 2;
            }
            else if (mode == 2) {
                if (BaseCanvas.hasKey(keys, 2)) {
                    slotIndex--;
                    if (slotIndex < 0) slotIndex = 0;
                    if (slotIndex < pageStart) {
                        pageStart = slotIndex / 3;
                        pageEnd = pageStart + 8;
                        gaugeValue = slotIndex / 3;
                    }
                    currentFrame = 0;
                }
                if (BaseCanvas.hasKey(keys, 3)) {
                    slotIndex++;
                    if (slotIndex > 9) slotIndex = 9;
                    if (slotIndex > pageEnd) {
                        pageStart = 3;
                        pageEnd = pageStart + 8;
                        gaugeValue = pageStart / 3;
                    }
                    currentFrame = 0;
                }
                if (BaseCanvas.hasKey(keys, 0)) {
                    slotIndex -= 3;
                    // A negative slot can only come from slots 0 to 2, which are on the first
                    // page, so the page check below keeps the first page.
                    if (slotIndex < 0) { slotIndex = 0; mode = 1; }
                    if (slotIndex < pageStart) {
                        pageStart = slotIndex / 3;
                        pageEnd = pageStart + 8;
                        gaugeValue = slotIndex / 3;
                    }
                    currentFrame = 0;
                }
                if (BaseCanvas.hasKey(keys, 1)) {
                    slotIndex += 3;
                    if (slotIndex > 9) slotIndex = 9;
                    if (slotIndex > pageEnd) {
                        pageStart = 3;
                        pageEnd = pageStart + 8;
                        gaugeValue = pageStart / 3;
                    }
                    currentFrame = 0;
                }
            }
        }
        else if (tabIndex == 2) {
            if (mode == 1) {
                if (BaseCanvas.hasKey(keys, 2)) {
                    tabIndex--;
                    if (tabIndex < 0) tabIndex = 0;
                    mode = 1;
                }
                if (BaseCanvas.hasKey(keys, 3)) {
                    tabIndex++;
                    if (tabIndex > 2) tabIndex = 2;
                    mode = 1;
                }

                if (BaseCanvas.hasKey(keys, 1)) mode = 2;
            }
            else if (mode == 2) {
                if (BaseCanvas.hasKey(keys, 2)) {
                    weaponIndex--;
                    if (weaponIndex < 0) weaponIndex = 0;
                    if (weaponIndex < weaponPageOffset) {
                        weaponPageOffset = weaponIndex / 3 * 3;
                        weaponPageEnd = weaponPageOffset + 8;
                        weaponPageStart = weaponPageOffset / 3;
                    }
                }
                if (BaseCanvas.hasKey(keys, 3)) {
                    weaponIndex++;
                    if (weaponIndex > 17) weaponIndex = 17;
                    if (weaponIndex > weaponPageEnd) {
                        weaponPageOffset = (weaponIndex / 3 - 2) * 3;
                        weaponPageEnd = weaponPageOffset + 8;
                        weaponPageStart = weaponPageOffset / 3;
                    }
                }
                if (BaseCanvas.hasKey(keys, 0)) {
                    weaponIndex -= 3;
                    if (weaponIndex < 0) { weaponIndex = 0; mode = 1; }
                    if (weaponIndex < weaponPageOffset) {
                        weaponPageOffset = weaponIndex / 3 * 3;
                        weaponPageEnd = weaponPageOffset + 8;
                        weaponPageStart = weaponPageOffset / 3;
                    }
                }
                if (BaseCanvas.hasKey(keys, 1)) {
                    weaponIndex += 3;
                    // Same undo as the down key, so from 15 the value 18 is taken back to 15.
                    if (weaponIndex > 17) weaponIndex -= 3;
                    if (weaponIndex > weaponPageEnd) {
                        weaponPageOffset = (weaponIndex / 3 - 2) * 3;
                        weaponPageEnd = weaponPageOffset + 8;
                        weaponPageStart = weaponPageOffset / 3;
                    }
                }
            }
        }
        // Key 5 opens details only while the grid has focus; on the tab bar it is ignored.
        if (mode == 2) {
            if (BaseCanvas.hasKey(keys, 5)) {
                mode = 3;
            }
        }
        if (mode == 3) {
            if (BaseCanvas.hasKey(keys, 7)) {
                mode = 2;
            }
        }
    }

    /**
     * Pointer released - nothing to do.
     *
     * @param pointerX
     * @param pointerY
     */
    public final void pointerReleased(final int pointerX, final int pointerY) {
    }

    /**
     * Paints the tab view (mode 1 and 2) or the details view (mode 3).
     */
    public final void drawFrame() {
        // Modes 1 and 2 share the tab layout; mode 3 replaces the whole screen with a details
        // page.
        if (mode < 3) {
            this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // Anchors are MIDP Graphics flags: 36 is BOTTOM|LEFT, 40 is BOTTOM|RIGHT, 20 is
            // TOP|LEFT and 3 is HCENTER|VCENTER, so titles, highlights and grid sprites are
            // centred on their points.
            this.graphics.drawImage(BaseCanvas.loadImage("b1.png"), 0, GameConfig.screenHeight - 5, 36);
            this.graphics.drawImage(BaseCanvas.loadImage("an_1.png"), GameConfig.screenWidth, GameConfig.screenHeight - 10, 40);
            this.graphics.drawImage(BaseCanvas.loadImage("bt_3.png"), 0, 0, 20);

            // tab titles
            this.graphics.drawImage(BaseCanvas.loadImage("wz_p8.png"), 27, 13, 3);
            this.graphics.drawImage(BaseCanvas.loadImage("wz_p9.png"), 60, 13, 3);
            this.graphics.drawImage(BaseCanvas.loadImage("wz_p10.png"), 97, 13, 3);

            // highlight the current tab while the tab bar has focus
            if (mode == 1) {
                if (tabIndex == 0) {
                    this.graphics.drawImage(BaseCanvas.loadImage("pz_k_5.png"), 27, 13, 3);
                } else if (tabIndex == 1) {
                    this.graphics.drawImage(BaseCanvas.loadImage("pz_k_5.png"), 60, 13, 3);
                } else if (tabIndex == 2) {
                    this.graphics.drawImage(BaseCanvas.loadImage("pz_k_5.png"), 97, 13, 3);
                }
            }

            if (tabIndex == 0) {
                // Each ship has a pair of coordinates here. shipPos holds the sprite's (x, y) and
                // framePos holds the selection frame's (x, y).
                final int[] shipPos = new int[] { 13, 50, 50, 50, 90, 50 };
                final int[] framePos = new int[] { 8, 30, 47, 30, 87, 30 };

                this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

                // Only the selected ship, and only while the grid has focus, is animated and
                // framed; the other ships show frame 1.
                if (selectedIndex == 1 && mode == 2) {
                    this.graphics.drawImage(BaseCanvas.loadImage("r" + animFrame + ".png"), shipPos[0], shipPos[1], 20);
                    this.graphics.drawImage(BaseCanvas.loadImage("k2.png"), framePos[0], framePos[1], 20);
                }
                else {
                    this.graphics.drawImage(BaseCanvas.loadImage("r1.png"), shipPos[0], shipPos[1], 20);
                }
                if (selectedIndex == 2 && mode == 2) {
                    this.graphics.drawImage(BaseCanvas.loadImage("l" + animFrame + ".png"), shipPos[2], shipPos[3], 20);
                    this.graphics.drawImage(BaseCanvas.loadImage("k2.png"), framePos[2], framePos[3], 20);
                }
                else {
                    this.graphics.drawImage(BaseCanvas.loadImage("l1.png"), shipPos[2], shipPos[3], 20);
                }
                if (selectedIndex == 3 && mode == 2) {
                    this.graphics.drawImage(BaseCanvas.loadImage("m" + animFrame + ".png"), shipPos[4], shipPos[5], 20);
                    this.graphics.drawImage(BaseCanvas.loadImage("k2.png"), framePos[4], framePos[5], 20);
                }
                else {
                    this.graphics.drawImage(BaseCanvas.loadImage("m1.png"), shipPos[4], shipPos[5], 20);
                }

                // Advanced once per painted frame of this tab, cycling 1, 2, 3.
                animFrame++;
                if (animFrame > 3) {
                    animFrame = 1;
                }

                // name of the selected mother ship, wrapped into the text box
                if (tabIndex == 0 && mode == 2) {
                    this.graphics.setColor(0xffffff);
                    this.graphics.setFont(font);

                    // Cuts the name into lines of charsPerLine characters. If a character were 12
                    // pixels wide, charsPerLine would be 100 / 12 = 8. A six-character name would
                    // then give 6 / 8 = 0 lines, rounded up to 1 below, and the whole name would
                    // go into data[0].
                    final int charsPerLine = textBox[2] / textWidth;

                    int lines = motherShipNames[selectedIndex - 1].length() / charsPerLine;
                    // Rounds the line count up when the last line is only partly filled.
                    if (lines * charsPerLine < motherShipNames[selectedIndex - 1].length()) {
                        lines += 1;
                    }

                    final String[] data = new String[lines];
                    for (int i = 0; i < data.length; i++) {
                        if (i == data.length - 1) {
                            data[i] = motherShipNames[selectedIndex - 1].substring(i * charsPerLine);
                        }
                        else {
                            data[i] = motherShipNames[selectedIndex - 1].substring(i * charsPerLine, (i + 1) * charsPerLine);
                        }
                    }

                    for (int i = 0; i < data.length; i++) {
                        // x depends only on charsPerLine, so every line starts at the same offset
                        // and a full line's width is centred in the box. With the 12-pixel example
                        // this is 15 + (100 - 96) / 2 = 17.
                        final int x = textBox[0] + (textBox[2] - textWidth * charsPerLine) / 2;
                        // The block of lines is centred in the box's 30-pixel height, and each
                        // line sits one font height below the last.
                        final int y = textBox[1] + (textBox[3] - font.getHeight() * data.length) / 2 + font.getHeight() * i;

                        this.graphics.drawString(data[i], x, y, 20);
                    }

                }
            }

            if (tabIndex == 1) {
                paintSlotGrid();
            }

            if (tabIndex == 2) {
                paintWeaponGrid();
            }
        }
        else if (mode == 3) {
            this.graphics.setColor(0xffffff);
            this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

            this.graphics.drawImage(BaseCanvas.loadImage("bt_1.png"), 0, 0, 20);
            this.graphics.drawImage(BaseCanvas.loadImage("b1.png"), 0, GameConfig.screenHeight, 36);

            final int[] titlePos = new int[] { 60, 14 };

            // The details page reuses the current tab's title image, centred at one fixed point.
            if (tabIndex == 0) this.graphics.drawImage(BaseCanvas.loadImage("wz_p8.png"), titlePos[0], titlePos[1], 3);
            else if (tabIndex == 1) this.graphics.drawImage(BaseCanvas.loadImage("wz_p9.png"), titlePos[0], titlePos[1], 3);
            else if (tabIndex == 2) this.graphics.drawImage(BaseCanvas.loadImage("wz_p10.png"), titlePos[0], titlePos[1], 3);

            this.graphics.drawImage(BaseCanvas.loadImage("an_1.png"), GameConfig.screenWidth, GameConfig.screenHeight - 10, 40);

            // mother ship details
            if (tabIndex == 0) {
                final int[] portraitPos = new int[] { 46, 30 };
                final int[] leftColumn = new int[] { 10, 50 };
                final int[] rightColumn = new int[] { 70, 50 };

                if (selectedIndex == 1) this.graphics.drawImage(BaseCanvas.loadImage("mj_cr.png"), portraitPos[0], portraitPos[1], 20);
                else if (selectedIndex == 2) this.graphics.drawImage(BaseCanvas.loadImage("mj_cl.png"), portraitPos[0], portraitPos[1], 20);
                else if (selectedIndex == 3) this.graphics.drawImage(BaseCanvas.loadImage("mj_cm.png"), portraitPos[0], portraitPos[1], 20);

                this.graphics.setFont(font);

                int exp = 0;
                // Experience is the first element of the saved "exp" record. With no record it
                // stays 0, levelFor returns 0 and the page shows level 1; a non-numeric value
                // makes Integer.parseInt throw NumberFormatException.
                final String[] savedExp = MainMID.store.read("exp");
                if (savedExp != null) {
                    exp = Integer.parseInt(savedExp[0]);
                }
                // The level index picks the entry in each per-ship GameConfig table, so every
                // table needs an entry for each level that levelFor can return.
                final int level = levelFor(selectedIndex, exp);
                final int hp = (selectedIndex == 1) ? GameConfig.ship1Hp[level] : (selectedIndex == 2) ? GameConfig.ship2Hp[level] : (selectedIndex == 3) ? GameConfig.ship3Hp[level] : 0;
                final int energy = (selectedIndex == 1) ? GameConfig.ship1Energy[level] : (selectedIndex == 2) ? GameConfig.ship2Energy[level] : (selectedIndex == 3) ? GameConfig.ship3Energy[level] : 0;
                final int radar = (selectedIndex == 1) ? GameConfig.ship1Radar[level] : (selectedIndex == 2) ? GameConfig.ship2Radar[level] : (selectedIndex == 3) ? GameConfig.ship3Radar[level] : 0;
                final int speed = (selectedIndex == 1) ? GameConfig.ship1Speed[level] : (selectedIndex == 2) ? GameConfig.ship2Speed[level] : (selectedIndex == 3) ? GameConfig.ship3Speed[level] : 0;
                // Not final because a saved bonus from the "mj_zc_m" record is added to the table
                // value.
                int capacity = (selectedIndex == 1) ? GameConfig.ship1Capacity[level] : (selectedIndex == 2) ? GameConfig.ship2Capacity[level] : (selectedIndex == 3) ? GameConfig.ship3Capacity[level] : 0;

                // saved capacity bonus
                final String[] capacityBonus = MainMID.store.read("mj_zc_m");
                if (capacityBonus != null) {
                    capacity += Integer.parseInt(capacityBonus[0]);
                }
                // Level is shown one-based. The left column lists level, experience, HP and
                // energy, and the right column lists radar, speed, capacity and the ship's skill,
                // each line one font height below the last.
                this.graphics.drawString("等级:" + (level + 1), leftColumn[0], leftColumn[1], 20);
                leftColumn[1] += this.font.getHeight();
                this.graphics.drawString("经验:" + exp, leftColumn[0], leftColumn[1], 20);
                leftColumn[1] += this.font.getHeight();
                this.graphics.drawString("血量:" + hp, leftColumn[0], leftColumn[1], 20);
                leftColumn[1] += this.font.getHeight();
                this.graphics.drawString("能量:" + energy, leftColumn[0], leftColumn[1], 20);

                this.graphics.drawString("雷达:" + radar, rightColumn[0], rightColumn[1], 20);
                rightColumn[1] += this.font.getHeight();
                this.graphics.drawString("速度:" + speed, rightColumn[0], rightColumn[1], 20);
                rightColumn[1] += this.font.getHeight();
                this.graphics.drawString("容积:" + capacity, rightColumn[0], rightColumn[1], 20);
                rightColumn[1] += this.font.getHeight();

                if (selectedIndex == 1) {
                    this.graphics.drawString("技能:锁定", rightColumn[0], rightColumn[1], 20);
                }
                else if (selectedIndex == 2) {
                    this.graphics.drawString("技能:热血", rightColumn[0], rightColumn[1], 20);
                }
                else if (selectedIndex == 3) {
                    this.graphics.drawString("技能:冻结", rightColumn[0], rightColumn[1], 20);
                }
            }

            // slot unit details
            if (tabIndex == 1) {
                final int[] imagePos = new int[] { 60, 40 };
                final int[] textPos = new int[] { 8, 50 };

                // Slot k maps to id 2k, the same id the grid uses, so the sprite and stats here
                // match the selected cell.
                final String[] frames = sprites.getFrames(unitIds[slotIndex], "G");

                // The counter is wrapped before use, not after the increment, so a value left one
                // past the end by the previous frame is valid here.
                if (currentFrame > frames.length - 1) currentFrame = 0;
                this.graphics.drawImage(BaseCanvas.loadImage(frames[currentFrame]), imagePos[0], imagePos[1], 3);
                currentFrame++;

                this.graphics.setFont(font);

                this.graphics.drawString("攻击力:" + GameConfig.unitAttack[unitIds[slotIndex]], textPos[0], textPos[1], 20);
                textPos[1] += this.font.getHeight();
                this.graphics.drawString("血量:" + GameConfig.unitHp[unitIds[slotIndex]], textPos[0], textPos[1], 20);
                textPos[1] += this.font.getHeight();
                // Exact ids are tested before the halved-id groups. With the even ids in unitIds,
                // ids 0 and 2 keep the default label, id 4 takes the first exact label, and ids 6
                // to 18 each map by id / 2 to one label.
                String skill = "无";
                if (unitIds[slotIndex] == 4) {
                    skill = "飞碟减半速";
                }
                else if (unitIds[slotIndex] == 5) {
                    skill = "飞碟静止";
                }
                else if (unitIds[slotIndex] / 2 == 3) {
                    skill = "穿甲";
                }
                else if (unitIds[slotIndex] / 2 == 4) {
                    skill = "自动返航";
                }
                else if (unitIds[slotIndex] / 2 == 5) {
                    skill = "电击绝缘";
                }
                else if (unitIds[slotIndex] / 2 == 6) {
                    skill = "爆炸";
                }
                else if (unitIds[slotIndex] / 2 == 7) {
                    skill = "疗伤";
                }
                else if (unitIds[slotIndex] / 2 == 8) {
                    skill = "绝缘/穿甲/减速";
                }
                else if (unitIds[slotIndex] / 2 == 9) {
                    skill = "暴走";
                }
                this.graphics.drawString("技能:" + skill, textPos[0], textPos[1], 20);
                textPos[1] += this.font.getHeight();
                this.graphics.drawString("容积:" + GameConfig.unitCapacity[unitIds[slotIndex]], textPos[0], textPos[1], 20);
            }

            // weapon details
            if (tabIndex == 2) {
                final int[] imagePos = new int[] { 60, 40 };
                final int[] textPos = new int[] { 18, 50 };

                // Weapon sprites are the enemy frame lists from index 30 on, matching the grid
                // painter's 30 + position.
                final String[] frames = sprites.getEnemyFrames(weaponIndex + 30);

                if (weaponFrame > frames.length - 1) weaponFrame = 0;
                this.graphics.drawImage(BaseCanvas.loadImage(frames[weaponFrame]), imagePos[0], imagePos[1], 3);
                weaponFrame++;

                this.graphics.setFont(font);

                this.graphics.drawString("血量:" + GameConfig.enemyHp[weaponIndex], textPos[0], textPos[1], 20);
                textPos[1] += this.font.getHeight();
                this.graphics.drawString("对母舰伤害:" + GameConfig.enemyShipDamage[weaponIndex], textPos[0], textPos[1], 20);
                textPos[1] += this.font.getHeight();
                // Weapons are grouped in rows of three; rows 1 to 3 each get a skill label, and
                // rows 0, 4 and 5 keep the default.
                String skill = "无";
                if (weaponIndex / 3 == 1) {
                    skill = "电击";
                }
                else if (weaponIndex / 3 == 2) {
                    skill = "装甲";
                }
                else if (weaponIndex / 3 == 3) {
                    skill = "穿甲";
                }
                this.graphics.drawString("特殊技能:" + skill, textPos[0], textPos[1], 20);
                textPos[1] += this.font.getHeight();
                this.graphics.drawString("最大附着数:" + GameConfig.enemyItemSlots[weaponIndex], textPos[0], textPos[1], 20);
            }
        }
    }

    /**
     * Maps experience to a level index using the threshold table of the given mother ship.
     *
     * @param ship mother ship, 1-3
     * @param exp experience points
     */
    private static int levelFor(final int ship, final int exp) {
        // A ship number outside 1 to 3 has no table and gets level 0.
        final int[] table = (ship == 1) ? GameConfig.ship1LevelExp : (ship == 2) ? GameConfig.ship2LevelExp : (ship == 3) ? GameConfig.ship3LevelExp : null;
        int lvl = 0;
        if (table != null) {
            // The loop stops at the first threshold the experience does not exceed, and lvl holds
            // the index of the last one it did exceed. For a table such as {0, 100, 300}, exp 150
            // passes 0 and 100 and stops at 300, giving 1. Exp 0 gives 0, and exp above every
            // entry gives the last index.
            for (int i = 0; i < table.length && exp > table[i]; i++) {
                lvl = i;
            }
        }
        return lvl;
    }

    /**
     * Paints the 3x3 slot grid, its scroll gauge and the selected name.
     */
    private void paintSlotGrid() {
        this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                // Evaluation runs left to right, so j * 108 is divided by 3 before the half-cell
                // offset is added; integer division sets the rounding.
                final int x = gridRect[0] + j * gridRect[2] / 3 + gridRect[2] / 3 / 2;
                final int y = gridRect[1] + i * gridRect[3] / 3 + gridRect[3] / 3 / 2;

                this.graphics.drawImage(BaseCanvas.loadImage("da_kd1.png"), x, y, 3);
                this.graphics.drawImage(BaseCanvas.loadImage("da_kd2.png"), x, y, 3);

                if (mode == 2) {
                    // On the second page the last two cells would hold units 10 and 11, which do
                    // not exist, so only indices below 10 are drawn.
                    if (pageStart + i * 3 + j < 10) {
                        // the selected cell is animated and framed
                        if (slotIndex - pageStart == i * 3 + j) {
                            // Shift binds more loosely than addition, so the whole unit index is
                            // doubled, giving the same id 2k held in unitIds.
                            final String[] frames = sprites.getFrames(pageStart + i * 3 + j << 1, "G");

                            if (currentFrame > frames.length - 1) currentFrame = 0;

                            this.graphics.drawImage(BaseCanvas.loadImage(frames[currentFrame]), x, y, 3);
                            currentFrame++;

                            this.graphics.drawImage(BaseCanvas.loadImage("da_kd3.png"), x, y, 3);
                        }
                        else {
                            this.graphics.drawImage(BaseCanvas.loadImage(sprites.getFrames(pageStart + i * 3 + j << 1, "G")[0]), x, y, 3);
                        }
                    }
                }
                else {
                    if (pageStart + i * 3 + j < 10) {
                        this.graphics.drawImage(BaseCanvas.loadImage(sprites.getFrames(pageStart + i * 3 + j << 1, "G")[0]), x, y, 3);
                    }
                }
            }
        }

        // The gauge gets page 0 or 1 against a maximum of 1.
        GeometryUtil.drawScrollBar(this.graphics, panelPos[0], panelPos[1], 0, 0, gaugeValue, gaugeMax, BaseCanvas.loadImage("gd_1.png"), BaseCanvas.loadImage("gd_2.png"));

        // The name is drawn only while the grid has focus; drawFrame calls this method only for
        // tab 1.
        if (tabIndex == 1 && mode == 2) {
            this.graphics.setColor(0xffffff);
            this.graphics.setFont(font);

            final int charsPerLine = textBox[2] / textWidth;

            int lines = unitNames[slotIndex].length() / charsPerLine;
            if (lines * charsPerLine < unitNames[slotIndex].length()) {
                lines += 1;
            }

            final String[] data = new String[lines];
            for (int i = 0; i < data.length; i++) {
                if (i == data.length - 1) {
                    data[i] = unitNames[slotIndex].substring(i * charsPerLine);
                }
                else {
                    data[i] = unitNames[slotIndex].substring(i * charsPerLine, (i + 1) * charsPerLine);
                }
            }

            for (int i = 0; i < data.length; i++) {
                final int x = textBox[0] + (textBox[2] - textWidth * charsPerLine) / 2;
                final int y = textBox[1] + (textBox[3] - font.getHeight() * data.length) / 2 + font.getHeight() * i;

                this.graphics.drawString(data[i], x, y, 20);
            }
        }
    }

    /**
     * Paints the 3x3 weapon grid, its scroll gauge and the selected name.
     */
    private void paintWeaponGrid() {

        this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                final int x = gridRect[0] + j * gridRect[2] / 3 + gridRect[2] / 3 / 2;
                final int y = gridRect[1] + i * gridRect[3] / 3 + gridRect[3] / 3 / 2;

                this.graphics.drawImage(BaseCanvas.loadImage("da_kd1.png"), x, y, 3);
                this.graphics.drawImage(BaseCanvas.loadImage("da_kd2.png"), x, y, 3);

                if (mode == 2) {
                    // Eighteen weapons fill six rows, so the last page (offset 9) shows weapons 9
                    // to 17 and uses every cell.
                    if (weaponPageOffset + i * 3 + j < 18) {
                        // the selected cell is animated and framed
                        if (weaponIndex - weaponPageOffset == i * 3 + j) {
                            final String[] frames = sprites.getEnemyFrames(30 + weaponPageOffset + i * 3 + j);

                            if (weaponFrame > frames.length - 1) weaponFrame = 0;

                            this.graphics.drawImage(BaseCanvas.loadImage(frames[weaponFrame]), x, y, 3);
                            weaponFrame++;

                            this.graphics.drawImage(BaseCanvas.loadImage("da_kd3.png"), x, y, 3);
                        }
                        else {
                            this.graphics.drawImage(BaseCanvas.loadImage(sprites.getEnemyFrames(30 + weaponPageOffset + i * 3 + j)[0]), x, y, 3);
                        }
                    }
                }
                else {
                    if (pageStart + i * 3 + j < 10) {
                        this.graphics.drawImage(BaseCanvas.loadImage(sprites.getEnemyFrames(30 + weaponPageOffset + i * 3 + j)[0]), x, y, 3);
                    }
                }
            }
        }

        // weaponPageStart is the page's first row, 0 to 3, shown against maximum 3.
        GeometryUtil.drawScrollBar(this.graphics, panelPos[0], panelPos[1], 0, 0, weaponPageStart, weaponGaugeMax, BaseCanvas.loadImage("gd_1.png"), BaseCanvas.loadImage("gd_2.png"));

        // The weapon name is wrapped and centred the same way as the ship name.
        if (mode == 2) {
            this.graphics.setColor(0xffffff);
            this.graphics.setFont(font);

            final int charsPerLine = textBox[2] / textWidth;

            int lines = weaponNames[weaponIndex].length() / charsPerLine;
            if (lines * charsPerLine < weaponNames[weaponIndex].length()) {
                lines += 1;
            }

            final String[] data = new String[lines];
            for (int i = 0; i < data.length; i++) {
                if (i == data.length - 1) {
                    data[i] = weaponNames[weaponIndex].substring(i * charsPerLine);
                }
                else {
                    data[i] = weaponNames[weaponIndex].substring(i * charsPerLine, (i + 1) * charsPerLine);
                }
            }

            for (int i = 0; i < data.length; i++) {
                final int x = textBox[0] + (textBox[2] - textWidth * charsPerLine) / 2;
                final int y = textBox[1] + (textBox[3] - font.getHeight() * data.length) / 2 + font.getHeight() * i;

                this.graphics.drawString(data[i], x, y, 20);
            }
        }
    }

}
