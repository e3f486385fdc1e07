/*
 * Keeps the running MIDlet, display and save store in static fields for the rest of the game. The
 * first startApp builds them and shows the first screen, then starts the canvas's frame thread;
 * later calls return at once, and destroyApp only stops that thread.
 */
package app.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. Its first start opens the store, the canvas and the music prompt.
 */
public final class MainMID extends MIDlet {

	public static MainMID instance;

	public static Display display;

	public static GameStore store;

	public MainCanvas canvas;

	public MainMID() {
		instance = this;
	}

	protected final void startApp() {
		// A resume after pauseApp calls startApp again, and this check keeps the store, canvas and
		// screen from being built twice.
		if (canvas != null) {
			return;
		}
		display = Display.getDisplay(this);
		store = new GameStore();
		canvas = new MainCanvas(this);
		GameConfig.screenWidth = canvas.getWidth();
		GameConfig.screenHeight = canvas.getHeight();
		ScreenManager.show(display, new SoundPromptScreen(), canvas.graphics, canvas, false);
		// The screen is set before the thread starts, so the first drawFrame has a screen to call.
		canvas.start();
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
		if (canvas != null) {
			canvas.stop();
		}
	}

	/** Closes the game. */
	public final void quit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
