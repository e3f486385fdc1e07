package app.game;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator without a window, once per test run, stops its frame
 * thread and lets the tests press keys and run frames themselves.
 */
final class Game {

	static MainCanvas canvas;

	/** A fresh home folder for the emulator's record store files. */
	private static String home;

	static synchronized MainCanvas start() throws Exception {
		// One MIDlet per run; later calls return the same canvas.
		if (canvas == null) {
			if (home == null) {
				// A new temporary user.home, set before the emulator starts, so the file record
				// stores begin empty.
				home = java.nio.file.Files.createTempDirectory("game-home").toString();
				System.setProperty("user.home", home);
			}
			Headless.main(new String[] { "--usesystemclassloader", "--rms", "file", "--device", "device/device.xml",
					"app.game.MainMID" });
			// Waits up to 4 s (200 x 20 ms) for startApp to build the canvas.
			for (int i = 0; i < 200 && (MainMID.instance == null || MainMID.instance.canvas == null); i++) {
				Thread.sleep(20);
			}
			canvas = MainMID.instance.canvas;
			// The frame thread is stopped so that only frames() draws; the sleep lets a frame
			// already running end.
			canvas.stop();
			Thread.sleep(300);
		}
		return canvas;
	}

	static BaseCanvas screen() {
		return canvas.screen;
	}

	static void show(BaseCanvas screen) {
		ScreenManager.show(MainMID.display, screen, canvas.graphics, canvas, false);
	}

	static void press(int keyCode) {
		// These call the canvas handlers directly and take its lock, as the event thread's calls
		// would.
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
	}

	static void action(int gameAction) {
		press(canvas.getKeyCode(gameAction));
	}

	static void touch(int x, int y) {
		canvas.pointerPressed(x, y);
		canvas.pointerReleased(x, y);
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			// The same lock as MainCanvas.run, so a frame never overlaps a key event.
			synchronized (canvas) {
				canvas.screen.drawFrame();
			}
		}
	}

	/** Runs frames until the current screen is of the given class, as the loading view goes on. */
	static BaseCanvas until(Class type) throws Exception {
		for (int i = 0; i < 200 && !type.isInstance(canvas.screen); i++) {
			frames(1);
			// The sleep gives LoadThread time between frames. It gives up after 200 frames.
			Thread.sleep(5);
		}
		if (!type.isInstance(canvas.screen)) {
			throw new AssertionError("still on " + canvas.screen);
		}
		return canvas.screen;
	}

	static Object get(Object o, String name) throws Exception {
		// getDeclaredField finds only fields declared in the object's own class, not inherited
		// ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static int getInt(Object o, String name) throws Exception {
		return ((Integer) get(o, name)).intValue();
	}

	static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	static int stored(String key) {
		// The first field of the stored value, as an int.
		return Integer.parseInt(MainMID.store.read(key)[0]);
	}

	/** Draws into the canvas's frame and keeps the strings drawn, for a screen to be given as its graphics. */
	static final class Recorder extends Graphics {

		/** The strings drawn so far, joined. */
		final StringBuffer text = new StringBuffer();

		private final Graphics g = canvas.graphics;

		public void drawString(String s, int x, int y, int anchor) {
			text.append(s);
			g.drawString(s, x, y, anchor);
		}

		public void drawImage(Image image, int x, int y, int anchor) {
			g.drawImage(image, x, y, anchor);
		}

		public void drawRegion(Image image, int sx, int sy, int w, int h, int t, int x, int y, int anchor) {
			g.drawRegion(image, sx, sy, w, h, t, x, y, anchor);
		}

		public void fillRect(int x, int y, int w, int h) {
			g.fillRect(x, y, w, h);
		}

		public void setClip(int x, int y, int w, int h) {
			g.setClip(x, y, w, h);
		}

		public void setColor(int rgb) {
			g.setColor(rgb);
		}

		public void setFont(Font font) {
			g.setFont(font);
		}
	}

	/**
	 * SOFT_LEFT and SOFT_RIGHT are raw key codes for press, not game actions for action.
	 */
	static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT,
			FIRE = Canvas.FIRE, SOFT_LEFT = -21, SOFT_RIGHT = -22;
}
