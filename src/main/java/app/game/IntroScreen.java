package app.game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Opening animation: a background scrolls up while black bars open from the middle and three
 * sprites slide in. Once scrolling stops, the battle starts.
 */
public final class IntroScreen extends BaseCanvas {

	private int scrollOffset = 80;
	/**
	 * Both bar edges start at the screen middle (80 on a 160-pixel screen), so the first frame is
	 * almost all black.
	 */
	private int topBarY = GameConfig.screenHeight / 2;
	private int bottomBarY = GameConfig.screenHeight / 2;
	private int barHeight = GameConfig.screenHeight / 2;
	private int shipY;
	private int shipX = 10;
	private int sprite1X = 90;
	private int sprite2X = 30;
	private int sprite3X = 60;
	private int sprite1Y = GameConfig.screenHeight / 2 - 35;
	private int sprite2Y = GameConfig.screenHeight / 2 - 30;
	private int sprite3Y = GameConfig.screenHeight / 2 - 20;
	private boolean spritesVisible;
	private int spriteFrame = 3;
	private int frameTick;
	private int role = 0;
	private int[][] slots = null;
	public IntroScreen(int role, int[][] slots) {
		super();
		this.role = role;
		this.slots = slots;
	}

	public final void keyPressed(int keyCode)
	{
	}

	public final void keyReleased(int keyCode)
	{
	}

	private Image[] images;
	/**
	 * Slot 6 is the background and slot 0 is drawn at shipX/shipY every frame. Slots 3..5 are the
	 * frames cycled through spriteFrame.
	 */
	public final void onShow()
	{
		this.images = new Image[7];
		try {
			this.images[6] = Image.createImage("/bg4.png");
			this.images[0] = Image.createImage("/fd0.png");
			this.images[1] = Image.createImage("/fd1.png");
			this.images[2] = Image.createImage("/fd4.png");
			this.images[3] = Image.createImage("/fd0_3.png");
			this.images[4] = Image.createImage("/fd0_2.png");
			this.images[5] = Image.createImage("/fd0_1.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void pointerPressed(int x , int y) {
	}

	public final void pointerReleased(int x , int y) {
	}
	private int scrollLimit = 10;

	public final void drawFrame() {
		graphics.setColor(0);
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		graphics.drawImage(this.images[6], 0, scrollOffset,
						   Graphics.TOP | Graphics.LEFT);

		if (spritesVisible) {
			graphics.drawImage(this.images[1], sprite1X, sprite1Y,
							   Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[2], sprite2X, sprite2Y,
							   Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[spriteFrame], sprite3X, sprite3Y,
							   Graphics.TOP | Graphics.LEFT);
		}
		graphics.drawImage(this.images[0], shipX, shipY, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(0);
		// black bars above and below the visible band
		graphics.fillRect(0, 0, GameConfig.screenWidth, topBarY);
		graphics.fillRect(0, bottomBarY, GameConfig.screenWidth, barHeight);
		// Scrolling runs while scrollOffset is above -scrollLimit: going from 80 down to -10 takes
		// 90 frames. After that the battle is started with the given ship and slots.
		if (scrollOffset > -scrollLimit)
		{
			scrollOffset--;
			shipY++;
		} else
			GeometryUtil.startBattle(graphics, canvas, role, slots);
		// The top bar edge shrinks 2 px per frame to h/4-5 (35 at 160) and the bottom edge grows
		// to h*3/4+5 (125). Both settle after 23 frames, and the bottom bar's height of h/2 still
		// reaches past the screen bottom.
		topBarY -= 2;
		bottomBarY += 2;
		if (topBarY <= GameConfig.screenHeight/4 - 5) {
			topBarY = GameConfig.screenHeight/4 - 5;
		}
		if (bottomBarY >= GameConfig.screenHeight/4*3 + 5) {
			bottomBarY = GameConfig.screenHeight/4*3 + 5;
			// shipY gains 1 per frame, so at 160 it reaches h/6 = 26 on frame 26 and the sprites
			// appear. The block below then subtracts 3, so shipY falls a net 2 per frame and this
			// clamp is not reached again.
			if (shipY >= GameConfig.screenHeight / 6) {
				spritesVisible = true;
				shipY = GameConfig.screenHeight / 6;
			}
		}
		
		// The sprites move only while scrolling continues. sprite3Y descends 1 px per frame from
		// 60 to 110 at 160. sprite2Y follows once sprite3Y reaches h/2-15, and sprite1Y once it
		// reaches h/2.
		if (spritesVisible && scrollOffset > -scrollLimit) {
			sprite3Y += 1;
			if (sprite3Y >= GameConfig.screenHeight/2 + 30) {
				sprite3Y = GameConfig.screenHeight/2 + 30;
			}

			if (sprite3Y >= GameConfig.screenHeight/2 - 15) {
				// The post-increment compares the old value, so the sprite moves down to h/2 and
				// is then pinned there.
				if (sprite2Y++ >= GameConfig.screenHeight/2) {
					sprite2Y = GameConfig.screenHeight/2;
				}
			}
			if (sprite3Y >= GameConfig.screenHeight/2) {
				if (sprite1Y++ >= GameConfig.screenHeight/2) {
					sprite1Y = GameConfig.screenHeight/2;
				}
			}
			shipY -= 3;

		}
		// cycle the animated sprite through images 3..5
		if (++frameTick > 5) {
			frameTick = 0;
			if (++spriteFrame > 5) {
				spriteFrame = 3;
			}
		}
	}
}
