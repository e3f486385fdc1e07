package app.game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Switches the canvas to another screen.
 */
public final class ScreenManager {

	/**
	 * Gives the screen the frame's graphics and the canvas, sets it up, makes it the canvas's
	 * current screen and shows the canvas. No history is kept, so keep is not used.
	 */
	public static void show(Display display, BaseCanvas screen, Graphics graphics, MainCanvas canvas, boolean keep) {
		screen.graphics = graphics;
		screen.canvas = canvas;
		// onShow runs outside the lock before the switch, so the old screen keeps getting frames
		// while the new one sets up.
		screen.onShow();
		// Under the canvas lock, the switch falls between frames and events.
		synchronized (canvas) {
			canvas.screen = screen;
		}
		display.setCurrent(canvas);
	}
}
