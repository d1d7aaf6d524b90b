package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One level being played: its map, hero, monsters, camera and the sheets they draw with. The
 * level's monsters are listed in level<n>.txt, one a line: "creature <type> <x> <y>" with x and y
 * the foot in pixels of the map. The level is complete once every monster is finished and the
 * hero has walked to the right end of the map.
 */
public final class LevelScene {
	// Scene
	public static int sceneState;	// 0 playing; 1: no touch widgets; 4, 5, 7: no pause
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
	public static SpriteSheet heroSheet;
	public static SpriteSheet creatureSheet;

	public static final int RESULT_COMPLETE = 5, RESULT_LEAVE = 7;
	// Horizontal reach of the hero's blows
	public static final int HERO_REACH = 50;

	public Hero hero;
	public Actor cannon;
	public Timeline task;
	public long gameTime;
	public boolean showBonusBanner;
	public boolean showAlert;
	public Vector sprites = new Vector();
	public Vector items = new Vector();
	public Vector scenes = new Vector();	// the level's cut-scenes (LevelData), by event number
	public Vector visibleSprites = new Vector();
	public Vector hitList = new Vector();
	public int[] slotTimers = new int[32];
	public int savedCameraX, savedCameraY;
	public TileMap map;
	private GameCanvas canvas;

	public LevelScene(int levelIndex, GameCanvas canvas) {
		this.canvas = canvas;
		levelType = levelIndex;
		gameType = levelIndex;
		sceneState = 0;
		pendingEvent = -1;
		activeEvent = -1;
		pendingCutscene = false;
		isTouchDevice = canvas.hasPointerEvents();
		loadSheets();
		canvas.repaintFrame();

		map = new TileMap(levelIndex + 1);
		TileMap.createBuffer();
		scrollX = 0;
		mapWidth = TileMap.mapWidth * TileMap.tileWidth;
		canvas.repaintFrame();

		hero = new Hero(heroSheet);
		loadActors(levelIndex + 1);
		follow();
		if (scenes.size() > 0) {
			startEvent(0);
		}
		map.redrawBuffer();
		canvas.repaintFrame();
	}

	private static SpriteSheet sheet(String name) {
		return new SpriteSheet(Resources.getInstance().readBytes(name), 0, true);
	}

	private static void loadSheets() {
		if (heroSheet == null) {
			tileSheet = sheet("tiles.ajo");
			touchIconSheet = sheet("touchicons.ajo");
			enemyLifeSheet = sheet("enemylife.ajo");
			effectSheet = sheet("effects.ajo");
			featherSheet = sheet("feathers.ajo");
			stampSheet = sheet("stamps.ajo");
			arrowSheet = sheet("arrows.ajo");
			heroSheet = sheet("hero.ajo");
			creatureSheet = sheet("creatures.ajo");
			Assets.heroAvatarSheet = sheet("avatars.ajo");
		}
	}

	/**
	 * Reads the level's list of monsters and puts the hero at the start ("hero <x> <y>").
	 */
	private void loadActors(int level) {
		byte[] data = Resources.getInstance().readBytes("level" + level + ".txt");
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		do {
			c = in.read();
			if (c == '\n' || c == -1) {
				addActor(new String(line.toByteArray()).trim());
				line.reset();
			} else {
				line.write(c);
			}
		} while (c != -1);
	}

	private void addActor(String line) {
		if (line.length() == 0 || line.charAt(0) == '#') {
			return;
		}
		String[] words = GameCanvas.splitString(line, ' ');
		if (words[0].equals("hero")) {
			hero.x = Integer.parseInt(words[1]);
			hero.y = Integer.parseInt(words[2]);
		} else if (words[0].equals("creature")) {
			Creature creature = new Creature(creatureSheet, Integer.parseInt(words[1]));
			creature.x = Integer.parseInt(words[2]);
			creature.y = Integer.parseInt(words[3]);
			creature.params = new short[3];
			creature.tick(gameTime);
			sprites.addElement(creature);
		} else {
			addSceneLine(words);
		}
	}

	/**
	 * Steps the level; 5 when it is complete, 7 to leave to the level selection once the hero has
	 * no life left, else 0.
	 */
	public int update(GameCanvas canvas) {
		gameTime += 100L;
		if (playScene()) {
			return 0;
		}
		buildVisibleList();
		hero.step(gameTime);

		if (hero.strikes(gameTime)) {
			strike();
		}

		boolean cleared = true;
		hitList.removeAllElements();
		for (int i = 0; i < sprites.size(); i++) {
			Creature creature = (Creature) sprites.elementAt(i);
			// an attack that has played out hits the hero when he is still in its reach
			if (creature.state == 2 && creature.animFrame == -1 && hero.isHurtable() && creature.tryStrike(hero)) {
				hero.hurt(GameConfig.stats[creature.kind][8], gameTime);
			}
			if (hero.state != Hero.DEAD) {
				creature.step(gameTime, hero, cameraX, cameraY, viewWidth, viewHeight, this);
			}
			if (creature.state != 9) {
				cleared = false;
			}
		}
		follow();

		if (hero.isGone(gameTime)) {
			Hero.lives--;
			if (Hero.lives > 0) {
				hero.life = hero.maxLife;
				hero.setState(Hero.IDLE, 0, 0, true, gameTime, 0, 0, 0, 0);
			} else {
				Hero.lives = 3;
				return RESULT_LEAVE;
			}
		}
		if (cleared && hero.x >= scrollX + mapWidth - 40) {
			return RESULT_COMPLETE;
		}
		return 0;
	}

	/**
	 * The hero's blow: every monster in his reach, on his side and on his line takes its cost;
	 * one without life left goes down, a charged or jumping blow knocks back, others only hurt.
	 */
	private void strike() {
		int direction = hero.facing == 2 ? -1 : 1;
		for (int i = 0; i < sprites.size(); i++) {
			Creature creature = (Creature) sprites.elementAt(i);
			int dx = (creature.x - hero.x) * direction;
			if (creature.active && dx > -10 && dx < HERO_REACH && creature.canReach(hero.y)) {
				creature.chargeCost(hero);
				Hero.score += creature.cost;
				hero.landed(gameTime);
				if (creature.isDepleted()) {
					creature.enterGuard(gameTime);
				} else if (hero.charged || hero.state == Hero.JUMP_ATTACK) {
					creature.enterFlee(gameTime);
				} else {
					creature.enterStrike(gameTime, false);
				}
			}
		}
	}

	// The camera keeps the hero in the middle, inside the map and the scroll window
	private void follow() {
		cameraX = hero.x - viewWidth / 2;
		if (cameraX > scrollX + mapWidth - viewWidth) {
			cameraX = scrollX + mapWidth - viewWidth;
		}
		if (cameraX < scrollX) {
			cameraX = scrollX;
		}
		cameraY = hero.y - viewHeight * 2 / 3;
		if (cameraY > TileMap.mapHeight * TileMap.tileHeight - viewHeight) {
			cameraY = TileMap.mapHeight * TileMap.tileHeight - viewHeight;
		}
		if (cameraY < 0) {
			cameraY = 0;
		}
	}

	public void render(Graphics g) {
		drawWorld(g);
		g.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
		// life bar and score
		g.setColor(0x400000);
		g.fillRect(4, 4, 102, 8);
		g.setColor(0xE00000);
		g.fillRect(5, 5, hero.maxLife > 0 ? hero.life * 100 / hero.maxLife : 0, 6);
		GameCanvas.font.setGlyphAlpha(0);
		GameCanvas.font.drawLine(g, String.valueOf(Hero.score), 356, 4, 0x10 | 8);
	}

	/**
	 * The map, then the monsters and the hero, the ones further up first.
	 */
	public void drawWorld(Graphics g) {
		g.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
		g.setColor(TileMap.palette[levelType]);
		g.fillRect(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
		map.paint(g, 0, 0);
		if (task != null) {
			task.draw(g, cameraX, cameraY, gameTime);
			return;
		}
		boolean heroDrawn = false;
		for (int i = 0; i < visibleSprites.size(); i++) {
			Actor a = (Actor) visibleSprites.elementAt(i);
			if (!heroDrawn && a.y > hero.y) {
				hero.render(g, gameTime, cameraX, cameraY, viewWidth, viewHeight);
				heroDrawn = true;
			}
			a.render(g, gameTime, cameraX, cameraY, viewWidth, viewHeight);
		}
		if (!heroDrawn) {
			hero.render(g, gameTime, cameraX, cameraY, viewWidth, viewHeight);
		}
		hero.renderOverlay(g, gameTime, cameraX, cameraY, 200L);
	}

	public void handleKey(char key) {
		hero.press(key, gameTime);
	}

	public void handleKeyRelease(char key) {
		hero.release(key);
	}

	/**
	 * The cheat: a thousand more points, up to the most the hero's level holds.
	 */
	public void addScore() {
		Hero.score += 1000;
		if (Hero.score > GameConfig.levelCaps[Hero.levelIndex][0]) {
			Hero.score = GameConfig.levelCaps[Hero.levelIndex][0];
		}
	}

	/**
	 * The monsters near the view, sorted from the top of the floor down.
	 */
	public void buildVisibleList() {
		visibleSprites.removeAllElements();
		for (int i = 0; i < sprites.size(); i++) {
			Actor a = (Actor) sprites.elementAt(i);
			if (overlaps(cameraX - viewWidth / 2, cameraY - viewHeight / 2, viewWidth * 2, viewHeight * 2, a.x, a.y, 1, 1)) {
				int at = visibleSprites.size();
				while (at > 0 && ((Actor) visibleSprites.elementAt(at - 1)).y > a.y) {
					at--;
				}
				visibleSprites.insertElementAt(a, at);
			}
		}
	}

	/**
	 * Keeps the hero's life for the record and lets the level go.
	 */
	public void release() {
		if (hero != null) {
			Hero.health = hero.life;
		}
		sprites.removeAllElements();
		items.removeAllElements();
		visibleSprites.removeAllElements();
		hitList.removeAllElements();
		activeBullets.removeAllElements();
		bulletPool.removeAllElements();
		TileMap.releaseBuffer();
		TileMap.cellTypes = null;
		map = null;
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

	/**
	 * A line of a cut-scene in level<n>.txt: "scene length tracks" starts the next scene (its
	 * number is its event, scene 0 plays when the level starts); "track width height parts sheet"
	 * the next track of that scene, height 0 for the camera track, sheet the file its figure is
	 * drawn from or "-"; "part startFrame x y textId textX textY animation flipped" the next key
	 * part of that track (textX the portrait, textY its side, flipped 1 for mirrored).
	 */
	private void addSceneLine(String[] words) {
		if (words[0].equals("scene")) {
			LevelData scene = new LevelData();
			scene.length = Short.parseShort(words[1]);
			scene.tracks = new SpriteData[Integer.parseInt(words[2])];
			scene.animations = new AnimationPlayer[scene.tracks.length];
			scenes.addElement(scene);
			return;
		}
		LevelData scene = (LevelData) scenes.lastElement();
		int t = 0;
		while (t < scene.tracks.length && scene.tracks[t] != null) {
			t++;
		}
		if (words[0].equals("track")) {
			SpriteData track = new SpriteData();
			track.width = Integer.parseInt(words[1]);
			track.height = Integer.parseInt(words[2]);
			track.parts = new Part[Integer.parseInt(words[3])];
			if (!words[4].equals("-")) {
				scene.animations[t] = new AnimationPlayer(sheet(words[4]));
			}
			scene.tracks[t] = track;
		} else if (words[0].equals("part")) {
			Part[] parts = scene.tracks[t - 1].parts;
			int p = 0;
			while (parts[p] != null) {
				p++;
			}
			Part part = new Part();
			part.startFrame = Integer.parseInt(words[1]);
			part.x = Integer.parseInt(words[2]);
			part.y = Integer.parseInt(words[3]);
			part.textId = Integer.parseInt(words[4]);
			part.textX = Integer.parseInt(words[5]);
			part.textY = Integer.parseInt(words[6]);
			part.animation = Integer.parseInt(words[7]);
			part.flipped = words[8].equals("1");
			parts[p] = part;
		}
	}

	/**
	 * Asks for the cut-scene of an event; the camera is kept to come back to.
	 */
	private void startEvent(int event) {
		activeEvent = event;
		savedCameraX = cameraX;
		savedCameraY = cameraY;
	}

	/**
	 * Plays the cut-scene of the event asked for (activeEvent), the level standing still and the
	 * keys going to its dialogs; at its end the camera comes back and the event is over. True
	 * while a scene plays.
	 */
	private boolean playScene() {
		if (task == null) {
			if (activeEvent < 0 || activeEvent >= scenes.size()) {
				activeEvent = -1;
				return false;
			}
			task = new Timeline((LevelData) scenes.elementAt(activeEvent), activeEvent, canvas);
			pendingEvent = activeEvent;
			sceneState = 1;
			hero.stopMoving();
		}
		if (task.update(gameTime)) {
			return true;
		}
		task = null;
		activeEvent = pendingEvent = -1;
		sceneState = 0;
		cameraX = savedCameraX;
		cameraY = savedCameraY;
		return false;
	}
}
