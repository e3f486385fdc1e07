package app.game;

/**
 * Loads the images a LoadingView lists, raising its progress, then marks it complete.
 */
public final class LoadThread extends Thread {

	private LoadingView view;

	public LoadThread(LoadingView view) {
		this.view = view;
	}

	public final void run() {
		String[] names = view.labels;
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				BaseCanvas.loadImage(names[i]);
				// Progress is a whole percent: three names give 33, 66 and 100.
				view.progress = (i + 1) * 100 / names.length;
			}
		}
		// This runs even for a null or empty list, so the view still ends complete.
		view.progress = 100;
		view.state = "complete";
	}
}
