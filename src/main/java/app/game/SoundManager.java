package app.game;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The music: track 0 for the menus, 1 for battle, each a MIDI file played in a loop.
 */
public final class SoundManager {

	public static final SoundManager player = new SoundManager();

	private int mode = 0;

	private Player track;

	/** Picks the track that start() plays. */
	public final void setMode(int mode) {
		// This takes effect on the next start(); a playing track goes on.
		this.mode = mode;
	}

	/** Plays the picked track from its start, looped. */
	public final void start() {
		// Any open player is closed first, so at most one is held.
		stop();
		try {
			track = Manager.createPlayer(getClass().getResourceAsStream("/track" + mode + ".mid"), "audio/midi");
			// A count of -1 loops until stop().
			track.setLoopCount(-1);
			track.start();
		} catch (Exception e) {
			System.out.println("music " + mode + " cannot play: " + e);
			// This closes a player created before the failure and leaves track null.
			stop();
		}
	}

	public final void stop() {
		if (track != null) {
			track.close();
			track = null;
		}
	}
}
