package app.game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of every screen. MainCanvas runs the current screen: it calls the set-up method once when
 * ScreenManager shows the screen, the frame method once per frame, and hands on key and pointer
 * events. A screen draws into graphics, the canvas's offscreen frame.
 */
public abstract class BaseCanvas {

	public Graphics graphics;

	public MainCanvas canvas;

	/** Loaded images by file name; Resources.release() empties it. */
	static Hashtable images = new Hashtable();

	/**
	 * Touch regions as {id, x, y, width, height} on the 128x160 screen: 0 up, 1 down, 2 left, 3
	 * right, 5 fire, 7 right soft key (back), 8 left soft key.
	 */
	private static final int[][] touchRegions = {
			{0, 32, 0, 64, 48}, {1, 32, 100, 64, 45}, {2, 0, 0, 32, 145}, {3, 96, 0, 32, 145},
			{5, 32, 48, 64, 52}, {7, 98, 145, 30, 15}, {8, 0, 145, 30, 15}
	};

	/** Loads "/" + name once and keeps it; ".png" is appended when the name has no extension. */
	public static Image loadImage(String name) {
		// Any dot counts as an extension, so a name like "a.b" is loaded as it is and never gets
		// ".png".
		if (name.indexOf('.') < 0) {
			name = name + ".png";
		}
		// The cache key is the name after ".png" is added, so "b1" and "b1.png" share one entry.
		Image image = (Image) images.get(name);
		if (image == null) {
			// A failed load is not cached and returns null, so every later call for that name
			// tries the jar again.
			try {
				image = Image.createImage("/" + name);
				images.put(name, image);
			} catch (Exception e) {
				System.out.println("loadImage " + name + ": " + e);
			}
		}
		return image;
	}

	/** True when id is one of keys. */
	public static boolean hasKey(int[] keys, int id) {
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == id) {
				return true;
			}
		}
		return false;
	}

	/** The ids of the regions, rows of {id, x, y, width, height}, that hold (x, y). */
	static int[] regionsAt(int[][] regions, int x, int y) {
		Vector hits = new Vector();
		for (int i = 0; i < regions.length; i++) {
			// Right and bottom edges are exclusive: region 0 covers x 32..95 and y 0..47, so
			// regions that only touch never both hit.
			if (x >= regions[i][1] && x < regions[i][1] + regions[i][3] && y >= regions[i][2]
					&& y < regions[i][2] + regions[i][4]) {
				hits.addElement(new Integer(regions[i][0]));
			}
		}
		int[] ids = new int[hits.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ((Integer) hits.elementAt(i)).intValue();
		}
		return ids;
	}

	/** The ids of the touch regions that hold (x, y). */
	public final int[] getTouchedKeys(int x, int y) {
		// The regions do not overlap, so this holds at most one id. It is empty between the soft
		// keys (x 30..97, y 145 on) and outside 128x160.
		return regionsAt(touchRegions, x, y);
	}

	public abstract void keyPressed(int keyCode);

	public abstract void keyReleased(int keyCode);

	public abstract void pointerPressed(int x, int y);

	public abstract void pointerReleased(int x, int y);

	/** Called once by ScreenManager.show, before the first frame. */
	public abstract void onShow();

	/** Called by the canvas loop once per frame. */
	public abstract void drawFrame();
}
