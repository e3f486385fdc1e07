package app.game;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * LoadingView - Loading/transition screen.
 * Displays a progress bar and a randomly chosen hint message while a
 * background thread loads, then switches to the target screen.
 */
public final class LoadingView extends BaseCanvas{
	private Image[] images = null;

	/** Loading state flag: "ready" / "loading" / "complete" */
	String state = "ready";

	/** Loading progress in percent */
	int progress = 0;

	/** Name of the target screen to navigate to after loading completes */
	private String targetScreen = null;

	private boolean keepHistory = false;

	String[] labels = null;

	private Font font = null;

	/** Offset {right margin, top} of the cover image */
	private int[] position = { 10, 10 };

	/** Y offset of the progress bar frame */
	private int topY = 80;

	/** Y offset of the progress bar fill */
	private int barY = GameConfig.screenHeight - 30;

	/** X offset of the progress bar fill (relative to the frame) */
	private int barOffsetX = 5;

	/** Parameters forwarded to the next screen (may be null) */
	private Object[] screenParams = null;

	/** Hint tips displayed during loading */
	private String[] hints = {
			"母舰移动：导航键",
			"系统菜单：战斗中左软键",
			"发射怪物：数字键5键",
			"战斗中数字键1、3键切换怪物",
			"按数字键9发动技能"
	};

	private Random random = new Random();

	/** Index of the currently displayed hint */
	private int hintIndex = 0;

	/** Vertical offset of the hint text */
	private int textOffset = 0;

	/**
	 * @param imageList    labels kept for the loading thread
	 * @param screenClass  name of the target screen to navigate to when done
	 * @param extraParams  optional parameters for the target screen
	 * @param loadMode     unused
	 * @param keepStack    unused; history is never kept
	 */
	public LoadingView(String[] imageList, String screenClass, Object[] extraParams, int loadMode, boolean keepStack) {
		// History is always dropped, whatever keepStack says.
		this.keepHistory = false;
		this.targetScreen = screenClass;
		this.labels = imageList;
		this.font = Font.getDefaultFont();
		this.screenParams = extraParams;
	}

	/**
	 * Load the image resources of the loading screen.
	 * images[0] = progress bar background, used for centering (u_jd_1.png)
	 * images[1] = progress bar fill (u_jd_2.png)
	 * images[2] = progress bar frame (currently null)
	 * images[3] = cover image (u_l1.png)
	 */
	public final void onShow() {
		images = new Image[4];
		try {
			images[0] = Image.createImage("/u_jd_1.png");
			images[1] = Image.createImage("/u_jd_2.png");
			images[2] = null;
			images[3] = Image.createImage("/u_l1.png");

			// Pick a random hint
			hintIndex = Math.abs(random.nextInt() % hints.length);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * Main loop: draws the background, cover art, progress bar, and hint text.
	 * On the first frame, triggers the background loading thread.
	 * When loading completes, clears images and navigates to the target screen.
	 */
	public final void drawFrame() {
		int width;

		if (this.images != null) {
			this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			this.graphics.setColor(0);
			this.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			// Anchor 20 is TOP|LEFT; the cover is right-aligned with position[0] as the right
			// margin.
			this.graphics.drawImage(this.images[3], GameConfig.screenWidth - this.images[3].getWidth() - this.position[0], this.position[1], 20);

			if (this.images[2] != null) {
				// Anchor 3 is HCENTER|VCENTER, centring the frame horizontally.
				this.graphics.drawImage(this.images[2], GameConfig.screenWidth / 2, this.topY, 3);
			} else {
				// With no frame image, the fill is drawn at the frame's Y offset instead of near
				// the screen bottom.
				this.barY = this.topY;
			}

			width = (GameConfig.screenWidth - this.images[0].getWidth()) / 2;
			// Hint text area Y coordinate
			int textY = GameConfig.screenHeight - 60 - 10;
			// Hint text area X coordinate
			int textX = (GameConfig.screenWidth - 120) / 2 + 5;
			// Hint text area {x, y, width, height}
			int[] textArea = new int[4];
			textArea[0] = textX;
			textArea[1] = textY;
			textArea[2] = 100;
			textArea[3] = 40;
			String hint = this.hints[this.hintIndex];

			{
				// Word-wrap the hint text into lines of equal character count
				this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				char[] sample = "御".toCharArray();
				// Width of one wide CJK glyph sets the line length; the hints are all full-width
				// characters, so this gives a fixed character count per line. If the glyph were
				// wider than 100 pixels this would be zero and the next line would divide by zero.
				int charsPerLine = textArea[2] / this.font.charsWidth(sample, 0, sample.length);
				// Rounds up, e.g. 11 characters at 5 per line gives 2, then 3 lines.
				int lineCount = hint.length() / charsPerLine;
				if (lineCount * charsPerLine < hint.length()) {
					++lineCount;
				}

				String[] lines = new String[lineCount];
				int line = 0;
				while (line < lines.length) {
					if (line == lines.length - 1) {
						// The last line takes the remainder, so it may be shorter than
						// charsPerLine.
						lines[line] = hint.substring(line * charsPerLine);
					} else {
						lines[line] = hint.substring(line * charsPerLine, (line + 1) * charsPerLine);
					}

					++line;
				}

				// Lines are clipped to the hint text area
				this.graphics.setFont(this.font);
				this.graphics.setColor(16777215);
				// The clip stays set for the lines below, so text beyond 40 pixels of height is
				// cut off.
				this.graphics.setClip(textArea[0], textArea[1], textArea[2], textArea[3]);
				line = 0;
				while (true) {
					if (line >= lines.length) {
						break;
					}

					this.graphics.setFont(this.font);
					this.graphics.drawString(lines[line], textArea[0], textArea[1] + (line * this.font.getHeight()) + this.textOffset, 20);

					++line;
				}

				// Draw the progress bar fill proportional to `progress`
				int fillWidth = images[1].getWidth() * progress / 100;
				graphics.setClip(width + barOffsetX, barY, fillWidth, images[1]
						.getHeight());
				graphics.drawImage(images[1], width + barOffsetX, barY, 20);
			}
		}

		// -- On first frame, kick off the background loading thread --
		if (this.state == "ready") {
			this.state = "loading";
			LoadThread loadThread = new LoadThread(this);
			loadThread.start();
		}

		// -- Loading complete: release images and navigate to target screen --
		if (this.state == "complete") {
			// Release image resources
			if (this.images != null) {
				int index;
				for (index = 0; index < this.images.length; ++index) {
					this.images[index] = null;
				}

				this.images = null;
				System.gc();
			}

			try {
				BaseCanvas nextScreen = null;
				if (this.targetScreen.equals("MenuView")) {
					// Main menu
					nextScreen = new MenuScreen();
				} else if (this.targetScreen.equals("ConfigView")) {
					nextScreen = new MothershipScreen();
				} else if (this.targetScreen.equals("PlayGame")) {
					// Start battle
					nextScreen = new BattleCanvas(Integer.parseInt(this.screenParams[0].toString()), (int[][]) this.screenParams[1]);
				} else if (this.targetScreen.equals("DangAnScreen")) {
					nextScreen = new HangarCanvas();
				} else if (this.targetScreen.equals("JiaoXueView")) {
					// Tutorial
					nextScreen = new TutorialScreen();
				} else if (this.targetScreen.equals("JiaoXuePlay")) {
					// Start tutorial battle
					nextScreen = new BattleCanvas(Integer.parseInt(this.screenParams[0].toString()), (int[][]) this.screenParams[1]);
				}

				// An unknown target name leaves nextScreen null, so no switch happens.
				if (nextScreen != null) {
					ScreenManager.show(MainMID.display, nextScreen, this.graphics, this.canvas, this.keepHistory);
				}
			} catch (Exception e) {
				System.out.println("loading Image Error\n\r" + e.toString());
			}
		}
	}

	public final void keyPressed(int keyCode) {
	}

	public final void keyReleased(int keyCode) {
	}

	public final void pointerPressed(int x, int y) {

	}

	public final void pointerReleased(int x, int y) {

	}
}
