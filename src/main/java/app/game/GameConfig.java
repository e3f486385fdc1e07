/*
 * Holds the game's balance, layout and audio settings as public static arrays and flags that other
 * classes read by index. There is one shared copy of each. Fields that are not final can be
 * reassigned or have their elements changed, and every reader sees the change. IntroScreen reads
 * the screen size. SoundPromptScreen writes musicOn and musicTrack.
 */
package app.game;

public final class GameConfig {

    /**
     * Not final, so it can be changed at runtime. IntroScreen uses it for its full-width clears
     * and bars, reading it again on every frame.
     */
    public static int screenWidth = 128;
    /**
     * IntroScreen reads this when it is constructed to place its bars and sprites, and again on
     * every frame to clamp them. With 160, the bars start at 80 and stop at 160/4-5 = 35 and
     * 160/4*3+5 = 125.
     */
    public static int screenHeight = 160;
    /**
     * SoundPromptScreen sets this to true on the left soft key and to false on the right one.
     */
    public static boolean musicOn = false;

    /**
     * The ten-entry tables in this class, including digitRanges, share one index range, 0 to 9.
     * ship1HitBox, ship2HitBox and ship3HitBox hold four entries instead.
     */
    public static int[] ship1LevelExp = {700, 1500, 2400, 3400, 4500, 5700, 7000, 8400, 9900, 11500};
    /**
     * A ship's level index picks one entry from each of its ten-entry tables. For example, ship 1
     * at index 3 has 6200 hp, 800 energy and capacity 48.
     */
    public static int[] ship1Hp = {5000, 5300, 5750, 6200, 6700, 7250, 7850, 8500, 9200, 10000};
    public static int[] ship1Energy = {500, 600, 700, 800, 900, 1000, 1100, 1200, 1300, 1400};
    public static int[] ship1Radar = {150, 150, 160, 160, 170, 170, 180, 180, 190, 200};
    /**
     * Speed stays at 6 for every level, so levelling up never changes it. Ships 2 and 3 use 9
     * instead.
     */
    public static int[] ship1Speed = {6, 6, 6, 6, 6, 6, 6, 6, 6, 6};
    public static int[] ship1Capacity = {30, 35, 41, 48, 55, 63, 72, 80, 90, 100};

    /**
     * Holds four values rather than ten, so a level index above 3 would run past its end.
     */
    public static int[] ship1HitBox = {5, 5, 15, 30};
    /**
     * ship1, ship2 and ship3 hold identical LevelExp, Energy and Radar tables. They differ only in
     * Hp, Speed, Capacity, hit box and ship2's attack boost. Each of the three copies must be
     * edited on its own.
     */
    public static int[] ship2LevelExp = {700, 1500, 2400, 3400, 4500, 5700, 7000, 8400, 9900, 11500};
    public static int[] ship2Hp = {5000, 5400, 5900, 6500, 7200, 8000, 8900, 9900, 10900, 12000};
    public static int[] ship2Energy = {500, 600, 700, 800, 900, 1000, 1100, 1200, 1300, 1400};
    public static int[] ship2Radar = {150, 150, 160, 160, 170, 170, 180, 180, 190, 200};
    public static int[] ship2Speed = {9, 9, 9, 9, 9, 9, 9, 9, 9, 9};
    public static int[] ship2Capacity = {24, 29, 35, 42, 49, 57, 66, 74, 82, 90};
    /**
     * Only ship 2 has this table. It rises by 10 per level, from 180 to 270.
     */
    public static int[] ship2AttackBoost = {180, 190, 200, 210, 220, 230, 240, 250, 260, 270};

    public static int[] ship2HitBox = {3, 6, 20, 27};

    public static int[] ship3LevelExp = {700, 1500, 2400, 3400, 4500, 5700, 7000, 8400, 9900, 11500};
    /**
     * Ship 3 has the highest hp at every level: it starts at 8000 against 5000 for the other two
     * and ends at 16000.
     */
    public static int[] ship3Hp = {8000, 8500, 9100, 9800, 10600, 11500, 12500, 13600, 14800, 16000};
    public static int[] ship3Energy = {500, 600, 700, 800, 900, 1000, 1100, 1200, 1300, 1400};
    public static int[] ship3Radar = {150, 150, 160, 160, 170, 170, 180, 180, 190, 200};
    public static int[] ship3Speed = {9, 9, 9, 9, 9, 9, 9, 9, 9, 9};
    /**
     * Rises by exactly 10 per level, from 40 to 130.
     */
    public static int[] ship3Capacity = {40, 50, 60, 70, 80, 90, 100, 110, 120, 130};

    public static int[] ship3HitBox = {5, 5, 10, 30};

    /**
     * unitHp, unitAttack, unitCapacity and unitHitRects each hold 19 entries, so an index valid in
     * one is valid in all four.
     */
    public static final int[] unitHp = {
            900, 1400, 700, 1200, 1200, 1600, 1000, 1400,
            1000, 1300, 500, 1000, 300, 300, 2200, 3000, 1500, 2500, 5000
    };

    /**
     * Indexes 12 and 13 hold 1800 and 3200, far above the rest. unitCapacity holds 1 at both of
     * those indexes.
     */
    public static final int[] unitAttack = {
            20, 26, 24, 30, 15, 15, 17, 20,
            18, 26, 22, 26, 1800, 3200, 8, 12,
            32, 40, 38
    };

    /**
     * Read at the same index as unitHp and unitAttack. For example, index 16 gives 1500 hp, attack
     * 32 and capacity 16.
     */
    public static final int[] unitCapacity = {
            2, 4, 3, 6, 4, 8, 4, 8,
            5, 10, 4, 6, 1, 1, 7, 12,
            16, 32, 40
    };

    /**
     * Holds two entries, so only indexes 0 and 1 are valid.
     */
    public static final int[] bulletSize = {20, 22};

    /**
     * All 19 rectangles are equal, so every unit index gets the same box.
     */
    public static final int[][] unitHitRects = {
            {5, 5, 15, 15}, {5, 5, 15, 15}, {5, 5, 15, 15}, {5, 5, 15, 15},
            {5, 5, 15, 15}, {5, 5, 15, 15}, {5, 5, 15, 15}, {5, 5, 15, 15},
            {5, 5, 15, 15}, {5, 5, 15, 15}, {5, 5, 15, 15}, {5, 5, 15, 15},
            {5, 5, 15, 15}, {5, 5, 15, 15}, {5, 5, 15, 15}, {5, 5, 15, 15},
            {5, 5, 15, 15}, {5, 5, 15, 15}, {5, 5, 15, 15}
    };

    /**
     * The enemy tables, enemyHp to enemyEnergy and enemyHitRects, each hold 18 entries, one per
     * enemy type 30 to 47.
     */
    public static final int[] enemyHp = {
            1400, 2000, 3000, 1600, 2300, 3200, 1000, 1200,
            1500, 2500, 3800, 5000, 1800, 2500, 3200, 2500,
            3800, 5000
    };

    /**
     * An enemy type maps to index type minus 30. Types 45 to 47 (indexes 15 to 17) get 1 slot and
     * all earlier types get 2.
     */
    public static final int[] enemyItemSlots = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1};
    public static final int[] enemySpeed = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};

    /**
     * For example, type 35 is index 5, which gives 180 ship damage, 3200 hp, 60 exp and 8 coins
     * from the matching tables.
     */
    public static final int[] enemyShipDamage = {
            30, 36, 45, 90, 135, 180,
            36, 45, 52, 45, 60, 75,
            60, 90, 120, 180, 240, 300
    };

    public static final int[] enemyExp = {
            10, 15, 20, 20, 30, 60,
            25, 40, 70, 30, 50, 80,
            30, 60, 100, 80, 90, 100
    };

    public static final int[] enemyCoins = {
            2, 4, 6, 4, 6, 8,
            4, 6, 8, 6, 8, 10,
            8, 12, 16, 10, 20, 30
    };

    /**
     * Every one of the 18 entries is 40, so the enemy type never changes this value.
     */
    public static final int[] enemyEnergy = {
            40, 40, 40, 40, 40, 40, 40, 40, 40,
            40, 40, 40, 40, 40, 40, 40, 40, 40
    };

    /**
     * These shield and wear tables hold three entries each, so only indexes 0 to 2 are valid in
     * them.
     */
    public static final int[] enemyShield = {2000, 3000, 4000};
    public static final int[] itemWearKind4 = {15, 25, 40};
    public static final int[] itemWearKind1 = {18, 30, 50};
    public static final int[] healAmount = {15, 30};

    /**
     * Types 30 to 37 (indexes 0 to 7) use {3, 3, 19, 19}. Types 38 to 47 (indexes 8 to 17) use {5,
     * 5, 15, 17}.
     */
    public static final int[][] enemyHitRects = {
            {3, 3, 19, 19}, {3, 3, 19, 19}, {3, 3, 19, 19}, {3, 3, 19, 19},
            {3, 3, 19, 19}, {3, 3, 19, 19}, {3, 3, 19, 19}, {3, 3, 19, 19},
            {5, 5, 15, 17}, {5, 5, 15, 17}, {5, 5, 15, 17}, {5, 5, 15, 17},
            {5, 5, 15, 17}, {5, 5, 15, 17}, {5, 5, 15, 17}, {5, 5, 15, 17},
            {5, 5, 15, 17}, {5, 5, 15, 17}
    };

    /**
     * upgradeCost and the three shot tables below each hold two entries.
     */
    public static final int[] upgradeCost = {800, 2000};
    public static final int[] shotIntervalB = {7, 10};
    public static final int[] shotSteps = {5, 15};
    public static final int[] shotIntervalA = {12, 20};

    /**
     * Five stages of five strings each. Every string has a comma-separated header before the '#',
     * then colon-separated five-number groups. The first number of each group lies in 30 to 47,
     * the enemy type range. The last three stages hold identical strings, so editing one of them
     * changes only that stage.
     */
    public static final String[][] stageWaves = {
            {
                    "4,0,70,90#30,2,2,3,4:33,0,2,2,4",
                    "4,0,70,90#30,2,3,4,5:31,2,2,3,4:36,1,2,3,4",
                    "4,0,70,90#30,2,2,2,2:33,2,2,3,4:36,1,2,3,4",
                    "4,0,70,90#30,2,2,2,2:33,2,2,2,2:36,2,3,4,5:39,2,2,2,3:41,1,2,3,3",
                    "4,0,70,90#33,2,2,3,4:36,2,2,3,3:39,2,2,2,2:45,2,2,3,4:45,1,0,3,4"
            },
            {
                    "5,0,60,85#31,2,2,4,0:34,2,2,4,4:36,1,2,5,0:39,1,2,3,4:42,1,2,4,3:45,2,2,6,4",
                    "5,0,60,85#31,2,2,4,2:34,2,2,4,2:37,1,2,5,3:40,0,1,2,2:42,2,2,4,1:45,0,2,5,3",
                    "5,0,60,85#31,2,2,4,2:34,2,2,4,2:37,2,2,4,2:40,2,2,4,2:43,2,2,4,2:45,2,2,4,2",
                    "5,0,60,85#31,2,2,4,2:34,2,2,4,2:37,2,2,4,2:40,2,2,4,2:43,2,2,4,2:46,2,2,4,2",
                    "5,0,60,85#31,2,2,4,2:34,2,2,4,4:37,2,2,4,2:40,2,2,4,4:43,2,2,4,2:46,2,2,4,4"
            },
            {
                    "6,0,50,85#32,2,2,9,3:35,1,2,7,2:38,2,2,9,3:40,0,1,3,1:43,2,2,9,3:46,0,4,9,1",
                    "6,0,50,85#32,2,2,9,3:35,2,2,9,3:38,2,2,9,3:41,2,2,9,3:44,2,2,9,3:46,2,2,9,3",
                    "6,0,50,85#32,2,2,9,3:35,2,2,9,3:38,2,2,9,3:41,2,2,9,3:44,2,2,9,3:47,2,2,9,3",
                    "6,0,50,85#32,2,2,9,3:35,2,2,9,3:38,2,2,9,3:41,2,2,9,3:44,2,2,9,3:47,2,2,9,3",
                    "6,0,50,85#35,2,2,9,12:41,2,2,9,6:44,2,2,9,5:47,2,2,9,12"
            },
            {
                    "6,0,50,85#32,2,2,9,3:35,1,2,7,2:38,2,2,9,3:40,0,1,3,1:43,2,2,9,3:46,0,4,9,1",
                    "6,0,50,85#32,2,2,9,3:35,2,2,9,3:38,2,2,9,3:41,2,2,9,3:44,2,2,9,3:46,2,2,9,3",
                    "6,0,50,85#32,2,2,9,3:35,2,2,9,3:38,2,2,9,3:41,2,2,9,3:44,2,2,9,3:47,2,2,9,3",
                    "6,0,50,85#32,2,2,9,3:35,2,2,9,3:38,2,2,9,3:41,2,2,9,3:44,2,2,9,3:47,2,2,9,3",
                    "6,0,50,85#35,2,2,9,12:41,2,2,9,6:44,2,2,9,5:47,2,2,9,12"
            },
            {
                    "6,0,50,85#32,2,2,9,3:35,1,2,7,2:38,2,2,9,3:40,0,1,3,1:43,2,2,9,3:46,0,4,9,1",
                    "6,0,50,85#32,2,2,9,3:35,2,2,9,3:38,2,2,9,3:41,2,2,9,3:44,2,2,9,3:46,2,2,9,3",
                    "6,0,50,85#32,2,2,9,3:35,2,2,9,3:38,2,2,9,3:41,2,2,9,3:44,2,2,9,3:47,2,2,9,3",
                    "6,0,50,85#32,2,2,9,3:35,2,2,9,3:38,2,2,9,3:41,2,2,9,3:44,2,2,9,3:47,2,2,9,3",
                    "6,0,50,85#35,2,2,9,12:41,2,2,9,6:44,2,2,9,5:47,2,2,9,12"
            }
    };
    /**
     * Its 12 rows match the 12 pairs in each set of radarMarkerOffsets.
     */
    public static int[][] radarMarkers = new int[12][100];
    /**
     * Six sets of twelve {x, y} pairs. Each pair's distance from the origin grows from set to set:
     * the first pair moves from {-5, -43} in set 0 to {-5, -55} in set 5.
     */
    public static int[][][] radarMarkerOffsets = {
            {{-5, -43}, {33, -5}, {-5, 32}, {-43, -5}, {17, -38}, {30, 13},
             {-26, 27}, {-39, -23}, {31, -23}, {17, 27}, {-39, 13}, {-26, -38}},
            {{-5, -45}, {35, -5}, {-5, 34}, {-44, -5}, {17, -40}, {32, 15},
             {-29, 29}, {-41, -23}, {32, -23}, {17, 29}, {-45, 15}, {-29, -40}},
            {{-5, -48}, {37, -5}, {-5, 37}, {-47, -5}, {19, -43}, {32, 17},
             {-29, 32}, {-42, -26}, {32, -26}, {19, 32}, {-42, 17}, {-29, -43}},
            {{-5, -50}, {40, -5}, {-5, 42}, {-52, -5}, {19, -45}, {37, 17},
             {-32, 34}, {-47, -28}, {35, -30}, {19, 34}, {-47, 17}, {-32, -45}},
            {{-5, -53}, {43, -5}, {-5, 44}, {-54, -5}, {21, -48}, {40, 17},
             {-30, 37}, {-47, -32}, {38, -32}, {21, 37}, {-47, 20}, {-32, -48}},
            {{-5, -55}, {45, -5}, {-5, 45}, {-55, -5}, {23, -50}, {40, 22},
             {-33, 39}, {-50, -32}, {40, -32}, {23, 39}, {-51, 22}, {-33, -50}}
    };

    /**
     * Six four-value entries whose first value rises from 21 to 110 while the other three stay at
     * 2, 17 and 17.
     */
    public static int[][] slotRects = {
            {21, 2, 17, 17}, {38, 2, 17, 17}, {56, 2, 17, 17},
            {73, 2, 17, 17}, {93, 2, 17, 17}, {110, 2, 17, 17}
    };
    /**
     * Three four-value entries, so only indexes 0 to 2 are valid.
     */
    public static int[][] hudRects = {
            {29, 18, 31, 4}, {69, 19, 24, 4}, {102, 19, 24, 4}
    };

    public static boolean newGame = true;
    public static boolean campaignMode = true;

    /**
     * Ten ascending pairs that never overlap. The first spans 0 to 8, the second 9 to 14, and each
     * later one spans six.
     */
    public static int[][] digitRanges = {
            {0, 8}, {9, 14}, {17, 23}, {26, 32}, {34, 40},
            {43, 49}, {51, 57}, {60, 66}, {68, 74}, {77, 83}
    };

    /**
     * Every string is a leading run of unitOrder written with commas. From the twelfth entry on,
     * each string is all of unitOrder, so a change to unitOrder's order needs the same change
     * here.
     */
    public static String[] stageUnits = {
            "0,2", "0,2,4", "0,2,4,6", "0,2,4,6,12", "0,2,4,6,12",
            "0,2,4,6,12,10", "0,2,4,6,12,10", "0,2,4,6,12,10,8", "0,2,4,6,12,10,8",
            "0,2,4,6,12,10,8,14", "0,2,4,6,12,10,8,14", "0,2,4,6,12,10,8,14,16",
            "0,2,4,6,12,10,8,14,16", "0,2,4,6,12,10,8,14,16", "0,2,4,6,12,10,8,14,16",
            "0,2,4,6,12,10,8,14,16", "0,2,4,6,12,10,8,14,16", "0,2,4,6,12,10,8,14,16",
            "0,2,4,6,12,10,8,14,16", "0,2,4,6,12,10,8,14,16", "0,2,4,6,12,10,8,14,16",
            "0,2,4,6,12,10,8,14,16", "0,2,4,6,12,10,8,14,16", "0,2,4,6,12,10,8,14,16",
            "0,2,4,6,12,10,8,14,16"
    };

    /**
     * Nine even indexes, all below 19, so each one is valid in unitHp, unitAttack, unitCapacity
     * and unitHitRects. For example, unitOrder[4] = 12 gives unitAttack[12] = 1800.
     */
    public static int[] unitOrder = {0, 2, 4, 6, 12, 10, 8, 14, 16};
    /**
     * SoundPromptScreen sets this to 0 before calling setMode, so the "yes" answer always loads
     * track 0.
     */
    public static int musicTrack = 0;
}
