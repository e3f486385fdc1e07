package app.game;

/**
 * The loaded images.
 */
public final class Resources {

	/** Empties the image cache. */
	public static void release() {
		// Each name is read from the jar again on its next loadImage.
		BaseCanvas.images.clear();
	}
}
