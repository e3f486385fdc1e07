/*
 * Walks the tutorial screen step by step to its battle, checking the budget, selection and monster
 * counts it keeps. Every key goes through later, which clears the pause timer first. The one
 * exception is a direct press, used to show that a key inside the pause is dropped.
 */
package app.game;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class TutorialTest {

	private TutorialScreen tutorial;

	@Before
	public void openTutorial() throws Exception {
		Game.start();
		tutorial = new TutorialScreen();
		Game.show(tutorial);
		Game.frames(1);
	}

	/** Presses after the 500 ms pause that follows each step change. */
	private void later(int gameAction) throws Exception {
		// Zero makes the last action look long past, so the next key is taken at once.
		Game.set(tutorial, "lastActionTime", new Long(0));
		Game.action(gameAction);
	}

	private int step() throws Exception {
		return Game.getInt(tutorial, "step");
	}

	@Test
	public void stepsLeadToABattleWithShipOneAndTenEachOfUnitsZeroAndTwo() throws Exception {
		later(Game.FIRE);
		Game.action(Game.FIRE);
		assertEquals("a press inside the pause is dropped", 1, step());
		later(Game.FIRE);
		later(Game.FIRE);
		assertEquals(3, step());
		later(Game.FIRE);
		assertEquals("no ship chosen yet", 4, step());
		later(Game.FIRE);
		later(Game.RIGHT);
		assertEquals(24, Game.getInt(tutorial, "budget"));
		later(Game.RIGHT);
		assertEquals(2, Game.getInt(tutorial, "selection"));
		later(Game.LEFT);
		assertEquals(30, Game.getInt(tutorial, "budget"));
		for (int i = 0; i < 4; i++) {
			later(Game.FIRE);
		}
		assertEquals(8, step());
		later(Game.FIRE);
		assertEquals("no monsters chosen yet", 9, step());
		later(Game.FIRE);
		for (int i = 0; i < 20; i++) {
			later(Game.RIGHT);
		}
		int[] counts = (int[]) Game.get(tutorial, "monsterCounts");
		// From a budget of 30 at 2 per unit, 15 units use it all; two steps left give back 4, and
		// one unit on the next row costs 3, leaving 1.
		assertEquals(15, counts[0]);
		assertEquals(0, Game.getInt(tutorial, "budget"));
		later(Game.LEFT);
		later(Game.LEFT);
		assertEquals(4, Game.getInt(tutorial, "budget"));
		later(Game.DOWN);
		later(Game.RIGHT);
		assertEquals(1, counts[1]);
		assertEquals(1, Game.getInt(tutorial, "budget"));
		later(Game.DOWN);
		later(Game.RIGHT);
		assertEquals("a grey row takes none", 0, counts[2]);
		later(Game.FIRE);
		BattleCanvas battle = (BattleCanvas) Game.until(BattleCanvas.class);
		assertEquals(1, Game.getInt(battle, "role"));
		int[][] slots = (int[][]) Game.get(battle, "slots");
		// The battle gets ten each of units 0 and 2, not the 13 and 1 picked above, and -1 marks
		// the first unused slot.
		assertArrayEquals(new int[] { 0, 10 }, slots[0]);
		assertArrayEquals(new int[] { 2, 10 }, slots[1]);
		assertEquals(-1, slots[2][0]);
	}

	@Test
	public void touchActsAsTheKeys() throws Exception {
		Game.set(tutorial, "lastActionTime", new Long(0));
		// A mid-screen touch acts as the fire key and advances the step.
		Game.touch(64, 70);
		assertEquals(1, step());
	}
}
