/*
 * Runs one battle on an MIDP canvas: the player's ship moves among enemies that descend in waves,
 * fires cards from its slots that stick to enemies as items, and collects items that defeated
 * enemies release. onShow reads the ship's level tables and the wave description, then buildWaves
 * fills the enemy rows and resetUnits clears the per-enemy item state. drawFrame is the per-frame
 * loop: while state is 0 it updates and draws everything in a fixed order, and for other states it
 * only draws a frozen scene, a menu, the dialog or the ending. Key and pointer handlers only
 * change shared fields such as held keys, the selected slot and state, and they hold the same lock
 * as drawFrame. drawResult writes exp, money and the next stage back to MainMID.store once per
 * battle.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class BattleCanvas extends BaseCanvas {

	/**
	 * drawSpecialRing doubles this back to pick ld_<diameter>.png and the marker offset row, and
	 * checkHits uses it as the circle's radius around the ship center.
	 */
	private int radius = 0; // 特殊技能的作用半径

	/**
	 * Center of the player's ship. Every player hitbox, the special circle and the item homing
	 * target are built around this point, and onShow starts it at (60, 100).
	 */
	private int centerX;

	private int centerY;

	/**
	 * Drawn sprite size for the role, set in onShow. It is used only to clamp movement and place
	 * the sprite; hit tests use the GameConfig hitbox tables instead.
	 */
	private int charWidth;

	private int charHeight;

	/**
	 * Each row is {item type, count}. The constructor replaces this default with the caller's
	 * array itself, so firing and pickups change that shared array.
	 */
	private int[][] slots = new int[6][2]; // 存储卡牌的类型和数量

	/**
	 * Keys 1 and 3 and fireBullet move this only to rows with a positive count, but touch slots 8
	 * to 13 set it directly whatever the count.
	 */
	private int selectedSlot = 0; // 当前选中的卡牌槽

	/**
	 * Drained by 2 per frame in drawCharacter while the special is on, and raised by enemyEnergy
	 * on each kill, capped by getEnergyCap.
	 */
	private int energy = 0; // 主角的能量

	private int hp = 0; // 主角的生命值

	private int exp = 0; // 当前角色的经验值

	private int maxEnergy = 0; // 角色的最大能量值

	private int maxHp = 0; // 角色的最大生命值

	/**
	 * Index into every per-level ship table (hp, speed, energy, radar, attack boost). onShow
	 * computes it once from the stored exp.
	 */
	private int levelIndex = 0; // 当前角色的等级

	private int speed = 0; // 角色的移动速度

	private int role = 1; // 角色类型标识

	private String lastMove = "N"; // 记录角色的最后移动方向

	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL); // 游戏字体

	private Random random = new Random(); // 随机数生成器

	private int stage = 0; // 当前游戏关卡或阶段

	/**
	 * Counts from 1. escapeCounts[waveNumber - 1] holds this wave's escapes, and the battle is won
	 * once it passes waveData[0].
	 */
	private int waveNumber = 1; // 当前怪物波数

	/**
	 * Layout: [0] wave count, [1] and [2] minimum and maximum spawn gap, [3] a percent that scales
	 * gaps, then groups of 5 from index 4, each {enemy type, wave 1 count, wave 2 count, pool
	 * shared by the middle waves, last wave count}.
	 */
	private int[] waveData; // 当前关卡的怪物配置数据

	/**
	 * Unlike enemies[i][4], this advances by the type's full speed for every spawned enemy, even
	 * slowed, stopped or dead ones, so spawn gaps are timed by it and not by screen position.
	 */
	private int[] enemyY; // 每个怪物已移动的距离

	/**
	 * Each row is {type, status, hp, x, y, spawn gap, animation frame, shield}. Status 0 is not
	 * yet spawned, 1 moving, 5 slowed to half speed, 6 stopped, 4 playing the death animation, 2
	 * destroyed and 3 escaped.
	 */
	private int[][] enemies; // 怪物配置数组

	/**
	 * Each row holds two item slots: [0] item id, [1] its counter, [2] its animation frame, and
	 * [3], [4], [5] the same for the second slot; [6] and [7] keep each slot's starting counter.
	 * An id of -1 means the slot is empty.
	 */
	private int[][] enemyState; // 每个怪物身上附着的道具

	/**
	 * Entries are {item type, x, y, animation frame}; drawBullets raises them 4 px per frame and
	 * updateBullets attaches them to enemies.
	 */
	private Vector bullets = new Vector(); // 存储子弹的列表

	/**
	 * Same layout as bullets. These fall 1 px per frame and are collected by touching the ship in
	 * updateDrops.
	 */
	private Vector drops = new Vector(); // 存储道具的列表

	/**
	 * Same layout as bullets. Items with id / 2 == 4 (ids 8 and 9) land here instead of drops when
	 * their host dies.
	 */
	private Vector effects = new Vector(); // 飞向主角的道具

	/**
	 * Index of the next enemy to spawn. Once it reaches the last index it stays there, and
	 * spawning stops because that enemy's status is no longer 0.
	 */
	private int nextEnemy = 0;

	/**
	 * Phases 1 to 3 draw the four markers at a quarter, half and three quarters of radius, 4 and 5
	 * show the full ring, and 6 holds the ring while specialAnim rotates the marker set.
	 */
	private int specialPhase = 0; // 特殊状态相关变量

	private int specialAnim = 0; // 特殊状态动画标识

	private boolean specialActive = false; // 特殊状态是否激活

	private int energyBarFrame = 0; // 能量条闪烁帧

	private int[] animFrames = null; // 每个怪物的动画计数

	private int spriteFrame = 0; // 角色贴图帧索引

	private SpriteNames sprites = new SpriteNames(); // 图片管理类

	private int deathFrame = 0; // 怪物消灭动画帧

	private long shotTimeA = 0L; // 射击计时器A（上次发射时间）

	private long shotTimeB = 0L; // 射击计时器B（上次发射时间）

	private int shotIntervalA = 0; // 射击间隔时间A（秒）

	private int shotIntervalB = 0; // 射击间隔时间B（秒）

	private int[] projectileA = null; // 第一种射弹的当前状态

	private int[] projectileB = null; // 第二种射弹的当前状态

	private int projectileFrameA; // 第一种射弹动画帧

	private int projectileFrameB = 0; // 第二种射弹动画帧

	/**
	 * Set once the last enemy in array order is destroyed or escaped; waveStartTime then records
	 * that moment and the next wave may be built 2 seconds later.
	 */
	private boolean waveStarted = false; // 最后一个怪物已离场

	private long waveStartTime = System.currentTimeMillis();

	/**
	 * One entry per wave, sized from waveData[0] in onShow; their sum is compared with escapeLimit
	 * to end the battle.
	 */
	private int[] escapeCounts = null; // 每波逃脱的怪物数量

	/**
	 * Read from the store key fys in onShow; once total escapes reach it, the battle is lost.
	 */
	private int escapeLimit = 0; // 允许逃脱的怪物数量

	/**
	 * 0 playing, 1 lost, 2 won, 3 leaving for the mothership screen, 4 pause menu, 9 just opened,
	 * 10 dialog, 15 ending animation.
	 */
	private int state = 9; // 当前界面状态

	/**
	 * drawResult runs every frame while a result panel is shown; this flag makes the store write
	 * happen only on the first of those frames.
	 */
	private int rewardSaved = 0; // 奖励是否已保存

	/**
	 * Top-left of the b3.png panel used by the result and pause screens; the dialog text x also
	 * starts from it.
	 */
	private int[] panelPos = { 11, 45 }; // 面板位置

	/**
	 * Tallies shown on the result panel; only drawResult turns them into stored values.
	 */
	private int destroyedCount;

	/**
	 * Counts wasted cards: bullets leaving the top, drops falling off the bottom, and items worn
	 * out on kind 1 and kind 4 enemies.
	 */
	private int lostCount;

	private int expGained;

	private int coinsGained;

	private int menuIndex = 0; // 菜单选中项

	private long lastShotTime = System.currentTimeMillis(); // 上次发射时间

	private int[] heldKeys = new int[4]; // 按住的方向键

	private String backgroundFile = null; // 背景图片

	private int[][] damageTexts = null; // 伤害数字的位置和数值

	/**
	 * Store totals read once at construction. The HUD shows these plus this battle's gains, while
	 * drawResult reads the store again before adding.
	 */
	private int baseExp = Integer.parseInt(MainMID.store.read("exp")[0]);

	private int baseMoney = Integer.parseInt(MainMID.store.read("money")[0]);

	private int extraCounter = 0;

	/**
	 * Dialog lines for stage 0, shown one every 31 frames in state 10; even indices are drawn with
	 * the bos image and odd ones with rentou.
	 */
	private String[] introLines;

	/**
	 * Dialog lines for stage 1, stepped by secondIndex and secondTimer the same way.
	 */
	private String[] secondLines;

	private int introIndex; // 过场动画文字索引

	private int endingX; // fd0图片坐标

	private int endingY; // fd0图片坐标

	/**
	 * Offsets from the fd0 image to the bzz flame image; flameOffsetIndex cycles through the first
	 * three rows.
	 */
	private int[][] flameOffsets; // 尾焰位置数组

	private int flameFrame; // 尾焰图片索引

	private int flameOffsetIndex; // 尾焰位置索引

	private boolean endingDone; // 过场动画是否结束

	private int[] touchDirs; // 触屏方向状态

	private boolean secondDialog;

	private int introTimer; // 过场对话计时

	private int secondIndex; // 过场对话第二关文本框索引

	private int secondTimer; // 过场对话第二关计时

	/**
	 * drawHud draws the hit overlay while this is true and clears it, so one projectile hit shows
	 * for a single frame.
	 */
	private boolean projectileHit; // 是否被射弹击中

	/**
	 * Flips on every frame with contact; drawHud shows the overlay only while it is true and
	 * contactCount % 6 < 2.
	 */
	private boolean contactFlash; // 与怪物碰撞时的闪烁

	private int contactCount; // 碰撞计数

	/**
	 * Five cloud positions that drawFrame scrolls down 5 px per frame and drawShots draws before
	 * the projectiles.
	 */
	private int cloud1X; // 云层坐标

	private int cloud1Y;

	private int cloud2X;

	private int cloud2Y;

	private int cloud3X;

	private int cloud3Y;

	private int cloud4X;

	private int cloud4Y;

	private int cloud5X;

	private int cloud5Y;

	private int extraValue;

	/**
	 * role selects the ship tables 1 to 3. Only fields and music are set here; ship stats, waves
	 * and the radar markers are loaded in onShow.
	 */
	public BattleCanvas(int role, int[][] slotData) {
		// 初始化战斗界面
		super();
		introLines = new String[] { "\u9c81\u5361\u65af\uff0c\u662f\u5426\u5230\u8fbe\uff1f",
				"\u60a8\u547c\u53eb\u7528\u6237\u4e0d\u5728\u670d\u52a1\u533a",
				"\u90fd\u4ec0\u4e48\u65f6\u5019\u5566\u8fd8\u5728\u73a9\uff1f",
				"\u6211\u9519\u4e86\uff0c\u5df2\u5230\u8fbe\u4f4d\u7f6e", "\u654c\u4eba\u5df2\u7ecf\u8fdb\u5165\u4e86",
				"\u4e0d\u5c31\u5728\u773c\u524d\u5417\uff1f",
				"\u5600\u5495\u4ec0\u4e48\u90a3\uff1f\u901f\u5ea6\u51fa\u53d1", "Yes Sir!" };
		secondLines = new String[] { "\u8868\u73b0\u5f88\u597d\uff0c\u4e58\u80dc\u8ffd\u51fb",
				"\u521a\u521a\u597d\u60ac\u554a\uff0c\u54ce",
				"\u8c01\u8ba9\u4f60\u662f\u6211\u4eec\u7684\u5b88\u62a4\u795e\u7684", "\u4e86\u89e3\u3002" };
		introIndex = 0;
		// Centers the fd0 image horizontally for the ending animation of state 15.
		endingX = (GameConfig.screenWidth - loadImage("fd0").getWidth()) / 2;
		endingY = 50;
		flameOffsets = new int[][] { { 20, 20 }, { 40, 50 }, { 100, 30 }, { 60, 50 } };
		flameFrame = 0;
		endingDone = false;
		touchDirs = new int[4];
		secondDialog = false;
		introTimer = 0;
		secondIndex = 0;
		secondTimer = 0;
		contactFlash = false;
		contactCount = 0;
		cloud1X = 20;
		cloud1Y = 100;
		cloud2X = 80;
		cloud2Y = 150;
		cloud3X = 180;
		cloud3Y = 70;
		cloud4X = 60;
		cloud4Y = 100;
		cloud5X = 150;
		cloud5Y = 150;
		extraValue = 0;

		// 初始化角色属性和状态
		stage = Integer.parseInt(MainMID.store.read("gk_curr")[0]);
		// The stored exp decides the level in onShow; gk_curr, read just above, is the campaign
		// stage used to pick the wave table and written back after a win.
		exp = Integer.parseInt(MainMID.store.read("exp")[0]);
		this.role = role;
		slots = slotData;
		coinsGained = 0;
		expGained = 0;
		lostCount = 0;
		destroyedCount = 0;
		heldKeys[0] = heldKeys[1] = heldKeys[2] = heldKeys[3] = 0;
		backgroundFile = "bg4.png";
		// Track 1 plays during battle; the menus switch to track 0 before leaving.
		if (GameConfig.musicOn) {
			GameConfig.musicTrack = 1;
			SoundManager.player.setMode(GameConfig.musicTrack);
			SoundManager.player.start();
		}
	}

	/**
	 * Builds the enemy rows for the current waveNumber from waveData: each group adds its type
	 * once per enemy of that wave, the list is shuffled, then each enemy gets a position, a spawn
	 * gap and its starting hp and shield. It ends with resetUnits, which clears the items, bullets
	 * and drops of the previous wave.
	 */
	private void buildWaves() {
		// 构建当前波次敌人配置数据
		waveStarted = false;

		// At least 9 ints are needed: the 4 header values and one group of 5.
		if (waveData != null && waveData.length >= 9) {
			nextEnemy = 0;

			try {
				// The byte stream acts as a growable list of ints, since the enemy count is only
				// known after all groups are read.
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				DataOutputStream dataStream = new DataOutputStream(byteStream);

				// Number of groups: with 34 ints, (34 - 4) / 5 = 6 groups starting at indices 4,
				// 9, 14 and so on.
				for (int i = 0; i < (waveData.length - 4) / 5; i++) {
					// Waves 1 and 2 read fixed counts, the last wave reads index 8, the second to
					// last takes the whole remaining pool, and any wave in between takes a random
					// share of the pool.
					if (waveNumber == 1) {
						int count = waveData[5 + i * 5];

						for (int j = 0; j < count; j++) {
							dataStream.writeInt(waveData[4 + i * 5]);
						}
					} else if (waveNumber == 2) {
						int count = waveData[6 + i * 5];

						for (int j = 0; j < count; j++) {
							dataStream.writeInt(waveData[4 + i * 5]);
						}
					} else if (waveNumber == waveData[0]) {
						int count = waveData[8 + i * 5];

						for (int j = 0; j < count; j++) {
							dataStream.writeInt(waveData[4 + i * 5]);
						}
					} else if (waveNumber == waveData[0] - 1) {
						for (int j = 0; j < waveData[7 + i * 5]; j++) {
							dataStream.writeInt(waveData[4 + i * 5]);
						}
					} else {
						// Share of the pool for a middle wave: with 7 waves, wave 3 and a pool of
						// 80, 80 / 4 = 20, times 7 to 13, divided by 10, gives 14 to 26 enemies.
						int count = waveData[7 + i * 5];
						int share = (count / (waveData[0] - waveNumber)) * (randomInt(7) + 7) / 10;

						// The pool shrinks by the share, so the second-to-last wave gets whatever
						// the middle waves left.
						waveData[7 + i * 5] -= share;

						for (int j = 0; j < share; j++) {
							dataStream.writeInt(waveData[4 + i * 5]);
						}
					}
				}

				dataStream.flush();
				// Each enemy was written as one 4-byte int, so bytes / 4 is the enemy count.
				int enemyCount = byteStream.size() / 4;
				dataStream.close();

				if (byteStream.size() / 4 == enemyCount) {
					ByteArrayInputStream inputStream = new ByteArrayInputStream(byteStream.toByteArray());
					DataInputStream dataInputStream = new DataInputStream(inputStream);
					int[] enemyTypes = new int[enemyCount];

					for (int i = 0; i < enemyCount; i++) {
						enemyTypes[i] = dataInputStream.readInt();
					}

					byteStream.close();
					inputStream.close();
					dataInputStream.close();

					// enemyCount random pair swaps mix the types so groups do not arrive in order.
					for (int i = 0; i < enemyCount; i++) {
						int swapIndex1 = randomInt(enemyCount);
						int swapIndex2 = randomInt(enemyCount);
						int temp = enemyTypes[swapIndex1];

						enemyTypes[swapIndex1] = enemyTypes[swapIndex2];
						enemyTypes[swapIndex2] = temp;
					}

					int baseX = 0;

					enemies = new int[enemyCount][8];
					enemyY = new int[enemyCount];
					damageTexts = new int[enemyCount][3];

					loadImage("t.png").getHeight();

					for (int i = 0; i < enemyCount; i++) {
						enemies[i][0] = enemyTypes[i];
						enemies[i][1] = 0;
						enemies[i][2] = GameConfig.enemyHp[enemies[i][0] - 30];
						// Each x is 22 to 83 px right of the previous one, wrapped at 106:
						// previous 90 and a random 10 give (10 + 22 + 90) % 106 = 16.
						enemies[i][3] = (randomInt(62) + 22 + baseX) % 106;
						baseX = enemies[i][3];
						enemies[i][4] = -40;
						enemyY[i] = enemies[i][4];
						// Gap in waveData[1] to waveData[2], scaled by waveData[3] percent: with
						// 0, 80, 80 and a random 50, the gap is 50 * 80 / 100 = 40.
						enemies[i][5] = randomInt(waveData[2] - waveData[1] + 1) * waveData[3] / 100
								+ waveData[1];

						// The percent is applied again once per earlier enemy, so with 80 a gap of
						// 40 becomes 32 for the second enemy and 25 for the third.
						for (int j = 0; j < i; j++) {
							enemies[i][5] = enemies[i][5] * waveData[3] / 100;
						}

						// Two short gaps in a row get 24 added to the second so enemies do not
						// spawn stacked.
						if (i > 0 && enemies[i - 1][5] < 24 && enemies[i][5] < 24) {
							enemies[i][5] += 24;
						}

						enemies[i][6] = 0;
						enemies[i][7] = 0;

						// Types 36..38 (kind 2) start with a shield from enemyShield. Damage goes to
						// the shield before hp, as the per-frame item code and applyDamage show.
						if ((enemies[i][0] - 30) / 3 == 2) {
							enemies[i][7] = GameConfig.enemyShield[enemies[i][0] - 36];
						}
					}
				}
			} catch (Exception e) {
			}
		}

		// The catch is empty, so after a failure the enemy arrays from before the call stay in
		// place and are reset here.
		resetUnits();
	}

	public final void keyPressed(int keyCode) {
		handleKey(keyCode, true);
	}

	public final void keyReleased(int keyCode) {
		handleKey(keyCode, false);
	}

	/**
	 * Runs under the same lock as drawFrame. Presses drive play and the menus; releases clear held
	 * directions and confirm the result panels, so states 1 and 2 only respond when FIRE is let
	 * go.
	 */
	private synchronized void handleKey(int keyCode, boolean isPress) {

		if (isPress) {
			if (state == 0) {
				// Each direction stores the key code that pressed it, and drawFrame moves the ship
				// for every non-zero entry, so holding two directions moves diagonally.
				if (canvas.getGameAction(keyCode) == Canvas.UP || canvas.getGameAction(keyCode) == Canvas.LEFT
						|| canvas.getGameAction(keyCode) == Canvas.DOWN || canvas.getGameAction(keyCode) == Canvas.RIGHT) {
					if (canvas.getGameAction(keyCode) == Canvas.UP) {
						heldKeys[0] = keyCode;
					} else if (canvas.getGameAction(keyCode) == Canvas.DOWN) {
						heldKeys[1] = keyCode;
					} else if (canvas.getGameAction(keyCode) == Canvas.LEFT) {
						heldKeys[2] = keyCode;
					} else if (canvas.getGameAction(keyCode) == Canvas.RIGHT) {
						heldKeys[3] = keyCode;
					}
				} else if (keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM3) {
					if (keyCode == Canvas.KEY_NUM1) {
						// Searches backwards for a slot with cards, wrapping: from slot 1, i = 1
						// checks slot 0, then i = 2 gives (1 - 2 + 6) % 6 = 5. If every count is 0
						// the selection stays.
						for (int i = 1; i <= slots.length; i++) {
							int index = selectedSlot - i >= 0 ? (selectedSlot - i) % slots.length
									: (selectedSlot - i + slots.length) % slots.length;

							if (slots[index][1] > 0) {
								selectedSlot = selectedSlot - i >= 0 ? (selectedSlot - i)
										% slots.length
										: (selectedSlot - i + slots.length) % slots.length;
								break;
							}
						}
					} else {
						// Same search forwards, wrapping with % slots.length.
						for (int i = 1; i <= slots.length; i++) {
							int index = (selectedSlot + i) % slots.length;

							if (slots[index][1] > 0) {
								selectedSlot = (selectedSlot + i) % slots.length;
								break;
							}
						}
					}
				} else if (canvas.getGameAction(keyCode) == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
					fireBullet();
				} else if (keyCode == Canvas.KEY_NUM9) {
					toggleSpecial();
				} else if (keyCode == Canvas.KEY_NUM8) {
					// Cycles 0 to 3. drawSpecialRing only draws markers for 0, 1 and 2, so at 3
					// the ring shows no markers until this wraps back.
					specialAnim++;

					if (specialAnim > 3) {
						specialAnim = 0;
					}
				} else if (keyCode == -21) {
					menuIndex = 0;
					state = 4;
				}
			} else if (state == 3 || state == 4) {
				// UP and DOWN move through three rows, wrapping from 0 to 2 and from 2 to 0.
				if (canvas.getGameAction(keyCode) == Canvas.UP) {
					menuIndex--;

					if (menuIndex < 0) {
						menuIndex = 2;
					}
				}

				if (canvas.getGameAction(keyCode) == Canvas.DOWN) {
					menuIndex++;

					if (menuIndex > 2) {
						menuIndex = 0;
					}
				}

				if (canvas.getGameAction(keyCode) == Canvas.FIRE) {
					// Row 0 toggles music and then stops or restarts track 1 to match the new
					// setting.
					if (menuIndex == 0) {
						if (canvas.getGameAction(keyCode) == Canvas.FIRE) {
							GameConfig.musicOn = !GameConfig.musicOn;
						}

						if (!GameConfig.musicOn) {
							SoundManager.player.stop();
						}

						if (GameConfig.musicOn) {
							GameConfig.musicTrack = 1;
							SoundManager.player.setMode(GameConfig.musicTrack);
							SoundManager.player.start();
						}
					} else if (menuIndex == 1) {
						// Row 1 resumes play from the pause menu (state 4), but from state 3 it
						// leaves to the mothership screen like row 2.
						if (state == 3) {
							if (GameConfig.musicOn) {
								GameConfig.musicTrack = 0;
								SoundManager.player.setMode(GameConfig.musicTrack);
								SoundManager.player.start();
							}

							GeometryUtil.openMothership(graphics, canvas);
						} else if (state == 4) {
							state = 0;
						}
					} else if (menuIndex == 2) {
						if (GameConfig.musicOn) {
							GameConfig.musicTrack = 0;
							SoundManager.player.setMode(GameConfig.musicTrack);
							SoundManager.player.start();
						}

						GeometryUtil.openMothership(graphics, canvas);
					}
				}
			} else if (state == 9) {
				return;
			}
		} else if (state == 1) {
			if (canvas.getGameAction(keyCode) == Canvas.FIRE) {
				menuIndex = 0;
				state = 3;
			}
		} else if (state == 2) {
			if (canvas.getGameAction(keyCode) == Canvas.FIRE) {
				menuIndex = 0;
				state = 3;
			}
		} else if (state == 0) {
			// Releasing a direction clears only its own entry; lastMove goes back to "N" so the
			// ship is drawn without a left or right pose.
			if (canvas.getGameAction(keyCode) == Canvas.UP || canvas.getGameAction(keyCode) == Canvas.LEFT
					|| canvas.getGameAction(keyCode) == Canvas.DOWN || canvas.getGameAction(keyCode) == Canvas.RIGHT) {
				if (canvas.getGameAction(keyCode) == Canvas.UP) {
					heldKeys[0] = 0;
				} else if (canvas.getGameAction(keyCode) == Canvas.DOWN) {
					heldKeys[1] = 0;
				} else if (canvas.getGameAction(keyCode) == Canvas.LEFT) {
					heldKeys[2] = 0;
				} else if (canvas.getGameAction(keyCode) == Canvas.RIGHT) {
					heldKeys[3] = 0;
				}

				lastMove = "N";
			}
		}
	}

	/**
	 * Sets up the ship for its level and loads the waves; must run before drawFrame, whose state 0
	 * code reads enemies, enemyState and escapeCounts. Any exception is swallowed, leaving
	 * whatever fields were already set.
	 */
	public final void onShow() {
		try {
			// 初始化并启动关卡
			// The radar ring's twelve 10x10 markers are the rows of ld_d.png.
			for (int i = 0; i < GameConfig.radarMarkers.length; i++) {
				// Copies row i of ld_d.png, a 10 x 10 block at y = i * 10, into radarMarkers[i]
				// with a scan length of 10.
				loadImage("ld_d.png").getRGB(GameConfig.radarMarkers[i], 0, 10, 0, i * 10, 10, 10);
			}

			centerX = 60;
			centerY = 100;

			int[] thresholds = null;

			if (role == 1) {
				thresholds = GameConfig.ship1LevelExp;
			} else if (role == 2) {
				thresholds = GameConfig.ship2LevelExp;
			} else if (role == 3) {
				thresholds = GameConfig.ship3LevelExp;
			}

			int level = 0;

			if (thresholds != null) {
				// level ends as the last index whose threshold exp exceeds: thresholds {0, 100,
				// 300} and exp 150 give 0, then 1, then stop at 300, so level is 1. Exp of 0
				// leaves level 0.
				for (int i = 0; i < thresholds.length && exp > thresholds[i]; i++) {
					level = i;
				}
			}

			levelIndex = level;
			// getStepSpeed reads levelIndex, so this must follow the assignment above; the same
			// holds for getEnergyCap below.
			speed = getStepSpeed(role);
			if (role == 1) {
				charWidth = 18;
				charHeight = 43;
			} else if (role == 2) {
				charWidth = 23;
				charHeight = 56;
			} else {
				charWidth = 25;
				charHeight = 41;
			}

			int hpValue = 0;

			if (role == 1) {
				hpValue = GameConfig.ship1Hp[levelIndex];
			} else if (role == 2) {
				hpValue = GameConfig.ship2Hp[levelIndex];
			} else if (role == 3) {
				hpValue = GameConfig.ship3Hp[levelIndex];
			}

			maxHp = hpValue;
			hp = hpValue;
			// Energy starts full for the level.
			energy = maxEnergy = getEnergyCap(role);

			int radiusValue = 0;

			if (role == 1) {
				radiusValue = GameConfig.ship1Radar[levelIndex];
			} else if (role == 2) {
				radiusValue = GameConfig.ship2Radar[levelIndex];
			} else if (role == 3) {
				radiusValue = GameConfig.ship3Radar[levelIndex];
			}

			radius = radiusValue / 2;
			if (GameConfig.campaignMode) {
				// Campaign stage s maps to row s / 5 and column s % 5: stage 7 uses
				// stageWaves[1][2].
				waveData = GeometryUtil.parseWaveData(GameConfig.stageWaves[stage / 5][stage % 5]);
			} else {
				waveData = GeometryUtil.parseWaveData("7,0,80,80#30,20,20,80,20:31,30,30,150,200:33,20,20,140,20:34,10,20,140,40:36,20,30,180,20:39,10,20,150,60");
			}

			// One escape counter per wave, allocated before buildWaves and the first frame write
			// to it.
			escapeCounts = new int[waveData[0]];
			rewardSaved = 0;
			coinsGained = 0;
			expGained = 0;
			lostCount = 0;
			destroyedCount = 0;
			buildWaves();
			// Read after buildWaves; it decides how many escapes end the battle.
			escapeLimit = Integer.parseInt(MainMID.store.read("fys")[0]);
		} catch (Exception ex) {
		}
	}

	/**
	 * Touch version of handleKey. codes come from touchedRegions, so a touch on a HUD slot carries
	 * only an id from 8 to 13 and selects that slot directly without checking its count.
	 */
	private synchronized void handleKeyCodes(int[] codes, boolean isPress) {
		// 处理触屏区域事件

		if (isPress) {
			if (state == 0) {
				// Directions only set touchDirs flags here; movement in drawFrame is driven by
				// heldKeys.
				if (hasKey(codes, 0) || hasKey(codes, 2) || hasKey(codes, 1)
						|| hasKey(codes, 3)) {
					if (hasKey(codes, 0)) {
						touchDirs[0] = 1;
					} else if (hasKey(codes, 1)) {
						touchDirs[1] = 1;
					} else if (hasKey(codes, 2)) {
						touchDirs[2] = 1;
					} else if (hasKey(codes, 3)) {
						touchDirs[3] = 1;
					}
				} else if (!hasKey(codes, 8) && !hasKey(codes, 9) && !hasKey(codes, 10)
						&& !hasKey(codes, 11) && !hasKey(codes, 12) && !hasKey(codes, 13)) {
					if (hasKey(codes, 5)) {
						fireBullet();
					} else if (hasKey(codes, 6)) {
						toggleSpecial();
					} else if (hasKey(codes, 14)) {
						menuIndex = 0;
						state = 4;
					}
				} else {
					if (hasKey(codes, 8)) {
						selectedSlot = 0;
					} else if (hasKey(codes, 9)) {
						selectedSlot = 1;
					} else if (hasKey(codes, 10)) {
						selectedSlot = 2;
					} else if (hasKey(codes, 11)) {
						selectedSlot = 3;
					} else if (hasKey(codes, 12)) {
						selectedSlot = 4;
					} else if (hasKey(codes, 13)) {
						selectedSlot = 5;
					}
				}
			} else if (state == 3 || state == 4) {
				if (hasKey(codes, 0)) {
					menuIndex--;

					if (menuIndex < 0) {
						menuIndex = 2;
					}
				}

				if (hasKey(codes, 1)) {
					menuIndex++;

					if (menuIndex > 2) {
						menuIndex = 0;
					}
				}

				if (hasKey(codes, 5)) {
					if (menuIndex == 0) {
						if (hasKey(codes, 5)) {
							GameConfig.musicOn = !GameConfig.musicOn;
						}

						if (!GameConfig.musicOn) {
							SoundManager.player.stop();
						}

						if (GameConfig.musicOn) {
							GameConfig.musicTrack = 1;
							SoundManager.player.setMode(GameConfig.musicTrack);
							SoundManager.player.start();
						}
					} else if (menuIndex == 1) {
						if (state == 3) {
							if (GameConfig.musicOn) {
								GameConfig.musicTrack = 0;
								SoundManager.player.setMode(GameConfig.musicTrack);
								SoundManager.player.start();
							}

							GeometryUtil.openMothership(graphics, canvas);
						} else if (state == 4) {
							state = 0;
						}
					} else if (menuIndex == 2) {
						if (GameConfig.musicOn) {
							GameConfig.musicTrack = 0;
							SoundManager.player.setMode(GameConfig.musicTrack);
							SoundManager.player.start();
						}

						GeometryUtil.openMothership(graphics, canvas);
					}
				}
			} else if (state == 9) {
				return;
			}
		} else if (state == 1) {
			if (hasKey(codes, 5)) {
				menuIndex = 0;
				state = 3;
			}
		} else if (state == 2) {
			if (hasKey(codes, 5)) {
				menuIndex = 0;
				state = 3;
			}
		} else if (state == 0) {
			// Any release during play clears every touch direction at once, wherever it lands.
			touchDirs[0] = touchDirs[1] = touchDirs[2] = touchDirs[3] = 0;
			lastMove = "N";
		}
	}

	/** Battle touch regions as {id, x, y, width, height}; the HUD card slots 8 to 13 come first. */
	private static final int[][] touchRegions = { { 0, 32, 20, 64, 40 }, { 1, 32, 100, 64, 45 },
			{ 2, 0, 20, 32, 125 }, { 3, 96, 20, 32, 125 }, { 5, 32, 60, 64, 40 }, { 6, 98, 145, 30, 15 },
			{ 14, 0, 145, 30, 15 } };

	/**
	 * Slot rectangles are tested first with a 1 x 1 point, so a touch inside one returns only that
	 * slot's id; otherwise the battle regions are looked up.
	 */
	private int[] touchedRegions(int x, int y) {
		for (int i = 0; i < GameConfig.slotRects.length; i++) {
			int[] slot = GameConfig.slotRects[i];
			if (GeometryUtil.rectsOverlap(x, y, 1, 1, slot[0], slot[1], slot[2], slot[3])) {
				return new int[] { 8 + i };
			}
		}
		return regionsAt(touchRegions, x, y);
	}

	public final void pointerPressed(int x, int y) {
		System.out.println("pointerPressed" + x + "," + y);
		handleKeyCodes(touchedRegions(x, y), true);
	}

	public final void pointerReleased(int x, int y) {
		System.out.println("pointerReleased" + x + "," + y);
		handleKeyCodes(touchedRegions(x, y), false);
	}

	/**
	 * One frame. In state 0 it scrolls clouds, moves the ship, spawns and moves enemy projectiles,
	 * applies item effects, spawns enemies, marks kills and escapes, checks win and loss, then
	 * draws and updates drops, bullets, effects, the special ring, the ship, contacts and the HUD.
	 * In other states the draw methods run with their state 0 updates skipped.
	 */
	public final synchronized void drawFrame() {
		if (state == 0) {
			if (secondDialog && Integer.parseInt(MainMID.store.read("gk_curr")[0]) == 1) {
				secondDialog = true;
				state = 10;
			}

			// 移动背景

			cloud1Y += 5;
			cloud2Y += 5;
			cloud3Y += 5;
			cloud4Y += 5;
			cloud5Y += 5;
			// Each cloud restarts above when it passes its limit, at a random x inside its own
			// band: 0 to 79, 80 to 159, 160 to 239, 0 to 119 or 120 to 239.
			if (cloud1Y >= 200) {
				cloud1Y = 50;
				cloud1X = Math.abs(random.nextInt() % 80);
			}

			if (cloud2Y >= 280) {
				cloud2Y = 150;
				cloud2X = Math.abs(random.nextInt() % 80) + 80;
			}

			if (cloud3Y >= 320) {
				cloud3Y = 70;
				cloud3X = Math.abs(random.nextInt() % 80) + 160;
			}
			if (cloud4Y >= 260) {
				cloud4Y = 100;
				cloud4X = Math.abs(random.nextInt() % 120);
			}

			if (cloud5Y >= 320) {
				cloud5Y = 150;
				cloud5X = Math.abs(random.nextInt() % 120) + 120;
			}

			clearScreen();
			drawBackground();

			// 按住方向键移动主角

			for (int i = 0; i < heldKeys.length; i++) {
				int keyCode;

				// Every held direction moves the ship by speed, which checkHits halves while an
				// enemy touches it.
				if ((keyCode = heldKeys[i]) != 0) {
					if (canvas.getGameAction(keyCode) == Canvas.LEFT) {
						lastMove = "L";
						centerX -= speed;
						// Clamps keep the ship center at least half a sprite inside the left and
						// right edges and below the top bar.
						if (centerX < charWidth / 2) {
							centerX = charWidth / 2;
						}
					} else if (canvas.getGameAction(keyCode) == Canvas.RIGHT) {
						lastMove = "R";
						centerX += speed;
						if (centerX > GameConfig.screenWidth - charWidth / 2) {
							centerX = GameConfig.screenWidth - charWidth / 2;
						}
					} else if (canvas.getGameAction(keyCode) == Canvas.UP) {
						centerY -= speed;
						int topBarHeight = loadImage("t.png").getHeight();
						if (centerY < topBarHeight + charHeight / 2) {
							centerY = topBarHeight + charHeight / 2;
						}
					} else if (canvas.getGameAction(keyCode) == Canvas.DOWN) {
						centerY += speed;
						int topBarHeight = loadImage("t.png").getHeight();
						if (role != 2) {
							// For roles 1 and 3 the lowest center is screenHeight - (charHeight /
							// 3) * 2 + top bar height; role 1's height 43 gives 14 * 2 = 28. Role
							// 2 subtracts only charHeight / 3, which is 18.
							if (centerY > GameConfig.screenHeight - (charHeight / 3 << 1) + topBarHeight) {
								centerY = GameConfig.screenHeight - (charHeight / 3 << 1) + topBarHeight;
							}
						} else if (centerY > GameConfig.screenHeight - charHeight / 3 + topBarHeight) {
							centerY = GameConfig.screenHeight - charHeight / 3 + topBarHeight;
						}
					}
				}
			}

			// 生成敌方射弹
			if ((System.currentTimeMillis() - shotTimeA) / 1000L > shotIntervalA && projectileA == null) {
				// Projectile A starts at a random x with its bottom at the top bar's lower edge
				// once its random interval has passed and none is in flight. It aims at the ship's
				// position at that moment and does not follow it.
				int targetY = loadImage("t.png").getHeight() - loadImage(sprites.getShotFrames("D")[0]).getHeight();
				int targetX = randomInt(GameConfig.screenWidth - loadImage(sprites.getShotFrames("D")[0]).getWidth());
				int deltaX = Math.abs(centerX - targetX);
				int deltaY = Math.abs(centerY - targetY);
				int distanceSquared = deltaX * deltaX + deltaY * deltaY;
				// numSteps is about distance / speed: deltas 40 and 90 give 9700, and a step value
				// of 5 gives 9700 / 25 = 388, root 19, so each frame moves 40 / 19 = 2 px across
				// and 90 / 19 = 4 px down.
				int numSteps = (int) isqrt((long) (distanceSquared / (GameConfig.shotSteps[1] * GameConfig.shotSteps[1])));
				int stepX = deltaX / numSteps;
				int stepY = deltaY / numSteps;

				// Velocity is set only when the start is left or right of the ship and above it.
				// An array left at all zeros sits at x 0, and drawShots discards it on its next
				// pass.
				if (numSteps > 0 && stepX > 0 && stepY > 0) {
					projectileA = new int[4];

					if (targetX > centerX && targetY < centerY) {
						projectileA[0] = targetX;
						projectileA[1] = targetY;
						projectileA[2] = -stepX;
						projectileA[3] = stepY;
					}

					if (targetX < centerX && targetY < centerY) {
						projectileA[0] = targetX;
						projectileA[1] = targetY;
						projectileA[2] = stepX;
						projectileA[3] = stepY;
					}
				}
			}

			// Projectile B works the same way with its own sprite, step value shotSteps[0] and
			// timer.
			if ((System.currentTimeMillis() - shotTimeB) / 1000L > shotIntervalB && projectileB == null) {
				int targetY = loadImage("t.png").getHeight() - loadImage(sprites.getShotFrames("X")[0]).getHeight();
				int targetX = randomInt(GameConfig.screenWidth - loadImage(sprites.getShotFrames("X")[0]).getWidth());
				int deltaX = Math.abs(centerX - targetX);
				int deltaY = Math.abs(centerY - targetY);
				int distanceSquared = deltaX * deltaX + deltaY * deltaY;
				int numSteps = (int) isqrt((long) (distanceSquared / (GameConfig.shotSteps[0] * GameConfig.shotSteps[0])));
				int stepX = deltaX / numSteps;
				int stepY = deltaY / numSteps;

				if (numSteps > 0 && stepX > 0 && stepY > 0) {
					projectileB = new int[4];

					if (targetX > centerX && targetY < centerY) {
						projectileB[0] = targetX;
						projectileB[1] = targetY;
						projectileB[2] = -stepX;
						projectileB[3] = stepY;
					}

					if (targetX < centerX && targetY < centerY) {
						projectileB[0] = targetX;
						projectileB[1] = targetY;
						projectileB[2] = stepX;
						projectileB[3] = stepY;
					}
				}
			}

			// Clouds and projectiles are drawn before enemies and the ship so they appear behind
			// them.
			drawShots();
			drawEnemies();

			// 结算怪物身上道具的效果
			for (int i = 0; i < enemyState.length; i++) {
				// Kind groups types by three: 30 to 32 give 0, 33 to 35 give 1, 36 to 38 give 2,
				// up to 45 to 47 giving 5.
				int kind = (enemies[i][0] - 30) / 3;

				if (kind == 2) {
					// Items 12 and 13 (id / 2 == 6) are skipped here; they deal damage once
					// through applyDamage when their animation ends. On kind 2, items 6, 7 and 17
					// go straight to hp, others hit the shield while it is above 0.
					if (enemyState[i][0] >= 0 && enemyState[i][0] / 2 != 6) {
						if (enemyState[i][0] == 6 || enemyState[i][0] == 7
								|| enemyState[i][0] == 17) {
							enemies[i][2] -= GameConfig.unitAttack[enemyState[i][0]];
						} else if (enemies[i][7] > 0) {
							enemies[i][7] -= GameConfig.unitAttack[enemyState[i][0]];
						} else {
							enemies[i][2] -= GameConfig.unitAttack[enemyState[i][0]];
						}
					}

					if (enemyState[i][3] >= 0 && enemyState[i][3] / 2 != 6) {
						if (enemyState[i][3] == 6 || enemyState[i][3] == 7
								|| enemyState[i][3] == 17) {
							enemies[i][2] -= GameConfig.unitAttack[enemyState[i][3]];
						} else if (enemies[i][7] > 0) {
							enemies[i][7] -= GameConfig.unitAttack[enemyState[i][3]];
						} else {
							enemies[i][2] -= GameConfig.unitAttack[enemyState[i][3]];
						}
					}
				} else if (kind == 1) {
					// Kind 1 takes item damage on hp, and every item except 10, 11 and 17 wears
					// down; a worn-out item is dropped and counts as lost.
					if (enemyState[i][0] >= 0 && enemyState[i][0] / 2 != 6) {
						enemies[i][2] -= GameConfig.unitAttack[enemyState[i][0]];

						if (enemyState[i][0] != 10 && enemyState[i][0] != 11
								&& enemyState[i][0] != 17) {
							enemyState[i][1] -= GameConfig.itemWearKind1[enemies[i][0] - 33];

							if (enemyState[i][1] <= 0) {
								lostCount++;
								enemyState[i][0] = -1;
							}
						}
					}

					if (enemyState[i][3] >= 0 && enemyState[i][3] / 2 != 6) {
						enemies[i][2] -= GameConfig.unitAttack[enemyState[i][3]];
						if (enemyState[i][3] != 10 && enemyState[i][3] != 11
								&& enemyState[i][3] != 17) {
							enemyState[i][4] -= GameConfig.itemWearKind1[enemies[i][0] - 33];

							if (enemyState[i][4] <= 0) {
								enemyState[i][3] = -1;
								lostCount++;
							}
						}
					}
				} else if (kind == 4) {
					if (enemyState[i][0] >= 0 && enemyState[i][0] / 2 != 6) {
						enemies[i][2] -= GameConfig.unitAttack[enemyState[i][0]];
						// On kind 4 enemies, every item, including 10, 11 and 17, wears down by
						// itemWearKind4.
						enemyState[i][1] -= GameConfig.itemWearKind4[enemies[i][0] - 42];

						if (enemyState[i][1] <= 0) {
							enemyState[i][0] = -1;
							lostCount++;
						}
					}

					if (enemyState[i][3] >= 0 && enemyState[i][3] / 2 != 6) {
						enemies[i][2] -= GameConfig.unitAttack[enemyState[i][3]];
						enemyState[i][4] -= GameConfig.itemWearKind4[enemies[i][0] - 42];

						if (enemyState[i][4] <= 0) {
							enemyState[i][3] = -1;
							lostCount++;
						}
					}
				} else {
					// Other kinds only take the per-frame damage and never wear items down.
					if (enemyState[i][0] >= 0 && enemyState[i][0] / 2 != 6) {
						enemies[i][2] -= GameConfig.unitAttack[enemyState[i][0]];
					}

					if (enemyState[i][3] >= 0 && enemyState[i][3] / 2 != 6) {
						enemies[i][2] -= GameConfig.unitAttack[enemyState[i][3]];
					}
				}

				// Items 14 or 15 in one slot refill the other slot's counter each frame. The
				// refill is capped at that item's unitHp value.
				if (enemyState[i][0] == 14 || enemyState[i][0] == 15) {
					if (enemyState[i][3] >= 0 && enemyState[i][3] / 2 != 6) {
						enemyState[i][4] += GameConfig.healAmount[enemyState[i][0] - 14];

						if (enemyState[i][4] > GameConfig.unitHp[enemyState[i][0]]) {
							enemyState[i][4] = GameConfig.unitHp[enemyState[i][0]];
						}
					}
				}

				if (enemyState[i][3] == 14 || enemyState[i][3] == 15) {
					if (enemyState[i][0] >= 0 && enemyState[i][0] / 2 != 6) {
						enemyState[i][1] += GameConfig.healAmount[enemyState[i][3] - 14];

						if (enemyState[i][1] > GameConfig.unitHp[enemyState[i][0]]) {
							enemyState[i][1] = GameConfig.unitHp[enemyState[i][0]];
						}
					}
				}

				// When the host dies, item 18 is not lost: moveItemToLiveEnemy moves it, with its
				// remaining counter, to another live enemy.
				if (enemyState[i][0] == 18 && enemies[i][2] <= 0) {
					moveItemToLiveEnemy(enemyState[i][1]);
					enemyState[i][0] = -1;
				}

				if (enemyState[i][3] == 18 && enemies[i][2] <= 0) {
					moveItemToLiveEnemy(enemyState[i][4]);
					enemyState[i][3] = -1;
				}

				// Items 4 and 17 add 1 and item 5 adds 2; any of them stops the enemy (status 6),
				// while any other item only slows it (status 5).
				int statusCode = 0;

				if (enemyState[i][0] == 4 || enemyState[i][0] == 17) {
					statusCode++;
				}

				if (enemyState[i][0] == 5) {
					statusCode += 2;
				}

				if (enemyState[i][3] == 4 || enemyState[i][3] == 17) {
					statusCode++;
				}

				if (enemyState[i][3] == 5) {
					statusCode += 2;
				}

				if (statusCode > 0) {
					enemies[i][1] = 6;
				} else if (enemyState[i][0] >= 0 || enemyState[i][3] >= 0) {
					enemies[i][1] = 5;
				}

				// With both slots empty a slowed or stopped enemy moves again, unless checkHits
				// slows it again inside the special circle later this frame.
				if (enemyState[i][0] == -1 && enemyState[i][3] == -1) {
					if (enemies[i][1] == 5 || enemies[i][1] == 6) {
						enemies[i][1] = 1;
					}
				}
			}

			// 生成小怪
			if (nextEnemy == 0 && enemies[nextEnemy][1] == 0) {
				// The first enemy spawns at once. Each later one waits until the previous enemy's
				// travel in enemyY reaches its own gap; enemyY starts at -40, so a gap of 40 means
				// the previous enemy has moved 80 px.
				enemies[0][1] = 1;
				nextEnemy++;
			} else if (nextEnemy < enemies.length && nextEnemy - 1 >= 0
					&& enemies[nextEnemy][1] == 0) {
				if (enemyY[nextEnemy - 1] >= enemies[nextEnemy][5]) {
					enemies[nextEnemy][1] = 1;
					nextEnemy++;

					// Parks nextEnemy on the last index so the index stays inside the array after
					// the final spawn.
					if (nextEnemy >= enemies.length - 1) {
						nextEnemy = enemies.length - 1;
					}
				}
			}

			// 处理击败
			for (int i = 0; i < enemies.length; i++) {
				// Only live enemies can die; status 4 plays the death animation in drawEnemies,
				// which later turns it into 2.
				if (enemies[i][1] == 1 || enemies[i][1] == 5 || enemies[i][1] == 6) {
					if (enemies[i][2] <= 0) {
						enemies[i][1] = 4;
					}
				}
			}

			// 处理逃脱
			int sceneBaseY = loadImage("t.png").getHeight();

			// An enemy past the bottom of the play area becomes status 3 unless already destroyed,
			// even in the middle of its death animation.
			int escaped = 0;

			for (int i = 0; i < enemies.length; i++) {
				// An enemy counts as escaped once its y passes the play area below the top bar,
				// unless it was already destroyed. Its items leave with it.
				if (enemies[i][4] > GameConfig.screenHeight - sceneBaseY && enemies[i][1] != 2) {
					enemies[i][1] = 3;
					enemyState[i][0] = enemyState[i][3] = -1;
				}

				if (enemies[i][1] == 3) {
					escaped++;
				}
			}

			// Stores this wave's escape count; earlier waves keep theirs, so the sum covers the
			// whole battle.
			escapeCounts[waveNumber - 1] = escaped;

			int totalEscaped = 0;

			for (int i = 0; i < escapeCounts.length; i++) {
				totalEscaped += escapeCounts[i];
			}
			// With an escape limit of 5 and 5 escapes over all waves, 5 - 5 = 0 and the battle is
			// lost.
			if (escapeLimit - totalEscaped <= 0) {
				state = 1;
			}

			// The wave is over only once the last enemy in array order is gone, even if earlier
			// ones are still alive.
			if ((enemies[enemies.length - 1][1] == 2 || enemies[enemies.length - 1][1] == 3)
					&& !waveStarted) {
				waveStartTime = System.currentTimeMillis();
				waveStarted = true;
			}

			// Two seconds after that, the next wave is built only if no bullets, drops, effects or
			// attached items remain, so the cards still in play can finish.
			if (System.currentTimeMillis() - waveStartTime > 2000L && waveStarted) {
				int itemCount = 0;

				for (int i = 0; i < enemyState.length; i++) {
					if (enemyState[i][0] >= 0) {
						itemCount++;
					}

					if (enemyState[i][3] >= 0) {
						itemCount++;
					}
				}

				if (bullets.size() == 0 && drops.size() == 0 && effects.size() == 0 && itemCount == 0) {
					waveNumber++;
					buildWaves();
				}

				// Passing the last wave number means every wave has ended, which wins the battle.
				if (waveData != null && waveNumber > waveData[0]) {
					state = 2;
				}
			}
			// 渲染图形
			System.out.println("++++++++++++++++++++++");

			// Debug output of each enemy's status and y every frame.
			for (int i = 0; i < enemies.length; i++) {
				System.out.print(enemies[i][1] + ":" + enemies[i][4] + ",");
			}

			System.out.println("++++++++++++++++++++++");

			// Order matters: drawBullets moves bullets before updateBullets tests them, and
			// drawCharacter drains energy before checkHits reads specialActive.
			drawDrops();
			updateDrops();
			drawBullets();
			updateEffects();
			drawEffects();
			drawSpecialRing();
			drawCharacter(lastMove);
			checkHits();
			updateBullets();
			drawHud();
			return;
		}

		if (state > 0) {

			if (state == 15) {
				// Ending animation: fd0 moves down 1 px per frame until y passes 100, then
				// jieshu.png replaces it.
				if (endingY++ > 100) {
					endingDone = true;
				}

				// x shakes around the centered position: it moves 2 px left, is pushed 3 px back
				// when it drops more than 2 px below center, and resets to 0 if it ends more than
				// 2 px past center.
				endingX -= 2;
				if (endingX < (GameConfig.screenWidth - loadImage("fd0").getWidth()) / 2 - 2) {
					endingX += 3;
				}

				if (endingX > (GameConfig.screenWidth - loadImage("fd0").getWidth()) / 2 + 2) {
					endingX = 0;
				}

				// Flame frames cycle bzz1 to bzz5, and the flame offset cycles rows 0 to 2.
				if (++flameFrame >= 6) {
					flameFrame = 1;
				}

				if (++flameOffsetIndex >= 3) {
					flameOffsetIndex = 0;
				}
			}

			if (state == 10) {
				// Every 31 frames the next intro line is shown; after the last line, stage 0
				// starts play.
				if (++introTimer > 30) {
					introTimer = 0;
					if (introIndex++ >= introLines.length - 1
							&& Integer.parseInt(MainMID.store.read("gk_curr")[0]) == 0) {
						state = 0;
					}
				}
			}

			// Stage 1 steps through secondLines on its own timer and starts play after its last
			// line.
			if (state == 10 && Integer.parseInt(MainMID.store.read("gk_curr")[0]) == 1) {
				if (++secondTimer > 30) {
					secondTimer = 0;
					if (secondIndex++ >= secondLines.length - 1) {
						state = 0;
					}
				}
			}

			// The battle scene is redrawn frozen behind menus and panels, because every movement
			// step in these methods needs state 0.
			clearScreen();
			drawBackground();
			drawShots();
			drawEnemies();
			drawDrops();
			drawBullets();
			drawEffects();
			drawSpecialRing();
			drawCharacter(lastMove);
			drawHud();
			if (state == 1) {
				contactFlash = false;
				projectileHit = false;
				drawPanel();
				drawResult(false);
			} else if (state == 2) {
				// drawResult, called below on the first won frame, stores gk_curr as stage + 1, so
				// winning stage 24 reads 25 on the next frame and switches to the ending.
				if (Integer.parseInt(MainMID.store.read("gk_curr")[0]) == 25) {
					state = 15;
				}

				drawPanel();
				drawResult(true);
			} else if (state == 3) {
				// Leaving switches music to track 0 and opens the mothership screen on every frame
				// spent in state 3.
				if (GameConfig.musicOn) {
					GameConfig.musicTrack = 0;
					SoundManager.player.setMode(GameConfig.musicTrack);
					SoundManager.player.start();
				}

				GeometryUtil.openMothership(graphics, canvas);
			} else if (state == 4) {
				graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				graphics.drawImage(loadImage("b3.png"), panelPos[0], panelPos[1], 20);
				int panelWidth = loadImage("b3.png").getWidth();
				int panelHeight = loadImage("b3.png").getHeight();
				int itemStep = loadImage("w_2.png").getHeight() + 10;
				int itemWidth = loadImage("w_2.png").getWidth();
				// Three rows, each the height of w_2.png plus 10, are centered vertically in the
				// panel; the arrows mark row menuIndex.
				int itemY = panelPos[1] + (panelHeight - itemStep * 3) / 2;
				int itemX = panelPos[0] + (panelWidth - itemWidth) / 2;

				graphics.drawImage(loadImage("yy.png"), itemX, itemY, 20);
				if (GameConfig.musicOn) {
					// Anchor 24 is TOP | RIGHT, so the sound icon ends at the row's right edge;
					// anchor 20 used elsewhere is TOP | LEFT.
					graphics.drawImage(loadImage("yy_c.png"), itemX + itemWidth, itemY, 24);
				} else {
					graphics.drawImage(loadImage("yy_o.png"), itemX + itemWidth, itemY, 24);
				}

				itemY += itemStep;
				graphics.drawImage(loadImage("w_2.png"), itemX, itemY, 20);
				graphics.drawImage(loadImage("w_6.png"), itemX, itemY + itemStep, 20);
				graphics.drawImage(loadImage("sj_1.png"), itemX + itemWidth,
						panelPos[1] + (panelHeight - itemStep * 3) / 2 + menuIndex * itemStep, 20);
				GeometryUtil.drawMirrored(graphics, loadImage("sj_1.png"),
						itemX - loadImage("sj_1.png").getWidth(),
						panelPos[1] + (panelHeight - itemStep * 3) / 2 + menuIndex * itemStep);
			} else if (state == 9) {
				// Stages 0 and 1 open with the dialog; later stages start play at once.
				if (stage > 1) {
					state = 0;
				} else {
					state = 10;
				}
			} else if (state == 10) {
				graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				graphics.drawImage(loadImage("dhk"),
						(GameConfig.screenWidth - loadImage("dhk").getWidth()) / 2, 100, 20);
				if (Integer.parseInt(MainMID.store.read("gk_curr")[0]) == 0) {
					drawText(introLines[introIndex]);
					// Odd lines draw the rentou image at the box's left, even lines the bos image
					// at its right, and drawText moves the text to match.
					if (introIndex % 2 == 1) {
						graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
						graphics.drawImage(loadImage("rentou"),
								(GameConfig.screenWidth - loadImage("dhk").getWidth()) / 2 + 3,
								100 + (loadImage("dhk").getHeight() - loadImage("rentou").getHeight()) / 2, 20);
					}

					if (introIndex % 2 == 0) {
						graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
						graphics.drawImage(loadImage("bos"),
								GameConfig.screenWidth - loadImage("bos").getWidth()
										- (GameConfig.screenWidth - loadImage("dhk").getWidth()) / 2 - 3,
								100 + (loadImage("dhk").getHeight() - loadImage("bos").getHeight()) / 2, 20);
					}
				}

				if (Integer.parseInt(MainMID.store.read("gk_curr")[0]) == 1) {
					drawText(secondLines[secondIndex]);
					if (secondIndex % 2 == 1) {
						graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
						graphics.drawImage(loadImage("rentou"),
								(GameConfig.screenWidth - loadImage("dhk").getWidth()) / 2 + 3,
								100 + (loadImage("dhk").getHeight() - loadImage("rentou").getHeight()) / 2, 20);
					}

					if (secondIndex % 2 == 0) {
						graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
						graphics.drawImage(loadImage("bos"),
								GameConfig.screenWidth - loadImage("bos").getWidth()
										- (GameConfig.screenWidth - loadImage("dhk").getWidth()) / 2 - 3,
								100 + (loadImage("dhk").getHeight() - loadImage("bos").getHeight()) / 2, 20);
					}
				}
			} else if (state == 15) {
				graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				graphics.setColor(0, 0, 0);
				graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				graphics.drawImage(loadImage("bg4"), 0, 0, 20);
				if (!endingDone) {
					graphics.drawImage(loadImage("fd0.png"), endingX, endingY, 20);
					graphics.drawImage(loadImage("bzz" + flameFrame + ".png"), endingX + flameOffsets[flameOffsetIndex][0],
							endingY + flameOffsets[flameOffsetIndex][1], 20);
				} else {
					graphics.drawImage(loadImage("jieshu.png"), 0, 0, 20);
				}
			}
		}

	}

	private void drawPanel() {
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		graphics.drawImage(loadImage("b3.png"), panelPos[0], panelPos[1], 20);
	}

	/**
	 * Draws the win or loss panel with the battle tallies and a confirm button; anchor 3 centers
	 * the title image on its point. On its first call per battle it adds the gained exp and coins
	 * to the store and, after a campaign win, advances gk_curr.
	 */
	private void drawResult(boolean isWin) {
		// 绘制战斗胜利/失败界面
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		int[] pos = { 4, 15 };

		if (isWin) {
			System.out.println("胜利");
			graphics.drawImage(loadImage("zd_sl.png"), GameConfig.screenWidth / 2,
					panelPos[1] + loadImage("zd_sl.png").getHeight() - 5, 3);
		} else {
			graphics.drawImage(loadImage("zd_sb.png"), GameConfig.screenWidth / 2,
					panelPos[1] + loadImage("zd_sb.png").getHeight() - 5, 3);
		}

		// 16777215 is 0xFFFFFF, white text.
		graphics.setColor(16777215);
		graphics.setFont(font);

		StringBuffer destroyedMsg = new StringBuffer("消灭敌人飞碟:");

		destroyedMsg.append(destroyedCount);

		String destroyedText = destroyedMsg.toString();

		graphics.drawString(destroyedText, panelPos[0] + pos[0], panelPos[1] + pos[1], 20);
		pos[1] += font.getHeight();

		StringBuffer lostMsg = new StringBuffer("损失怪物:");

		lostMsg.append(lostCount);

		String lostText = lostMsg.toString();

		graphics.drawString(lostText, panelPos[0] + pos[0], panelPos[1] + pos[1], 20);
		pos[1] += font.getHeight();

		StringBuffer expMsg = new StringBuffer("获得经验:");

		expMsg.append(expGained);

		String expText = expMsg.toString();

		graphics.drawString(expText, panelPos[0] + pos[0], panelPos[1] + pos[1], 20);
		pos[1] += font.getHeight();

		StringBuffer goldMsg = new StringBuffer("获得金币:");

		goldMsg.append(coinsGained);

		String goldText = goldMsg.toString();

		graphics.drawString(goldText, panelPos[0] + pos[0], panelPos[1] + pos[1], 20);

		int[] buttonPos = { 8, 90 };

		// The store is read again here instead of using baseExp and baseMoney, so values written
		// elsewhere in the store since construction are kept.
		if (rewardSaved == 0) {
			int totalExp = Integer.parseInt(MainMID.store.read("exp")[0]);
			int totalGold = Integer.parseInt(MainMID.store.read("money")[0]);

			MainMID.store.write("exp", String.valueOf(totalExp + expGained));
			MainMID.store.write("money", String.valueOf(totalGold + coinsGained));
			if (isWin && GameConfig.campaignMode) {
				MainMID.store.write("gk_curr", String.valueOf(stage + 1));
			}

			MainMID.store.save();
			rewardSaved = 1;
		}

		graphics.drawImage(loadImage("queren.png"), (GameConfig.screenWidth - loadImage("queren.png").getWidth()) / 2,
				panelPos[1] + buttonPos[1], 20);
	}

	/**
	 * Gives each enemy two empty item slots and fresh animation counters, clears bullets and
	 * drops, and restarts both projectile timers. Effects are not cleared, so items still flying
	 * to the ship survive a wave change.
	 */
	private void resetUnits() {
		// 重置单位属性
		if (enemies != null) {
			enemyState = new int[enemies.length][8];

			for (int i = 0; i < enemies.length; i++) {
				enemyState[i][0] = enemyState[i][3] = -1;
				enemyState[i][1] = enemyState[i][2] = enemyState[i][4] = enemyState[i][5] = enemyState[i][6] = enemyState[i][7] = 0;
			}

			animFrames = new int[enemies.length];
			bullets.removeAllElements();
			drops.removeAllElements();
			resetShotTimerA();
			resetShotTimerB();
		}
	}

	/**
	 * Draws the clouds and both enemy projectiles, moves the projectiles in state 0, and applies
	 * their damage to the ship's hitbox, which is centered on the ship from the role's hitbox
	 * size.
	 */
	private void drawShots() {
		// 绘制背景云层和射弹
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		graphics.drawImage(loadImage("ca_1.png"), cloud1X, cloud1Y, 20);
		graphics.drawImage(loadImage("ca_1.png"), cloud2X, cloud2Y, 20);
		graphics.drawImage(loadImage("ca_1.png"), cloud3X, cloud3Y, 20);
		graphics.drawImage(loadImage("ca_2.png"), cloud4X, cloud4Y, 20);
		graphics.drawImage(loadImage("ca_2.png"), cloud5X, cloud5Y, 20);

		int height = 0;
		int width = 0;
		int y = 0;
		int x = 0;

		if (role == 1) {
			width = GameConfig.ship1HitBox[2];
			height = GameConfig.ship1HitBox[3];
			x = centerX - width / 2;
			y = centerY - height / 2;
		} else if (role == 2) {
			width = GameConfig.ship2HitBox[2];
			height = GameConfig.ship2HitBox[3];
			x = centerX - width / 2;
			y = centerY - height / 2;
		} else if (role == 3) {
			width = GameConfig.ship3HitBox[2];
			height = GameConfig.ship3HitBox[3];
			x = centerX - width / 2;
			y = centerY - height / 2;
		}

		if (projectileA != null) {
			graphics.drawImage(loadImage(sprites.getShotFrames("D")[projectileFrameA]), projectileA[0], projectileA[1], 20);
			if (state == 0) {
				projectileA[0] += projectileA[2];
				projectileA[1] += projectileA[3];
			}

			int bulletX = projectileA[0];
			int bulletY = projectileA[1];
			int iconWidth = loadImage(sprites.getShotFrames("D")[0]).getWidth();
			int iconHeight = loadImage(sprites.getShotFrames("D")[0]).getHeight();

			// A projectile off the left, right or bottom edge is removed and its timer restarts
			// with a new random interval; there is no top check because projectiles only move
			// down.
			if (bulletX <= 0 || bulletX >= GameConfig.screenWidth || bulletY >= GameConfig.screenHeight) {
				resetShotTimerA();
				projectileA = null;
			} else if (GeometryUtil.rectsOverlap(bulletX, bulletY, iconWidth, iconHeight, x, y, width, height)) {
				// Projectile A uses enemyShipDamage[1] and B uses [0], the same entries that
				// contact with types 31 and 30 deals.
				hp -= GameConfig.enemyShipDamage[1];
				projectileHit = true;
				if (hp <= 0) {
					state = 1;
				}

				resetShotTimerA();
				projectileA = null;
			}

			if (state == 0) {
				projectileFrameA += 1;
			}

			// Animation frames wrap to 0 after the last one.
			if (projectileFrameA > sprites.getShotFrames("D").length - 1) {
				projectileFrameA = 0;
			}
		}

		if (projectileB != null) {
			graphics.drawImage(loadImage(sprites.getShotFrames("X")[projectileFrameB]), projectileB[0], projectileB[1], 20);
			if (state == 0) {
				projectileB[0] += projectileB[2];
				projectileB[1] += projectileB[3];
			}

			int bulletX = projectileB[0];
			int bulletY = projectileB[1];
			int iconWidth = loadImage(sprites.getShotFrames("X")[0]).getWidth();
			int iconHeight = loadImage(sprites.getShotFrames("X")[0]).getHeight();

			if (bulletX <= 0 || bulletX >= GameConfig.screenWidth || bulletY >= GameConfig.screenHeight) {
				resetShotTimerB();
				projectileB = null;
			} else if (GeometryUtil.rectsOverlap(bulletX, bulletY, iconWidth, iconHeight, x, y, width, height)) {
				hp -= GameConfig.enemyShipDamage[0];
				projectileHit = true;
				if (hp <= 0) {
					state = 1;
				}

				resetShotTimerB();
				projectileB = null;
			}

			if (state == 0) {
				projectileFrameB += 1;
			}

			if (projectileFrameB > sprites.getShotFrames("X").length - 1) {
				projectileFrameB = 0;
			}
		}
	}

	/**
	 * Draws each flying item with its "M" frames; the frame index wraps to 0 after the last frame.
	 */
	private void drawEffects() {
		// 绘制特效
		if (effects.size() > 0) {
			for (int i = 0; i < effects.size(); i++) {
				int[] effect = (int[]) effects.elementAt(i);
				String[] unitFrames = sprites.getFrames(effect[0], "M");
				if (effect != null) {
					Image frameImage;

					// 确保帧索引在有效范围内
					if (effect[3] < unitFrames.length) {
						frameImage = loadImage(unitFrames[effect[3]]);
						effect[3] += 1;
					} else {
						// 如果超过最后一帧，循环到第一帧
						effect[3] = 0;
						frameImage = loadImage(unitFrames[effect[3]]);
					}

					graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					graphics.drawImage(frameImage, effect[1], effect[2], 20);

				}
			}
		}
	}

	/**
	 * Restarts the clock for projectile A with a whole-second interval between the two config
	 * values inclusive: {3, 6} gives 3 + randomInt(4), so 3 to 6 seconds.
	 */
	private void resetShotTimerA() {
		// 重置射弹计时器A
		shotTimeA = System.currentTimeMillis();
		shotIntervalA = GameConfig.shotIntervalA[0] + randomInt(GameConfig.shotIntervalA[1] - GameConfig.shotIntervalA[0] + 1);
	}

	private void resetShotTimerB() {
		// 重置射弹计时器B
		shotTimeB = System.currentTimeMillis();
		shotIntervalB = GameConfig.shotIntervalB[0] + randomInt(GameConfig.shotIntervalB[1] - GameConfig.shotIntervalB[0] + 1);
	}

	/**
	 * Moves each flying item toward the ship center, about 3 px per frame in total, and adds it to
	 * the matching card slot when it reaches the ship.
	 */
	private void updateEffects() {
		// 更新特效逻辑
		if (effects.size() > 0) {
			for (int i = 0; i < effects.size(); i++) {
				int[] effect = (int[]) effects.elementAt(i);
				int deltaX = Math.abs(centerX - effect[1]);
				int deltaY = Math.abs(centerY - effect[2]);
				int distanceSquared = deltaX * deltaX + deltaY * deltaY;
				// numSteps is about distance / 3: deltas 30 and 40 give 2500 / 9 = 277, root 16,
				// so steps are 30 / 16 = 1 and 40 / 16 = 2.
				int numSteps = (int) isqrt((long) (distanceSquared / 9));
				// 玩家实际占用位置
				int playerX = 0, playerY = 0, playerWidth = 0, playerHeight = 0;

				if (role == 1) {
					playerWidth = GameConfig.ship1HitBox[2];
					playerHeight = GameConfig.ship1HitBox[3];
					playerX = centerX - playerWidth / 2;
					playerY = centerY - playerHeight / 2;
				} else if (role == 2) {
					playerWidth = GameConfig.ship2HitBox[2];
					playerHeight = GameConfig.ship2HitBox[3];
					playerX = centerX - playerWidth / 2;
					playerY = centerY - playerHeight / 2;
				} else if (role == 3) {
					playerWidth = GameConfig.ship3HitBox[2];
					playerHeight = GameConfig.ship3HitBox[3];
					playerX = centerX - playerWidth / 2;
					playerY = centerY - playerHeight / 2;
				}

				int cardWidth = playerWidth;
				int cardHeight = playerHeight;

				if (numSteps > 0) {
					cardWidth = loadImage("g4_g_1.png").getWidth();
					cardHeight = loadImage("g4_g_1.png").getHeight();

					int stepX = deltaX / numSteps;
					int stepY = deltaY / numSteps;

					// 防止出现移动停顿
					if (stepX == 0) {
						stepX = 3;
					}

					if (stepY == 0) {
						stepY = 3;
					}

					// 效果在角色右上方，向左下移动
					if (effect[1] > centerX && effect[2] < centerY) {
						effect[1] -= stepX;
						effect[2] += stepY;
					}

					// 效果在角色右下方，向左上移动
					if (effect[1] > centerX && effect[2] > centerY) {
						effect[1] -= stepX;
						effect[2] -= stepY;
					}

					// 效果在角色左上方，向右下移动
					if (effect[1] < centerX && effect[2] < centerY) {
						effect[1] += stepX;
						effect[2] += stepY;
					}

					// 效果在角色左下方，向右上移动
					if (effect[1] < centerX && effect[2] > centerY) {
						effect[1] += stepX;
						effect[2] -= stepY;
					}

					// 与角色X坐标相同时只垂直移动
					if (effect[1] == centerX) {
						if (effect[2] < centerY) {
							effect[2] += stepY;
						} else if (effect[2] > centerY) {
							effect[2] -= stepY;
						}
					}

					// 与角色Y坐标相同时只水平移动
					if (effect[2] == centerY) {
						if (effect[1] < centerX) {
							effect[1] += stepX;
						} else if (effect[1] > centerX) {
							effect[1] -= stepX;
						}
					}
				} else {
					// Within 3 px the item snaps to the hitbox's top-left corner; with cardWidth
					// left at the hitbox size, the 6 x 6 test square lands at the hitbox center
					// and always overlaps.
					effect[1] = playerX;
					effect[2] = playerY;
				}

				// 判断效果在画面中的位置跟角色是否重叠
				if (GeometryUtil.rectsOverlap(effect[1] + cardWidth / 2 - 3, effect[2] + cardHeight / 2 - 3, 6, 6,
						playerX, playerY, playerWidth, playerHeight)) {
					// The item goes to the first slot holding the same type; if no slot holds it,
					// the item is dropped without counting as lost.
					for (int j = 0; j < slots.length; j++) {
						if (slots[j][0] == effect[0]) {
							slots[j][1]++;
							break;
						}
					}

					// Removing during the forward loop shifts later entries down, so the entry
					// after this one is skipped until the next frame.
					effects.removeElement(effect);
				}
			}
		}
	}

	/**
	 * Fires at most one card every 300 ms, taking it from the selected slot, then moves the
	 * selection forward to the next slot with cards once the current one is empty.
	 */
	private void fireBullet() {
		// 发射子弹
		if (System.currentTimeMillis() - lastShotTime < 300L) {
			return;
		}

		if (selectedSlot >= 0 && selectedSlot < slots.length && slots[selectedSlot][1] > 0) {
			int[] bullet = new int[4];

			bullet[0] = slots[selectedSlot][0];
			slots[selectedSlot][1]--;
			// The bullet starts centered on the ship, using the bulletSize table.
			bullet[1] = centerX - GameConfig.bulletSize[0] / 2;
			bullet[2] = centerY - GameConfig.bulletSize[1] / 2;
			bullet[3] = 0;
			bullets.addElement(bullet);
			lastShotTime = System.currentTimeMillis();
		}

		// If every slot is empty the selection stays, and updateBullets later ends the battle once
		// nothing is left in play.
		if (selectedSlot >= 0 && selectedSlot < slots.length && slots[selectedSlot][1] <= 0) {
			for (int i = 1; i <= slots.length; i++) {
				if (slots[(selectedSlot + i) % slots.length][1] > 0) {
					selectedSlot = (selectedSlot + i) % slots.length;
					break;
				}
			}
		}
	}

	/**
	 * Turning on needs some energy; both turning on and off restart the ring animation at phase 1
	 * with its frame counters reset.
	 */
	private void toggleSpecial() {
		// 切换特殊状态
		if (energy > 0 && !specialActive) {
			specialActive = true;
			specialPhase = 1;
			specialAnim = 0;
			energyBarFrame = 0;
		} else if (specialActive) {
			specialActive = false;
			specialPhase = 1;
			specialAnim = 0;
			energyBarFrame = 0;
		}
	}

	/**
	 * Draws the special circle while it is on. Each frame advances one phase, so the markers grow
	 * out over three frames, the ring appears, and from phase 6 the marker set changes every frame
	 * through specialAnim 0, 1, 2.
	 */
	private void drawSpecialRing() {
		// 绘制特殊环绕效果
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		if (specialActive) {
			if (specialPhase == 1) {
				int[] offsetPoint = GeometryUtil.polarOffset(new int[] { centerX, centerY }, radius / 4, 360);

				// Markers are 10 x 10, and the offsets move them relative to the computed ring
				// point.
				offsetPoint[0] -= 10;
				offsetPoint[1] -= 10;
				GeometryUtil.drawMarker(graphics, GameConfig.radarMarkers[0], offsetPoint[0], offsetPoint[1]);
				offsetPoint = GeometryUtil.polarOffset(new int[] { centerX, centerY }, radius / 4, 90);
				offsetPoint[0] -= 10;
				offsetPoint[1] -= 10;
				GeometryUtil.drawMarker(graphics, GameConfig.radarMarkers[1], offsetPoint[0], offsetPoint[1]);
				offsetPoint = GeometryUtil.polarOffset(new int[] { centerX, centerY }, radius / 4, 180);
				offsetPoint[0] -= 10;
				offsetPoint[1] -= 10;
				GeometryUtil.drawMarker(graphics, GameConfig.radarMarkers[2], offsetPoint[0], offsetPoint[1]);
				offsetPoint = GeometryUtil.polarOffset(new int[] { centerX, centerY }, radius / 4, 270);
				offsetPoint[0] -= 10;
				offsetPoint[1] -= 10;
				GeometryUtil.drawMarker(graphics, GameConfig.radarMarkers[3], offsetPoint[0], offsetPoint[1]);
				specialPhase++;
			} else if (specialPhase == 2) {
				int[] offsetPoint = GeometryUtil.polarOffset(new int[] { centerX, centerY }, radius / 4 << 1, 360);

				offsetPoint[0] -= 10;
				offsetPoint[1] -= 10;
				GeometryUtil.drawMarker(graphics, GameConfig.radarMarkers[0], offsetPoint[0], offsetPoint[1]);
				offsetPoint = GeometryUtil.polarOffset(new int[] { centerX, centerY }, radius / 4 << 1, 90);
				offsetPoint[0] -= 10;
				offsetPoint[1] -= 10;
				GeometryUtil.drawMarker(graphics, GameConfig.radarMarkers[1], offsetPoint[0], offsetPoint[1]);
				offsetPoint = GeometryUtil.polarOffset(new int[] { centerX, centerY }, radius / 4 << 1, 180);
				offsetPoint[0] -= 10;
				offsetPoint[1] -= 10;
				GeometryUtil.drawMarker(graphics, GameConfig.radarMarkers[2], offsetPoint[0], offsetPoint[1]);
				offsetPoint = GeometryUtil.polarOffset(new int[] { centerX, centerY }, radius / 4 << 1, 270);
				offsetPoint[0] -= 10;
				offsetPoint[1] -= 10;
				GeometryUtil.drawMarker(graphics, GameConfig.radarMarkers[3], offsetPoint[0], offsetPoint[1]);
				specialPhase++;
			} else if (specialPhase == 3) {
				// The ring image is chosen by diameter: a radar value of 160 gives radius 80 and
				// ld_160.png. An odd radar value loses its last unit when halved, so the diameter
				// here is even.
				loadImage("ld_" + (radius << 1) + ".png").getWidth();
				loadImage("ld_" + (radius << 1) + ".png").getHeight();

				graphics.drawImage(loadImage("ld_" + (radius << 1) + ".png"), centerX, centerY, 3);
				int[] offsetPoint = GeometryUtil.polarOffset(new int[] { centerX, centerY }, radius / 4 * 3, 360);

				offsetPoint[0] -= 10;
				offsetPoint[1] -= 10;
				GeometryUtil.drawMarker(graphics, GameConfig.radarMarkers[0], offsetPoint[0], offsetPoint[1]);
				offsetPoint = GeometryUtil.polarOffset(new int[] { centerX, centerY }, radius / 4 * 3, 90);
				offsetPoint[0] -= 10;
				offsetPoint[1] -= 10;
				GeometryUtil.drawMarker(graphics, GameConfig.radarMarkers[1], offsetPoint[0], offsetPoint[1]);
				offsetPoint = GeometryUtil.polarOffset(new int[] { centerX, centerY }, radius / 4 * 3, 180);
				offsetPoint[0] -= 10;
				offsetPoint[1] -= 10;
				GeometryUtil.drawMarker(graphics, GameConfig.radarMarkers[2], offsetPoint[0], offsetPoint[1]);
				offsetPoint = GeometryUtil.polarOffset(new int[] { centerX, centerY }, radius / 4 * 3, 270);
				offsetPoint[0] -= 10;
				offsetPoint[1] -= 10;
				GeometryUtil.drawMarker(graphics, GameConfig.radarMarkers[3], offsetPoint[0], offsetPoint[1]);
				specialPhase++;
			} else if (specialPhase == 4 || specialPhase == 5) {
				int[] point = new int[2];
				int offsetWidth = loadImage("ld_" + (radius << 1) + ".png").getWidth();
				int offsetHeight = loadImage("ld_" + (radius << 1) + ".png").getHeight();

				graphics.drawImage(loadImage("ld_" + (radius << 1) + ".png"), centerX - offsetWidth / 2,
						centerY - offsetHeight / 2, 20);

				// The offset row is diameter / 10 - 15, so ld_160.png uses radarMarkerOffsets[1],
				// and diameters below 150 have no row.
				point[0] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][0][0] + centerX;
				point[1] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][0][1] + centerY;
				GeometryUtil.drawMarker(graphics, GameConfig.radarMarkers[0], point[0], point[1]);
				point[0] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][1][0] + centerX;
				point[1] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][1][1] + centerY;
				GeometryUtil.drawMarker(graphics, GameConfig.radarMarkers[1], point[0], point[1]);
				point[0] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][2][0] + centerX;
				point[1] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][2][1] + centerY;
				GeometryUtil.drawMarker(graphics, GameConfig.radarMarkers[2], point[0], point[1]);
				point[0] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][3][0] + centerX;
				point[1] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][3][1] + centerY;
				GeometryUtil.drawMarker(graphics, GameConfig.radarMarkers[3], point[0], point[1]);
				specialPhase++;
			} else if (specialPhase == 6) {
				int[] point = new int[2];
				int offsetWidth = loadImage("ld_" + (radius << 1) + ".png").getWidth();
				int offsetHeight = loadImage("ld_" + (radius << 1) + ".png").getHeight();

				graphics.drawImage(loadImage("ld_" + (radius << 1) + ".png"), centerX - offsetWidth / 2,
						centerY - offsetHeight / 2, 20);
				if (specialAnim == 0) {
					point[0] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][0][0] + centerX;
					point[1] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][0][1] + centerY;
					GeometryUtil.drawMarker(graphics, GameConfig.radarMarkers[0], point[0], point[1]);
					point[0] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][1][0] + centerX;
					point[1] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][1][1] + centerY;
					GeometryUtil.drawMarker(graphics, GameConfig.radarMarkers[1], point[0], point[1]);
					point[0] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][2][0] + centerX;
					point[1] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][2][1] + centerY;
					GeometryUtil.drawMarker(graphics, GameConfig.radarMarkers[2], point[0], point[1]);
					point[0] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][3][0] + centerX;
					point[1] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][3][1] + centerY;
					GeometryUtil.drawMarker(graphics, GameConfig.radarMarkers[3], point[0], point[1]);
					specialAnim++;
				} else if (specialAnim == 1) {
					point[0] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][4][0] + centerX;
					point[1] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][4][1] + centerY;
					GeometryUtil.drawMarker(graphics, GameConfig.radarMarkers[8], point[0], point[1]);
					point[0] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][5][0] + centerX;
					point[1] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][5][1] + centerY;
					GeometryUtil.drawMarker(graphics, GameConfig.radarMarkers[9], point[0], point[1]);
					point[0] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][6][0] + centerX;
					point[1] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][6][1] + centerY;
					GeometryUtil.drawMarker(graphics, GameConfig.radarMarkers[10], point[0], point[1]);
					point[0] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][7][0] + centerX;
					point[1] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][7][1] + centerY;
					GeometryUtil.drawMarker(graphics, GameConfig.radarMarkers[11], point[0], point[1]);
					specialAnim++;
				} else if (specialAnim == 2) {
					point[0] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][8][0] + centerX;
					point[1] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][8][1] + centerY;
					GeometryUtil.drawMarker(graphics, GameConfig.radarMarkers[4], point[0], point[1]);
					point[0] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][9][0] + centerX;
					point[1] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][9][1] + centerY;
					GeometryUtil.drawMarker(graphics, GameConfig.radarMarkers[5], point[0], point[1]);
					point[0] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][10][0] + centerX;
					point[1] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][10][1] + centerY;
					GeometryUtil.drawMarker(graphics, GameConfig.radarMarkers[6], point[0], point[1]);
					point[0] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][11][0] + centerX;
					point[1] = GameConfig.radarMarkerOffsets[(radius << 1) / 10 - 15][11][1] + centerY;
					GeometryUtil.drawMarker(graphics, GameConfig.radarMarkers[7], point[0], point[1]);
					// After the third marker set the cycle returns to the first.
					specialAnim = 0;
				}
			}
		}
	}

	/**
	 * Draws each drop at its current frame, and in state 0 moves it down 1 px and advances its
	 * frame.
	 */
	private void drawDrops() {
		// 绘制掉落道具
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		if (drops.size() > 0) {
			for (int i = 0; i < drops.size(); i++) {
				int[] drop = (int[]) drops.elementAt(i);
				String[] unitFrames = sprites.getFrames(drop[0], "M");
				Image dropImage = loadImage(unitFrames[drop[3]]);

				graphics.drawImage(dropImage, drop[1], drop[2], 20);
				if (state == 0) {
					drop[2] += 1;
					drop[3] += 1;
					if (drop[3] > unitFrames.length - 1) {
						drop[3] = 0;
					}
				}
			}
		}
	}

	/**
	 * Draws each bullet, and in state 0 moves it up 4 px and advances its frame; updateBullets
	 * handles hits and leaving the screen.
	 */
	private void drawBullets() {
		// 绘制子弹
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		if (bullets.size() > 0) {
			Image bulletImage;

			for (int i = 0; i < bullets.size(); i++) {
				int[] bullet = (int[]) bullets.elementAt(i);

				if (bullet != null) {
					String[] unitFrames = sprites.getFrames(bullet[0], "M");

					bulletImage = loadImage(unitFrames[bullet[3]]);
					graphics.drawImage(bulletImage, bullet[1], bullet[2], 20);
					if (state == 0) {
						bullet[2] -= 4;
						bullet[3] += 1;
						if (bullet[3] > unitFrames.length - 1) {
							bullet[3] = 0;
						}
					}
				}
			}
		}
	}

	/**
	 * Draws every enemy: live ones with their health and shield bars, damage numbers and attached
	 * items, dying ones with the death animation. It also moves live enemies in state 0 and, when
	 * a death animation ends, awards energy, exp and coins and releases the enemy's items.
	 */
	private void drawEnemies() {
		// 绘制敌人
		int sceneHeight = loadImage("t.png").getHeight();

		for (int i = 0; i < enemies.length; i++) {
			// Travel used for spawning grows on every call whatever the state, including while
			// paused or on a result panel.
			if (enemies[i][1] > 0) {
				enemyY[i] += GameConfig.enemySpeed[enemies[i][0] - 30];
			}
			if (enemies[i][1] == 1 || enemies[i][1] == 5 || enemies[i][1] == 6) {
				String[] frameKeys = sprites.getEnemyFrames(enemies[i][0]);

				if (enemies[i][6] > frameKeys.length - 1) {
					enemies[i][6] = 0;
				}

				Image enemyImage = loadImage(frameKeys[enemies[i][6]]);

				graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				graphics.drawImage(enemyImage, enemies[i][3], enemies[i][4] + sceneHeight, 20);
				int barWidth = loadImage("d_x.png").getWidth();
				int barHeight = loadImage("d_x.png").getHeight();
				// The bar is clipped to the hp fraction: hp 30 of 60 with a 40 px bar shows 20 px.
				int healthWidth = enemies[i][2] * barWidth / GameConfig.enemyHp[enemies[i][0] - 30];
				int barX = enemies[i][3] + (enemyImage.getWidth() - barWidth) / 2;
				int barY = enemies[i][4] + sceneHeight + enemyImage.getHeight() + barHeight;

				graphics.setClip(barX, barY, healthWidth, barHeight);
				graphics.drawImage(loadImage("d_x.png"), barX, barY, 20);
				if (enemies[i][7] > 0) {
					int shieldBarWidth = loadImage("d_j.png").getWidth();
					int shieldBarHeight = loadImage("d_j.png").getHeight();
					// The shield bar is drawn three bar heights below the enemy, scaled by the
					// type's starting shield.
					int shieldWidth = enemies[i][7] * shieldBarWidth / GameConfig.enemyShield[enemies[i][0] - 36];
					int shieldX = enemies[i][3] + (enemyImage.getWidth() - shieldBarWidth) / 2;
					int shieldY = enemies[i][4] + sceneHeight + enemyImage.getHeight() + shieldBarHeight * 3;

					graphics.setClip(shieldX, shieldY, shieldWidth, shieldBarHeight);
					graphics.drawImage(loadImage("d_j.png"), shieldX, shieldY, 20);
				}

				// Status 1 moves at full speed, 5 at half speed, and 6 does not move.
				if (state == 0) {
					if (enemies[i][1] > 0) {
						if (enemies[i][1] == 1 || enemies[i][1] == 2) {
							enemies[i][4] += GameConfig.enemySpeed[enemies[i][0] - 30];
						} else if (enemies[i][1] == 5) {
							enemies[i][4] += GameConfig.enemySpeed[enemies[i][0] - 30] / 2;
						} else if (enemies[i][1] == 6 || enemies[i][1] == 4) {
							enemies[i][4] = enemies[i][4];
						}
					}

					// Without items the damage number is cleared; with items it is refreshed on 2
					// of every 6 frames from the attack of both items, boosted for role 2 as in
					// checkHits.
					if (enemyState[i][0] < 0 && enemyState[i][3] < 0) {
						damageTexts[i][2] = (damageTexts[i][1] = damageTexts[i][0] = 0);
					} else {
						if (animFrames[i] % 6 < 2) {
							graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
							graphics.drawImage(loadImage(SpriteNames.getEnemyOverlay(enemies[i][0])), enemies[i][3],
									enemies[i][4] + sceneHeight, 20);
							damageTexts[i][0] = enemies[i][3] + 16;
							damageTexts[i][1] = enemies[i][4] + sceneHeight;
							int targetX = enemies[i][3] + GameConfig.enemyHitRects[enemies[i][0] - 30][0];
							int targetY = enemies[i][4] + sceneHeight
									+ GameConfig.enemyHitRects[enemies[i][0] - 30][1];
							int targetWidth = GameConfig.enemyHitRects[enemies[i][0] - 30][2];
							int targetHeight = GameConfig.enemyHitRects[enemies[i][0] - 30][3];

							if (enemyState[i][0] >= 0) {
								// When the special is active, role 2 scales the shown item damage
								// by the level's ship2AttackBoost percent inside the circle, matching
								// checkHits.
								if (specialActive && role == 2 && GeometryUtil.circleHitsRect(centerX, centerY, radius,
										targetX, targetY, targetWidth, targetHeight)) {
									damageTexts[i][2] = GameConfig.unitAttack[enemyState[i][0]] * GameConfig.ship2AttackBoost[levelIndex]
											/ 100;
								} else {
									damageTexts[i][2] = GameConfig.unitAttack[enemyState[i][0]];
								}
							}

							if (enemyState[i][3] >= 0) {
								if (specialActive && role == 2 && GeometryUtil.circleHitsRect(centerX, centerY, radius,
										targetX, targetY, targetWidth, targetHeight)) {
									damageTexts[i][2] += GameConfig.unitAttack[enemyState[i][3]]
											* GameConfig.ship2AttackBoost[levelIndex] / 100;
								} else {
									damageTexts[i][2] += GameConfig.unitAttack[enemyState[i][3]];
								}
							}
						}

						animFrames[i]++;
					}

					// The number rises 3 px per frame and disappears once it reaches the top bar.
					if (damageTexts[i][2] > 0 && damageTexts[i][1] > sceneHeight) {
						String damageText = String.valueOf(damageTexts[i][2]);
						int digitWidth = loadImage("sz2.png").getWidth();
						int digitHeight = loadImage("sz2.png").getHeight();

						for (int j = 0; j < damageText.length(); j++) {
							String digitStr = damageText.substring(j, j + 1);

							// sz2.png holds digits 0 to 9 in equal cells. Each digit is clipped to
							// one cell and the image shifted left by digit times the cell width:
							// with a 60 px image, 7 is drawn 42 px to the left.
							graphics.setClip(damageTexts[i][0] + j * digitWidth / 10, damageTexts[i][1], digitWidth / 10,
									digitHeight);
							graphics.drawImage(loadImage("sz2.png"),
									damageTexts[i][0] + j * digitWidth / 10 - Integer.parseInt(digitStr) * digitWidth / 10,
									damageTexts[i][1], 20);
						}

						damageTexts[i][1] -= 3;
					}
				}

				graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				if (enemyState[i][0] >= 0) {
					String[] statusKeys = sprites.getFrames(enemyState[i][0], "G");
					Image statusImage;

					if (enemyState[i][2] < statusKeys.length) {
						statusImage = loadImage(statusKeys[enemyState[i][2]]);
						if (state == 0) {
							enemyState[i][2]++;
						}

						// Items 12 and 13 hold on their last frame and call applyDamage for slot
						// 0, which deals their hit and empties the slot.
						if (enemyState[i][0] / 2 == 6 && enemyState[i][2] >= statusKeys.length) {
							enemyState[i][2] = statusKeys.length - 1;
							applyDamage(i, 0);
						}
					} else {
						enemyState[i][2] = 0;
						statusImage = loadImage(statusKeys[enemyState[i][2]]);
					}

					graphics.drawImage(statusImage,
							enemies[i][3] + enemyImage.getWidth() - statusImage.getWidth() / 2 - 7,
							enemies[i][4] + sceneHeight - statusImage.getHeight() / 2 + 5, 20);
					// The item icon flashes on 2 of every 10 frames once the item's counter
					// differs from its starting value, except on kind 5 enemies.
					if (enemyState[i][1] != enemyState[i][6] && (enemies[i][0] - 30) / 3 != 5
							&& animFrames[i] % 10 < 2) {
						graphics.drawImage(loadImage(SpriteNames.getStatusIcon(enemyState[i][0])),
								enemies[i][3] + enemyImage.getWidth() - statusImage.getWidth() / 2 - 7,
								enemies[i][4] + sceneHeight - statusImage.getHeight() / 2 + 5, 20);
					}
				}

				if (enemyState[i][3] >= 0) {
					String[] statusKeys = sprites.getFrames(enemyState[i][3], "G");
					Image statusImage;

					if (enemyState[i][5] < statusKeys.length) {
						statusImage = loadImage(statusKeys[enemyState[i][5]]);
						if (state == 0) {
							enemyState[i][5]++;
						}

						if (enemyState[i][3] / 2 == 6 && enemyState[i][5] >= statusKeys.length) {
							enemyState[i][5] = statusKeys.length - 1;
							applyDamage(i, 1);
						}
					} else {
						enemyState[i][5] = 0;
						statusImage = loadImage(statusKeys[enemyState[i][5]]);
					}

					// The second slot is drawn mirrored on the enemy's left side; the first slot
					// sits on the right.
					GeometryUtil.drawMirrored(graphics, statusImage, enemies[i][3] - statusImage.getWidth() / 2 + 7,
							enemies[i][4] + sceneHeight - statusImage.getHeight() / 2 + 5);
					if (enemyState[i][4] != enemyState[i][7] && (enemies[i][0] - 30) / 3 != 5
							&& animFrames[i] % 10 < 2) {
						GeometryUtil.drawMirrored(graphics, loadImage(SpriteNames.getStatusIcon(enemyState[i][3])),
								enemies[i][3] - statusImage.getWidth() / 2 + 7,
								enemies[i][4] + sceneHeight - statusImage.getHeight() / 2 + 5);
					}
				}

				if (state == 0) {
					enemies[i][6] += 1;
					if (enemies[i][6] > frameKeys.length - 1) {
						enemies[i][6] = 0;
					}
				}
			} else if (enemies[i][1] == 4) {
				// deathFrame is one field shared by every dying enemy, so each of them advances it
				// on the same frame.
				String[] deathFrames = sprites.deathFrames;
				Image enemyImage = loadImage(deathFrames[deathFrame]);

				if (enemyImage != null) {
					graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					graphics.drawImage(enemyImage,
							enemies[i][3] + loadImage(deathFrames[enemies[i][6]]).getWidth() / 2,
							enemies[i][4] + sceneHeight + loadImage(deathFrames[enemies[i][6]]).getHeight() / 2, 3);
					deathFrame += 1;
					if (deathFrame >= deathFrames.length) {
						deathFrame = 0;
						enemies[i][1] = 2;
						// Kill rewards: energy capped by getEnergyCap, one destroyed enemy, and
						// the type's exp and coins.
						energy += GameConfig.enemyEnergy[enemies[i][0] - 30];
						if (energy > getEnergyCap(role)) {
							energy = getEnergyCap(role);
						}

						destroyedCount += 1;
						expGained += GameConfig.enemyExp[enemies[i][0] - 30];
						coinsGained += GameConfig.enemyCoins[enemies[i][0] - 30];
						if (i < enemies.length && i < enemyState.length) {
							int topBarHeight = loadImage("t.png").getHeight();

							// Items 8 and 9 (id / 2 == 4) fly straight to the ship as effects;
							// other items fall as drops. The first slot's item starts 20 px
							// further right.
							if (enemyState[i][0] >= 0) {
								if (enemyState[i][0] / 2 == 4) {
									effects.addElement(new int[] { enemyState[i][0], enemies[i][3] + 20,
											enemies[i][4] + topBarHeight, 0 });
								} else {
									drops.addElement(new int[] { enemyState[i][0], enemies[i][3] + 20,
											enemies[i][4] + topBarHeight, 0 });
								}
							}

							if (enemyState[i][3] >= 0) {
								if (enemyState[i][3] / 2 == 4) {
									effects.addElement(new int[] { enemyState[i][3], enemies[i][3],
											enemies[i][4] + topBarHeight, 0 });
								} else {
									drops.addElement(new int[] { enemyState[i][3], enemies[i][3],
											enemies[i][4] + topBarHeight, 0 });
								}
							}

							enemyState[i][3] = enemyState[i][0] = -1;
							enemyState[i][5] = enemyState[i][4] = enemyState[i][2] = enemyState[i][1] = 0;
						}
					}
				}
			}
		}

	}

	/**
	 * Deals a one-shot item's attack when its animation ends, wears down the other slot's item by
	 * the same amount, and empties the finished slot. slotIndex 0 is the first slot and 1 the
	 * second.
	 */
	private void applyDamage(int enemyIndex, int slotIndex) {
		// 道具动画结束后结算伤害并移除该道具
		if (slotIndex == 0) {
			// On kind 2 the attack goes to the shield, and only the amount beyond it reaches hp:
			// shield 5 and attack 12 leave the shield at -7 and take 7 hp. With the shield already
			// at 0 this deals nothing.
			if ((enemies[enemyIndex][0] - 30) / 3 == 2) {
				if (enemies[enemyIndex][7] > 0) {
					enemies[enemyIndex][7] -= GameConfig.unitAttack[enemyState[enemyIndex][0]];
					if (enemies[enemyIndex][7] < 0) {
						enemies[enemyIndex][2] -= Math.abs(enemies[enemyIndex][7]);
					}
				}
			} else {
				enemies[enemyIndex][2] -= GameConfig.unitAttack[enemyState[enemyIndex][0]];
			}

			// The other item is skipped if it is also 12 or 13; otherwise its counter drops and at
			// 0 or below it is removed without adding to lostCount.
			if (enemyState[enemyIndex][3] >= 0 && enemyState[enemyIndex][3] / 2 != 6) {
				enemyState[enemyIndex][4] -= GameConfig.unitAttack[enemyState[enemyIndex][0]];
				if (enemyState[enemyIndex][4] <= 0) {
					enemyState[enemyIndex][3] = -1;
				}
			}

			enemyState[enemyIndex][0] = -1;
		} else if (slotIndex == 1) {
			if ((enemies[enemyIndex][0] - 30) / 3 == 2) {
				if (enemies[enemyIndex][7] > 0) {
					enemies[enemyIndex][7] -= GameConfig.unitAttack[enemyState[enemyIndex][3]];
					if (enemies[enemyIndex][7] < 0) {
						enemies[enemyIndex][2] -= Math.abs(enemies[enemyIndex][7]);
					}
				}
			} else {
				enemies[enemyIndex][2] -= GameConfig.unitAttack[enemyState[enemyIndex][3]];
			}

			if (enemyState[enemyIndex][0] >= 0 && enemyState[enemyIndex][0] / 2 != 6) {
				enemyState[enemyIndex][1] -= GameConfig.unitAttack[enemyState[enemyIndex][3]];
				if (enemyState[enemyIndex][1] <= 0) {
					enemyState[enemyIndex][0] = -1;
				}
			}

			enemyState[enemyIndex][3] = -1;
		}
	}

	/**
	 * While the special is on, applies the role's effect to live enemies inside the circle; then
	 * applies contact damage from every live enemy touching the ship and halves the ship's speed
	 * on any frame with contact.
	 */
	private void checkHits() {
		// 检查碰撞和效果
		if (specialActive) {
			int topBarHeight = loadImage("t.png").getHeight();

			for (int i = 0; i < enemies.length; i++) {
				// Only statuses 1, 5 and 6 are affected; waiting, destroyed, escaped and dying
				// enemies are skipped.
				if (enemies[i][1] != 2 && enemies[i][1] != 0 && enemies[i][1] != 3 && enemies[i][1] != 4) {
					int enemyTargetX = enemies[i][3] + GameConfig.enemyHitRects[enemies[i][0] - 30][0];
					int enemyTargetY = enemies[i][4] + topBarHeight
							+ GameConfig.enemyHitRects[enemies[i][0] - 30][1];
					int enemyTargetWidth = GameConfig.enemyHitRects[enemies[i][0] - 30][2];
					int enemyTargetHeight = GameConfig.enemyHitRects[enemies[i][0] - 30][3];

					if (GeometryUtil.circleHitsRect(centerX, centerY, radius, enemyTargetX, enemyTargetY,
							enemyTargetWidth, enemyTargetHeight)) {
						// Inside the circle, role 1 steps an enemy from moving to slowed to
						// stopped, role 3 stops it at once, and role 2 multiplies item damage by
						// ship2AttackBoost[level] / 100.
						if (role == 1) {
							if (enemies[i][1] == 1) {
								enemies[i][1] = 5;
							} else if (enemies[i][1] == 5) {
								enemies[i][1] = 6;
							}
						} else if (role == 3) {
							enemies[i][1] = 6;
						} else if (role == 2) {
							if (enemyState[i][0] >= 0) {
								enemies[i][2] -= GameConfig.unitAttack[enemyState[i][0]] * GameConfig.ship2AttackBoost[levelIndex]
										/ 100;
							}

							if (enemyState[i][3] >= 0) {
								enemies[i][2] -= GameConfig.unitAttack[enemyState[i][3]] * GameConfig.ship2AttackBoost[levelIndex]
										/ 100;
							}
						}
					} else if (enemyState[i][0] == -1 && enemyState[i][3] == -1) {
						// Outside the circle an enemy with no items goes back to moving.
						if (enemies[i][1] == 5 || enemies[i][1] == 6) {
							enemies[i][1] = 1;
						}
					}
				}
			}
		}

		int topBarHeight = loadImage("t.png").getHeight();
		int playerHeight = 0;
		int playerWidth = 0;
		int playerTop = 0;
		int playerLeft = 0;

		if (role == 1) {
			playerWidth = GameConfig.ship1HitBox[2];
			playerHeight = GameConfig.ship1HitBox[3];
			playerLeft = centerX - playerWidth / 2;
			playerTop = centerY - playerHeight / 2;
		} else if (role == 2) {
			playerWidth = GameConfig.ship2HitBox[2];
			playerHeight = GameConfig.ship2HitBox[3];
			playerLeft = centerX - playerWidth / 2;
			playerTop = centerY - playerHeight / 2;
		} else if (role == 3) {
			playerWidth = GameConfig.ship3HitBox[2];
			playerHeight = GameConfig.ship3HitBox[3];
			playerLeft = centerX - playerWidth / 2;
			playerTop = centerY - playerHeight / 2;
		}

		boolean hit = false;

		for (int i = 0; i < enemies.length; i++) {
			int enemyX = enemies[i][3] + GameConfig.enemyHitRects[enemies[i][0] - 30][0];
			int enemyY = enemies[i][4] + topBarHeight + GameConfig.enemyHitRects[enemies[i][0] - 30][1];
			int enemyWidth = GameConfig.enemyHitRects[enemies[i][0] - 30][2];
			int enemyHeight = GameConfig.enemyHitRects[enemies[i][0] - 30][3];

			// Contact damage repeats on every frame of overlap, one table entry per enemy type.
			if ((enemies[i][1] == 1 || enemies[i][1] == 5 || enemies[i][1] == 6)
					&& GeometryUtil.rectsOverlap(enemyX, enemyY, enemyWidth, enemyHeight, playerLeft, playerTop,
							playerWidth, playerHeight)) {
				hp -= GameConfig.enemyShipDamage[enemies[i][0] - 30];
				contactCount += 1;
				contactFlash = !contactFlash;
				if (hp <= 0) {
					state = 1;
				}

				hit = true;
			}
		}

		// Speed is reset from the level table on every call, so slowing from contact lasts only
		// while the overlap lasts.
		if (hit) {
			speed = getStepSpeed(role) / 2;
			return;
		}

		speed = getStepSpeed(role);
		contactFlash = false;
	}

	/**
	 * Collects drops that touch the ship's hitbox into the matching card slot, then removes drops
	 * below the screen and counts them as lost. Both loops only advance the index when nothing is
	 * removed.
	 */
	private void updateDrops() {
		int i = 0;

		while (i < drops.size()) {
			int[] drop = (int[]) drops.elementAt(i);

			if (drop != null) {
				// The drop's hit rectangle comes from the item's unitHitRects offsets and size.
				int dropX = drop[1] + GameConfig.unitHitRects[drop[0]][0];
				int dropY = drop[2] + GameConfig.unitHitRects[drop[0]][1];
				int dropW = GameConfig.unitHitRects[drop[0]][2];
				int dropH = GameConfig.unitHitRects[drop[0]][3];
				int playerHeight = 0;
				int playerWidth = 0;
				int playerTop = 0;
				int playerLeft = 0;

				if (role == 1) {
					playerWidth = GameConfig.ship1HitBox[2];
					playerHeight = GameConfig.ship1HitBox[3];
					playerLeft = centerX - playerWidth / 2;
					playerTop = centerY - playerHeight / 2;
				} else if (role == 2) {
					playerWidth = GameConfig.ship2HitBox[2];
					playerHeight = GameConfig.ship2HitBox[3];
					playerLeft = centerX - playerWidth / 2;
					playerTop = centerY - playerHeight / 2;
				} else if (role == 3) {
					playerWidth = GameConfig.ship3HitBox[2];
					playerHeight = GameConfig.ship3HitBox[3];
					playerLeft = centerX - playerWidth / 2;
					playerTop = centerY - playerHeight / 2;
				}

				if (GeometryUtil.rectsOverlap(playerLeft, playerTop, playerWidth, playerHeight, dropX, dropY, dropW,
						dropH)) {
					// A drop whose type matches no slot is removed without adding anything.
					for (int j = 0; j < slots.length; j++) {
						if (slots[j][0] == drop[0]) {
							slots[j][1]++;
							break;
						}
					}

					drops.removeElementAt(i);
					continue;
				}

				i++;
			}
		}

		int k = 0;

		while (k < drops.size()) {
			int[] drop = (int[]) drops.elementAt(k);

			if (drop != null) {
				if (drop[2] > GameConfig.screenHeight) {
					drops.removeElementAt(k);
					lostCount += 1;
					continue;
				}

				k++;
			}
		}
	}

	/**
	 * Removes bullets above the top bar as lost, attaches bullets that hit a live enemy as items,
	 * then ends the battle as lost if no cards, attached items, bullets, drops or flying items
	 * remain.
	 */
	private void updateBullets() {

		if (bullets.size() > 0) {
			int topBarHeight = loadImage("t.png").getHeight();
			int index = 0;

			while (index < bullets.size()) {
				// A bullet is gone once its y is a full bullet height above the top bar's lower
				// edge.
				if (((int[]) bullets.elementAt(index))[2] < topBarHeight - GameConfig.bulletSize[1]) {
					bullets.removeElementAt(index);
					lostCount += 1;
					continue;
				}

				index++;
			}

			for (int enemyIndex = 0; enemyIndex < enemies.length; enemyIndex++) {
				if (enemies[enemyIndex][1] == 1 || enemies[enemyIndex][1] == 5
						|| enemies[enemyIndex][1] == 6) {
					int enemyX = enemies[enemyIndex][3]
							+ GameConfig.enemyHitRects[enemies[enemyIndex][0] - 30][0];
					int enemyY = enemies[enemyIndex][4] + topBarHeight
							+ GameConfig.enemyHitRects[enemies[enemyIndex][0] - 30][1];
					int enemyW = GameConfig.enemyHitRects[enemies[enemyIndex][0] - 30][2];
					int enemyH = GameConfig.enemyHitRects[enemies[enemyIndex][0] - 30][3];
					int bulletIndex = 0;

					while (bulletIndex < bullets.size()) {
						int[] shot = (int[]) bullets.elementAt(bulletIndex);

						if (shot != null) {
							// The bullet's hit rectangle is shifted 20 px down from its drawn
							// position.
							if (GeometryUtil.rectsOverlap(enemyX, enemyY, enemyW, enemyH,
									shot[1] + GameConfig.unitHitRects[shot[0]][0],
									shot[2] + 20 + GameConfig.unitHitRects[shot[0]][1],
									GameConfig.unitHitRects[shot[0]][2], GameConfig.unitHitRects[shot[0]][3])) {
								boolean attached = false;

								if (bulletIndex < bullets.size() && enemyIndex < enemies.length) {
									int[] bullet = (int[]) bullets.elementAt(bulletIndex);

									// The enemyItemSlots entry sets how many items an enemy type can
									// carry. With 2, a bullet fills the first free slot. With 1,
									// it only attaches when both slots are empty. Otherwise the
									// bullet passes through.
									if (GameConfig.enemyItemSlots[enemies[enemyIndex][0] - 30] == 2) {
										if (enemyState[enemyIndex][0] == -1) {
											enemyState[enemyIndex][0] = bullet[0];
											if (enemyState[enemyIndex][0] == 18) {
												// Item 18's counter starts from the player's current
												// hp instead of a unitHp value.
												enemyState[enemyIndex][1] = enemyState[enemyIndex][6] = hp;
											} else {
												enemyState[enemyIndex][1] = enemyState[enemyIndex][6] = GameConfig.unitHp[bullet[0]];
											}

											enemyState[enemyIndex][2] = 0;
											attached = true;
										} else if (enemyState[enemyIndex][3] == -1) {
											enemyState[enemyIndex][3] = bullet[0];
											if (enemyState[enemyIndex][3] == 18) {
												enemyState[enemyIndex][4] = enemyState[enemyIndex][7] = hp;
											} else {
												enemyState[enemyIndex][4] = enemyState[enemyIndex][7] = GameConfig.unitHp[bullet[0]];
											}

											enemyState[enemyIndex][5] = 0;
											attached = true;
										}
									} else if (GameConfig.enemyItemSlots[enemies[enemyIndex][0] - 30] == 1) {
										if (enemyState[enemyIndex][0] < 0 && enemyState[enemyIndex][3] < 0) {
											enemyState[enemyIndex][0] = bullet[0];
											enemyState[enemyIndex][1] = GameConfig.unitHp[bullet[0]];
											enemyState[enemyIndex][2] = 0;
											attached = true;
										} else {
											attached = false;
										}
									}
								}

								if (attached) {
									bullets.removeElementAt(bulletIndex);
									continue;
								}

								// A bullet that hits but cannot attach keeps flying and can still
								// reach another enemy.
								bulletIndex++;
								continue;
							}

							bulletIndex++;
						}
					}
				}
			}
		}

		int remaining = 0;

		for (int i = 0; i < slots.length; i++) {
			if (slots[i][1] > 0) {
				remaining = 1;
				break;
			}
		}

		for (int i = 0; i < enemyState.length; i++) {
			if (enemyState[i][0] >= 0 || enemyState[i][3] >= 0) {
				remaining = 1;
				break;
			}
		}

		if (bullets.size() > 0 || drops.size() > 0 || effects.size() > 0) {
			remaining = 1;
		}

		// Running out of every card in play ends the battle as a loss.
		if (remaining == 0) {
			state = 1;
		}
	}

	/**
	 * Gives item 18, with its remaining counter, to the first live enemy with room. Kind 5 enemies
	 * only take it when both slots are empty; others take it in the first free slot. If no enemy
	 * has room the item is dropped.
	 */
	private void moveItemToLiveEnemy(int value) {
		// 把道具18附着到第一个有空位的活动怪物上
		for (int i = 0; i < enemies.length; i++) {
			if ((enemies[i][1] == 1 || enemies[i][1] == 5 || enemies[i][1] == 6) && enemies[i][2] > 0) {
				if (((enemies[i][0] - 30) / 3) == 5) {
					if (enemyState[i][0] == -1 && enemyState[i][3] == -1) {
						enemyState[i][0] = 18;
						enemyState[i][1] = value;
						enemyState[i][6] = value;
						enemyState[i][2] = 0;
						return;
					}
				} else {
					if (enemyState[i][0] == -1) {
						enemyState[i][0] = 18;
						enemyState[i][1] = value;
						enemyState[i][6] = value;
						enemyState[i][2] = 0;
						return;
					}

					if (enemyState[i][3] == -1) {
						enemyState[i][3] = 18;
						enemyState[i][4] = value;
						enemyState[i][7] = value;
						enemyState[i][5] = 0;
						return;
					}
				}
			}
		}
	}

	/**
	 * Draws the ship for its role, mirroring the sprite for "R". In state 0 it also advances the
	 * animation frame and drains 2 energy per frame while the special is on, so 200 energy lasts
	 * 100 frames.
	 */
	private void drawCharacter(String direction) {
		// 绘制角色
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		loadImage("t.png").getHeight();
		String[] characterFrames = null;

		if (role == 1) {
			characterFrames = sprites.getRoleFrames(1, direction);
		} else if (role == 2) {
			characterFrames = sprites.getRoleFrames(2, direction);
		} else if (role == 3) {
			characterFrames = sprites.getRoleFrames(3, direction);
		}

		if (direction.equals("R")) {
			GeometryUtil.drawMirrored(graphics, loadImage(characterFrames[spriteFrame]), centerX - charWidth / 2,
					centerY - charHeight / 2);
		} else {
			graphics.drawImage(loadImage(characterFrames[spriteFrame]), centerX - charWidth / 2,
					centerY - charHeight / 2, 20);
		}

		if (state == 0) {
			spriteFrame += 1;
			if (spriteFrame > characterFrames.length - 1) {
				spriteFrame = 0;
			}

			if (specialActive) {
				energy -= 2;
			}

			if (energy <= 0) {
				specialActive = false;
			}
		}
	}

	/**
	 * Draws the top bar, hit overlays, card slots with counts, level pips, hp and energy bars, the
	 * campaign stage, the remaining escapes, and the gold and exp totals.
	 */
	private void drawHud() {
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		graphics.drawImage(loadImage("t.png"), 0, 0, 20);
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		// The contact overlay shows only when contactFlash is true and contactCount % 6 < 2, so it
		// blinks during long contact.
		if (contactFlash && contactCount % 6 < 2) {
			if (role == 1) {
				graphics.drawImage(loadImage("zjishan.png"), centerX, centerY, 3);
			}

			if (role == 2) {
				graphics.drawImage(loadImage("zji_lan.png"), centerX, centerY, 3);
			}
			if (role == 3) {
				graphics.drawImage(loadImage("mmuji.png"), centerX, centerY, 3);
			}
		}

		if (projectileHit) {
			if (role == 1) {
				graphics.drawImage(loadImage("zjishan.png"), centerX, centerY, 3);
			}

			if (role == 2) {
				graphics.drawImage(loadImage("zji_lan.png"), centerX, centerY, 3);
			}

			if (role == 3) {
				graphics.drawImage(loadImage("mmuji.png"), centerX, centerY, 3);
			}

			projectileHit = false;
		}

		for (int i = 0; i < slots.length; i++) {
			graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			if (selectedSlot == i) {
				graphics.drawImage(loadImage("d.png"),
						GameConfig.slotRects[i][0] + GameConfig.slotRects[i][2] / 2,
						GameConfig.slotRects[i][1] + GameConfig.slotRects[i][3] / 2, 3);
			}

			Image cardImage = null;
			int cardCount = 0;

			if (slots[i][0] >= 0) {
				cardImage = loadImage(SpriteNames.getSlotIcon(slots[i][0]));
				cardCount = slots[i][1];
			}

			if (cardCount < 0) {
				cardCount = 0;
			}

			graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			if (cardImage != null) {
				graphics.drawImage(cardImage,
						GameConfig.slotRects[i][0] + GameConfig.slotRects[i][2] / 2,
						GameConfig.slotRects[i][1] + GameConfig.slotRects[i][3] / 2, 3);
				// Odd item types get the gai.png cover drawn over their icon.
				if (slots[i][0] % 2 == 1) {
					int coverX = GameConfig.slotRects[i][0] + GameConfig.slotRects[i][2] / 2
							- cardImage.getWidth() / 2;
					int coverY = GameConfig.slotRects[i][1] + GameConfig.slotRects[i][3] / 2
							- cardImage.getHeight() / 2;

					graphics.drawImage(loadImage("gai.png"), coverX, coverY, 20);
				}

				String cardText = String.valueOf(cardCount);

				if (slots[i][0] >= 0) {
					loadImage("sz1.png").getWidth();
					int digitImgHeight = loadImage("sz1.png").getHeight();
					int digitX = 0;

					for (int j = 0; j < cardText.length(); j++) {
						String digitStr = cardText.substring(j, j + 1);

						// digitRanges gives each digit's start and end x in sz1.png. The total width
						// is added up first so the number can be right-aligned in the slot.
						digitX += GameConfig.digitRanges[Integer.parseInt(digitStr)][1]
								- GameConfig.digitRanges[Integer.parseInt(digitStr)][0];
					}

					// sz1.png has digits of different widths, so the total width is summed first
					// and each digit is clipped to its range and drawn from the slot's right edge.
					for (int j = 0; j < cardText.length(); j++) {
						String digitStr = cardText.substring(j, j + 1);
						int digitWidth = GameConfig.digitRanges[Integer.parseInt(digitStr)][1]
								- GameConfig.digitRanges[Integer.parseInt(digitStr)][0];

						graphics.setClip(
								GameConfig.slotRects[i][0] + GameConfig.slotRects[i][2] - digitX,
								GameConfig.slotRects[i][1] + GameConfig.slotRects[i][3] - digitImgHeight,
								digitWidth, digitImgHeight);
						graphics.drawImage(loadImage("sz1.png"),
								GameConfig.slotRects[i][0] + GameConfig.slotRects[i][2] - digitX
										- GameConfig.digitRanges[Integer.parseInt(digitStr)][0],
								GameConfig.slotRects[i][1] + GameConfig.slotRects[i][3] - digitImgHeight, 20);
						digitX -= digitWidth;
					}
				}
			}
		}

		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

		// One lv_1.png pip per level, starting with one pip at level index 0.
		int level = levelIndex + 1;
		int levelWidth = loadImage("lv_1.png").getWidth();
		int levelHeight = loadImage("lv_1.png").getHeight();

		for (int i = 0; i < level; i++) {
			graphics.drawImage(loadImage("lv_1.png"),
					GameConfig.hudRects[0][0] + i * levelWidth,
					GameConfig.hudRects[0][1] + (GameConfig.hudRects[0][3] - levelHeight) / 2, 20);
		}

		// The hp bar is clipped to the hp fraction of the hp_l.png width; energy below works the
		// same with nl_1.png.
		int hpWidth = hp * loadImage("hp_l.png").getWidth() / maxHp;

		graphics.setClip(GameConfig.hudRects[1][0], GameConfig.hudRects[1][1], hpWidth,
				GameConfig.hudRects[1][3]);
		graphics.drawImage(loadImage("hp_l.png"), GameConfig.hudRects[1][0],
				GameConfig.hudRects[1][1]
						+ (GameConfig.hudRects[1][3] - loadImage("hp_l.png").getHeight()) / 2, 20);

		int energyWidth = energy * loadImage("nl_1.png").getWidth() / maxEnergy;

		graphics.setClip(GameConfig.hudRects[2][0], GameConfig.hudRects[2][1], energyWidth,
				GameConfig.hudRects[2][3]);

		// While the special is on, the energy bar cycles nl_1, nl_2 and nl_3 one per frame.
		if (!specialActive) {
			graphics.drawImage(loadImage("nl_1.png"), GameConfig.hudRects[2][0],
					GameConfig.hudRects[2][1]
							+ (GameConfig.hudRects[2][3] - loadImage("nl_1.png").getHeight()) / 2, 20);
		} else {
			if (energyBarFrame == 0) {
				graphics.drawImage(loadImage("nl_1.png"), GameConfig.hudRects[2][0],
						GameConfig.hudRects[2][1]
								+ (GameConfig.hudRects[2][3] - loadImage("nl_1.png").getHeight()) / 2, 20);
			}

			if (energyBarFrame == 1) {
				graphics.drawImage(loadImage("nl_2.png"), GameConfig.hudRects[2][0],
						GameConfig.hudRects[2][1]
								+ (GameConfig.hudRects[2][3] - loadImage("nl_1.png").getHeight()) / 2, 20);
			}

			if (energyBarFrame == 2) {
				graphics.drawImage(loadImage("nl_3.png"), GameConfig.hudRects[2][0],
						GameConfig.hudRects[2][1]
								+ (GameConfig.hudRects[2][3] - loadImage("nl_1.png").getHeight()) / 2, 20);
			}

			energyBarFrame++;
			if (energyBarFrame > 2) {
				energyBarFrame = 0;
			}
		}

		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		if (GameConfig.campaignMode) {
			graphics.drawImage(loadImage("hg.png"), 54, 142, 20);
			graphics.setClip(46, 140, 8, 8);
			// sz1.png is shifted left by n * 8 so the 8 x 8 clip shows the cell at x = n * 8:
			// stage 7 shows chapter 7 / 5 + 1 = 2 and stage 7 % 5 + 1 = 3.
			graphics.drawImage(loadImage("sz1.png"), 46 - ((stage / 5 + 1) << 3), 140, 20);
			graphics.setClip(65, 140, 8, 8);
			graphics.drawImage(loadImage("sz1.png"), 65 - ((stage % 5 + 1) << 3), 140, 20);
		}

		int killed = 0;

		for (int i = 0; i < escapeCounts.length; i++) {
			killed += escapeCounts[i];
		}

		// Escapes left before losing, shown right-aligned 10 px above the bottom edge and never
		// below 0.
		int remaining = escapeLimit - killed <= 0 ? 0 : escapeLimit - killed;
		int x = 0;
		int y = loadImage("sz1.png").getHeight();
		String remainingText = String.valueOf(remaining);

		for (int i = 0; i < remainingText.length(); i++) {
			String digitStr = remainingText.substring(i, i + 1);

			x += GameConfig.digitRanges[Integer.parseInt(digitStr)][1] - GameConfig.digitRanges[Integer.parseInt(digitStr)][0];
		}

		for (int i = 0; i < remainingText.length(); i++) {
			String digitStr = remainingText.substring(i, i + 1);
			int digitWidth = GameConfig.digitRanges[Integer.parseInt(digitStr)][1]
					- GameConfig.digitRanges[Integer.parseInt(digitStr)][0];

			graphics.setClip(GameConfig.screenWidth - x, GameConfig.screenHeight - y - 10, digitWidth, y);
			graphics.drawImage(loadImage("sz1.png"),
					GameConfig.screenWidth - x - GameConfig.digitRanges[Integer.parseInt(digitStr)][0],
					GameConfig.screenHeight - y - 10, 20);
			x -= digitWidth;
		}

		int goldIconY = loadImage("t.png").getHeight() + 5;

		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		graphics.drawImage(loadImage("jb.png"), 0, goldIconY, 20);
		int goldTextX = 0 + loadImage("jb.png").getWidth();
		// Gold and exp use the equal-cell sz2.png digits like the damage numbers, and the exp icon
		// starts 20 px after the last gold digit.
		String goldText = String.valueOf(baseMoney + coinsGained);
		int goldDigitImgWidth = loadImage("sz2.png").getWidth();
		int goldDigitImgHeight = loadImage("sz2.png").getHeight();
		int goldTextOffset = (loadImage("jb.png").getHeight() - loadImage("sz2.png").getHeight()) / 2;

		for (int i = 0; i < goldText.length(); i++) {
			String digitStr = goldText.substring(i, i + 1);

			graphics.setClip(goldTextX + i * goldDigitImgWidth / 10, goldIconY + goldTextOffset,
					goldDigitImgWidth / 10, goldDigitImgHeight);
			graphics.drawImage(loadImage("sz2.png"),
					goldTextX + i * goldDigitImgWidth / 10
							- Integer.parseInt(digitStr) * goldDigitImgWidth / 10,
					goldIconY + goldTextOffset, 20);
		}

		int expIconX = goldTextX + goldText.length() * goldDigitImgWidth / 10;

		expIconX += 20;
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		graphics.drawImage(loadImage("jy.png"), expIconX, goldIconY, 20);
		int expTextX = expIconX + loadImage("jy.png").getWidth();
		String expText = String.valueOf(baseExp + expGained);
		int expTextOffset = (loadImage("jy.png").getHeight() - loadImage("sz2.png").getHeight()) / 2;

		for (int i = 0; i < expText.length(); i++) {
			String digitStr = expText.substring(i, i + 1);

			graphics.setClip(expTextX + i * goldDigitImgWidth / 10, goldIconY + expTextOffset,
					goldDigitImgWidth / 10, goldDigitImgHeight);
			graphics.drawImage(loadImage("sz2.png"),
					expTextX + i * goldDigitImgWidth / 10
							- Integer.parseInt(digitStr) * goldDigitImgWidth / 10,
					goldIconY + expTextOffset, 20);
		}
	}

	/**
	 * Wraps one dialog line into a text box inside the dialog frame and draws it in white; the box
	 * starts further right for odd lines to leave room for the rentou image.
	 */
	private void drawText(String text) {
		// 绘制对话文字
		int[] rect = new int[4];

		rect[1] = 111;

		int dialogWidth = loadImage("dhk.png").getWidth();
		int dialogHeight = loadImage("dhk.png").getHeight();

		if (Integer.parseInt(MainMID.store.read("gk_curr")[0]) == 0) {
			if (introIndex % 2 == 1) {
				rect[0] = panelPos[0] + 10 + loadImage("rentou.png").getWidth();
			}

			if (introIndex % 2 == 0) {
				rect[0] = panelPos[0] + 10;
			}
		}

		if (Integer.parseInt(MainMID.store.read("gk_curr")[0]) == 1) {
			if (secondIndex % 2 == 1) {
				rect[0] = panelPos[0] + 10 + loadImage("rentou.png").getWidth();
			}

			if (secondIndex % 2 == 0) {
				rect[0] = panelPos[0] + 10;
			}
		}

		rect[2] = dialogWidth - loadImage("bos.png").getWidth() - 20;
		rect[3] = dialogHeight - 40;

		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		// Line width in characters is measured with one wide CJK glyph, so every character is
		// treated as that wide.
		int glyphWidth = font.charsWidth("御".toCharArray(), 0, "御".toCharArray().length);
		int maxCharsPerLine = rect[2] / glyphWidth;
		// Lines round up: a 100 px box with a 12 px glyph holds 8 characters, so 19 characters
		// make 2 full lines plus 1, split at 0-8, 8-16 and 16-19.
		int lineCount = text.length() / maxCharsPerLine;

		if (lineCount * maxCharsPerLine < text.length()) {
			lineCount++;
		}

		String[] lines = new String[lineCount];

		for (int i = 0; i < lines.length; i++) {
			if (i == lines.length - 1) {
				lines[i] = text.substring(i * maxCharsPerLine);
			} else {
				lines[i] = text.substring(i * maxCharsPerLine, (i + 1) * maxCharsPerLine);
			}
		}

		graphics.setFont(font);
		graphics.setColor(16777215);
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		for (int i = 0; i < lines.length; i++) {
			graphics.drawString(lines[i], rect[0], rect[1] + i * font.getHeight(), 20);
		}

	}

	private void drawBackground() {
		// 绘制背景
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		graphics.drawImage(loadImage(backgroundFile), 0, 0, 20);
	}

	private void clearScreen() {
		// 清屏（使用黑色填充）
		graphics.setColor(0);
		graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	/**
	 * Ship speed for the role at the current level, or 0 for a role other than 1 to 3.
	 */
	private int getStepSpeed(int role) {
		// 获取步长速度
		int speedValue = 0;

		if (role == 1) {
			speedValue = GameConfig.ship1Speed[levelIndex];
		} else if (role == 2) {
			speedValue = GameConfig.ship2Speed[levelIndex];
		} else if (role == 3) {
			speedValue = GameConfig.ship3Speed[levelIndex];
		}

		return speedValue;
	}

	/**
	 * Energy cap for the role at the current level, or 0 for a role other than 1 to 3.
	 */
	private int getEnergyCap(int role) {
		// 获取能量上限
		int energyValue = 0;

		if (role == 1) {
			energyValue = GameConfig.ship1Energy[levelIndex];
		} else if (role == 2) {
			energyValue = GameConfig.ship2Energy[levelIndex];
		} else if (role == 3) {
			energyValue = GameConfig.ship3Energy[levelIndex];
		}

		return energyValue;
	}

	/**
	 * The unsigned shift clears the sign bit, so the result lies in 0 to bound - 1; a bound of 0
	 * throws ArithmeticException.
	 */
	private int randomInt(int bound) {
		// 生成指定范围内的随机整数
		return (random.nextInt() >>> 1) % bound;
	}

	/**
	 * Floor of the square root of n, found bit by bit from the top: for 10 it subtracts 4 and then
	 * 5, leaving c = 3.
	 */
	private static long isqrt(long n) {
		// 整数平方根（逐位求解）
		long c = 0L, d = 1L << 62;

		while (d > 0) {
			if (n >= c + d) {
				n -= c + d;
				c = (c >> 1) + d;
			} else {
				c >>= 1;
			}

			d >>= 2;
		}

		return c;
	}
}
