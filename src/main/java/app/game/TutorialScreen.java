/*
 * Runs a guided tutorial over the fleet setup screen: a step counter moves through ten captions,
 * first letting the player pick a ship, then flashing outlines around parts of the screen, then
 * letting them load units into the chosen ship within its capacity. keyPressed and pointerPressed
 * drive the same step machine, one through game actions and one through touched key indexes. Both
 * share a cooldown timer that drops input for a short time after each step change. drawFrame reads
 * that shared state every frame to draw the ship, the remaining capacity, one row per unit type
 * with its count and total cost, blinking outlines and a scrolling caption. Confirming in the last
 * editing step with the first two unit types loaded calls GeometryUtil.startBattle.
 */
package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public final class TutorialScreen extends BaseCanvas {
    /**
     * One-based index of the chosen ship; it selects capacities[selection - 1] for the budget and
     * which ship image drawFrame shows. Input clamps it to 1 or 2.
     */
    private int selection;
    /**
     * Top-left position where the ship image for the current selection is drawn.
     */
    private int[] cursorPos;
    /**
     * 0 while the images at handPos are shown; set to 1 on entering step 8, after which those
     * images are never drawn again and the row cursor arrows appear instead.
     */
    private int handHidden;

    /**
     * Two x, y pairs: the first places pz_k_4.png, the second pz_k_41.png.
     */
    private int[] handPos = {10, 7, 67, 8};
    /**
     * Top-left position of wz_p6.png.
     */
    private int[] badgePos;
    /**
     * Capacity per ship, indexed by selection - 1; ship 1 starts with a budget of 30 and ship 2
     * with 24.
     */
    private int[] capacities;
    /**
     * Remaining capacity. It starts at the chosen ship's capacity. Adding a monster subtracts
     * `GameConfig.unitCapacity[code]` and removing one refunds it, so it never goes below zero.
     */
    private int budget;
    /**
     * One code per listed row. A non-negative even code divided by 2 gives the `monsterCounts`
     * index, and the code itself indexes `unitCapacity`. A negative code marks a greyed,
     * unselectable row, and `Math.abs(code) / 2` still picks its icon. For example, -4 draws
     * `monsterIconNames[2]` with the `_h.png` suffix.
     */
    private int[] slotCodes;
    /**
     * Icon base names looked up with Math.abs(slotCode) / 2, so the five codes reach entries 0 to
     * 4; drawFrame appends .png or _h.png.
     */
    private String[] monsterIconNames;
    /**
     * Units loaded per type, indexed by slotCode / 2. It is cleared whenever the ship changes, so
     * it always agrees with budget.
     */
    private int[] monsterCounts;
    /**
     * Rows of {slot code, count} handed to startBattle; rows past the first two carry code -1 and
     * count 0.
     */
    private int[][] deployment;
    private Font font;
    /**
     * Frames since the caption last restarted; scrolling advances only on even values, so text
     * moves one pixel every second frame.
     */
    private int scrollFrames;
    /**
     * Vertical pixel shift of the caption lines, zero or negative. It is reset on every step
     * change so each new caption starts from its first line.
     */
    private int scrollOffset;
    /**
     * Time of the last step change; input is dropped and caption scrolling paused until
     * inputCooldown milliseconds have passed since it.
     */
    private long lastActionTime;
    /**
     * Current tutorial step, 0 to 9, which also indexes stepTexts. Steps 4 and 9 are prompts that
     * return to steps 3 and 8.
     */
    private int step;
    private int inputCooldown;
    /**
     * Caption area as x, y, width, height, used both to wrap the text and as its clip.
     */
    private int[] textBounds;
    /**
     * Selected unit row, 0 to 4, moved during step 8.
     */
    private int slotCursor;
    /**
     * Horizontal offset of the row cursor arrows, switched between 0 and 3 so they move in and
     * out.
     */
    private int cursorOffset;
    private String[] stepTexts;
    /**
     * Drives every blink in drawFrame through frameCounter % 6; it wraps to 0 past 600000.
     */
    private int frameCounter;

    private int[] highlightRectStep5;  // 第5步：高亮区域 (x, y, 宽, 高, 线宽)
    private int[] highlightRectStep6;  // 第6步：高亮区域
    private int[] highlightRectStep7;  // 第7步：高亮区域
    /**
     * Set once the player moves left or right in step 3; confirming in step 3 without it leads to
     * step 4 instead of step 5.
     */
    private boolean unitChanged;

    public TutorialScreen() {
        this.selection = 1;
        this.cursorPos = new int[]{22, 3};
        this.handHidden = 0;
        this.badgePos = new int[]{80, 0};
        this.capacities = new int[]{30, 24, 40};
        // Depends on selection being assigned first; with selection 1 the budget starts at 30.
        this.budget = this.capacities[this.selection - 1];
        // Only the first two rows, codes 0 and 2, can be edited; the other three are greyed.
        this.slotCodes = new int[]{0, 2, -4, -6, -8};
        this.monsterIconNames = new String[]{"g0_s", "g8_s", "g6_s", "g1_s", "g4_s", "g2_s", "g3_s", "g5_s", "g7_s", "g9_s"};
        this.monsterCounts = new int[5];
        this.deployment = new int[6][2];
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.scrollFrames = 0;
        this.scrollOffset = 0;
        // Stamped now, so input in the first 500 ms after construction is dropped.
        this.lastActionTime = System.currentTimeMillis();
        this.step = 0;
        this.inputCooldown = 500;
        this.textBounds = new int[]{12, 110, 100, 30};
        this.slotCursor = 0;
        this.cursorOffset = 0;
        this.stepTexts = new String[]{
            "\u6b22\u8fce\u6765\u5230\u5f02\u661f\u4fdd\u536b\u6218\u7684\u83dc\u5355\u6559\u5b66\u6a21\u5f0f\u3002\u786e\u8ba4\u952e\u7ee7\u7eed\uff01",
            "\u5728\u8fd9\u91cc\u6211\u4eec\u4f1a\u6559\u60a8\u5982\u679c\u9009\u62e9\u548c\u914d\u7f6e\u6211\u4eec\u7684\u6218\u6597\u5355\u4f4d\u4ee5\u53ca\u6bcf\u4e2a\u5355\u4f4d\u4f5c\u7528\uff1b\u786e\u8ba4\u952e\u7ee7\u7eed\uff01",
            "\u6211\u4eec\u73b0\u5728\u5c31\u5f00\u59cb\u5427\uff01\u786e\u8ba4\u952e\u7ee7\u7eed\uff01",
            "\u9996\u5148\u8bf7\u60a8\u4f7f\u7528\u5de6\u53f3\u65b9\u5411\u952e\u6216\u8005\u6570\u5b574\u30016\u952e\u9009\u62e9\u60a8\u8981\u51fa\u6218\u7684\u6bcd\u8230",
            "\u60a8\u8fd8\u6ca1\u6709\u9009\u62e9\u51fa\u6218\u7684\u6bcd\u8230",
            "\u505a\u7684\u975e\u5e38\u597d\uff1b\u5728\u753b\u9762\u7684\u53f3\u4e0a\u89d2\u663e\u793a\u4e86\u6bcd\u8230\u7684\u201c\u7a7a\u95f4\u627f\u8f7d\u91cf\u201d\uff0c\u4ed6\u51b3\u5b9a\u4e86\u6bcd\u8230\u6700\u591a\u627f\u8f7d\u7684\u602a\u7269\u6570\u91cf\u3002",
            "\u5728\u8fd9\u91cc\u6211\u4eec\u53ef\u4ee5\u9009\u62e9\u643a\u5e26\u7684\u602a\u7269\u7684\u79cd\u7c7b\u662f\u6570\u91cf\uff0c\u4ed6\u4eec\u53ef\u662f\u6211\u4eec\u4e3b\u8981\u7684\u6218\u6597\u529b",
            "\u7070\u8272\u7684\u602a\u7269\uff0c\u662f\u6211\u4eec\u6682\u65f6\u4e0d\u80fd\u9009\u62e9\u7684\uff0c\u4e0d\u8fc7\u968f\u7740\u5173\u5361\u7684\u9012\u8fdb\uff0c\u4ed6\u4eec\u4e5f\u4f1a\u9010\u4e00\u88ab\u6fc0\u6d3b",
            "\u8bf7\u60a8\u4f7f\u7528\u4e0a\u4e0b\u65b9\u5411\u952e\u6216\u80052\u30018\u6570\u5b57\u952e\u9009\u62e9\u602a\u7269\uff0c\u5de6\u53f3\u65b9\u5411\u952e\u6216\u80054\u30016\u6570\u5b57\u952e\u9009\u62e9\u602a\u7269\u7684\u6570\u91cf\uff0c\u914d\u7f6e\u597d\u4e24\u4e2a\u602a\u7269\u540e\uff0c\u6211\u4eec\u5c31\u53ef\u4ee5\u51fa\u51fb\u4e86\uff0c\u795d\u4f60\u6210\u529f\uff01",
            "\u60a8\u8fd8\u6ca1\u6709\u914d\u7f6e\u597d\u643a\u5e26\u7684\u602a\u7269\uff01"
        };
        this.frameCounter = 0;
        this.highlightRectStep5 = new int[]{75, 8, 33, 17, 2};
        this.highlightRectStep6 = new int[]{18, 55, 93, 22, 2};
        this.highlightRectStep7 = new int[]{18, 77, 93, 22, 2};
        this.unitChanged = false;
    }

    /**
     * Maps the key to a game action and advances the step machine. Every step change resets the
     * caption scroll and restamps lastActionTime, but the unit edits in step 8 do not restamp it,
     * so repeated edits are not held back by the cooldown.
     */
    @Override
    public final void keyPressed(final int keyCode) {
        // For example, with inputCooldown 500, a key arriving 300 ms after a step change is
        // ignored.
        if (System.currentTimeMillis() - this.lastActionTime < this.inputCooldown) {
            return;
        }
        switch (this.step) {
            case 0: {
                // Steps 0 to 2 only advance on FIRE; other keys fall through and do nothing.
                if (this.canvas.getGameAction(keyCode) == Canvas.FIRE) {
                    this.scrollFrames = 0;
                    this.scrollOffset = 0;
                    ++this.step;
                    this.lastActionTime = System.currentTimeMillis();
                    return;
                }
                break;
            }
            case 1: {
                if (this.canvas.getGameAction(keyCode) == Canvas.FIRE) {
                    this.scrollFrames = 0;
                    this.scrollOffset = 0;
                    ++this.step;
                    this.lastActionTime = System.currentTimeMillis();
                    return;
                }
                break;
            }
            case 2: {
                if (this.canvas.getGameAction(keyCode) == Canvas.FIRE) {
                    this.scrollFrames = 0;
                    this.scrollOffset = 0;
                    ++this.step;
                    this.lastActionTime = System.currentTimeMillis();
                    return;
                }
                break;
            }
            case 3: {
                if (this.canvas.getGameAction(keyCode) == Canvas.FIRE) {
                    // Confirming before any left or right move sends the player to step 4, whose
                    // FIRE brings them back here.
                    if (!this.unitChanged) {
                        this.scrollFrames = 0;
                        this.scrollOffset = 0;
                        this.step = 4;
                        this.lastActionTime = System.currentTimeMillis();
                        return;
                    }
                    this.scrollFrames = 0;
                    this.scrollOffset = 0;
                    this.step = 5;
                    this.lastActionTime = System.currentTimeMillis();
                    return;
                }
                else if (this.canvas.getGameAction(keyCode) == Canvas.LEFT) {
                    // Going left resets the loaded units, because the budget is recomputed from
                    // the new ship's full capacity.
                    this.unitChanged = true;
                    this.selection--;
                    if (this.selection <= 0) {
                        this.selection = 1;
                    }
                    // Clearing counts keeps the invariant that budget equals capacity minus the
                    // cost of loaded units.
                    for (int i = 0; i < this.monsterCounts.length; ++i) {
                        this.monsterCounts[i] = 0;
                    }
                    this.budget = this.capacities[this.selection - 1];
                    return;
                }
                else if (this.canvas.getGameAction(keyCode) == Canvas.RIGHT) {
                    this.unitChanged = true;
                    ++this.selection;
                    // Clamps to 2, so only the first two capacities are reachable from input.
                    if (this.selection > 2) {
                        this.selection = 2;
                    }
                    for (int i = 0; i < this.monsterCounts.length; ++i) {
                        this.monsterCounts[i] = 0;
                    }
                    this.budget = this.capacities[this.selection - 1];
                    return;
                }
                break;
            }
            case 4: {
                if (this.canvas.getGameAction(keyCode) == Canvas.FIRE) {
                    this.scrollFrames = 0;
                    this.scrollOffset = 0;
                    this.step = 3;
                    this.lastActionTime = System.currentTimeMillis();
                    return;
                }
                break;
            }
            case 5: {
                if (this.canvas.getGameAction(keyCode) == Canvas.FIRE) {
                    this.scrollFrames = 0;
                    this.scrollOffset = 0;
                    this.step = 6;
                    this.lastActionTime = System.currentTimeMillis();
                    return;
                }
                break;
            }
            case 6: {
                if (this.canvas.getGameAction(keyCode) == Canvas.FIRE) {
                    this.scrollFrames = 0;
                    this.scrollOffset = 0;
                    this.step = 7;
                    this.lastActionTime = System.currentTimeMillis();
                    return;
                }
                break;
            }
            case 7: {
                if (this.canvas.getGameAction(keyCode) == Canvas.FIRE) {
                    this.scrollFrames = 0;
                    this.scrollOffset = 0;
                    this.step = 8;
                    // Entering the editing step hides the hand images for good and lets drawFrame
                    // show the row cursor.
                    this.handHidden = 1;
                    this.lastActionTime = System.currentTimeMillis();
                    return;
                }
                break;
            }
            case 8: {
                // Up and down move the cursor and clamp it to the five rows, 0 to 4.
                if (this.canvas.getGameAction(keyCode) == Canvas.DOWN) {
                    ++this.slotCursor;
                    if (this.slotCursor > 4) {
                        this.slotCursor = 4;
                    }
                }
                if (this.canvas.getGameAction(keyCode) == Canvas.UP) {
                    --this.slotCursor;
                    if (this.slotCursor < 0) {
                        this.slotCursor = 0;
                    }
                }
                // Removal needs an editable row (code not negative) and at least one unit loaded,
                // so a count never goes below zero.
                if (this.canvas.getGameAction(keyCode) == Canvas.LEFT && this.slotCodes[this.slotCursor] >= 0 && this.monsterCounts[this.slotCodes[this.slotCursor] / 2] > 0) {
                    final int unitCost = GameConfig.unitCapacity[this.slotCodes[this.slotCursor]];
                    --this.monsterCounts[this.slotCodes[this.slotCursor] / 2];
                    // The refund uses the same unitCapacity entry as the add, so an add followed
                    // by a remove leaves budget unchanged.
                    this.budget += unitCost;
                }
                if (this.slotCodes[this.slotCursor] >= 0 && this.canvas.getGameAction(keyCode) == Canvas.RIGHT) {
                    final int unitCost = GameConfig.unitCapacity[this.slotCodes[this.slotCursor]];
                    // An add is refused if it would take the budget below zero; if a unit cost 7
                    // from a budget of 30, four adds leave 2 and a fifth does nothing.
                    if (this.budget - unitCost >= 0) {
                        ++this.monsterCounts[this.slotCodes[this.slotCursor] / 2];
                        this.budget -= unitCost;
                    }
                }
                if (this.canvas.getGameAction(keyCode) == Canvas.FIRE) {
                    // Battle starts only when both editable types have at least one unit;
                    // otherwise step 9 shows a prompt and returns to step 8.
                    if (this.monsterCounts[0] <= 0 || this.monsterCounts[1] <= 0) {
                        this.scrollFrames = 0;
                        this.scrollOffset = 0;
                        this.step = 9;
                        this.lastActionTime = System.currentTimeMillis();
                        return;
                    }
                    // syncDeployment fills rows from the chosen counts, but the fields are then
                    // replaced before the battle call.
                    this.syncDeployment();
                    this.selection = 1;
                    // The array passed on is new: rows 0 and 1 hold codes 0 and 2 with count 10
                    // each, and rows 2 to 5 hold -1 and 0, whatever counts were chosen.
                    this.deployment = new int[6][2];
                    for (int i2 = 0; i2 < this.deployment.length; ++i2) {
                        if (i2 < 2) {
                            if (i2 == 0) {
                                this.deployment[i2][0] = 0;
                            }
                            else {
                                this.deployment[i2][0] = 2;
                            }
                            this.deployment[i2][1] = 10;
                        }
                        else {
                            this.deployment[i2][0] = -1;
                            this.deployment[i2][1] = 0;
                        }
                    }
                    // Receives ship 1, since selection was set to 1 just above.
                    GeometryUtil.startBattle(this.graphics, this.canvas, this.selection, this.deployment);
                }
                break;
            }
            case 9: {
                if (this.canvas.getGameAction(keyCode) == Canvas.FIRE) {
                    this.scrollFrames = 0;
                    this.scrollOffset = 0;
                    this.step = 8;
                    this.lastActionTime = System.currentTimeMillis();
                    return;
                }
                break;
            }
        }
    }

    @Override
    public final void keyReleased(final int keyCode) {
    }

    @Override
    public final void onShow() {
    }

    /**
     * Mirrors keyPressed step for step, using touched key indexes: 5 acts as FIRE, 2 as left and 3
     * as right, and in step 8, 1 moves down and 0 moves up.
     */
    @Override
    public final void pointerPressed(final int x, final int y) {
        if (System.currentTimeMillis() - this.lastActionTime < this.inputCooldown) {
            return;
        }
        // The same cooldown as keyPressed applies before the touch point is turned into key
        // indexes.
        final int[] keys = getTouchedKeys(x, y);
        switch (this.step) {
            case 0: {
                if (hasKey(keys, 5)) {
                    this.scrollFrames = 0;
                    this.scrollOffset = 0;
                    ++this.step;
                    this.lastActionTime = System.currentTimeMillis();
                    return;
                }
                break;
            }
            case 1: {
                if (hasKey(keys, 5)) {
                    this.scrollFrames = 0;
                    this.scrollOffset = 0;
                    ++this.step;
                    this.lastActionTime = System.currentTimeMillis();
                    return;
                }
                break;
            }
            case 2: {
                if (hasKey(keys, 5)) {
                    this.scrollFrames = 0;
                    this.scrollOffset = 0;
                    ++this.step;
                    this.lastActionTime = System.currentTimeMillis();
                    return;
                }
                break;
            }
            case 3: {
                if (hasKey(keys, 5)) {
                    if (!this.unitChanged) {
                        this.scrollFrames = 0;
                        this.scrollOffset = 0;
                        this.step = 4;
                        this.lastActionTime = System.currentTimeMillis();
                        return;
                    }
                    this.scrollFrames = 0;
                    this.scrollOffset = 0;
                    this.step = 5;
                    this.lastActionTime = System.currentTimeMillis();
                    return;
                }
                else if (hasKey(keys, 2)) {
                    this.unitChanged = true;
                    this.selection--;
                    if (this.selection <= 0) {
                        this.selection = 1;
                    }
                    for (int i = 0; i < this.monsterCounts.length; ++i) {
                        this.monsterCounts[i] = 0;
                    }
                    this.budget = this.capacities[this.selection - 1];
                    return;
                }
                else if (hasKey(keys, 3)) {
                    this.unitChanged = true;
                    ++this.selection;
                    if (this.selection > 2) {
                        this.selection = 2;
                    }
                    for (int i = 0; i < this.monsterCounts.length; ++i) {
                        this.monsterCounts[i] = 0;
                    }
                    this.budget = this.capacities[this.selection - 1];
                    return;
                }
                break;
            }
            case 4: {
                if (hasKey(keys, 5)) {
                    this.scrollFrames = 0;
                    this.scrollOffset = 0;
                    this.step = 3;
                    this.lastActionTime = System.currentTimeMillis();
                    return;
                }
                break;
            }
            case 5: {
                if (hasKey(keys, 5)) {
                    this.scrollFrames = 0;
                    this.scrollOffset = 0;
                    this.step = 6;
                    this.lastActionTime = System.currentTimeMillis();
                    return;
                }
                break;
            }
            case 6: {
                if (hasKey(keys, 5)) {
                    this.scrollFrames = 0;
                    this.scrollOffset = 0;
                    this.step = 7;
                    this.lastActionTime = System.currentTimeMillis();
                    return;
                }
                break;
            }
            case 7: {
                if (hasKey(keys, 5)) {
                    this.scrollFrames = 0;
                    this.scrollOffset = 0;
                    this.step = 8;
                    this.handHidden = 1;
                    this.lastActionTime = System.currentTimeMillis();
                    return;
                }
                break;
            }
            case 8: {
                if (hasKey(keys, 1)) {
                    ++this.slotCursor;
                    if (this.slotCursor > 4) {
                        this.slotCursor = 4;
                    }
                }
                // Unlike keyPressed, these are separate checks on the touched set, so one touch
                // could match more than one index.
                if (hasKey(keys, 0)) {
                    --this.slotCursor;
                    if (this.slotCursor < 0) {
                        this.slotCursor = 0;
                    }
                }
                // Same removal rules as keyPressed: only editable rows with a count above zero,
                // refunding the unit cost.
                if (hasKey(keys, 2) && this.slotCodes[this.slotCursor] >= 0 && this.monsterCounts[this.slotCodes[this.slotCursor] / 2] > 0) {
                    final int unitCost = GameConfig.unitCapacity[this.slotCodes[this.slotCursor]];
                    --this.monsterCounts[this.slotCodes[this.slotCursor] / 2];
                    this.budget += unitCost;
                }
                // 灰色（未解锁）的怪物不能增加
                if (hasKey(keys, 3) && this.slotCodes[this.slotCursor] >= 0) {
                    final int unitCost = GameConfig.unitCapacity[this.slotCodes[this.slotCursor]];
                    if (this.budget - unitCost >= 0) {
                        ++this.monsterCounts[this.slotCodes[this.slotCursor] / 2];
                        this.budget -= unitCost;
                    }
                }
                // Same battle start as in keyPressed, including the fixed deployment built below.
                if (hasKey(keys, 5)) {
                    if (this.monsterCounts[0] <= 0 || this.monsterCounts[1] <= 0) {
                        this.scrollFrames = 0;
                        this.scrollOffset = 0;
                        this.step = 9;
                        this.lastActionTime = System.currentTimeMillis();
                        return;
                    }
                    this.syncDeployment();
                    this.selection = 1;
                    // Replaces the array filled by syncDeployment with codes 0 and 2 at count 10
                    // each.
                    this.deployment = new int[6][2];
                    for (int i2 = 0; i2 < this.deployment.length; ++i2) {
                        if (i2 < 2) {
                            if (i2 == 0) {
                                this.deployment[i2][0] = 0;
                            }
                            else {
                                this.deployment[i2][0] = 2;
                            }
                            this.deployment[i2][1] = 10;
                        }
                        else {
                            this.deployment[i2][0] = -1;
                            this.deployment[i2][1] = 0;
                        }
                    }
                    GeometryUtil.startBattle(this.graphics, this.canvas, this.selection, this.deployment);
                }
                break;
            }
            case 9: {
                if (hasKey(keys, 5)) {
                    this.scrollFrames = 0;
                    this.scrollOffset = 0;
                    this.step = 8;
                    this.lastActionTime = System.currentTimeMillis();
                    return;
                }
                break;
            }
        }
    }

    @Override
    public final void pointerReleased(final int x, final int y) {
    }

    /**
     * Draws back to front: background and ship, hand images, capacity digits, unit rows, step
     * outline, caption box, caption text, then the bottom button; the clip is reset before most
     * pieces because the digit drawing narrows it.
     */
    @Override
    public final void drawFrame() {
        this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Anchor 36 is BOTTOM | LEFT, so the image's bottom edge sits on the screen bottom.
        this.graphics.drawImage(BaseCanvas.loadImage("b1.png"), 0, GameConfig.screenHeight, 36);
        this.graphics.drawImage(BaseCanvas.loadImage("bt_2.png"), 0, 0, 20);
        // Each selection has its own ship image at cursorPos; selection 3 has one too, though
        // input never reaches it.
        if (this.selection == 1) {
            this.graphics.drawImage(BaseCanvas.loadImage("mj_cr.png"), this.cursorPos[0], this.cursorPos[1], 20);
        }
        if (this.selection == 2) {
            this.graphics.drawImage(BaseCanvas.loadImage("mj_cl.png"), this.cursorPos[0], this.cursorPos[1], 20);
        }
        if (this.selection == 3) {
            this.graphics.drawImage(BaseCanvas.loadImage("mj_cm.png"), this.cursorPos[0], this.cursorPos[1], 20);
        }
        // The hand images stay on in every step except 3, where they show only on 2 of every 6
        // frames.
        if (this.handHidden == 0 && (this.step != 3 || this.frameCounter % 6 < 2)) {
            this.graphics.drawImage(BaseCanvas.loadImage("pz_k_4.png"), this.handPos[0], this.handPos[1], 20);
            this.graphics.drawImage(BaseCanvas.loadImage("pz_k_41.png"), this.handPos[2], this.handPos[3], 20);
        }
        this.graphics.setClip(0, 0, GameConfig.screenHeight, GameConfig.screenHeight);
        this.graphics.drawImage(BaseCanvas.loadImage("wz_p6.png"), this.badgePos[0], this.badgePos[1], 20);
        this.graphics.drawImage(BaseCanvas.loadImage("wz_p7.png"), 48, 30, 20);
        this.graphics.drawImage(BaseCanvas.loadImage("b2.png"), 15, 40, 20);
        // `sz1.png` is a strip of ten digit glyphs. `digitRanges[d]` holds the x start and end of
        // glyph d inside it.
        final int szW = BaseCanvas.loadImage("sz1.png").getWidth();
        // Digit glyphs differ in width, so the capacity is measured and centered from those
        // ranges.
        final int szH = BaseCanvas.loadImage("sz1.png").getHeight();
        final String budgetText = String.valueOf(this.budget);
        // For example, budget 24 with glyph widths 6 and 7 gives totalWidth 13.
        int totalWidth = 0;
        for (int i = 0; i < budgetText.length(); ++i) {
            final String digit = budgetText.substring(i, i + 1);
            totalWidth += GameConfig.digitRanges[Integer.parseInt(digit)][1] - GameConfig.digitRanges[Integer.parseInt(digit)][0];
        }
        // `remaining` shrinks by each glyph's width, so `totalWidth - remaining` is the x advance of
        // the current digit.
        int remaining = totalWidth;
        for (int j = 0; j < budgetText.length(); ++j) {
            final String digit = budgetText.substring(j, j + 1);
            // The number is centered in a 46-pixel box at x 70; for totalWidth 13 the first digit
            // starts at 70 + 16 = 86 and the next at 92. The image is shifted left by the glyph's
            // start so that glyph lands there.
            this.graphics.setClip(70 + (46 - totalWidth) / 2 + (totalWidth - remaining), 7 + (20 - szH) / 2, szW / 10, szH);
            this.graphics.drawImage(BaseCanvas.loadImage("sz1.png"), 70 + (46 - totalWidth) / 2 + (totalWidth - remaining) - GameConfig.digitRanges[Integer.parseInt(digit)][0], 7 + (20 - szH) / 2, 20);
            remaining -= GameConfig.digitRanges[Integer.parseInt(digit)][1] - GameConfig.digitRanges[Integer.parseInt(digit)][0];
        }
        // One 13-pixel row per slot from y 52, with icon, count column and cost column.
        for (int k = 0; k < 5; ++k) {
            this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            String suffix = ".png";
            // Greyed rows use the _h.png form of the same icon.
            if (this.slotCodes[k] < 0) {
                suffix = "_h.png";
            }
            this.graphics.drawImage(BaseCanvas.loadImage(this.monsterIconNames[Math.abs(this.slotCodes[k]) / 2] + suffix), 24, 52 + k * 13, 20);
            // Greyed rows index counts that are never raised, so they show 0.
            final String countText = String.valueOf(this.monsterCounts[Math.abs(this.slotCodes[k]) / 2]);
            // sz2.png holds ten equal-width digits, each szW2 / 10 wide, with digit d at offset d
            // * szW2 / 10.
            final int szW2 = BaseCanvas.loadImage("sz2.png").getWidth();
            final int szH2 = BaseCanvas.loadImage("sz2.png").getHeight();
            for (int l = 0; l < countText.length(); ++l) {
                final String digit = countText.substring(l, l + 1);
                // The count is centered in a 22-pixel column from x 52; with 5-pixel glyphs, "12"
                // starts at 52 + 6 = 58, and digit 1 is drawn at 58 - 5 = 53 so the clip shows
                // only that glyph.
                this.graphics.setClip(52 + (22 - szW2 / 10 * countText.length()) / 2 + l * szW2 / 10, 52 + k * 13 + (13 - szH2) / 2, szW2 / 10, szH2);
                this.graphics.drawImage(BaseCanvas.loadImage("sz2.png"), 52 + (22 - szW2 / 10 * countText.length()) / 2 + l * szW2 / 10 - Integer.parseInt(digit) * szW2 / 10, 52 + k * 13 + (13 - szH2) / 2, 20);
            }
            // Cost is count times unitCapacity[|code|], centered in a 32-pixel column from x 83.
            final String costText = String.valueOf(this.monsterCounts[Math.abs(this.slotCodes[k] / 2)] * GameConfig.unitCapacity[Math.abs(this.slotCodes[k])]);
            for (int d = 0; d < costText.length(); ++d) {
                final String digit = costText.substring(d, d + 1);
                this.graphics.setClip(83 + (32 - szW2 / 10 * costText.length()) / 2 + d * szW2 / 10, 52 + k * 13 + (13 - szH2) / 2, szW2 / 10, szH2);
                this.graphics.drawImage(BaseCanvas.loadImage("sz2.png"), 83 + (32 - szW2 / 10 * costText.length()) / 2 + d * szW2 / 10 - Integer.parseInt(digit) * szW2 / 10, 52 + k * 13 + (13 - szH2) / 2, 20);
            }
            // The cursor arrows appear only after the hand is hidden, and bob by 3 pixels every 3
            // frames.
            if (this.handHidden == 1 && k == this.slotCursor) {
                if (this.frameCounter % 6 < 3) {
                    this.cursorOffset = 0;
                }
                else {
                    this.cursorOffset = 3;
                }
                // Left arrow goes through GeometryUtil.drawMirrored at x 17; the right one is
                // drawn directly, placed 6 pixels inside the right edge of b2.png.
                GeometryUtil.drawMirrored(this.graphics, BaseCanvas.loadImage("sj_1.png"), 17 + this.cursorOffset, 52 + k * 13 + (13 - BaseCanvas.loadImage("sj_1.png").getHeight()) / 2);
                this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                this.graphics.drawImage(BaseCanvas.loadImage("sj_1.png"), 15 + BaseCanvas.loadImage("b2.png").getWidth() - 6 - BaseCanvas.loadImage("sj_1.png").getWidth() - this.cursorOffset, 52 + k * 13 + (13 - BaseCanvas.loadImage("sj_1.png").getHeight()) / 2, 20);
            }
        }
        // Steps 5 to 7 each flash their own outline on 2 of every 6 frames.
        if (this.step == 5) {
            if (this.frameCounter % 6 < 2) {
                this.drawHighlight(this.highlightRectStep5[0], this.highlightRectStep5[1], this.highlightRectStep5[2], this.highlightRectStep5[3], this.highlightRectStep5[4]);
            }
        }
        else if (this.step == 6) {
            if (this.frameCounter % 6 < 2) {
                this.drawHighlight(this.highlightRectStep6[0], this.highlightRectStep6[1], this.highlightRectStep6[2], this.highlightRectStep6[3], this.highlightRectStep6[4]);
            }
        }
        else if (this.step == 7 && this.frameCounter % 6 < 2) {
            this.drawHighlight(this.highlightRectStep7[0], this.highlightRectStep7[1], this.highlightRectStep7[2], this.highlightRectStep7[3], this.highlightRectStep7[4]);
        }
        final int boxWidth = BaseCanvas.loadImage("b4.png").getWidth();
        final int boxHeight = BaseCanvas.loadImage("b4.png").getHeight();
        // The caption box is centered horizontally and sits 10 pixels above the bottom.
        final int boxY = GameConfig.screenHeight - boxHeight - 10;
        final int boxX = (GameConfig.screenWidth - boxWidth) / 2;
        this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        this.graphics.drawImage(BaseCanvas.loadImage("b4.png"), boxX, boxY, 20);
        // The caption for the current step is drawn inside textBounds over the box.
        this.drawWrappedText(this.stepTexts[this.step], this.textBounds, true);
        this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        this.graphics.drawImage(BaseCanvas.loadImage("an_3.png"), (GameConfig.screenWidth - BaseCanvas.loadImage("an_3.png").getWidth()) / 2, GameConfig.screenHeight - BaseCanvas.loadImage("an_3.png").getHeight() - 10, 20);
        // Counting here, once per frame, sets the pace of every blink.
        ++this.frameCounter;
        if (this.frameCounter > 600000) {
            this.frameCounter = 0;
        }
    }

    /**
     * Draws thickness rectangles, each 1 pixel further out; for 75, 8, 33, 17, 2 the rings are 75,
     * 8, 33, 17 and 74, 7, 35, 19.
     */
    private void drawHighlight(final int x, final int y, final int w, final int h, final int thickness) {
        this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        this.graphics.setColor(65280);
        for (int i = 0; i < thickness; ++i) {
            this.graphics.drawRect(x - i, y - i, w + (i << 1), h + (i << 1));
        }
    }

    /**
     * Copies the first two slot codes and their counts into deployment rows 0 and 1, and marks the
     * remaining rows with -1 and 0.
     */
    private void syncDeployment() {
        for (int i = 0; i < this.deployment.length; ++i) {
            if (i < 2) {
                this.deployment[i][0] = this.slotCodes[i];
                this.deployment[i][1] = this.monsterCounts[this.slotCodes[i] / 2];
            }
            else {
                this.deployment[i][0] = -1;
                this.deployment[i][1] = 0;
            }
        }
    }

    // 按一个汉字的宽度折行，超出区域时逐帧向上滚动
    private void drawWrappedText(final String s, final int[] bounds, final boolean flag) {
        final int charsWidth = this.font.charsWidth("\u5fa1".toCharArray(), 0, "\u5fa1".toCharArray().length);
        // Fixed-count wrapping: with width 100 and a glyph 12 wide, each line takes 8 characters.
        final int charsPerLine = bounds[2] / charsWidth;
        // Rounds up, so a 20-character text gives 20 / 8 = 2, then 3 lines because 16 < 20.
        int lineCount = s.length() / charsPerLine;
        if (lineCount * charsPerLine < s.length()) {
            ++lineCount;
        }
        final String[] lines = new String[lineCount];
        for (int i = 0; i < lines.length; ++i) {
            if (i == lines.length - 1) {
                // The last line takes whatever is left, here characters 16 to 19.
                lines[i] = s.substring(i * charsPerLine);
            }
            else {
                lines[i] = s.substring(i * charsPerLine, (i + 1) * charsPerLine);
            }
        }
        this.graphics.setFont(this.font);
        this.graphics.setColor(16777215);
        // Clipping to the caption area hides lines scrolled above or below it.
        this.graphics.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
        for (int j = 0; j < lines.length; ++j) {
            // Lines sit one font height apart and all move by scrollOffset.
            this.graphics.drawString(lines[j], bounds[0], bounds[1] + j * this.font.getHeight() + this.scrollOffset, 20);
        }
        // Scrolls only when there are more lines than fit (30 pixels of height fits 2 lines of a
        // 12-pixel font), only after the cooldown, and only on every second frame.
        if (System.currentTimeMillis() - this.lastActionTime > this.inputCooldown && lines.length > bounds[3] / this.font.getHeight() && this.scrollFrames % 2 == 0) {
            --this.scrollOffset;
        }
        ++this.scrollFrames;
        // Restarts once the offset passes the top of the last line; with a 12-pixel font and 3
        // lines, that happens at offset -36.
        if (Math.abs(this.scrollOffset) / this.font.getHeight() + 1 > lines.length) {
            this.scrollOffset = 0;
            this.scrollFrames = 0;
        }
    }
}
