/*
 * Drives real battles inside the headless emulator that Game boots, setting up scenes and reading
 * results through the battle's private fields by reflection. Battles open through
 * GeometryUtil.startBattle and its loading screen, and frames run only when a test calls
 * Game.frames, so the test controls all timing. Enemy rows are read as type at 0, status at 1, hp
 * at 2, x and y at 3 and 4, and shield at 7. The tests expect status 1 on the field, 2 gone, 3
 * escaped and 5 slowed. They expect battle state 0 playing, 1 lost, 2 won, 4 paused and 10
 * dialogue.
 */
package app.game;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class BattleTest {

	private BattleCanvas battle;

	@Before
	public void freshSave() throws Exception {
		Game.start();
		GameConfig.campaignMode = true;
		GameConfig.musicOn = false;
		// Stage 2 skips the opening dialogue that stages 0 and 1 show; fys 6 matches the store's
		// default.
		String[] fresh = { "exp", "0", "money", "0", "gk_curr", "2", "fys", "6" };
		for (int i = 0; i < fresh.length; i += 2) {
			MainMID.store.write(fresh[i], fresh[i + 1]);
		}
	}

	private static int[][] slots() {
		// Unit 0 and unit 2 with five each, the other four slots marked -1 with no count.
		return new int[][] { { 0, 5 }, { 2, 5 }, { -1, 0 }, { -1, 0 }, { -1, 0 }, { -1, 0 } };
	}

	/** A battle opened the way the game opens it, past its first frame. */
	private void start(int role) throws Exception {
		GeometryUtil.startBattle(Game.canvas.graphics, Game.canvas, role, slots());
		// until keeps running frames while LoadThread loads the images, since the LoadingView
		// opens the battle only afterwards.
		battle = (BattleCanvas) Game.until(BattleCanvas.class);
		Game.frames(1);
	}

	private int state() throws Exception {
		return Game.getInt(battle, "state");
	}

	private int[][] enemies() throws Exception {
		return (int[][]) Game.get(battle, "enemies");
	}

	private int[][] items() throws Exception {
		return (int[][]) Game.get(battle, "enemyState");
	}

	/** Leaves enemy 0 alone on the field, of the given type, at (x, y) below the top bar. */
	private int[] lone(int type, int x, int y) throws Exception {
		int[][] enemies = enemies();
		// Status 2 takes every other enemy off the field, so only enemy 0 can be hit, collide or
		// escape.
		for (int i = 1; i < enemies.length; i++) {
			enemies[i][1] = 2;
		}
		int[] e = enemies[0];
		e[0] = type;
		e[1] = 1;
		e[2] = GameConfig.enemyHp[type - 30];
		e[3] = x;
		e[4] = y;
		// Types 36 to 38, where (type - 30) / 3 is 2, get enemyShield indexed from 36; the rest
		// get no shield.
		e[7] = (type - 30) / 3 == 2 ? GameConfig.enemyShield[type - 36] : 0;
		return e;
	}

	private void attach(int slot, int id) throws Exception {
		items()[0][slot * 3] = id;
		// Writes the unit id and its hp into enemy 0's row, with a second hp copy at 6 + slot;
		// slot 1 writes indexes 3, 4 and 7.
		items()[0][slot * 3 + 1] = items()[0][6 + slot] = GameConfig.unitHp[id];
	}

	@Test
	public void shipMovesInsideThePlayAreaAndFiresTheSelectedUnit() throws Exception {
		start(1);
		assertEquals(0, state());
		int left = Game.canvas.getKeyCode(Canvas.LEFT);
		Game.canvas.keyPressed(left);
		Game.frames(30);
		Game.canvas.keyReleased(left);
		// The expected edges are 9 and 24 + 43 / 2 = 45; thirty held frames only need to be enough
		// to reach them.
		assertEquals(9, Game.getInt(battle, "centerX"));
		int up = Game.canvas.getKeyCode(Canvas.UP);
		Game.canvas.keyPressed(up);
		Game.frames(30);
		Game.canvas.keyReleased(up);
		assertEquals(24 + 43 / 2, Game.getInt(battle, "centerY"));

		// A zero lastShotTime lets the first press fire, and the second press is within 300 ms, so
		// slot 0 drops from 5 to 4 once.
		Game.set(battle, "lastShotTime", new Long(0));
		Game.press(Canvas.KEY_NUM5);
		Game.press(Canvas.KEY_NUM5);
		assertEquals("one shot per 300 ms", 1, ((java.util.Vector) Game.get(battle, "bullets")).size());
		assertEquals(4, ((int[][]) Game.get(battle, "slots"))[0][1]);
		Game.press(Canvas.KEY_NUM3);
		assertEquals(1, Game.getInt(battle, "selectedSlot"));
		Game.press(Canvas.KEY_NUM1);
		assertEquals(0, Game.getInt(battle, "selectedSlot"));
		Game.press(Canvas.KEY_NUM8);
		assertEquals(1, Game.getInt(battle, "specialAnim"));
		int energy = Game.getInt(battle, "energy");
		// Key 9 is expected to spend 12 energy within six frames.
		Game.press(Canvas.KEY_NUM9);
		Game.frames(6);
		assertEquals(energy - 12, Game.getInt(battle, "energy"));
	}

	@Test
	public void aBulletAttachesToTheEnemyItHitsAndWearsItDown() throws Exception {
		start(1);
		int[] e = lone(30, 45, 0);
		Game.set(battle, "lastShotTime", new Long(0));
		Game.action(Game.FIRE);
		// Fires at an enemy at x 45 and waits at most 40 frames until unit 0 sits in its slot 0.
		for (int i = 0; i < 40 && items()[0][0] < 0; i++) {
			Game.frames(1);
		}
		assertEquals(0, items()[0][0]);
		int hp = e[2];
		Game.frames(1);
		assertEquals(hp - GameConfig.unitAttack[0], e[2]);
		assertEquals("an attached unit slows the enemy", 5, e[1]);

		// With the host dead, the unit falls as a drop within ten frames. Moving the ship's centre
		// 12 px past the drop's corner picks it up and gives slot 0 its fifth unit back.
		e[2] = 0;
		java.util.Vector drops = (java.util.Vector) Game.get(battle, "drops");
		for (int i = 0; i < 10 && drops.isEmpty(); i++) {
			Game.frames(1);
		}
		assertEquals(2, e[1]);
		int[] drop = (int[]) drops.elementAt(0);
		assertEquals("the unit falls as a drop", 0, drop[0]);
		Game.set(battle, "centerX", new Integer(drop[1] + 12));
		Game.set(battle, "centerY", new Integer(drop[2] + 12));
		Game.frames(1);
		assertTrue(drops.isEmpty());
		assertEquals("picked up again", 5, ((int[][]) Game.get(battle, "slots"))[0][1]);
	}

	@Test
	public void winningSavesExpMoneyAndTheNextStageThenFireReturnsToTheMothership() throws Exception {
		MainMID.store.write("money", "50");
		start(1);
		// Each frame kills every active enemy and, once a wave has started, clears waveStartTime
		// so the next one comes at once, until the state leaves 0.
		for (int f = 0; f < 3000 && state() == 0; f++) {
			int[][] enemies = enemies();
			for (int i = 0; i < enemies.length; i++) {
				if (enemies[i][1] == 1) {
					enemies[i][2] = 0;
				}
			}
			if (((Boolean) Game.get(battle, "waveStarted")).booleanValue()) {
				Game.set(battle, "waveStartTime", new Long(0));
			}
			Game.frames(1);
		}
		assertEquals(2, state());
		// Two more frames let the win be saved: the exp, money of 50 plus coinsGained, and stage
		// 3.
		Game.frames(2);
		int exp = Game.getInt(battle, "expGained");
		assertTrue(exp > 0);
		assertEquals(exp, Game.stored("exp"));
		assertEquals(50 + Game.getInt(battle, "coinsGained"), Game.stored("money"));
		assertEquals(3, Game.stored("gk_curr"));
		Game.action(Game.FIRE);
		Game.until(MothershipScreen.class);
	}

	@Test
	public void escapesUpToTheAllowanceLoseTheBattleAndKeepTheStage() throws Exception {
		MainMID.store.write("fys", "2");
		start(3);
		// With fys 2 and the ship moved to x 300, nothing is hit, so enemies run past until the
		// battle is lost with exactly two escaped and the stage still 2.
		Game.set(battle, "centerX", new Integer(300));
		for (int f = 0; f < 3000 && state() == 0; f++) {
			Game.frames(1);
		}
		assertEquals(1, state());
		int escaped = 0;
		for (int i = 0; i < enemies().length; i++) {
			escaped += enemies()[i][1] == 3 ? 1 : 0;
		}
		assertEquals(2, escaped);
		Game.frames(2);
		assertEquals(2, Game.stored("gk_curr"));
		Game.action(Game.FIRE);
		Game.until(MothershipScreen.class);
	}

	@Test
	public void pauseMenuTogglesMusicResumesAndQuits() throws Exception {
		start(1);
		// The left soft key pauses. Fire on the first entry turns music on, and the second entry
		// resumes. After a second pause, up and fire reach the entry that leaves for the
		// mothership.
		Game.press(Game.SOFT_LEFT);
		assertEquals(4, state());
		Game.action(Game.FIRE);
		assertTrue(GameConfig.musicOn);
		Game.action(Game.DOWN);
		Game.action(Game.FIRE);
		assertEquals(0, state());
		Game.press(Game.SOFT_LEFT);
		Game.frames(1);
		Game.action(Game.UP);
		Game.action(Game.FIRE);
		Game.until(MothershipScreen.class);
		GameConfig.musicOn = false;
	}

	@Test
	public void stagesZeroAndOneOpenWithTheirDialogue() throws Exception {
		for (int stage = 0; stage < 2; stage++) {
			MainMID.store.write("gk_curr", String.valueOf(stage));
			start(1);
			// With no key pressed, the dialogue of state 10 must give way to play within 400
			// frames.
			assertEquals(10, state());
			for (int f = 0; f < 400 && state() == 10; f++) {
				Game.frames(1);
			}
			assertEquals(0, state());
		}
	}

	@Test
	public void wavesTakeTheirCountsAndMiddleWavesShareThePool() throws Exception {
		// Builds waves 1 to 7 through the private buildWaves outside campaign mode. Waves 1, 2 and
		// 7 have fixed counts per type, and waves 3 to 6 together must use up the pool, for
		// example 150 of type 31.
		GameConfig.campaignMode = false;
		battle = new BattleCanvas(1, slots());
		Game.show(battle);
		int[] pool = { 80, 150, 140, 140, 180, 150 };
		int[] types = { 30, 31, 33, 34, 36, 39 };
		int[] shared = new int[6];
		Method build = BattleCanvas.class.getDeclaredMethod("buildWaves", new Class[0]);
		build.setAccessible(true);
		for (int wave = 1; wave <= 7; wave++) {
			Game.set(battle, "waveNumber", new Integer(wave));
			build.invoke(battle, new Object[0]);
			int[][] enemies = enemies();
			int[] count = new int[6];
			for (int i = 0; i < enemies.length; i++) {
				for (int t = 0; t < 6; t++) {
					count[t] += enemies[i][0] == types[t] ? 1 : 0;
				}
				if (enemies[i][0] == 36) {
					assertEquals("type 36 starts shielded", GameConfig.enemyShield[0], enemies[i][7]);
				}
			}
			if (wave == 1) {
				assertArrayEquals(new int[] { 20, 30, 20, 10, 20, 10 }, count);
			} else if (wave == 2) {
				assertArrayEquals(new int[] { 20, 30, 20, 20, 30, 20 }, count);
			} else if (wave == 7) {
				assertArrayEquals(new int[] { 20, 200, 20, 40, 20, 60 }, count);
			} else {
				for (int t = 0; t < 6; t++) {
					shared[t] += count[t];
				}
			}
		}
		assertArrayEquals(pool, shared);
	}

	@Test
	public void shieldsTakeItemDamageFirstExceptFromPiercingItems() throws Exception {
		start(1);
		// On a shielded type 36, unit 0's attack wears the shield and leaves the hp whole, while
		// unit 6 goes straight to hp.
		int[] e = lone(36, 0, 0);
		attach(0, 0);
		Game.frames(1);
		assertEquals(GameConfig.enemyShield[0] - GameConfig.unitAttack[0], e[7]);
		assertEquals(GameConfig.enemyHp[6], e[2]);
		attach(1, 6);
		Game.frames(1);
		assertEquals(GameConfig.enemyHp[6] - GameConfig.unitAttack[6], e[2]);
		assertEquals("item 6 stops nothing, both slow", 5, e[1]);

		e = lone(33, 0, 0);
		// Slot 1 is cleared so that only the new unit in slot 0 sits on the type 33 host.
		items()[0][3] = -1;
		attach(0, 0);
		Game.frames(1);
		assertEquals("worn by the enemy", GameConfig.unitHp[0] - GameConfig.itemWearKind1[0], items()[0][1]);
		// At 1 hp, the next frame's wear removes the unit and counts it as lost.
		items()[0][1] = 1;
		int lost = Game.getInt(battle, "lostCount");
		Game.frames(1);
		assertEquals(-1, items()[0][0]);
		assertEquals(lost + 1, Game.getInt(battle, "lostCount"));
	}

	@Test
	public void itemsLeaveWithAnEscapedEnemyAndItemEighteenMovesOffADyingHost() throws Exception {
		start(1);
		// At y 200 the enemy escapes in one frame and its unit leaves enemyState; with
		// waveStartTime cleared, the next wave starts.
		int[] e = lone(30, 45, 200);
		attach(0, 0);
		int wave = Game.getInt(battle, "waveNumber");
		Game.frames(1);
		assertEquals(3, e[1]);
		assertEquals(-1, items()[0][0]);
		Game.set(battle, "waveStartTime", new Long(0));
		Game.frames(1);
		assertEquals("the next wave starts", wave + 1, Game.getInt(battle, "waveNumber"));

		e = lone(30, 20, 0);
		int[] other = enemies()[1];
		// Enemy 1 is copied from enemy 0 and moved to x 70 as a second host. When enemy 0 dies,
		// unit 18 must land in enemy 1's slot 0.
		System.arraycopy(e, 0, other, 0, other.length);
		other[3] = 70;
		items()[1][0] = items()[1][3] = -1;
		attach(0, 18);
		e[2] = 0;
		Game.frames(1);
		assertEquals(18, items()[1][0]);
		assertEquals(-1, items()[0][0]);
		assertEquals(-1, items()[0][3]);
	}

	@Test
	public void eachShipsSpecialActsOnEnemiesInsideItsRing() throws Exception {
		// Key 9 fires each ship's special on an enemy at x 45. Ship 1 should leave it at status 5
		// and ship 3 at status 6. Ship 2 should hurt a host carrying unit 0 by 20 plus
		// ship2AttackBoost[0] percent of 20.
		for (int role = 1; role <= 3; role++) {
			start(role);
			int[] e = lone(30, 45, 0);
			if (role == 2) {
				attach(0, 0);
			}
			Game.press(Canvas.KEY_NUM9);
			int hp = e[2];
			Game.frames(1);
			if (role == 1) {
				assertEquals(5, e[1]);
			} else if (role == 3) {
				assertEquals(6, e[1]);
			} else {
				assertEquals(hp - 20 - 20 * GameConfig.ship2AttackBoost[0] / 100, e[2]);
			}
		}
	}

	@Test
	public void levelComesFromExpAndSetsTheShipsTables() throws Exception {
		// 1600 exp should give level index 1 and 700 give index 0; the ship's hp, speed and half
		// its radar value come from the tables at that index.
		MainMID.store.write("exp", "1600");
		start(2);
		assertEquals(1, Game.getInt(battle, "levelIndex"));
		assertEquals(GameConfig.ship2Hp[1], Game.getInt(battle, "maxHp"));
		assertEquals(GameConfig.ship2Speed[1], Game.getInt(battle, "speed"));
		assertEquals(GameConfig.ship2Radar[1] / 2, Game.getInt(battle, "radius"));
		MainMID.store.write("exp", "700");
		start(1);
		assertEquals(0, Game.getInt(battle, "levelIndex"));
	}

	@Test
	public void contactAndEnemyShotsHurtTheShip() throws Exception {
		start(1);
		// An enemy at (50, 64) touches the ship, costing enemyShipDamage[0] and halving ship 1's
		// speed. Then a projectileA at 55, 95 costs enemyShipDamage[1] and is cleared.
		lone(30, 50, 64);
		int hp = Game.getInt(battle, "hp");
		Game.frames(1);
		assertEquals(hp - GameConfig.enemyShipDamage[0], Game.getInt(battle, "hp"));
		assertEquals(GameConfig.ship1Speed[0] / 2, Game.getInt(battle, "speed"));

		lone(30, 0, -40);
		hp = Game.getInt(battle, "hp");
		Game.set(battle, "projectileA", new int[] { 55, 95, 0, 0 });
		Game.frames(1);
		assertEquals(hp - GameConfig.enemyShipDamage[1], Game.getInt(battle, "hp"));
		assertNull(Game.get(battle, "projectileA"));
	}

	@Test
	public void touchSelectsSlotsFiresAndPauses() throws Exception {
		start(1);
		// (40, 10) lies in the up region and selects slot 1, (64, 80) in the fire region shoots,
		// and (10, 150) on the left soft key pauses.
		Game.touch(40, 10);
		assertEquals(1, Game.getInt(battle, "selectedSlot"));
		Game.set(battle, "lastShotTime", new Long(0));
		Game.touch(64, 80);
		assertEquals(1, ((java.util.Vector) Game.get(battle, "bullets")).size());
		Game.touch(10, 150);
		assertEquals(4, state());
	}
}
