/*
 * Drives the main menu through Game's simulated keys, touches and frames, then checks the menu's
 * fields and the values kept in MainMID.store. Each test starts a fresh game, writes 0 under
 * "gk_jh" and shows a new MenuScreen. After each test the static paid flag of SmsSender is set
 * back to false, since it would otherwise carry into later tests.
 */
package app.game;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ophyer.SmsSender;

public class MenuTest {

	private MenuScreen menu;

	@Before
	public void openMenu() throws Exception {
		Game.start();
		MainMID.store.write("gk_jh", "0");
		menu = new MenuScreen();
		Game.show(menu);
		Game.frames(1);
	}

	@After
	public void unpaid() {
		SmsSender.setPaidForTest(false);
	}

	/**
	 * Steps down until the wanted button is selected, which relies on the selection wrapping round
	 * through 0..5, then fires and runs one frame; a button the menu never reaches would loop
	 * forever.
	 */
	private void choose(int button) throws Exception {
		while (Game.getInt(menu, "selected") != button) {
			Game.action(Game.DOWN);
		}
		Game.action(Game.FIRE);
		Game.frames(1);
	}

	@Test
	public void helpScrollsSoundTogglesAboutTypesOutAndBackReturns() throws Exception {
		choose(2);
		assertEquals(1, Game.getInt(menu, "state"));
		Game.action(Game.DOWN);
		assertEquals(1, Game.getInt(menu, "scrollTop"));
		for (int i = 0; i < 100; i++) {
			Game.action(Game.DOWN);
		}
		// A hundred presses overrun the list, so scrollTop must stop at maxScroll.
		assertEquals(Game.getInt(menu, "maxScroll"), Game.getInt(menu, "scrollTop"));
		Game.press(Game.SOFT_RIGHT);
		assertEquals(0, Game.getInt(menu, "state"));

		boolean music = GameConfig.musicOn;
		choose(3);
		assertEquals(2, Game.getInt(menu, "state"));
		Game.action(Game.FIRE);
		assertEquals(!music, GameConfig.musicOn);
		Game.press(Game.SOFT_RIGHT);

		// Zeroed so the count is known: choose runs one frame and five more follow, and those six
		// frames give 6, one per frame.
		Game.set(menu, "revealCount", new Integer(0));
		choose(4);
		assertEquals(3, Game.getInt(menu, "state"));
		Game.frames(5);
		assertEquals(6, Game.getInt(menu, "revealCount"));
		Game.action(Game.DOWN);
		assertEquals(Game.getInt(menu, "lineHeight"), Game.getInt(menu, "scrollY"));
		Game.press(Game.SOFT_RIGHT);
		assertEquals(0, Game.getInt(menu, "state"));
	}

	@Test
	public void newGameResetsProgressAndUnpaidActivationFails() throws Exception {
		MainMID.store.write("exp", "900");
		MainMID.store.write("gk_curr", "3");
		MainMID.store.write("fys", "12");
		choose(0);
		assertEquals(0, Game.stored("exp"));
		assertEquals(0, Game.stored("gk_curr"));
		assertEquals(6, Game.stored("fys"));
		assertEquals(10, Game.getInt(menu, "state"));

		// SmsSender.send answers unpaid here, so after two frames the activation ends at step 9
		// and gk_jh stays 0.
		Game.press(Game.SOFT_LEFT);
		Game.frames(2);
		assertEquals(9, Game.getInt(menu, "smsStep"));
		assertEquals(0, Game.stored("gk_jh"));
		Game.press(Game.SOFT_RIGHT);
		assertEquals(0, Game.getInt(menu, "state"));
		assertEquals(0, Game.getInt(menu, "smsStep"));

		// With gk_jh still 0, this button leads to state 11 instead of leaving the menu.
		choose(1);
		assertEquals(11, Game.getInt(menu, "state"));
		Game.press(Game.SOFT_RIGHT);
		assertEquals(0, Game.getInt(menu, "state"));
	}

	@Test
	public void paidActivationSendsTwoMessagesThenOpensTutorialAndContinueOpensMothership() throws Exception {
		SmsSender.setPaidForTest(true);
		choose(0);
		Game.press(Game.SOFT_LEFT);
		Game.frames(3);
		// With send answering paid, three frames reach step 4 with 2 stored under gk_jh; a fresh
		// menu then reads that 2, and the same button goes to the mothership.
		assertEquals(2, Game.stored("gk_jh"));
		assertEquals(4, Game.getInt(menu, "smsStep"));
		Game.press(Game.SOFT_LEFT);
		Game.until(TutorialScreen.class);

		menu = new MenuScreen();
		Game.show(menu);
		choose(1);
		Game.until(MothershipScreen.class);
	}

	@Test
	public void touchActsAsTheKeyOfItsRegion() throws Exception {
		// On the 128x160 screen a low touch moves the selection down from 0 to 1, and a touch near
		// the top moves it back up.
		Game.touch(64, 120);
		assertEquals(1, Game.getInt(menu, "selected"));
		Game.touch(64, 20);
		assertEquals(0, Game.getInt(menu, "selected"));
	}

	@Test
	public void exitEndsTheGameAndSavedValuesSurviveARestart() throws Exception {
		MainMID.store.write("money", "4321");
		MainMID.store.save();
		BaseCanvas.loadImage("fm.png");
		MainMID before = MainMID.instance;
		while (Game.getInt(menu, "selected") != 5) {
			Game.action(Game.UP);
		}
		Game.action(Game.FIRE);
		// Exiting empties the image cache; the checks after the restart show a new MainMID, the
		// sound prompt first and the saved money read back.
		assertTrue(BaseCanvas.images.isEmpty());
		Game.canvas = null;
		Game.start();
		assertNotSame(before, MainMID.instance);
		assertTrue(Game.screen() instanceof SoundPromptScreen);
		assertEquals(4321, Game.stored("money"));
	}
}
