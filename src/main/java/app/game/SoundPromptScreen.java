/*
 * Asks whether to turn music on by drawing a centered prompt over black with two answer labels
 * near the bottom corners. The left soft key sets GameConfig.musicOn, resets the track and starts
 * SoundManager.player. The right soft key clears the flag and stops the player. Either answer then
 * opens a new MenuScreen through ScreenManager. drawFrame repaints the whole screen on each call.
 */
package app.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SoundPromptScreen extends BaseCanvas {

	// -21: left soft key (yes), -22: right soft key (no)
	public final void keyPressed(int keyCode) {
		if (keyCode == -21) {
			GameConfig.musicOn = true;
			GameConfig.musicTrack = 0;
			// musicTrack is reset to 0 first, so the load always uses index 0 regardless of
			// earlier play.
			SoundManager.player.setMode(GameConfig.musicTrack);
			SoundManager.player.start();
		}
		if (keyCode == -22) {
			GameConfig.musicOn = false;
			SoundManager.player.stop();
		}
		// Other keys are ignored, and both answers move on to MenuScreen.
		if (keyCode == -21 || keyCode == -22) {
			MenuScreen menu = new MenuScreen();
			ScreenManager.show(MainMID.display, menu, graphics, canvas, true);
		}
	}

	public final void keyReleased(int keyCode) {
	}

	public final void pointerPressed(int x, int y) {
	}

	public final void pointerReleased(int x, int y) {
	}

	public final void onShow() {
	}

	public final void drawFrame() {
		graphics.setClip(0,0, GameConfig.screenWidth, GameConfig.screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0,0, GameConfig.screenWidth, GameConfig.screenHeight);
	 	graphics.setColor(0xffffff);
		String tip = "开启音乐？";
		Font font  = Font.getFont(Font.FACE_SYSTEM,
								  Font.STYLE_PLAIN, Font.SIZE_SMALL);
		graphics.setFont(font);
		char[] tipChars = tip.toCharArray();
		// The prompt's width centers it horizontally: with width w on a 128-wide screen, x = (128
		// - w) / 2.
		int charsWidth = font.charsWidth(tipChars,0, tipChars.length);
			graphics.drawString(tip, (GameConfig.screenWidth - charsWidth) / 2,  
			(GameConfig.screenHeight - font.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
				// The x position comes from the prompt's width, not from this label's own width.
				// If the prompt is 50 wide, x = 128 - 10 = 118.
				graphics.drawString("否",GameConfig.screenWidth - charsWidth / 5, 
		GameConfig.screenHeight - font.getHeight() - font.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
		graphics.drawString("是", 0, 
			GameConfig.screenHeight - font.getHeight() - font.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
		System.out.println("screen_Height" + GameConfig.screenHeight);
	}
}
