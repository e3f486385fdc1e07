package app.game;

/**
 * Image names of the battle's and the archive's sprites. Unit ids 0..18 share their pictures in
 * pairs (id / 2), enemy types are 30..47, motherships 1..3 are "r", "l" and "m".
 */
public final class SpriteNames {

	/** Frames of an enemy's death. */
	public String[] deathFrames = { "bz1.png", "bz2.png", "bz3.png" };

	private static final String[] ships = { "r", "l", "m" };

	/** Frames of the enemy shots: "D" for shot A, "X" for shot B. */
	public final String[] getShotFrames(String kind) {
		// kind is lower-cased: "D" gives "zd_d1.png" and "zd_d2.png".
		String prefix = "zd_" + kind.toLowerCase();
		return new String[] { prefix + "1.png", prefix + "2.png" };
	}

	/** Frames of a unit: "M" flying or dropped, "G" attached to an enemy. */
	public final String[] getFrames(int id, String kind) {
		// Integer division makes ids 4 and 5 share "g2_m_1.png" to "g2_m_3.png" for kind "M".
		return frames("g" + id / 2 + "_" + kind.toLowerCase() + "_");
	}

	/** Frames of an enemy type. */
	public final String[] getEnemyFrames(int type) {
		// Type 30 gives "fd0_1.png" to "fd0_3.png".
		return frames("fd" + (type - 30) + "_");
	}

	/** Frames of a mothership going straight ("N") or sideways ("L", "R"; "R" is drawn mirrored). */
	public final String[] getRoleFrames(int role, String direction) {
		// role is 1..3. Any direction but "N" adds "z", so "L" and "R" share frames: role 2 "L"
		// gives "lz1.png" to "lz3.png".
		return frames(ships[role - 1] + (direction.equals("N") ? "" : "z"));
	}

	private static String[] frames(String prefix) {
		return new String[] { prefix + "1.png", prefix + "2.png", prefix + "3.png" };
	}

	/** The icon that flashes on an attached unit whose counter has changed. */
	public static String getStatusIcon(int id) {
		return "g" + id / 2 + "_t.png";
	}

	/** The overlay drawn on an enemy that carries a unit. */
	public static String getEnemyOverlay(int type) {
		return "fd" + (type - 30) + "_s.png";
	}

	/** The unit's card in the battle's slot bar. */
	public static String getSlotIcon(int id) {
		return "g" + id / 2 + "_s.png";
	}
}
