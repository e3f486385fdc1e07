/*
 * Checks start-up: a 128x160 screen, and a music prompt that turns music on with the left soft key
 * and off with the right one, going to the menu either way; the menu's selection wraps from 0 up
 * to 5.
 */
package app.game;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void musicPromptLeadsToTheMenuOnYesAndOnNo() throws Exception {
		Game.start();
		assertEquals(128, GameConfig.screenWidth);
		assertEquals(160, GameConfig.screenHeight);
		Game.show(new SoundPromptScreen());
		Game.frames(1);
		Game.press(Game.SOFT_LEFT);
		assertTrue(GameConfig.musicOn);
		MenuScreen menu = (MenuScreen) Game.screen();
		Game.frames(1);
		Game.action(Game.DOWN);
		assertEquals(1, Game.getInt(menu, "selected"));
		Game.action(Game.UP);
		Game.action(Game.UP);
		assertEquals(5, Game.getInt(menu, "selected"));

		Game.show(new SoundPromptScreen());
		Game.press(Game.SOFT_RIGHT);
		assertFalse(GameConfig.musicOn);
		assertTrue(Game.screen() instanceof MenuScreen);
	}
}
