package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Text, geometry and drawing helpers, and the moves between screens: each move shows a
 * LoadingView that loads the target's images and then opens the target.
 */
public final class GeometryUtil {

	/** The parts of s between the separators, empty parts included. */
	public static String[] split(String s, String separator) {
		Vector parts = new Vector();
		int start = 0;
		int end;
		// "a,,b" gives {"a", "", "b"} and "" gives {""}. separator must not be empty, since
		// indexOf would then find it at start every time.
		while ((end = s.indexOf(separator, start)) >= 0) {
			parts.addElement(s.substring(start, end));
			start = end + separator.length();
		}
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * The numbers of a wave table "h0,h1,h2,h3#a,b,c,d,e:a,b,c,d,e..." in order: the four header
	 * numbers, then five per enemy type.
	 */
	public static int[] parseWaveData(String s) {
		Vector numbers = new Vector();
		int start = 0;
		for (int i = 0; i <= s.length(); i++) {
			// Commas, '#' and ':' all end a number alike, so the result is flat:
			// "1,2,3,4#5,6,7,8,9" gives nine ints. An empty field, as after a trailing separator,
			// makes parseInt throw.
			if (i == s.length() || ",#:".indexOf(s.charAt(i)) >= 0) {
				numbers.addElement(s.substring(start, i));
				start = i + 1;
			}
		}
		int[] result = new int[numbers.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = Integer.parseInt((String) numbers.elementAt(i));
		}
		return result;
	}

	/** The point r away from centre at a compass angle: 0 or 360 up, 90 right, 180 down. */
	public static int[] polarOffset(int[] centre, int r, int degrees) {
		double angle = Math.toRadians(degrees);
		// Adding 0.5 before floor rounds half up: r 10 at 45 degrees gives 7.07, so 7, and the
		// point is (7, -7) from centre. y is subtracted because screen y grows downward.
		return new int[] { centre[0] + (int) Math.floor(r * Math.sin(angle) + 0.5),
				centre[1] - (int) Math.floor(r * Math.cos(angle) + 0.5) };
	}

	/** True when the rectangles (x, y, width, height) share at least one pixel. */
	public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// The comparisons are strict, so x 0 width 10 and x 10 share only an edge and do not
		// overlap.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/** True when the circle reaches the rectangle. */
	public static boolean circleHitsRect(int cx, int cy, int r, int x, int y, int w, int h) {
		// Clamping the centre into the rectangle gives its nearest point, and a centre inside
		// gives distance 0. The clamp reaches x + w and y + h, one past the last pixel, unlike
		// rectsOverlap.
		int dx = cx - Math.max(x, Math.min(cx, x + w));
		int dy = cy - Math.max(y, Math.min(cy, y + h));
		return dx * dx + dy * dy <= r * r;
	}

	/**
	 * Draws the track at (x, y) and the thumb on it at pos of max, keeping top pixels free above
	 * and bottom pixels free below the thumb's travel.
	 */
	public static void drawScrollBar(Graphics g, int x, int y, int top, int bottom, int pos, int max, Image track,
			Image thumb) {
		// The clip becomes the whole screen, and the caller's clip is not restored.
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.drawImage(track, x, y, Graphics.TOP | Graphics.LEFT);
		int travel = track.getHeight() - top - bottom - thumb.getHeight();
		// Example: track 100, top 5, bottom 5 and thumb 10 give travel 80, so pos 3 of max 6 puts
		// the thumb 40 below top. max 0 keeps it at top.
		int offset = max > 0 ? travel * pos / max : 0;
		g.drawImage(thumb, x + (track.getWidth() - thumb.getWidth()) / 2, y + top + offset,
				Graphics.TOP | Graphics.LEFT);
	}

	/** Draws the image mirrored left to right with its top left corner at (x, y). */
	public static void drawMirrored(Graphics g, Image image, int x, int y) {
		g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, x, y,
				Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws a 10x10 ARGB marker with its top left corner at (x, y), leaving out what is off the
	 * screen: the host's drawRGB does not clip and throws there.
	 */
	public static void drawMarker(Graphics g, int[] argb, int x, int y) {
		// Example: x -3 and y 155 on a 160 high screen give left 3, width 7 and height 5, drawn
		// from array offset 3 at (0, 155).
		int left = Math.max(0, -x);
		int top = Math.max(0, -y);
		int width = Math.min(10, GameConfig.screenWidth - x) - left;
		int height = Math.min(10, GameConfig.screenHeight - y) - top;
		if (width > 0 && height > 0) {
			// The scan length is 10 because argb holds the 100 pixels row by row.
			g.drawRGB(argb, top * 10 + left, 10, x + left, y + top, width, height, true);
		}
	}

	private static void load(Graphics g, MainCanvas c, String[] images, String target, Object[] params) {
		ScreenManager.show(MainMID.display, new LoadingView(images, target, params, 0, false), g, c, false);
	}

	/** The tutorial of a new game. */
	public static void startNewGame(Graphics g, MainCanvas c) {
		load(g, c, new String[] { "b1.png", "bt_2.png", "b4.png" }, "JiaoXueView", null);
	}

	/** The mothership screen of a saved game. */
	public static void continueGame(Graphics g, MainCanvas c) {
		openMothership(g, c);
	}

	/** A battle of the given mothership with slots of {unit id, count}. */
	public static void startBattle(Graphics g, MainCanvas c, int role, int[][] slots) {
		// params carry the boxed role first, then slots.
		load(g, c, new String[] { "t.png", "bg4.png", "sz1.png", "sz2.png" }, "PlayGame",
				new Object[] { new Integer(role), slots });
	}

	/** The mothership screen. */
	public static void openMothership(Graphics g, MainCanvas c) {
		load(g, c, new String[] { "pz_d.png", "b1.png", "bt_2.png" }, "ConfigView", null);
	}

	/** The archive. */
	public static void openArchive(Graphics g, MainCanvas c) {
		load(g, c, new String[] { "bt_3.png", "da_kd1.png", "da_kd2.png" }, "DangAnScreen", null);
	}

	/** Back from the archive to the mothership screen. */
	public static void returnToMothership(Graphics g, MainCanvas c) {
		openMothership(g, c);
	}

	/** The main menu. */
	public static void openMainMenu(Graphics g, MainCanvas c) {
		load(g, c, new String[] { "fm.png", "b1.png", "bt_1.png" }, "MenuView", null);
	}
}
