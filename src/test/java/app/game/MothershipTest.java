/*
 * Drives the mothership screen and the archive it opens, checking unit setup against the ship's
 * capacity, the shop's payment order, how first and later stages start the battle, and touch
 * input. Each test writes fresh progress values to MainMID.store, continues the game and waits for
 * the MothershipScreen. choose then moves menuIndex down to an item and fires it. Most checks read
 * the screen's fields by name through Game, and a Game.Recorder captures drawn text where the
 * output itself must be checked.
 */
package app.game;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class MothershipTest {

	private MothershipScreen ship;

	@Before
	public void openMothership() throws Exception {
		Game.start();
		// Key and value pairs, read two at a time below; an odd length would make fresh[i + 1] run
		// past the end.
		String[] fresh = { "exp", "0", "money", "0", "b_money", "0", "gk_curr", "0", "mj_m_jh", "0", "mj_zc_m", "0",
				"fys", "6", "g0_g", "0", "g1_g", "0" };
		for (int i = 0; i < fresh.length; i += 2) {
			MainMID.store.write(fresh[i], fresh[i + 1]);
		}
		GeometryUtil.continueGame(Game.canvas.graphics, Game.canvas);
		ship = (MothershipScreen) Game.until(MothershipScreen.class);
	}

	private void choose(int item) throws Exception {
		while (Game.getInt(ship, "menuIndex") != item) {
			Game.action(Game.DOWN);
		}
		Game.action(Game.FIRE);
		Game.frames(1);
	}

	private int capacity() throws Exception {
		return Game.getInt(ship, "remainingCapacity");
	}

	@Test
	public void setUpChargesUnitCostsAgainstTheShipsCapacity() throws Exception {
		choose(0);
		assertEquals(1, Game.getInt(ship, "screenState"));
		Game.press(Game.SOFT_LEFT);
		assertTrue("nothing configured", ((Boolean) Game.get(ship, "showNotConfiguredHint")).booleanValue());
		// Traced costs: the first monster row costs 2 per unit (30 to 28), the second row 3 (28 to
		// 25), and LEFT gives the 3 back.
		assertEquals(30, capacity());
		Game.action(Game.DOWN);
		Game.action(Game.RIGHT);
		assertEquals(28, capacity());
		Game.action(Game.DOWN);
		Game.action(Game.RIGHT);
		assertEquals(25, capacity());
		Game.action(Game.LEFT);
		assertEquals(28, capacity());
		Game.action(Game.DOWN);
		Game.action(Game.RIGHT);
		int[] counts = (int[]) Game.get(ship, "typeCount");
		assertEquals("a grey monster takes none", 0, counts[2]);
		Game.action(Game.UP);
		Game.action(Game.UP);
		// From 28 with one unit, 14 more at 2 each use up the capacity, so counts[0] stops at 15
		// and the last six presses add nothing.
		for (int i = 0; i < 20; i++) {
			Game.action(Game.RIGHT);
		}
		assertEquals(15, counts[0]);
		assertEquals(0, capacity());
		Game.frames(1);

		Game.action(Game.UP);
		Game.action(Game.RIGHT);
		Game.action(Game.RIGHT);
		// Two steps right select ship 3, which brings capacity 40.
		assertEquals(3, Game.getInt(ship, "ship"));
		assertEquals(40, capacity());
		Game.action(Game.DOWN);
		Game.action(Game.RIGHT);
		assertEquals("the third ship is not activated", 0, counts[0]);
		Game.frames(1);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(0, Game.getInt(ship, "screenState"));
	}

	@Test
	public void setUpListDescribesOnlyTheSelectedMonster() throws Exception {
		choose(0);
		Game.action(Game.DOWN);
		Game.Recorder drawn = new Game.Recorder();
		ship.graphics = drawn;
		Game.frames(1);
		String[] descriptions = (String[]) Game.get(ship, "monsterDescriptions");
		int[] types = (int[]) Game.get(ship, "slotToType");
		String text = drawn.text.toString();
		// Descriptions are indexed by the absolute slot type halved; only the selected first row's
		// description is drawn, not the second row's.
		assertTrue(text.indexOf(descriptions[Math.abs(types[0]) / 2]) >= 0);
		assertTrue(text.indexOf(descriptions[Math.abs(types[1]) / 2]) < 0);

		Game.action(Game.DOWN);
		Game.action(Game.DOWN);
		Game.action(Game.RIGHT);
		drawn.text.setLength(0);
		Game.frames(1);
		text = drawn.text.toString();
		assertTrue(text.indexOf("尚未激活怪物") >= 0);
		assertEquals("one hint, for the grey row chosen", text.indexOf("尚未激活怪物"), text.lastIndexOf("尚未激活怪物"));
	}

	@Test
	public void firstChapterStartsWithTheIntroWhichThenStartsTheBattle() throws Exception {
		choose(0);
		Game.action(Game.DOWN);
		Game.action(Game.RIGHT);
		Game.press(Game.SOFT_LEFT);
		assertTrue(Game.screen() instanceof IntroScreen);
		BattleCanvas battle = (BattleCanvas) Game.until(BattleCanvas.class);
		assertEquals(1, Game.getInt(battle, "role"));
		// At stage 0 the intro comes first, and the battle gets the one unit of type 0 set up
		// above.
		assertArrayEquals(new int[] { 0, 1 }, ((int[][]) Game.get(battle, "slots"))[0]);
	}

	@Test
	public void laterStagesStartTheBattleAndLastItemOpensTheMenu() throws Exception {
		MainMID.store.write("gk_curr", "1");
		choose(0);
		Game.action(Game.DOWN);
		Game.action(Game.RIGHT);
		// The configured unit is kept after leaving setup, so at stage 1 item 3 starts the battle
		// with no intro.
		Game.press(Game.SOFT_RIGHT);
		choose(3);
		Game.until(BattleCanvas.class);

		GeometryUtil.continueGame(Game.canvas.graphics, Game.canvas);
		ship = (MothershipScreen) Game.until(MothershipScreen.class);
		choose(3);
		// After a new continue nothing is configured, so the same item only raises the hint.
		assertTrue(((Boolean) Game.get(ship, "showNotConfiguredHint")).booleanValue());
		choose(4);
		Game.until(MenuScreen.class);
	}

	@Test
	public void shopPaysWithBonusCoinsFirstAndShortageLeadsToTheUnpaidCoinPrompt() throws Exception {
		MainMID.store.write("money", "1000");
		MainMID.store.write("b_money", "100");
		choose(2);
		assertEquals(2, Game.getInt(ship, "screenState"));
		Game.action(Game.FIRE);
		// The first purchase costs 200: the 100 bonus coins go first and the other 100 come from
		// money. A new GameStore reading 900 shows the purchase was saved at once.
		assertEquals(0, Game.stored("b_money"));
		assertEquals(900, Game.stored("money"));
		assertEquals(1, Game.stored("g0_g"));
		GameStore saved = new GameStore();
		assertEquals("900", saved.read("money")[0]);
		assertEquals("1", saved.read("g0_g")[0]);
		Game.frames(1);

		MainMID.store.write("b_money", "1000");
		Game.action(Game.FIRE);
		// The second purchase costs 250 this time and is taken wholly from bonus coins, so money
		// is untouched.
		assertEquals(750, Game.stored("b_money"));
		assertEquals(900, Game.stored("money"));

		MainMID.store.write("money", "100");
		MainMID.store.write("b_money", "0");
		Game.action(Game.FIRE);
		// Neither balance covers the price, so only the charge tip shows and money stays at 100.
		assertTrue(((Boolean) Game.get(ship, "showChargeTip")).booleanValue());
		assertEquals(100, Game.stored("money"));
		Game.frames(1);
		Game.press('0');
		assertEquals(0, Game.getInt(ship, "dlgState"));
		Game.frames(1);
		Game.press(Game.SOFT_LEFT);
		Game.frames(2);
		// The prompt's send answers unpaid, so the dialog ends at state 9 with money unchanged.
		assertEquals(9, Game.getInt(ship, "dlgState"));
		assertEquals(100, Game.stored("money"));
		Game.press(Game.SOFT_LEFT);
		assertEquals(-1, Game.getInt(ship, "dlgState"));
	}

	@Test
	public void archiveShowsTabsGridsAndDetailsThenGoesBack() throws Exception {
		choose(1);
		HangarCanvas archive = (HangarCanvas) Game.until(HangarCanvas.class);
		Game.action(Game.DOWN);
		Game.action(Game.FIRE);
		Game.frames(1);
		assertEquals(3, Game.getInt(archive, "mode"));
		Game.press(Game.SOFT_RIGHT);
		Game.action(Game.UP);
		Game.action(Game.RIGHT);
		Game.action(Game.DOWN);
		for (int i = 0; i < 9; i++) {
			Game.action(Game.RIGHT);
		}
		// Nine steps right reach slot 9, and the grid's page start has moved to 3.
		assertEquals(9, Game.getInt(archive, "slotIndex"));
		assertEquals(3, Game.getInt(archive, "pageStart"));
		Game.action(Game.FIRE);
		Game.frames(2);
		Game.press(Game.SOFT_RIGHT);
		Game.frames(1);
		for (int i = 0; i < 4; i++) {
			Game.action(Game.UP);
		}
		assertEquals(1, Game.getInt(archive, "mode"));
		Game.action(Game.RIGHT);
		assertEquals(2, Game.getInt(archive, "tabIndex"));
		for (int i = 0; i < 4; i++) {
			Game.action(Game.DOWN);
		}
		assertEquals(9, Game.getInt(archive, "weaponIndex"));
		Game.Recorder drawn = new Game.Recorder();
		archive.graphics = drawn;
		Game.action(Game.FIRE);
		Game.frames(1);
		assertTrue("the fourth row's skill", drawn.text.toString().indexOf("特殊技能:穿甲") >= 0);
		Game.press(Game.SOFT_RIGHT);
		for (int i = 0; i < 3; i++) {
			Game.action(Game.DOWN);
		}
		// Three more steps down reach weapon 15 and move the page offset to 9.
		assertEquals(15, Game.getInt(archive, "weaponIndex"));
		assertEquals(9, Game.getInt(archive, "weaponPageOffset"));
		Game.action(Game.FIRE);
		Game.frames(2);
		assertEquals(3, Game.getInt(archive, "mode"));
		Game.press(Game.SOFT_RIGHT);
		Game.press(Game.SOFT_RIGHT);
		Game.until(MothershipScreen.class);
	}

	@Test
	public void touchActsAsTheKeys() throws Exception {
		// Touches stand for keys: a low touch moves the menu down and a mid touch fires. In the
		// archive, a touch on the right picks the next tab and one at the lower right goes back.
		Game.touch(64, 120);
		assertEquals(1, Game.getInt(ship, "menuIndex"));
		Game.touch(64, 70);
		Game.until(HangarCanvas.class);
		Game.touch(110, 70);
		assertEquals(1, Game.getInt(Game.screen(), "tabIndex"));
		Game.touch(110, 150);
		Game.until(MothershipScreen.class);
	}
}
