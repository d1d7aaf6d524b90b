package game;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One level being played: its hero, actors, camera and the sheets they draw with. The members here
 * are the ones the canvas, the pages and the actors use.
 */
public final class LevelScene {
	// Scene
	public static int sceneState;	// 1: no touch widgets; 4, 5, 7: no pause
	public static int uiState;
	public static int pendingEvent = -1;
	public static int activeEvent = -1;
	public static boolean pendingCutscene;
	public static boolean isPaused;	// true while the level loads
	public static int levelType;	// 0..6
	public static int gameType;
	public static boolean isTouchDevice;
	public static boolean isMainMode;

	// Camera and view
	public static int cameraX, cameraY;
	public static int viewWidth = GameCanvas.SCREEN_WIDTH, viewHeight = GameCanvas.SCREEN_HEIGHT;
	public static int scrollX;
	public static int mapWidth;	// width of the scroll window in pixels

	public static Random random = new Random();
	public static Vector activeBullets = new Vector();
	public static Vector bulletPool = new Vector();

	// Sheets
	public static SpriteSheet tileSheet;
	public static SpriteSheet touchIconSheet;
	public static SpriteSheet enemyLifeSheet;
	public static SpriteSheet effectSheet;
	public static SpriteSheet featherSheet;
	public static SpriteSheet stampSheet;
	public static SpriteSheet arrowSheet;

	public Hero hero;
	public Actor cannon;
	public Timeline task;
	public long gameTime;
	public boolean showBonusBanner;
	public boolean showAlert;
	public Vector sprites = new Vector();
	public Vector items = new Vector();
	public Vector visibleSprites = new Vector();
	public Vector hitList = new Vector();
	public int[] slotTimers = new int[5];
	public int savedCameraX, savedCameraY;

	public LevelScene(int levelIndex, GameCanvas canvas) {
		levelType = levelIndex;
		gameType = levelIndex;
		hero = new Hero();
	}

	/**
	 * Steps the level; 5 when it is complete, 7 to leave to the level selection, else 0.
	 */
	public int update(GameCanvas canvas) {
		gameTime += 100L;
		return 0;
	}

	public void render(Graphics g) {
		drawWorld(g);
	}

	public void drawWorld(Graphics g) {
		g.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
		g.setColor(TileMap.palette[levelType]);
		g.fillRect(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
	}

	public void handleKey(char key) {
	}

	public void handleKeyRelease(char key) {
	}

	public void addScore() {
	}

	public void buildVisibleList() {
		visibleSprites.removeAllElements();
		for (int i = 0; i < sprites.size(); i++) {
			Actor a = (Actor) sprites.elementAt(i);
			if (overlaps(cameraX, cameraY, viewWidth, viewHeight, a.x - viewWidth / 2, a.y - viewHeight / 2, viewWidth, viewHeight)) {
				visibleSprites.addElement(a);
			}
		}
	}

	public void release() {
		sprites.removeAllElements();
		items.removeAllElements();
		visibleSprites.removeAllElements();
		hitList.removeAllElements();
		activeBullets.removeAllElements();
		bulletPool.removeAllElements();
		hero = null;
		task = null;
	}

	public static void showResult(GameCanvas canvas) {
	}

	public static int randomRange(int low, int high) {
		return low + Math.abs(random.nextInt() % (high - low + 1));
	}

	public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/**
	 * The actor of the list with that id, its place in the level's list; null for none.
	 */
	public static Actor findById(Vector actors, int id) {
		if (id < 0 || id >= actors.size()) {
			return null;
		}
		return (Actor) actors.elementAt(id);
	}

	/**
	 * Fills the band behind the level selection.
	 */
	public static void drawBand(Graphics g, int y, int height) {
		g.setColor(0x1E0000);
		g.fillRect(0, y, GameCanvas.SCREEN_WIDTH, height);
	}

	/**
	 * Tiles the middle piece (animation 9) of a bar across the width.
	 */
	public static void drawTiledSprite(Graphics g, SpriteSheet sheet, int x, int y, int width, long time) {
		int pieceWidth = sheet.frameWidth(sheet.frameAt(9, time, true));
		g.setClip(x, 0, width, GameCanvas.SCREEN_HEIGHT);
		for (int i = 0; i < width; i += pieceWidth) {
			sheet.draw(g, 9, time, x + i, y, 0, true);
		}
		g.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
	}
}
