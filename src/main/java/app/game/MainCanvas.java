package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The one Canvas of the game. Its thread draws the current screen into an offscreen frame and
 * repaints; key and pointer events go to the current screen. Frames and events take turns on this
 * canvas's lock.
 */
public final class MainCanvas extends Canvas implements Runnable {

	/** Milliseconds per frame. */
	private static final int FRAME_TIME = 80;

	public MainMID midlet;

	/** The screen being run; ScreenManager.show sets it. */
	BaseCanvas screen;

	private Image frame;

	final Graphics graphics;

	private volatile boolean running;

	public MainCanvas(MainMID midlet) {
		this.midlet = midlet;
		// The frame keeps the size the canvas had when it was built.
		frame = Image.createImage(getWidth(), getHeight());
		graphics = frame.getGraphics();
	}

	final void start() {
		running = true;
		new Thread(this).start();
	}

	/** Ends the frame loop. */
	public final void stop() {
		running = false;
	}

	public final void run() {
		while (running) {
			long begin = System.currentTimeMillis();
			// Drawing holds the canvas lock, so no key or pointer handler runs in the middle of a
			// frame, and a screen switch falls between frames.
			synchronized (this) {
				try {
					screen.drawFrame();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			repaint();
			// serviceRepaints waits for paint to copy this frame before the next drawFrame draws
			// over it.
			serviceRepaints();
			long rest = FRAME_TIME - (System.currentTimeMillis() - begin);
			try {
				// Example: a 30 ms frame sleeps 50 ms, and a frame past 80 ms still sleeps 1 ms.
				Thread.sleep(rest > 0 ? rest : 1);
			} catch (InterruptedException e) {
				running = false;
			}
		}
	}

	protected final void paint(Graphics g) {
		g.drawImage(frame, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected final synchronized void keyPressed(int keyCode) {
		screen.keyPressed(keyCode);
	}

	protected final synchronized void keyReleased(int keyCode) {
		screen.keyReleased(keyCode);
	}

	protected final synchronized void pointerPressed(int x, int y) {
		screen.pointerPressed(x, y);
	}

	protected final synchronized void pointerReleased(int x, int y) {
		screen.pointerReleased(x, y);
	}
}
