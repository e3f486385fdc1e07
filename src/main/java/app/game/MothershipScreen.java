/*
 * Runs a three-state screen (main menu, battle setup, shop) on top of BaseCanvas, which supplies
 * graphics, canvas and loadImage. keyPressed, pointerPressed and the held-key repeat change shared
 * state fields, and drawFrame repaints from those fields every frame and also fires the repeat
 * tick. Saved values (experience, stage, coins, upgrade flags, extra capacity, activation flags)
 * are read from MainMID.store whenever they are needed, so a purchase at once changes what the
 * setup list and the shop show. In setup, typeCount and remainingCapacity move together, and
 * starting a battle packs the counts into battleSlots. The coin purchase dialog is a state machine
 * in dlgState that keys and drawFrame advance in turn.
 */
package app.game;

import com.ophyer.SmsSender;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * The mothership screen: main menu, battle setup (mothership and monster selection) and the shop.
 */
public final class MothershipScreen extends BaseCanvas {

    /**
     * Created on the first confirmed charge in the dialog and then reused for later sends.
     */
    private SmsSender smsSender;

    /** 0 = main menu, 1 = battle setup, 2 = shop. */
    private int screenState = 0;

    /** Current selected main-menu index (0..4). */
    private int menuIndex = 0;

    /** Main-menu list: x, y, width, height. */
    private int[] listRect = {15, 5, 40, 80};

    /** Title image offset from the right edge and top. */
    private int[] titleRect = {10, 1};

    /** Remark bubble offset. */
    private int[] remarkRect = {5, 105};

    /** Info window for the main-menu help text: x, y, width, height. */
    private int[] infoRect = {15, 116, 100, 30};

    /** Help texts for the first four main-menu items. */
    private String[] helpTexts = {
        "战斗前进行母舰和怪物的选择哦！",
        "我的资料库，看看就知道啦！",
        "想要升级怪物就来这里看看吧！哈哈",
        "要开始战斗罗。。。"
    };

    /** Monster descriptions, indexed by monster type. */
    private String[] monsterDescriptions = {
        "攻守均衡的怪物",
        "强攻弱防",
        "使敌人不可移动",
        "无视敌人的铠甲",
        "消灭敌人自动返回",
        "抵御闪电攻击",
        "自爆，一次性伤害",
        "治疗飞碟上怪物",
        "有着强大的攻击力",
        "迷之母舰的专有怪物"
    };

    /** Shop item descriptions, indexed by shop item id. */
    private String[] upgradeDescriptions = {
        "升级后大幅提升防御力以及攻击伤害",
        "升级后弥补防御力不足增大伤害数值",
        "升级后强劲的防御能力得到了提升",
        "升级后加强了防御力、攻击、穿甲",
        "升级后增加怪物攻击、防御能力",
        "升级后防御力是原来的二倍",
        "升级后爆炸威力是原来的二倍",
        "升级后治疗能力大幅提升",
        "升级后属性全面提升,附带减速和穿甲",
        "提升母舰承载怪物的容积",
        "拥有强悍未知能力的专属怪物",
        "使灵动星承受飞碟攻击的能力翻倍"
    };

    /**
     * Shared by all text drawing; showMessage and drawBubble reassign it with the same face, style
     * and size, so the glyph width measured in the constructor still applies.
     */
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /** Width of one Chinese glyph in the font, used for line wrapping. */
    private int fontCharW = 0;

    /**
     * First visible list row as passed to the scroll bar. It is kept equal to winStart whenever
     * the window slides, and reset to 0 when the ship changes or setup is left.
     */
    private int listScroll;
    /**
     * Four for ships 1 and 2, five for ship 3. The list holds visibleRows + 5 slots, which gives 9
     * or 10, the same lengths loadSlotIds gives slotToType for those ships. The cursor clamp
     * relies on this.
     */
    private int visibleRows;
    /** Arrow sprites offsets {x1, y1, x2, y2}. */
    private int[] controlsRect = {10, 7, 67, 8};
    /** Mothership portrait draw offset {x, y}. */
    private int[] portraitPos = {42, 14};
    /**
     * Centre point of the setup title image; drawn with anchor 3 (HCENTER | VCENTER).
     */
    private int[] titlePos = {91, 6};
    /** 0 = mothership selection, 1 = monster list. */
    private int subState = 0;
    /** Mothership: 1, 2 or 3. */
    private int ship = 1;
    /** Current stage index (gk_curr). */
    private int currentLevel = 0;
    /** Battle selection rows: {monster type id, count}. */
    private int[][] battleSlots = new int[6][2];
    /** Scroll bar position. */
    private int[] scrollBarPos = {120, 28};
    /** Monster sprite name prefixes. */
    private String[] iconPrefixes = {"g0_s", "g8_s", "g6_s", "g1_s", "g4_s",
            "g2_s", "g3_s", "g5_s", "g7_s", "g9_s"};
    /** Selected count per monster type. */
    private int[] typeCount = new int[10];
    /** List slot -> type id (even = base, odd = upgraded); negative = not available. */
    private int[] slotToType = null;
    /** Visible list window: first and last slot. */
    private int winStart = 0;
    /**
     * Always winStart + 4, so the window covers five slots, the five rows paintSetup draws. With
     * the cursor clamp this keeps winStart + 4 at or below the last slot index: for ship 3 the
     * cursor stops at 9, so winStart stops at 5.
     */
    private int winEnd = winStart + 4;
    /** Selected list slot. */
    private int listSelect = 0;
    /**
     * Capacity left after the current selections. calcRemainingCapacity sets it when setup opens
     * or the ship changes. After that each add or remove changes it by one unit's cost and does
     * not recompute it.
     */
    private int remainingCapacity = 0;
    /**
     * Index into the ship capacity tables. It is assigned only in the constructor, where ship is
     * still 1.
     */
    private int shipLevel = 0;

    /**
     * Set when a battle start finds no monster selected. Most navigation keys clear it, and both
     * the menu info box and the setup screen draw it.
     */
    private boolean showNotConfiguredHint = false;

    /** Shop cursor index: 0 to shopItemCount-1. */
    private int shopCursor = 0;
    /** True when the special mothership is activated. */
    private boolean ship3Unlocked = false;
    /** Number of visible shop items. */
    private int shopItemCount = 0;
    /**
     * Indexed by shop item id 0 to 11, in step with shopItemPrices and upgradeDescriptions. Ids 0
     * to 8 are monster upgrades whose id is the monster type, 9 is capacity, 10 activates ship 3
     * and 11 is the defence item.
     */
    private String[] shopItemNames = {"改红章鱼", "改三眼章鱼", "改巨魔虫", "改毒眼兽",
            "改鬼面蜘蛛", "改波波鱼", "改炸弹蠕虫", "改绿魔虫",
            "改灵魂兽", "增加座仓25个", "激活迷之母舰", "抵御数翻倍"};
    /**
     * Kept as strings: the purchase check and buyItem parse them, and paintShopList draws them as
     * they are.
     */
    private String[] shopItemPrices = {
        "200", "250", "300", "400", "1500", "400",
        "600", "450", "2000", "2000", "4500", "5000"};
    /** Item ids for the current shop display. */
    private int[] shopItemIds = new int[12];

    /** Purchase dialog state. -1 = none, 0 = charge prompt, 1 = sending, 4..7 = success, 9..12 = failure. */
    private int dlgState = -1;
    /** SMS send result: 1 = sent, 2 = failed. */
    private int sendResult = 0;
    /** True when the player lacks coins for the selected item. */
    private boolean showChargeTip = false;
    /** Item just purchased. -1 = none. */
    private int purchasedItemIndex = -1;

    /** Last key press time (ms); drives the 250ms repeat while held. */
    private long lastKeyTime = System.currentTimeMillis();
    /** Held key codes: up, down, left, right. Cleared on release. */
    private int[] heldGameCodes = new int[4];

    /**
     * Incremented on each shop paint; its parity moves the scroll arrows by 5 px every other frame
     * to make them bob.
     */
    private int blinkCount = 0;
    /**
     * Counts showMessage calls. scrollY moves 2 px only on even counts, so the text rises 1 px per
     * frame on average.
     */
    private int scrollAccum = 0;
    /** Vertical scroll offset of the message text. */
    private int scrollY = 0;

    /** Last key that selects which hint is shown below the monster list. */
    private int lastGameCode = 0;

    private int[] callbackKeyFlags = new int[4];
    private boolean dialogFlag = false;
    /**
     * True shows the selected item's description in the bubble. A purchase attempt sets it false
     * so the bubble can show the low-coins tip or the purchase result instead.
     */
    private boolean showDescription = true;
    private int pendingLevel = 0;

    /**
     * The order of the calls matters. calcRemainingCapacity runs while slotToType is still null,
     * so it returns the bare capacity with nothing subtracted, which is correct because no monster
     * is selected yet. loadSlotIds then builds the list for ship 1, and loadShopItems fills the
     * shop from the saved stage.
     */
    public MothershipScreen() {
        super();
        // Width of one wide glyph. All text wrapping here divides a box width by this value and
        // cuts strings every charsPerLine characters, so each character is treated as this wide.
        fontCharW = font.charsWidth("御".toCharArray(), 0, "御".toCharArray().length);

        listScroll = 0;
        visibleRows = 4;
        // Compute shipLevel from saved exp.
        int exp = Integer.parseInt(MainMID.store.read("exp")[0]);
        int[] thresholds = null;
        // ship always holds its initial value 1 at this point, so the ship-1 thresholds are the
        // ones used.
        if (ship == 1) thresholds = GameConfig.ship1LevelExp;
        else if (ship == 2) thresholds = GameConfig.ship2LevelExp;
        else if (ship == 3) thresholds = GameConfig.ship3LevelExp;
        if (thresholds != null) {
            // shipLevel ends as the last index whose threshold is below exp, stopping at the first
            // threshold exp does not pass. E.g. with thresholds {0, 100, 300} and exp 150: j=0
            // sets 0, j=1 sets 1, and at j=2 150 <= 300 breaks, so the level is 1. With exp 0 the
            // loop breaks at once and the level stays 0.
            for (int j = 0; j < thresholds.length; j++) {
                if (exp <= thresholds[j]) break;
                shipLevel = j;
            }
        }
        // slotToType is still null here, so only the base capacity plus bought capacity is
        // returned.
        remainingCapacity = calcRemainingCapacity(ship, shipLevel);

        // Stage index read once. loadSlotIds uses it to pick the stage's unit list; loadShopItems
        // reads the stage again itself.
        currentLevel = Integer.parseInt(MainMID.store.read("gk_curr")[0]);
        // Must run before any key event, because keyPressed indexes slotToType[listSelect] on
        // every press, even in the main menu and the shop.
        loadSlotIds();

        loadShopItems();
    }

    /**
     * Handles only the current screenState and sub-state, then records the direction key for the
     * 250 ms repeat. The negative key codes -21 and -22 are compared raw, while directions go
     * through getGameAction.
     */
    public final void keyPressed(int keyCode) {
        // Left/right on an available slot keep the current description hint.
        if (canvas.getGameAction(keyCode) != Canvas.LEFT
                && canvas.getGameAction(keyCode) != Canvas.RIGHT
                || slotToType[listSelect] < 0) {
            // lastGameCode picks the hint under the monster list: up or down shows the monster
            // description, and left or right on a greyed slot shows the not-activated text. Left
            // or right on an available slot leaves the current hint in place.
            lastGameCode = keyCode;
        }

        // --- Screen state 0: main menu ---
        if (screenState == 0) {
            if (canvas.getGameAction(keyCode) == Canvas.DOWN) {
                showNotConfiguredHint = false;
                menuIndex++;
                // The menu has five items (0 to 4) and wraps at both ends: down from 4 goes to 0,
                // and up from 0 goes to 4.
                if (menuIndex > 4) menuIndex = 0;
            }
            if (canvas.getGameAction(keyCode) == Canvas.UP) {
                showNotConfiguredHint = false;
                menuIndex--;
                if (menuIndex < 0) menuIndex = 4;
            }
            if (canvas.getGameAction(keyCode) == Canvas.FIRE) {
                if (menuIndex == 0) {
                    // Battle setup
                    screenState = 1;
                    // Recomputed on entry because typeCount survives leaving setup. The new value
                    // subtracts the monsters kept from the last visit from the current capacity,
                    // which may have grown through a capacity purchase.
                    remainingCapacity = calcRemainingCapacity(ship, shipLevel);
                } else if (menuIndex == 1) {
                    // Hands control to GeometryUtil.openArchive with this screen's graphics and
                    // canvas.
                    GeometryUtil.openArchive(graphics, canvas);
                } else if (menuIndex == 2) {
                    // Shop
                    screenState = 2;
                    purchasedItemIndex = -1;
                    showChargeTip = false;
                } else if (menuIndex == 3) {
                    // collectSlotSelections fills battleSlots as a side effect, so it must run
                    // before startBattle receives the array.
                    if (collectSlotSelections()) {
                        GeometryUtil.startBattle(graphics, canvas, ship, battleSlots);
                    } else {
                        showNotConfiguredHint = true;
                    }
                } else if (menuIndex == 4) {
                    GeometryUtil.openMainMenu(graphics, canvas);
                }
            }
        // --- Battle setup ---
        } else if (screenState == 1) {
            // Back to main menu
            if (keyCode == -22) {
                // Back resets only the navigation (menu item, list cursor, window, sub-state).
                // ship and typeCount are kept, so the setup is still there on return.
                screenState = 0;
                menuIndex = 0;
                listSelect = 0;
                subState = winStart = listScroll = 0;
                winEnd = winStart + 4;
            }
            // Start battle
            if (keyCode == -21) {
                showNotConfiguredHint = false;
                if (collectSlotSelections()) {
                    // Reads the stage from the store again rather than currentLevel. Stage 0 first
                    // goes through IntroScreen with the same ship and slots, and every other stage
                    // starts at once. The touch path uses a different test.
                    if (Integer.parseInt(MainMID.store.read("gk_curr")[0]) == 0) {
                        IntroScreen g = new IntroScreen(ship, battleSlots);
                        ScreenManager.show(MainMID.display, g, graphics, canvas, true);
                    } else {
                        GeometryUtil.startBattle(graphics, canvas, ship, battleSlots);
                    }
                } else {
                    showNotConfiguredHint = true;
                }
            }
            // Sub-state 0: mothership selection.
            if (subState == 0) {
                if (canvas.getGameAction(keyCode) == Canvas.LEFT) {
                    showNotConfiguredHint = false;
                    ship--;
                    // Clamped, not wrapped: left on ship 1 stays on 1 but still reloads the slots
                    // and clears the selections.
                    if (ship <= 0) ship = 1;
                    if (ship == 3) {
                        listScroll = 0;
                        visibleRows = 5;
                        // Ship 3 has a ten-slot list with five scrollable rows and the others have
                        // nine slots with four, so the list is rebuilt and its scroll reset.
                        loadSlotIds();
                    } else {
                        listScroll = 0;
                        visibleRows = 4;
                        loadSlotIds();
                    }
                    // Counts are zeroed before the capacity is recomputed, so the subtraction loop
                    // finds nothing and the result is the new ship's full capacity. clearTypeCount
                    // then zeroes them again.
                    for (int i = 0; i < typeCount.length; i++) typeCount[i] = 0;
                    remainingCapacity = calcRemainingCapacity(ship, shipLevel);
                    clearTypeCount();
                }
                if (canvas.getGameAction(keyCode) == Canvas.RIGHT) {
                    showNotConfiguredHint = false;
                    ship++;
                    if (ship > 3) ship = 3;
                    if (ship == 3) {
                        listScroll = 0;
                        visibleRows = 5;
                        loadSlotIds();
                    } else {
                        listScroll = 0;
                        visibleRows = 4;
                        loadSlotIds();
                    }
                    for (int i = 0; i < typeCount.length; i++) typeCount[i] = 0;
                    remainingCapacity = calcRemainingCapacity(ship, shipLevel);
                    clearTypeCount();
                }
                // Enter the monster list
                if (canvas.getGameAction(keyCode) == Canvas.DOWN) {
                    showNotConfiguredHint = false;
                    // Enters the monster list at the listSelect it had, which is 0 unless a
                    // previous visit left it elsewhere; only Back resets it.
                    subState++;
                }
            // Sub-state 1: monster list.
            } else if (subState == 1) {
                if (canvas.getGameAction(keyCode) == Canvas.DOWN) {
                    showNotConfiguredHint = false;
                    listSelect++;
                    // The last slot index is visibleRows + 4, which is 8 for ships 1 and 2 and 9
                    // for ship 3.
                    if (listSelect > (visibleRows + 5) - 1) listSelect = (visibleRows + 5) - 1;
                    // Slides the five-row window so the cursor becomes its bottom row. E.g. with
                    // winStart 0 and the cursor moving to 5, winStart becomes 1 and winEnd 5.
                    if (listSelect > winEnd) {
                        winStart = listSelect - 4;
                        winEnd = winStart + 4;
                        listScroll = winStart;
                    }
                }
                if (canvas.getGameAction(keyCode) == Canvas.UP) {
                    showNotConfiguredHint = false;
                    listSelect--;
                    // Moving up from the first slot leaves the list and returns to ship selection.
                    if (listSelect < 0) {
                        listSelect = 0;
                        subState = 0;
                    }
                    // Slides the window so the cursor becomes its top row.
                    if (listSelect < winStart) {
                        winStart = listSelect;
                        winEnd = winStart + 4;
                        listScroll = listSelect;
                    }
                }
                // Remove one of the selected type
                if (canvas.getGameAction(keyCode) == Canvas.LEFT) {
                    showNotConfiguredHint = false;
                    // Removal needs an available slot (id at least 0), at least one selected of
                    // that type, and for ship 3 an activated ship.
                    if (slotToType[listSelect] >= 0 && typeCount[slotToType[listSelect] / 2] > 0
                            && (ship != 3 || ship3Unlocked)) {
                        // Slot ids come in pairs, an even base id and the odd id after it for the
                        // upgraded form, so id / 2 is the monster type and "g<type>_g" is its
                        // upgrade record. E.g. slot id 6 gives type 3 and record g3_g. When that
                        // record has two fields and the first is "1", the cost is read from
                        // unitCapacity[7] instead of [6].
                        String[] upgrade = MainMID.store.read("g" + (slotToType[listSelect] / 2) + "_g");
                        int cost = GameConfig.unitCapacity[slotToType[listSelect]];
                        if (upgrade != null && upgrade.length == 2
                                && upgrade[0].equals("1")) {
                            cost = GameConfig.unitCapacity[slotToType[listSelect] + 1];
                        }
                        // Refunds exactly the cost the add path charged, as long as the upgrade
                        // flag has not changed in between.
                        typeCount[slotToType[listSelect] / 2]--;
                        remainingCapacity += cost;
                    }
                }
                // Add one of the selected type
                if (slotToType[listSelect] >= 0 && canvas.getGameAction(keyCode) == Canvas.RIGHT
                        && (ship != 3 || ship3Unlocked)) {
                    showNotConfiguredHint = false;
                    if (canAddMorePieces(slotToType[listSelect] / 2)) {
                        String[] upgrade = MainMID.store.read("g" + (slotToType[listSelect] / 2) + "_g");
                        int cost = GameConfig.unitCapacity[slotToType[listSelect]];
                        if (upgrade != null && upgrade.length == 2
                                && upgrade[0].equals("1")) {
                            cost = GameConfig.unitCapacity[slotToType[listSelect] + 1];
                        }
                        // The add is refused when it would push the capacity below zero. E.g. 10
                        // left with cost 4 leaves 6; 3 left with cost 4 leaves the count
                        // unchanged.
                        if ((remainingCapacity - cost) >= 0) {
                            typeCount[slotToType[listSelect] / 2]++;
                            remainingCapacity -= cost;
                        }
                    }
                }
            }
        // --- Shop ---
        } else if (screenState == 2) {
            // The list keys work only while no purchase dialog is open. During the dialog, keys
            // are routed to the dlgState branches below instead.
            if (dlgState == -1) {
                // Back to main menu
                if (keyCode == -22) {
                    showDescription = true;
                    screenState = 0;
                    menuIndex = 0;
                }
                if (canvas.getGameAction(keyCode) == Canvas.DOWN) {
                    showDescription = true;
                    showChargeTip = false;
                    purchasedItemIndex = -1;
                    shopCursor++;
                    // shopItemCount is at least 1, because loadShopItems always lists the capacity
                    // item, so the clamp never drives the cursor below 0.
                    if (shopCursor >= shopItemCount) shopCursor = shopItemCount - 1;
                }
                if (canvas.getGameAction(keyCode) == Canvas.UP) {
                    showDescription = true;
                    showChargeTip = false;
                    purchasedItemIndex = -1;
                    shopCursor--;
                    if (shopCursor < 0) shopCursor = 0;
                }
                // Purchase item
                if (canvas.getGameAction(keyCode) == Canvas.FIRE || keyCode == -21) {
                    showDescription = false;
                    showChargeTip = false;
                    // The balance counts both coin stores. buyItem spends b_money first and then
                    // money, so the check only has to cover the sum.
                    int balance = Integer.parseInt(MainMID.store.read("money")[0])
                        + Integer.parseInt(MainMID.store.read("b_money")[0]);
                    if (Integer.parseInt(shopItemPrices[shopItemIds[shopCursor]]) > balance) {
                        // Insufficient funds
                        showChargeTip = true;
                    } else {
                        // Recorded before buyItem because buyItem rebuilds the list and resets the
                        // cursor. The success text can still name the item even though it drops
                        // out of the list.
                        purchasedItemIndex = shopItemIds[shopCursor];
                        buyItem(shopItemIds[shopCursor]);
                    }
                }
                // Key 0 opens the coin purchase prompt
                if (keyCode == Canvas.KEY_NUM0 && showChargeTip) {
                    dlgState = 0;
                    dialogFlag = false;
                }
            // Charge prompt.
            } else if (dlgState == 0) {
                // In the charge prompt, -22 cancels without sending. -21 sends at once inside the
                // key handler and stores the outcome in sendResult. drawFrame's case 1 then turns
                // that outcome into the success or failure state and adds the coins.
                if (keyCode == -22) {
                    dlgState = -1;
                    showChargeTip = false;
                } else if (keyCode == -21) {
                    dlgState = 1;
                    if (this.smsSender == null) this.smsSender = new SmsSender(canvas.midlet);
                    if (this.smsSender.send())
                        sendResult = 1;
                    else
                        sendResult = 2;
                }
            } else if (dlgState == 4) {
                // The success and failure screens close on key -21, both going back to the list
                // with the tip hidden.
                if (keyCode == -21) {
                    showChargeTip = false;
                    dlgState = -1;
                }
            } else if (dlgState == 9 && keyCode == -21) {
                dlgState = -1;
                showChargeTip = false;
            }
        }

        // Record held keys for the repeat tick.
        if (canvas.getGameAction(keyCode) == Canvas.UP) {
            heldGameCodes[0] = keyCode;
            lastKeyTime = System.currentTimeMillis();
        }

        if (canvas.getGameAction(keyCode) == Canvas.DOWN) {
            heldGameCodes[1] = keyCode;
            lastKeyTime = System.currentTimeMillis();
        }

        if (canvas.getGameAction(keyCode) == Canvas.LEFT) {
            heldGameCodes[2] = keyCode;
            lastKeyTime = System.currentTimeMillis();
        }

        if (canvas.getGameAction(keyCode) == Canvas.RIGHT) {
            heldGameCodes[3] = keyCode;
            lastKeyTime = System.currentTimeMillis();
        }
    }

    /** Repeats the held keys in the monster list and the shop list. */
    private void repeatPress() {
        // drawFrame calls this at most once per 250 ms. Each non-zero entry in heldGameCodes
        // replays its direction with the same cursor, window and add/remove rules as a key press,
        // but only in the setup list and the shop list; other states ignore held keys.
        for (int i = 0; i < heldGameCodes.length; i++) {
            int key = heldGameCodes[i];
            if (key == 0) continue;
            if (screenState == 1) {
                if (subState == 1) {
                    if (canvas.getGameAction(key) == Canvas.DOWN) {
                        showNotConfiguredHint = false;
                        listSelect++;
                        // Same clamp and window slide as keyPressed, so a held key stops on the
                        // last slot instead of running past the slot array.
                        if (listSelect > (visibleRows + 5) - 1) listSelect = (visibleRows + 5) - 1;
                        if (listSelect > winEnd) {
                            winStart = listSelect - 4;
                            winEnd = winStart + 4;
                            listScroll = winStart;
                        }
                    }
                    if (canvas.getGameAction(key) == Canvas.UP) {
                        showNotConfiguredHint = false;
                        listSelect--;
                        if (listSelect < 0) {
                            listSelect = 0;
                            // Holding up past the first slot drops back to ship selection, after
                            // which further repeats do nothing in this sub-state.
                            subState = 0;
                        }
                        if (listSelect < winStart) {
                            winStart = listSelect;
                            winEnd = winStart + 4;
                            listScroll = listSelect;
                        }
                    }
                    if (canvas.getGameAction(key) == Canvas.LEFT) {
                        showNotConfiguredHint = false;
                        if (slotToType[listSelect] >= 0 && typeCount[slotToType[listSelect] / 2] > 0) {
                            String[] upgrade = MainMID.store.read("g" + (slotToType[listSelect] / 2) + "_g");
                            int cost = GameConfig.unitCapacity[slotToType[listSelect]];
                            if (upgrade != null && upgrade.length == 2
                                    && upgrade[0].equals("1")) {
                                cost = GameConfig.unitCapacity[slotToType[listSelect] + 1];
                            }
                            typeCount[slotToType[listSelect] / 2]--;
                            remainingCapacity += cost;
                        }
                    }
                    if (slotToType[listSelect] >= 0 && canvas.getGameAction(key) == Canvas.RIGHT) {
                        showNotConfiguredHint = false;
                        if (canAddMorePieces(slotToType[listSelect] / 2)) {
                            String[] upgrade = MainMID.store.read("g" + (slotToType[listSelect] / 2) + "_g");
                            int cost = GameConfig.unitCapacity[slotToType[listSelect]];
                            if (upgrade != null && upgrade.length == 2
                                    && upgrade[0].equals("1")) {
                                cost = GameConfig.unitCapacity[slotToType[listSelect] + 1];
                            }
                            if ((remainingCapacity - cost) >= 0) {
                                typeCount[slotToType[listSelect] / 2]++;
                                remainingCapacity -= cost;
                            }
                        }
                    }
                }
            } else if (screenState == 2) {
                if (canvas.getGameAction(key) == Canvas.DOWN) {
                    showChargeTip = false;
                    purchasedItemIndex = -1;
                    shopCursor++;
                    // Held keys in the shop move only the cursor and never trigger a purchase.
                    if (shopCursor >= shopItemCount) shopCursor = shopItemCount - 1;
                }
                if (canvas.getGameAction(key) == Canvas.UP) {
                    showChargeTip = false;
                    purchasedItemIndex = -1;
                    shopCursor--;
                    if (shopCursor < 0) shopCursor = 0;
                }
            }
        }
    }

    /** Clears the held key on release. */
    public final void keyReleased(int keyCode) {
        // Zeroing the entry stops repeatPress from replaying that direction.
        if (canvas.getGameAction(keyCode) == Canvas.UP) heldGameCodes[0] = 0;
        if (canvas.getGameAction(keyCode) == Canvas.DOWN) heldGameCodes[1] = 0;
        if (canvas.getGameAction(keyCode) == Canvas.LEFT) heldGameCodes[2] = 0;
        if (canvas.getGameAction(keyCode) == Canvas.RIGHT) heldGameCodes[3] = 0;
    }

    public final void onShow() {}

    /**
     * Touch version of keyPressed. The touched key ids are used in the same roles there as up (0),
     * down (1), left (2), right (3), fire (5), key -22 (7) and key -21 (8).
     */
    public final void pointerPressed(int x, int y) {
        int[] hits = getTouchedKeys(x, y);
        if (!hasKey(hits, 2) && !hasKey(hits, 3)) {
            getTouchedKeys(x, y);
        } else if (slotToType[listSelect] < 0) {
            getTouchedKeys(x, y);
        }
        // Main menu.
        if (screenState == 0) {
            if (hasKey(hits, 1)) {
                showNotConfiguredHint = false;
                menuIndex++;
                if (menuIndex > 4) menuIndex = 0;
            }
            if (hasKey(hits, 0)) {
                showNotConfiguredHint = false;
                menuIndex--;
                if (menuIndex < 0) menuIndex = 4;
            }
            // Confirms the current menu item exactly as FIRE does in keyPressed, including the
            // capacity recompute on entering setup.
            if (hasKey(hits, 5)) {
                if (menuIndex == 0) {
                    // Battle setup
                    screenState = 1;
                    remainingCapacity = calcRemainingCapacity(ship, shipLevel);
                } else if (menuIndex == 1) {
                    GeometryUtil.openArchive(graphics, canvas);
                } else if (menuIndex == 2) {
                    // Shop
                    screenState = 2;
                    purchasedItemIndex = -1;
                    showChargeTip = false;
                } else if (menuIndex == 3) {
                    if (collectSlotSelections()) {
                        GeometryUtil.startBattle(graphics, canvas, ship, battleSlots);
                    } else {
                        showNotConfiguredHint = true;
                    }
                } else if (menuIndex == 4) {
                    GeometryUtil.openMainMenu(graphics, canvas);
                }
            }
        } else if (screenState == 1) {
            // Battle setup.
            if (hasKey(hits, 7)) {
                screenState = 0;
                menuIndex = 0;
                listSelect = 0;
                subState = winStart = listScroll = 0;
                winEnd = winStart + 4;
            }
            if (hasKey(hits, 8)) {
                showNotConfiguredHint = false;
                if (collectSlotSelections()) {
                    // The touch start adds a condition: IntroScreen is shown only when
                    // GameConfig.newGame is set and gk_curr / 5 is 0, that is stages 0 to 4. In
                    // all other cases the battle starts at once.
                    if (GameConfig.newGame && (Integer.parseInt(MainMID.store.read("gk_curr")[0]) / 5) == 0) {
                        IntroScreen g = new IntroScreen(ship, battleSlots);
                        ScreenManager.show(MainMID.display, g, graphics, canvas, true);
                    } else {
                        GeometryUtil.startBattle(graphics, canvas, ship, battleSlots);
                    }
                } else {
                    showNotConfiguredHint = true;
                }
            }
            // Touch ship changes repeat the key path, so the list is rebuilt, the counts are
            // cleared and the full capacity restored.
            if (subState == 0) {
                if (hasKey(hits, 2)) {
                    showNotConfiguredHint = false;
                    ship--;
                    if (ship <= 0) ship = 1;
                    if (ship == 3) {
                        listScroll = 0;
                        visibleRows = 5;
                        loadSlotIds();
                    } else {
                        listScroll = 0;
                        visibleRows = 4;
                        loadSlotIds();
                    }
                    for (int i = 0; i < typeCount.length; i++) typeCount[i] = 0;
                    remainingCapacity = calcRemainingCapacity(ship, shipLevel);
                    clearTypeCount();
                }
                if (hasKey(hits, 3)) {
                    showNotConfiguredHint = false;
                    ship++;
                    if (ship > 3) ship = 3;
                    if (ship == 3) {
                        listScroll = 0;
                        visibleRows = 5;
                        loadSlotIds();
                    } else {
                        listScroll = 0;
                        visibleRows = 4;
                        loadSlotIds();
                    }
                    for (int i = 0; i < typeCount.length; i++) typeCount[i] = 0;
                    remainingCapacity = calcRemainingCapacity(ship, shipLevel);
                    clearTypeCount();
                }
                if (hasKey(hits, 1)) {
                    showNotConfiguredHint = false;
                    subState++;
                }
            } else if (subState == 1) {
                if (hasKey(hits, 1)) {
                    showNotConfiguredHint = false;
                    listSelect++;
                    if (listSelect > (visibleRows + 5) - 1) listSelect = (visibleRows + 5) - 1;
                    if (listSelect > winEnd) {
                        winStart = listSelect - 4;
                        winEnd = winStart + 4;
                        listScroll = winStart;
                    }
                }
                if (hasKey(hits, 0)) {
                    showNotConfiguredHint = false;
                    listSelect--;
                    if (listSelect < 0) {
                        listSelect = 0;
                        subState = 0;
                    }
                    if (listSelect < winStart) {
                        winStart = listSelect;
                        winEnd = winStart + 4;
                        listScroll = listSelect;
                    }
                }
                if (hasKey(hits, 2)) {
                    showNotConfiguredHint = false;
                    // Same removal rule as the key path: available slot, count above zero, and
                    // ship 3 only once activated.
                    if (slotToType[listSelect] >= 0 && typeCount[slotToType[listSelect] / 2] > 0
                            && (ship != 3 || ship3Unlocked)) {
                        String[] upgrade = MainMID.store.read("g" + (slotToType[listSelect] / 2) + "_g");
                        int cost = GameConfig.unitCapacity[slotToType[listSelect]];
                        if (upgrade != null && upgrade.length == 2
                                && upgrade[0].equals("1")) {
                            cost = GameConfig.unitCapacity[slotToType[listSelect] + 1];
                        }
                        typeCount[slotToType[listSelect] / 2]--;
                        remainingCapacity += cost;
                    }
                }
                if (slotToType[listSelect] >= 0 && hasKey(hits, 3)
                         && (ship != 3 || ship3Unlocked)) {
                    showNotConfiguredHint = false;
                    // Same add rule as the key path: six-type cap, upgraded cost when flagged, and
                    // no add that would leave negative capacity.
                    if (canAddMorePieces(slotToType[listSelect] / 2)) {
                        String[] upgrade = MainMID.store.read("g" + (slotToType[listSelect] / 2) + "_g");
                        int cost = GameConfig.unitCapacity[slotToType[listSelect]];
                        if (upgrade != null && upgrade.length == 2
                                && upgrade[0].equals("1")) {
                            cost = GameConfig.unitCapacity[slotToType[listSelect] + 1];
                        }
                        if ((remainingCapacity - cost) >= 0) {
                            typeCount[slotToType[listSelect] / 2]++;
                            remainingCapacity -= cost;
                        }
                    }
                }
            }
        } else if (screenState == 2 && dlgState == -1) {
            // Shop.
            if (hasKey(hits, 7)) {
                showDescription = true;
                screenState = 0;
                menuIndex = 0;
            }
            if (hasKey(hits, 1)) {
                showDescription = true;
                showChargeTip = false;
                purchasedItemIndex = -1;
                shopCursor++;
                if (shopCursor >= shopItemCount) shopCursor = shopItemCount - 1;
            }
            if (hasKey(hits, 0)) {
                showDescription = true;
                showChargeTip = false;
                purchasedItemIndex = -1;
                shopCursor--;
                if (shopCursor < 0) shopCursor = 0;
            }
            if (hasKey(hits, 8)) {
                showDescription = false;
                showChargeTip = false;
                int balance = Integer.parseInt(MainMID.store.read("money")[0])
                                      + Integer.parseInt(MainMID.store.read("b_money")[0]);
                if (Integer.parseInt(shopItemPrices[shopItemIds[shopCursor]]) > balance) {
                    showChargeTip = true;
                } else {
                    purchasedItemIndex = shopItemIds[shopCursor];
                    buyItem(shopItemIds[shopCursor]);
                }
            }
            // The confirm touch opens the charge dialog only after the low-coins tip is showing,
            // the same as key 0.
            if (hasKey(hits, 5) && showChargeTip) {
                dlgState = 0;
                dialogFlag = false;
            }
        }
        // Touching a direction resets lastKeyTime, which delays the next repeat tick by 250 ms.
        if (hasKey(hits, 0)) {
            callbackKeyFlags[0] = 1;
            lastKeyTime = System.currentTimeMillis();
        }
        if (hasKey(hits, 1)) {
            callbackKeyFlags[0] = 1;
            lastKeyTime = System.currentTimeMillis();
        }
        if (hasKey(hits, 2)) {
            callbackKeyFlags[0] = 1;
            lastKeyTime = System.currentTimeMillis();
        }
        if (hasKey(hits, 3)) {
            callbackKeyFlags[0] = 1;
            lastKeyTime = System.currentTimeMillis();
        }
    }

    public final void pointerReleased(int x, int y) {}

    /**
     * Clears the whole screen to black each frame and then draws the current state. In the dialog,
     * case 1 also changes dlgState and the saved coins, so the outcome of a send takes effect on
     * the next frame drawn.
     */
    public final void drawFrame() {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (screenState == 0) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.drawImage(loadImage("pz_d.png"), 0, 0, 20);

            // Height of one menu row.
            int y = listRect[3] / 5;

            // Right-aligned: the title's left edge is the screen width minus the 10 px margin
            // minus the image width.
            graphics.drawImage(loadImage("u_l1.png"),
                GameConfig.screenWidth - titleRect[0] - loadImage("u_l1.png").getWidth(),
                titleRect[1], 20);

            graphics.drawImage(loadImage("pz_wz.png"), remarkRect[0], remarkRect[1], 20);

            for (int i = 0; i < 5; i++) {
                graphics.drawImage(loadImage("m_1.png"), listRect[0] + listRect[2] / 2, listRect[1] + i * y + y / 2, 3);
                // Unselected items use the image variant whose name ends in "1", and the selected
                // item uses the plain name.
                if (menuIndex != i) {
                    graphics.drawImage(loadImage("wz_p" + (i + 1) + "1.png"), listRect[0] + listRect[2] / 2,
                        listRect[1] + i * y + y / 2, 3);
                } else {
                    graphics.drawImage(loadImage("wz_p" + (i + 1) + ".png"), listRect[0] + listRect[2] / 2,
                        listRect[1] + i * y + y / 2, 3);
                }
            }

            graphics.setFont(font);
            graphics.setColor(16777215);
            // Only items 0 to 3 have help text; item 4 draws none. On item 3 the not-configured
            // hint replaces the help.
            if (menuIndex < 4) {
                if (menuIndex == 3) {
                    // Characters per line is the box width over the glyph width. E.g. with a 12 px
                    // glyph: 100 / 12 = 8, and a 14-character text wraps into [0,8) and [8,14).
                    // The lines start at x = 15 + (100 - 96) / 2 = 17 and are centred as a block
                    // in the 30 px height.
                    int charsPerLine = infoRect[2] / fontCharW;
                    if (showNotConfiguredHint) {
                        graphics.drawString("尚未对母舰进行配置",
                            infoRect[0] + (infoRect[2] - fontCharW * charsPerLine) / 2,
                            infoRect[1] + (infoRect[3] - font.getHeight()) / 2, 20);
                    } else {
                        // Integer division gives the full lines, and one more is added when a
                        // remainder is left. The last line takes the rest of the string without an
                        // end index.
                        int rows = helpTexts[menuIndex].length() / charsPerLine;
                        int extra = 0;
                        if (rows * charsPerLine < helpTexts[menuIndex].length()) extra = 1;
                        String[] lines = new String[rows + extra];
                        for (int ri = 0; ri < lines.length; ri++) {
                            if (ri == lines.length - 1) {
                                lines[ri] = helpTexts[menuIndex].substring(ri * charsPerLine);
                            } else {
                                lines[ri] = helpTexts[menuIndex].substring(
                                    ri * charsPerLine, (ri + 1) * charsPerLine);
                            }
                        }
                        for (int ri = 0; ri < lines.length; ri++) {
                            graphics.drawString(lines[ri],
                                infoRect[0] + (infoRect[2] - fontCharW * charsPerLine) / 2,
                                infoRect[1] + (infoRect[3] - font.getHeight() * lines.length) / 2
                                    + font.getHeight() * ri, 20);
                        }
                    }
                } else {
                    int charsPerLine = infoRect[2] / fontCharW;
                    int rows = helpTexts[menuIndex].length() / charsPerLine;
                    int extra = 0;
                    if (rows * charsPerLine < helpTexts[menuIndex].length()) extra = 1;
                    String[] lines = new String[rows + extra];
                    for (int ri = 0; ri < lines.length; ri++) {
                        if (ri == lines.length - 1) {
                            lines[ri] = helpTexts[menuIndex].substring(ri * charsPerLine);
                        } else {
                            lines[ri] = helpTexts[menuIndex].substring(
                                ri * charsPerLine, (ri + 1) * charsPerLine);
                        }
                    }
                    for (int ri = 0; ri < lines.length; ri++) {
                        graphics.drawString(lines[ri],
                            infoRect[0] + (infoRect[2] - fontCharW * charsPerLine) / 2,
                            infoRect[1] + (infoRect[3] - font.getHeight() * lines.length) / 2
                                + font.getHeight() * ri, 20);
                    }
                }
            }
        }

        if (screenState == 1) {
            paintSetup();
        }

        if (screenState == 2) {
            if (dlgState == -1) {
                // Shop item list view.
                paintShopList();
            } else {
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                switch (dlgState) {
                    // The charge prompt redraws and scrolls its text each frame until a key leaves
                    // state 0.
                    case 0:
                        showMessage("购买金币共需2元，需发送1条付费短信（不含通信费）。如遇产品使用问题，请咨询：4000000000 。信息费2元/条，继续点播开始享受服务，返回则不扣费。");
                        break;
                    case 1:
                        // SMS sent: credit 5000 coins.
                        if (sendResult == 1) {
                            dlgState = 4;
                            sendResult = 0;
                            MainMID.store.write("money", String.valueOf(Integer.parseInt(MainMID.store.read("money")[0]) + 5000));
                            MainMID.store.save();
                            break;
                        }
                        if (sendResult == 2) {
                            dlgState = 9;
                        }
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        showMessage("获取游戏金币成功．．．");
                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        // Anchor 36 (BOTTOM | LEFT) puts the soft-key icon in the bottom-left
                        // corner, 11 px above the screen edge.
                        graphics.drawImage(loadImage("an_3.png"), 0, GameConfig.screenHeight - 11, 36);
                        break;
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        showMessage("获取游戏金币失败．．．");
                        break;
                    default:
                        break;
                }
            }
        }

        // Repeat held keys every 250ms.
        if (System.currentTimeMillis() - lastKeyTime > 250L) {
            lastKeyTime = System.currentTimeMillis();
            repeatPress();
        }
    }

    /** Builds shopItemIds[]: monsters not yet upgraded, then the capacity, mothership and defence items. */
    private void loadShopItems() {
        shopCursor = 0;
        for (int i = 0; i < shopItemIds.length; i++) shopItemIds[i] = -1;
        int gkCurr = Integer.parseInt(MainMID.store.read("gk_curr")[0]);
        // Entries of the stage's unit list split on commas are slot ids; halving one gives the
        // monster type, which is also its shop item id. E.g. "0,2,6" offers items 0, 1 and 3 when
        // none are upgraded.
        String[] stages = GeometryUtil.split(GameConfig.stageUnits[gkCurr], ",");
        int j = 0;
        for (int i = 0; i < stages.length; i++) {
            String[] owned = MainMID.store.read("g" + (Integer.parseInt(stages[i]) / 2) + "_g");
            if (Integer.parseInt(owned[0]) == 0) {
                shopItemIds[j] = Integer.parseInt(stages[i]) / 2;
                j++;
            }
        }
        // Capacity upgrade is always offered.
        shopItemIds[j] = 9;
        // Counting this item guarantees shopItemCount of at least 1, which the cursor clamps and
        // paintShopList rely on.
        j++;
        // Mothership activation, only while not yet activated.
        int bossUnlocked = Integer.parseInt(MainMID.store.read("mj_m_jh")[0]);
        if (bossUnlocked == 0) {
            shopItemIds[j] = 10;
            j++;
        }
        // Defence doubling, only while not yet bought.
        int waveUpgrade = Integer.parseInt(MainMID.store.read("fys")[0]);
        // buyItem writes 12 here, so once bought the defence item drops out; any value other than
        // 6 hides it.
        if (waveUpgrade == 6) {
            shopItemIds[j] = 11;
            j++;
        }
        shopItemCount = j;
    }

    /** Rebuilds slotToType[] for the current mothership; ship 3 adds type 18 and negates all when not activated. */
    private void loadSlotIds() {
        slotToType = null;
        String[] defStages = GeometryUtil.split(GameConfig.stageUnits[currentLevel], ",");
        if (ship == 3) {
            slotToType = new int[10];
            // Refreshed from the store on every call, and paintSetup calls this every frame, so
            // the activation flag follows a purchase without a reload.
            ship3Unlocked = !MainMID.store.read("mj_m_jh")[0].equals("0");
            for (int i = 0; i < defStages.length; i++) {
                if (ship3Unlocked) slotToType[i] = Integer.parseInt(defStages[i]);
                else slotToType[i] = -Integer.parseInt(defStages[i]);
            }
            // Id 18 halves to type 9, the last entry of iconPrefixes and monsterDescriptions.
            if (ship3Unlocked) slotToType[defStages.length] = 18;
            else slotToType[defStages.length] = -18;
            for (int i = defStages.length; i < GameConfig.unitOrder.length; i++) {
                slotToType[i + 1] = -GameConfig.unitOrder[i];
            }
            return;
        }
        slotToType = new int[9];
        for (int i = 0; i < defStages.length; i++) slotToType[i] = Integer.parseInt(defStages[i]);
        for (int i = defStages.length; i < GameConfig.unitOrder.length; i++) {
            slotToType[i] = -GameConfig.unitOrder[i];
        }
    }

    private void clearTypeCount() {
        for (int i = 0; i < typeCount.length; i++) typeCount[i] = 0;
    }

    /** Converts typeCount[] into battleSlots[6][2]; returns true when at least one monster is selected. */
    private boolean collectSlotSelections() {
        boolean hasAny = false;
        for (int i = 0; i < battleSlots.length; i++) {
            battleSlots[i][0] = -1;
            battleSlots[i][1] = 0;
        }
        int nTypes = 0;
        for (int type = 0; type < typeCount.length; type++) {
            if (typeCount[type] > 0) {
                battleSlots[nTypes][0] = type << 1;
                // An upgraded monster uses the odd type id.
                if (MainMID.store.read("g" + type + "_g")[0].equals("1")) battleSlots[nTypes][0] = (type << 1) + 1;
                battleSlots[nTypes][1] = typeCount[type];
                nTypes++;
                hasAny = true;
                if (nTypes > battleSlots.length - 1) {
                    return hasAny;
                }
            }
        }
        return hasAny;
    }

    /** True while fewer than six other monster types are selected. */
    private boolean canAddMorePieces(int n) {
        int cnt = 0;
        for (int i = 0; i < ((ship == 3) ? 10 : 9); i++) {
            if (typeCount[i] > 0 && n != i) cnt++;
        }
        return (cnt < 6);
    }

    /** Capacity of the mothership at the given level minus the cost of the selected monsters. */
    private int calcRemainingCapacity(int ship, int lvl) {
        // The base is the capacity bought in the shop ("mj_zc_m") plus the ship's table entry for
        // the level. A ship number outside 1 to 3 adds nothing. E.g. 25 bought, a table value of
        // 30, and two monsters costing 5 each give 25 + 30 - 10 = 45.
        int remaining = Integer.parseInt(MainMID.store.read("mj_zc_m")[0]);
        if (ship == 1) {
            remaining += GameConfig.ship1Capacity[lvl];
        } else if (ship == 2) {
            remaining += GameConfig.ship2Capacity[lvl];
        } else if (ship == 3) {
            remaining += GameConfig.ship3Capacity[lvl];
        }
        // Subtract cost of already-selected units.
        if (typeCount != null && slotToType != null) {
            for (int i = 0; i < slotToType.length; i++) {
                int type = Math.abs(slotToType[i]) / 2;
                if (typeCount[type] > 0) {
                    if (MainMID.store.read("g" + type + "_g")[0].equals("1")) {
                        remaining -= GameConfig.unitCapacity[Math.abs(slotToType[i]) + 1] * typeCount[type];
                    } else {
                        remaining -= GameConfig.unitCapacity[Math.abs(slotToType[i])] * typeCount[type];
                    }
                }
            }
        }
        return remaining;
    }

    /** Paints the battle setup screen. */
    private void paintSetup() {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Anchor 36 places this background's bottom-left corner at the bottom of the screen.
        graphics.drawImage(loadImage("b1.png"), 0, GameConfig.screenHeight, 36);
        graphics.drawImage(loadImage("bt_2.png"), 0, 0, 20);
        // Anchor 40 (BOTTOM | RIGHT) pins this soft-key icon to the bottom-right corner, 10 px up.
        graphics.drawImage(loadImage("an_1.png"), GameConfig.screenWidth, GameConfig.screenHeight - 10, 40);
        graphics.drawImage(loadImage("wz_p4.png"), 0, GameConfig.screenHeight - 10, 36);

        // Mothership portrait.
        if (ship == 1) {
            graphics.drawImage(loadImage("mj_cr.png"), portraitPos[0], portraitPos[1], 3);
        }
        if (ship == 2) {
            graphics.drawImage(loadImage("mj_cl.png"), portraitPos[0], portraitPos[1], 3);
        }
        if (ship == 3) {
            graphics.drawImage(loadImage("mj_cm.png"), portraitPos[0], portraitPos[1], 3);
        }

        if (subState == 0) {
            graphics.drawImage(loadImage("pz_k_4.png"), controlsRect[0], controlsRect[1], 20);
            graphics.drawImage(loadImage("pz_k_41.png"), controlsRect[2], controlsRect[3], 20);
        }

        graphics.setClip(0, 0, GameConfig.screenHeight, GameConfig.screenHeight);

        graphics.drawImage(loadImage("wz_p6.png"), titlePos[0], titlePos[1], 3);
        graphics.drawImage(loadImage("wz_p7.png"), 48, 30, 20);
        graphics.drawImage(loadImage("b2.png"), 15, 40, 20);

        // Remaining capacity, drawn from the digit strip.
        int szW = loadImage("sz1.png").getWidth();
        int szH = loadImage("sz1.png").getHeight();

        String capacityText = String.valueOf(remainingCapacity);
        int totalNumW = 0;
        // The total width of the number is the sum of each digit's end minus start. It is used to
        // centre the number in a 46 px field that starts at x = 70.
        for (int i = 0; i < capacityText.length(); i++) {
            String numStr = capacityText.substring(i, i + 1);
            totalNumW += GameConfig.digitRanges[Integer.parseInt(numStr)][1] - GameConfig.digitRanges[Integer.parseInt(numStr)][0];
        }

        int cursorPos = totalNumW;
        // cursorPos counts the width not yet drawn, so totalNumW - cursorPos is the offset of the
        // current digit. Each digit clips a window at that offset and shifts the strip left by the
        // digit's start so that only its glyph shows. E.g. with a total of 20 the first digit sits
        // at 70 + 13 = 83.
        for (int i = 0; i < capacityText.length(); i++) {
            String numStr = capacityText.substring(i, i + 1);
            graphics.setClip(70 + (46 - totalNumW) / 2 + (totalNumW - cursorPos),
                7 + (20 - szH) / 2, szW / 10, szH);
            graphics.drawImage(loadImage("sz1.png"),
                70 + (46 - totalNumW) / 2 + (totalNumW - cursorPos)
                    - GameConfig.digitRanges[Integer.parseInt(numStr)][0],
                7 + (20 - szH) / 2, 20);
            cursorPos -= GameConfig.digitRanges[Integer.parseInt(numStr)][1] - GameConfig.digitRanges[Integer.parseInt(numStr)][0];
        }

        // The bar shows the position of listScroll against visibleRows with the two scroll bar
        // images.
        GeometryUtil.drawScrollBar(graphics, scrollBarPos[0], scrollBarPos[1], 25, 5, listScroll, visibleRows, loadImage("gd_1.png"), loadImage("gd_2.png"));

        // Rebuilt every frame so activation and the stage's units follow the saved state.
        // loadSlotIds keeps the slot count, so winStart + 4 stays inside the array.
        loadSlotIds();
        // Draws the five visible slots winStart to winStart + 4, each row 13 px tall from y = 52.
        for (int visIdx = 0; visIdx < 5; visIdx++) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

            // Unavailable monsters use the greyed sprite.
            String suffix = ".png";
            // A slot is greyed when its id is negative, or always on ship 3 until that ship is
            // activated.
            if (slotToType[winStart + visIdx] < 0
                    || (ship == 3 && !ship3Unlocked)) {
                suffix = "_h.png";
            }
            graphics.drawImage(loadImage(iconPrefixes[Math.abs(slotToType[winStart + visIdx]) / 2] + suffix),
                24, 52 + visIdx * 13, 20);

            // Upgraded monster: draw the upgrade mark and use the upgraded cost.
            String[] upgradeCur = MainMID.store.read("g" + Math.abs(slotToType[winStart + visIdx] / 2) + "_g");
            int baseUnitCost = GameConfig.unitCapacity[Math.abs(slotToType[winStart + visIdx])];
            if (upgradeCur != null && upgradeCur.length == 2 && upgradeCur[0].equals("1")) {
                graphics.drawImage(loadImage("gai.png"),
                    36 + loadImage(iconPrefixes[Math.abs(slotToType[winStart + visIdx] / 2)]).getWidth(),
                    52 + visIdx * 13, 20);
                // Upgraded monsters use the next unitCapacity entry, so the total shown here
                // matches what was charged.
                baseUnitCost = GameConfig.unitCapacity[Math.abs(slotToType[winStart + visIdx]) + 1];
            }

            // Selected count.
            String numStr = String.valueOf(typeCount[Math.abs(slotToType[winStart + visIdx] / 2)]);
            int szW2 = loadImage("sz2.png").getWidth();
            int szH2 = loadImage("sz2.png").getHeight();
            for (int i = 0; i < numStr.length(); i++) {
                String numStr2 = numStr.substring(i, i + 1);
                graphics.setClip(52 + (22 - szW2 / 10 * numStr.length()) / 2 + i * szW2 / 10,
                    52 + visIdx * 13 + (13 - szH2) / 2, szW2 / 10, szH2);
                graphics.drawImage(loadImage("sz2.png"),
                    52 + (22 - szW2 / 10 * numStr.length()) / 2 + i * szW2 / 10
                        - Integer.parseInt(numStr2) * szW2 / 10,
                    52 + visIdx * 13 + (13 - szH2) / 2, 20);
            }

            // Total cost of this type.
            String twStr = String.valueOf(typeCount[Math.abs(slotToType[winStart + visIdx] / 2)] * baseUnitCost);
            for (int i = 0; i < twStr.length(); i++) {
                String numStr2 = twStr.substring(i, i + 1);
                graphics.setClip(83 + (32 - szW2 / 10 * twStr.length()) / 2 + i * szW2 / 10,
                    52 + visIdx * 13 + (13 - szH2) / 2, szW2 / 10, szH2);
                graphics.drawImage(loadImage("sz2.png"),
                    83 + (32 - szW2 / 10 * twStr.length()) / 2 + i * szW2 / 10
                        - Integer.parseInt(numStr2) * szW2 / 10,
                    52 + visIdx * 13 + (13 - szH2) / 2, 20);
            }

            // Selection cursor.
            if (screenState == 1 && subState == 1 && visIdx == listSelect - winStart) {
                GeometryUtil.drawMirrored(graphics, loadImage("sj_1.png"), 17,
                    52 + visIdx * 13 + (13 - loadImage("sj_1.png").getHeight()) / 2);
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.drawImage(loadImage("sj_1.png"),
                    15 + loadImage("b2.png").getWidth() - 6
                        - loadImage("sj_1.png").getWidth(),
                    52 + visIdx * 13 + (13 - loadImage("sj_1.png").getHeight()) / 2, 20);
            }

            if (visIdx == listSelect - winStart) {
                int[] descriptionRect = {13, 130, 100, 39};
                graphics.setColor(16777215);
                graphics.setFont(font);
                // Nothing is drawn before any key has been pressed. Up or down shows the wrapped
                // description of the selected type, and left or right shows the not-activated text
                // only on a greyed slot. Any other key shows nothing.
                if (lastGameCode != 0) {
                    if (canvas.getGameAction(lastGameCode) != Canvas.DOWN
                            && canvas.getGameAction(lastGameCode) != Canvas.UP) {
                        if ((canvas.getGameAction(lastGameCode) == Canvas.LEFT
                                || canvas.getGameAction(lastGameCode) == Canvas.RIGHT)
                                && slotToType[winStart + visIdx] < 0) {
                            graphics.drawString("尚未激活怪物",
                                descriptionRect[0],
                                descriptionRect[1] + (descriptionRect[3] - font.getHeight()) / 2, 20);
                        }
                    } else {
                        // Wrapped description of the monster type.
                        int charsPerLine = descriptionRect[2] / fontCharW;
                        // Same wrap as the menu help, here in a 100 px wide box, with one extra
                        // line for any remainder.
                        int rows = monsterDescriptions[Math.abs(slotToType[winStart + visIdx]) / 2].length() / charsPerLine;
                        if (rows * charsPerLine
                                < monsterDescriptions[Math.abs(slotToType[winStart + visIdx]) / 2].length()) {
                            rows++;
                        }
                        String[] lines = new String[rows];
                        for (int ri = 0; ri < lines.length; ri++) {
                            if (ri == lines.length - 1) {
                                lines[ri] = monsterDescriptions[Math.abs(slotToType[winStart + visIdx]) / 2].substring(ri * charsPerLine);
                            } else {
                                lines[ri] = monsterDescriptions[Math.abs(slotToType[winStart + visIdx]) / 2].substring(ri * charsPerLine, (ri + 1) * charsPerLine);
                            }

                            System.out.println(rows + "++++++" + lines[ri]);
                        }
                        for (int ri = 0; ri < lines.length; ri++) {
                            graphics.drawString(lines[ri],
                                descriptionRect[0] + (descriptionRect[2] - fontCharW * charsPerLine) / 2,
                                descriptionRect[1] + (descriptionRect[3] - font.getHeight() * lines.length) / 2 + font.getHeight() * ri, 20);
                            System.out.println(lines[ri] + "      " + (descriptionRect[0] + (descriptionRect[2] - fontCharW * charsPerLine) / 2) + "," + (descriptionRect[1] + (descriptionRect[3] - font.getHeight() * lines.length) / 2 + font.getHeight() * ri));
                        }
                    }
                }
            }
        }

        // Drawn over the description area at y = 120 and centred on one line in the 30 px height.
        if (showNotConfiguredHint) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            int[] hintRect = {13, 120, 100, 30};
            int charsPerLine = hintRect[2] / fontCharW;
            graphics.setFont(font);
            graphics.setColor(16777215);
            graphics.drawString("尚未对母舰进行配置",
                hintRect[0] + (hintRect[2] - fontCharW * charsPerLine) / 2,
                hintRect[1] + (hintRect[3] - font.getHeight()) / 2, 20);
        }
        // The special mothership is not activated yet.
        if (ship == 3 && !ship3Unlocked && !showNotConfiguredHint && subState == 0) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            int[] hintRect = {13, 120, 100, 30};
            int charsPerLine = hintRect[2] / fontCharW;
            graphics.setFont(font);
            graphics.setColor(16777215);
            graphics.drawString("请先激活该母舰",
                hintRect[0] + (hintRect[2] - fontCharW * charsPerLine) / 2,
                hintRect[1] + (hintRect[3] - font.getHeight()) / 2, 20);
        }
    }

    /** Paints the shop list with the coin balance and the description or result text. */
    private void paintShopList() {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.drawImage(loadImage("pz_d.png"), 0, 0, 20);

        int[] cornerPos = {50, 7};
        graphics.drawImage(loadImage("wz_p12.png"), cornerPos[0], cornerPos[1], 20);

        // Current coins.
        int coinVal = Integer.parseInt(MainMID.store.read("money")[0])
                        + Integer.parseInt(MainMID.store.read("b_money")[0]);
        int szW = loadImage("sz1.png").getWidth();
        int szH = loadImage("sz1.png").getHeight();
        String coinText = String.valueOf(coinVal);
        // Coin digits are left-aligned right after the label image, each a fixed tenth of the
        // strip wide, and drawn with the same clip-and-shift trick.
        for (int i = 0; i < coinText.length(); i++) {
            String numStr = coinText.substring(i, i + 1);
            graphics.setClip(
                cornerPos[0] + loadImage("wz_p12.png").getWidth() + i * szW / 10,
                cornerPos[1] + (loadImage("wz_p12.png").getHeight() - szH) / 2,
                szW / 10, szH);
            graphics.drawImage(loadImage("sz1.png"),
                cornerPos[0] + loadImage("wz_p12.png").getWidth() + i * szW / 10
                    - Integer.parseInt(numStr) * szW / 10,
                cornerPos[1] + (loadImage("wz_p12.png").getHeight() - szH) / 2, 20);
        }

        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int[] shopWindowRect = {10, 20};
        graphics.drawImage(loadImage("b3.png"), shopWindowRect[0], shopWindowRect[1], 20);

        int rowH = loadImage("bjt.png").getHeight();
        int[] listWindowRect = {4, 5, 95, 75};
        // Visible rows are the 75 px list height over the highlight height, e.g. 75 / 15 = 5.
        int visRows = listWindowRect[3] / rowH;
        // The first visible item trails the cursor, so once past the first page the cursor always
        // sits on the bottom row. E.g. cursor 6 with 5 rows gives first item 2 and the highlight
        // on row 4.
        int shopFirstItem = shopCursor - visRows + 1;
        if (shopFirstItem < 0) shopFirstItem = 0;

        // Row highlight.
        graphics.drawImage(loadImage("bjt.png"),
            shopWindowRect[0] + (loadImage("b3.png").getWidth() - loadImage("bjt.png").getWidth()) / 2,
            shopWindowRect[1] + listWindowRect[1] + (shopCursor - shopFirstItem) * rowH, 20);

        graphics.setFont(font);
        graphics.setColor(16777215);

        // Blinking scroll arrows.
        if (blinkCount % 2 == 0) {
            if (shopFirstItem > 0) {
                graphics.drawImage(loadImage("sj_2.png"),
                    shopWindowRect[0] + listWindowRect[0] + (listWindowRect[2] - loadImage("sj_2.png").getWidth()) / 2,
                    shopWindowRect[1] + listWindowRect[1] - loadImage("sj_2.png").getHeight(), 20);
            }
            if (shopFirstItem + visRows < shopItemCount) {
                graphics.drawImage(loadImage("sj_3.png"),
                    shopWindowRect[0] + listWindowRect[0] + (listWindowRect[2] - loadImage("sj_3.png").getWidth()) / 2,
                    shopWindowRect[1] + listWindowRect[1] + listWindowRect[3], 20);
            }
        } else {
            if (shopFirstItem > 0) {
                graphics.drawImage(loadImage("sj_2.png"),
                    shopWindowRect[0] + listWindowRect[0] + (listWindowRect[2] - loadImage("sj_2.png").getWidth()) / 2,
                    shopWindowRect[1] + listWindowRect[1] - loadImage("sj_2.png").getHeight() - 5, 20);
            }
            if (shopFirstItem + visRows < shopItemCount) {
                graphics.drawImage(loadImage("sj_3.png"),
                    shopWindowRect[0] + listWindowRect[0] + (listWindowRect[2] - loadImage("sj_3.png").getWidth()) / 2,
                    shopWindowRect[1] + listWindowRect[1] + listWindowRect[3] + 5, 20);
            }
        }
        blinkCount++;

        // Clamping to the item count keeps the loop below inside the list. When there are fewer
        // items than rows, the cursor is below the count, so the first item is 0.
        if (shopItemCount < visRows) visRows = shopItemCount;

        int[] remarkWindowRect = {5, 105};
        graphics.drawImage(loadImage("pz_wz.png"), remarkWindowRect[0], remarkWindowRect[1], 20);

        // Item names and prices.
        for (int i = 0; i < visRows; ++i) {
            graphics.drawString(shopItemNames[shopItemIds[shopFirstItem + i]],
                shopWindowRect[0] + listWindowRect[0],
                shopWindowRect[1] + listWindowRect[1]
                    + (rowH - font.getHeight()) / 2 + i * rowH, 20);

            // Anchor 24 (TOP | RIGHT) right-aligns the prices at x = 10 + 4 + 95 + 10 = 119.
            graphics.drawString(shopItemPrices[shopItemIds[shopFirstItem + i]],
                shopWindowRect[0] + listWindowRect[0] + listWindowRect[2] + 10,
                shopWindowRect[1] + listWindowRect[1] + (rowH - font.getHeight()) / 2 + i * rowH, 24);
            graphics.setColor(16777215);
        }

        if (showDescription) {
            // Each branch draws upgradeDescriptions at the selected item id, for ids 0 to 11.
            if (shopItemIds[shopCursor] == 0) {
                drawBubble(upgradeDescriptions[0]);
            } else if (shopItemIds[shopCursor] == 1) {
                drawBubble(upgradeDescriptions[1]);
            } else if (shopItemIds[shopCursor] == 2) {
                drawBubble(upgradeDescriptions[2]);
            } else if (shopItemIds[shopCursor] == 3) {
                drawBubble(upgradeDescriptions[3]);
            } else if (shopItemIds[shopCursor] == 4) {
                drawBubble(upgradeDescriptions[4]);
            } else if (shopItemIds[shopCursor] == 5) {
                drawBubble(upgradeDescriptions[5]);
            } else if (shopItemIds[shopCursor] == 6) {
                drawBubble(upgradeDescriptions[6]);
            } else if (shopItemIds[shopCursor] == 7) {
                drawBubble(upgradeDescriptions[7]);
            } else if (shopItemIds[shopCursor] == 8) {
                drawBubble(upgradeDescriptions[8]);
            } else if (shopItemIds[shopCursor] == 9) {
                drawBubble(upgradeDescriptions[9]);
            } else if (shopItemIds[shopCursor] == 10) {
                drawBubble(upgradeDescriptions[10]);
            } else if (shopItemIds[shopCursor] == 11) {
                drawBubble(upgradeDescriptions[11]);
            }
        } else if (showChargeTip) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            int[] textRect = {8, 15, 110, 26};
            // The tip is wrapped to the 110 px text box inside the bubble and drawn in red.
            int textLen = textRect[2] / fontCharW;
            graphics.setFont(font);
            graphics.setColor(16777215);
            String tipText = "疯狂博士：金币不足0键购买5000$";
            int lineCount = tipText.length() / textLen;
            if (lineCount * textLen < tipText.length()) lineCount++;
            String[] tipLines = new String[lineCount];
            for (int i = 0; i < tipLines.length; i++) {
                if (i == tipLines.length - 1) {
                    tipLines[i] = tipText.substring(i * textLen);
                } else {
                    tipLines[i] = tipText.substring(i * textLen, (i + 1) * textLen);
                }
            }
            for (int i = 0; i < tipLines.length; i++) {
                graphics.setColor(0xFF0000);
                graphics.drawString(tipLines[i],
                    remarkWindowRect[0] + textRect[0] + (textRect[2] - fontCharW * textLen) / 2,
                    remarkWindowRect[1] + textRect[1] + (textRect[3] - font.getHeight() * tipLines.length) / 2 + font.getHeight() * i, 20);
            }
        } else if (purchasedItemIndex != -1) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            int[] textRect = {8, 15, 110, 26};
            int textLen = textRect[2] / fontCharW;
            graphics.setFont(font);
            graphics.setColor(16777215);
            // Names the item recorded at purchase time, which stays valid after loadShopItems has
            // removed that item from the list.
            String confirmMsg = shopItemNames[purchasedItemIndex] + "成功";
            int lineCount = confirmMsg.length() / textLen;
            if (lineCount * textLen < confirmMsg.length()) lineCount++;
            String[] confirmLines = new String[lineCount];
            for (int i = 0; i < confirmLines.length; i++) {
                if (i == confirmLines.length - 1) {
                    confirmLines[i] = confirmMsg.substring(i * textLen);
                } else {
                    confirmLines[i] = confirmMsg.substring(i * textLen, (i + 1) * textLen);
                }
            }
            for (int i = 0; i < confirmLines.length; i++) {
                graphics.drawString(confirmLines[i],
                    remarkWindowRect[0] + textRect[0] + (textRect[2] - fontCharW * textLen) / 2,
                    remarkWindowRect[1] + textRect[1] + (textRect[3] - font.getHeight() * confirmLines.length) / 2 + font.getHeight() * i, 20);
            }
        }

        graphics.drawImage(loadImage("an_3.png"), 0, GameConfig.screenHeight - 10, 36);
        graphics.drawImage(loadImage("an_1.png"), GameConfig.screenWidth, GameConfig.screenHeight - 10, 40);
    }

    /** Full-screen message that scrolls upward. */
    private void showMessage(String msg) {
        // Clears the screen, wraps msg to the screen width minus 10 px, and draws it from (10, 10)
        // shifted by scrollY inside a clip. scrollY rises 1 px per frame on average.
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        int[] contentRect = new int[4];
        contentRect[0] = 10;
        contentRect[1] = 10;
        contentRect[2] = GameConfig.screenWidth - 10;
        contentRect[3] = GameConfig.screenHeight - 20;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int charsWidth = font.charsWidth("御".toCharArray(), 0, "御".toCharArray().length);
        // Characters per line is the content width over the glyph width, with the same cut-every-n
        // wrap as elsewhere.
        int charsPerLine = contentRect[2] / charsWidth;
        int lines = msg.length() / charsPerLine;
        if (lines * charsPerLine < msg.length()) lines++;
        String[] displayLines = new String[lines];
        for (int i = 0; i < displayLines.length; i++) {
            if (i == displayLines.length - 1) {
                displayLines[i] = msg.substring(i * charsPerLine);
            } else {
                displayLines[i] = msg.substring(i * charsPerLine, (i + 1) * charsPerLine);
            }
        }

        graphics.setFont(font);
        graphics.setColor(0xFFFFFF);
        graphics.setClip(contentRect[0], contentRect[1], contentRect[2], contentRect[3]);
        for (int i = 0; i < displayLines.length; i++) {
            graphics.drawString(displayLines[i],
                contentRect[0], contentRect[1] + i * font.getHeight() + scrollY, 20);
        }
        if (scrollAccum % 2 == 0) {
            scrollY = scrollY - 2;
        }
        scrollAccum++;

        // Restart the scroll once the text has passed.
        if ((Math.abs(scrollY) / font.getHeight() + 1)
                > displayLines.length - contentRect[3] / font.getHeight()) {
            scrollY = 0;
        }

        // Charge prompt: show both soft-key icons.
        if (dlgState == 0) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.drawImage(loadImage("an_3.png"), 0, GameConfig.screenHeight - 11, 36);
            graphics.drawImage(loadImage("an_1.png"), GameConfig.screenWidth, GameConfig.screenHeight - 11, 40);
        }
    }

    /** Draws wrapped text in the bottom-right bubble area. */
    private void drawBubble(String text) {
        int[] bubbleRect = new int[4];
        bubbleRect[0] = GameConfig.screenWidth - loadImage("pz_wz.png").getWidth() + 10;
        bubbleRect[1] = GameConfig.screenHeight - loadImage("pz_wz.png").getHeight();
        int w = loadImage("pz_wz.png").getWidth();
        int h = loadImage("pz_wz.png").getHeight();
        bubbleRect[2] = w - 20;
        bubbleRect[3] = h - 10;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int charsWidth = font.charsWidth("御".toCharArray(), 0, "御".toCharArray().length);
        int charsPerLine = bubbleRect[2] / charsWidth;
        int lines = text.length() / charsPerLine;
        if (lines * charsPerLine < text.length()) lines++;
        String[] displayLines = new String[lines];
        for (int i = 0; i < displayLines.length; i++) {
            if (i == displayLines.length - 1) {
                displayLines[i] = text.substring(i * charsPerLine);
            } else {
                displayLines[i] = text.substring(i * charsPerLine, (i + 1) * charsPerLine);
            }
        }
        graphics.setFont(font);
        graphics.setColor(16777215);
        for (int i = 0; i < displayLines.length; i++) {
            graphics.drawString(displayLines[i], bubbleRect[0], bubbleRect[1] + i * font.getHeight(), 20);
        }
    }

    /** Pays for the item (bonus coins first) and applies its effect. */
    private void buyItem(int itemTypeId) {
        int money = Integer.parseInt(MainMID.store.read("b_money")[0]);
        int expense = Integer.parseInt(shopItemPrices[itemTypeId]);
        if (money - expense < 0) {
            // Bonus coins are not enough: take the rest from the normal coins.
            int main = Integer.parseInt(MainMID.store.read("money")[0]);
            MainMID.store.write("b_money", "0");
            MainMID.store.write("money", String.valueOf(main + money - expense));
            MainMID.store.save();
        } else {
            MainMID.store.write("b_money", String.valueOf(money - expense));
            MainMID.store.save();
        }

        // Items 0 to 8 set the monster's upgrade flag. Setup costs, the upgrade mark and the odd
        // battle ids all follow this flag.
        if (itemTypeId < 9) {
            // Items 0-8: mark the monster as upgraded.
            MainMID.store.write("g" + itemTypeId + "_g", "1");
            MainMID.store.save();
        } else if (itemTypeId == 9) {
            // Capacity +25.
            int capacity = Integer.parseInt(MainMID.store.read("mj_zc_m")[0]);
            // Adds 25 to the bought capacity that calcRemainingCapacity adds to every ship's base.
            MainMID.store.write("mj_zc_m", String.valueOf(capacity + 25));
            MainMID.store.save();
        } else if (itemTypeId == 10) {
            // Activate the special mothership.
            MainMID.store.write("mj_m_jh", "1");
            MainMID.store.save();
        } else if (itemTypeId == 11) {
            // Double the defence.
            MainMID.store.write("fys", "12");
            MainMID.store.save();
        }

        // Rebuilding the list removes the bought item and resets the cursor to 0.
        loadShopItems();
    }
}
