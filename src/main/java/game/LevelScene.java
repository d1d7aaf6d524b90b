package game;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One level being played: its map, hero, monsters, items, camera and the sheets they draw with.
 * level<n>.txt lists them, one a line, x and y the foot in pixels of the map:
 * "hero x y" the start; "creature type x y [follower]" (a follower rests until the chaser before
 * it wakes it); "chaser x y", "monster x y", "dropper" the bosses; "item 101 x y size life score
 * ammo" a pickup, and any other item as "item type x y" with the params ActionSprite reads; then
 * the cut-scenes (addSceneLine). The level is complete once every monster is finished and the hero
 * has walked to the right end of the map, or once he leaves by an opener.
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
	public static boolean isMainMode;	// a level with a cannon: the hero's shots steer to its height

	// Camera and view
	public static int cameraX, cameraY;
	public static int viewWidth = GameCanvas.SCREEN_WIDTH, viewHeight = GameCanvas.SCREEN_HEIGHT;
	public static int scrollX;
	public static int scrollWidth;	// width of the scroll window in pixels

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
	public static SpriteSheet chaserSheet;
	public static SpriteSheet monsterSheet;
	public static SpriteSheet dropperSheet;
	public static SpriteSheet itemSheet;

	public static final int RESULT_COMPLETE = 5, RESULT_LEAVE = 7;
	// Horizontal reach of the hero's blows
	public static final int HERO_REACH = 60;

	public Hero hero;
	public Actor cannon;	// the dropper of the level, null for none
	public Timeline task;
	public long gameTime;
	public boolean showBonusBanner;
	public boolean showAlert;
	public Vector sprites = new Vector();
	public Vector items = new Vector();
	public Vector scenes = new Vector();	// the level's cut-scenes (LevelData), by event number
	public Vector visibleSprites = new Vector();
	public Vector hitList = new Vector();
	public int[] neighbourOffsets = new int[32];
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
		isMainMode = false;
		loadSheets();
		canvas.repaintFrame();

		// The level files are numbered from 1, one above the level index.
		map = new TileMap(levelIndex + 1);
		// The buffer is sized from the map just loaded, so it must come after the TileMap.
		TileMap.createBuffer();
		scrollX = 0;
		scrollWidth = TileMap.mapWidth * TileMap.tileWidth;
		canvas.repaintFrame();

		// The hero must exist before loadActors, because its "hero" line sets his position. follow
		// then centres the camera on that start.
		hero = new Hero(heroSheet);
		loadActors(levelIndex + 1);
		follow();
		// Scene 0 is only asked for here; it plays from the first update.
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
		// heroSheet marks that the sheets were loaded, so later levels reuse them.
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
			chaserSheet = sheet("chaser.ajo");
			monsterSheet = sheet("monster.ajo");
			dropperSheet = sheet("dropper.ajo");
			itemSheet = sheet("items.ajo");
			Assets.heroAvatarSheet = sheet("avatars.ajo");
		}
	}

	/**
	 * Reads the level's list of monsters and puts the hero at the start ("hero <x> <y>").
	 */
	private void loadActors(int level) {
		String[] lines = GameCanvas.splitString(new String(Resources.getInstance().readBytes("level" + level + ".txt")), '\n');
		for (int i = 0; i < lines.length; i++) {
			if (lines[i] != null) {	// null for an empty line
				addActor(lines[i].trim());
			}
		}
	}

	private void addActor(String line) {
		// Lines starting with '#' are ignored.
		if (line.length() == 0 || line.charAt(0) == '#') {
			return;
		}
		String[] words = GameCanvas.splitString(line, ' ');
		if (words[0].equals("hero")) {
			hero.x = Integer.parseInt(words[1]);
			hero.y = Integer.parseInt(words[2]);
		} else if (words[0].equals("creature")) {
			Creature creature = new Creature(creatureSheet, Integer.parseInt(words[1]));
			place(creature, words, 2);
			creature.params = new short[3];
			// A follower needs a chaser read earlier in the file. Without one, the fifth word is
			// ignored and the creature acts on its own. params[2] = 1 marks a follower.
			if (words.length > 4 && chaser != null) {
				creature.params[2] = 1;
				chaser.addFollower(creature);
			}
			creature.tick(gameTime);
			sprites.addElement(creature);
		} else if (words[0].equals("chaser")) {
			chaser = new Chaser(chaserSheet, 18);
			place(chaser, words, 1);
			chaser.maxLife = chaser.life;
			chaser.active = true;
			chaser.enterPursue(gameTime);
			sprites.addElement(chaser);
		} else if (words[0].equals("monster")) {
			Monster monster = new Monster(monsterSheet, 19);
			place(monster, words, 1);
			monster.maxLife = monster.life;
			monster.active = true;
			monster.enterStunned(gameTime);
			sprites.addElement(monster);
		} else if (words[0].equals("dropper")) {
			cannon = new Dropper(dropperSheet, gameTime);
			isMainMode = true;
			sprites.addElement(cannon);
		} else if (words[0].equals("item")) {
			ActionSprite item = new ActionSprite(itemSheet, Integer.parseInt(words[1]));
			place(item, words, 2);
			// The item's params are the words after x and y, so "item type x y" gives an empty
			// array.
			item.params = new short[words.length - 4];
			for (int i = 0; i < item.params.length; i++) {
				item.params[i] = Short.parseShort(words[4 + i]);
			}
			item.activate(gameTime);
			items.addElement(item);
		} else {
			addSceneLine(words);
		}
	}

	private Chaser chaser;	// the chaser read last, whom the followers after it follow

	private static void place(Actor actor, String[] words, int at) {
		actor.x = Integer.parseInt(words[at]);
		actor.y = Integer.parseInt(words[at + 1]);
	}

	/**
	 * Whether the monster is finished: a monster gone off, a dropper without life, any other
	 * in state 9.
	 */
	private static boolean finished(Actor a) {
		if (a instanceof Monster) {
			return a.state == 13;
		}
		if (a instanceof Dropper) {
			return ((Dropper) a).isDead();
		}
		return a.state == 9;
	}

	/**
	 * Steps the level; 5 when it is complete, 7 to leave to the level selection once the hero has
	 * no life left, else 0.
	 */
	public int update(GameCanvas canvas) {
		// Each update advances the game clock by 100 ms, whatever the real time.
		gameTime += 100L;
		// While a cut-scene plays, nothing else in the level steps.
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
			Actor a = (Actor) sprites.elementAt(i);
			// The level counts as cleared only when every monster is finished. Monsters stand
			// still while the hero is dead.
			if (!finished(a)) {
				cleared = false;
				if (hero.state != Hero.DEAD) {
					act(a);
				}
			}
		}
		moveShots();
		for (int i = 0; i < items.size(); i++) {
			ActionSprite item = (ActionSprite) items.elementAt(i);
			item.update(gameTime, hero);
			// Only items within 20 px of the hero on x may latch him.
			if (Math.abs(item.x - hero.x) < 20) {
				item.tryLatch(hero, gameTime);
			}
		}
		if (hero.captured) {
			return RESULT_COMPLETE;
		}
		if (hero.life > hero.maxLife) {
			hero.life = hero.maxLife;
		}
		follow();

		// On the last life, lives are set back to 3 for the next try before the level is left.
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
		// The hero has to reach within 40 px of the right end of the scroll window.
		if (cleared && hero.x >= scrollX + scrollWidth - 40) {
			return RESULT_COMPLETE;
		}
		return 0;
	}

	/**
	 * One step of a monster, and its blows on the hero: a creature's attack that has played out,
	 * the end of the chaser's attack, the end of the monster's stop by him, the dropper's sweep; each while the
	 * hero is in its reach.
	 */
	private void act(Actor a) {
		if (a instanceof Dropper) {
			Dropper dropper = (Dropper) a;
			dropper.update(gameTime, hero);
			// The dropper hurts while hovering or in state 6, within a 30 px box around the hero.
			if ((dropper.isHovering() || dropper.state == 6) && hero.isHurtable()
					&& Math.abs(dropper.x - hero.x) < 30 && Math.abs(dropper.y - hero.y) < 30) {
				hero.hurt(GameConfig.bossBlows[2], gameTime);
			}
			return;
		}
		Creature creature = (Creature) a;
		if (creature instanceof Chaser) {
			Chaser chaser = (Chaser) creature;
			if (chaser.isNear(hero, gameTime)) {
				chaser.notifyFollowers();
			}
			// Once the chaser's attack in state 3 has played out, it goes into its second attack.
			// In state 7, the end of the animation is the blow.
			if (chaser.state == 3 && chaser.animFrame == -1) {
				chaser.enterAttack2(gameTime);
			} else if (chaser.state == 7 && chaser.animFrame == -1 && hero.isHurtable() && chaser.isWithin(hero, 90, 20)) {
				hero.hurt(GameConfig.bossBlows[0], gameTime);
			}
		} else if (creature instanceof Monster) {
			Monster monster = (Monster) creature;
			if (monster.isPursuing() && monster.animFrame == -1 && hero.isHurtable() && monster.isWithin(hero, 90, 20)) {
				hero.hurt(GameConfig.bossBlows[1], gameTime);
			}
		} else if (creature.state == 2 && creature.animFrame == -1 && hero.isHurtable() && creature.tryStrike(hero)) {
			hero.hurt(GameConfig.stats[creature.kind][8], gameTime);
		}
		creature.step(gameTime, hero, cameraX, cameraY, viewWidth, viewHeight, this);
	}

	/**
	 * The hero's blow: every monster in his reach, on his side and on his line takes its cost;
	 * one without life left goes down, a charged or jumping blow knocks back, others only hurt.
	 */
	private void strike() {
		// Facing 2 is left; every other facing strikes to the right.
		int direction = hero.facing == 2 ? -1 : 1;
		strikeItems(direction);
		for (int i = 0; i < sprites.size(); i++) {
			Actor a = (Actor) sprites.elementAt(i);
			// dx is measured along the facing. A target counts from 9 px behind the hero to 59 px
			// in front.
			int dx = (a.x - hero.x) * direction;
			if (finished(a) || dx <= -10 || dx >= HERO_REACH) {
				continue;
			}
			if (a instanceof Dropper) {
				Dropper dropper = (Dropper) a;
				if (dropper.isFree() && Math.abs(dropper.y - hero.y) < 30) {
					dropper.enterHurt(gameTime);
					landed(GameConfig.dropperStats[1]);
				}
				continue;
			}
			Creature creature = (Creature) a;
			// A follower cannot be hit until its chaser has woken it (ready). Creatures without
			// params skip that test.
			if (!creature.active || !creature.canReach(hero.y) || creature.params != null && creature.params[2] == 1 && !creature.ready) {
				continue;
			}
			creature.chargeCost(hero);
			landed(creature.cost);
			react(creature, hero.charged || hero.state == Hero.JUMP_ATTACK);
		}
	}

	/**
	 * A monster that took a hit: without life left it goes down, else a hard blow knocks it back
	 * and another hurts it.
	 */
	private void react(Creature creature, boolean hard) {
		if (creature instanceof Chaser) {
			if (creature.isDepleted()) {
				creature.enterGuard(gameTime);
			} else {
				((Chaser) creature).enterHurt(gameTime);
			}
		} else if (creature instanceof Monster) {
			if (creature.isDepleted()) {
				((Monster) creature).faint(gameTime);
			} else {
				((Monster) creature).enterHurt(gameTime);
			}
		} else if (creature.isDepleted()) {
			creature.enterGuard(gameTime);
		} else if (hard) {
			creature.enterFlee(gameTime);
		} else {
			creature.enterStrike(gameTime, false);
		}
	}

	private void landed(int points) {
		Hero.score += points;
		hero.landed(gameTime);
	}

	// The camera keeps the hero in the middle, inside the map and the scroll window
	private void follow() {
		// The right edge is clamped before the left, so in a window narrower than the view the
		// left edge wins. Vertically, the top wins the same way.
		cameraX = hero.x - viewWidth / 2;
		if (cameraX > scrollX + scrollWidth - viewWidth) {
			cameraX = scrollX + scrollWidth - viewWidth;
		}
		if (cameraX < scrollX) {
			cameraX = scrollX;
		}
		// This puts the hero two thirds down the view.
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
		// The bar is 100 px at full life, so 125 of 250 gives 50 px. A maxLife of 0 draws an empty
		// bar instead of dividing by zero.
		g.fillRect(5, 5, hero.maxLife > 0 ? hero.life * 100 / hero.maxLife : 0, 6);
		GameCanvas.font.setGlyphAlpha(0);
		GameCanvas.font.drawLine(g, String.valueOf(Hero.score), 356, 4, 0x10 | 8);
		GameCanvas.font.drawLine(g, String.valueOf(bulletPool.size()), 110, 4, 0x10 | 4);
	}

	/**
	 * The map, then the monsters and the hero, the ones further up first.
	 */
	public void drawWorld(Graphics g) {
		g.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
		g.setColor(TileMap.palette[levelType]);
		g.fillRect(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
		map.paint(g, 0, 0);
		// the back layer over the opaque buffer, and layer 1 over it again
		map.drawLayers(g, cameraX, cameraY);
		for (int i = 0; i < items.size(); i++) {
			((Actor) items.elementAt(i)).render(g, gameTime, cameraX, cameraY, viewWidth, viewHeight);
		}
		// During a cut-scene the timeline draws the figures, and the hero and monsters are not
		// drawn.
		if (task != null) {
			task.draw(g, cameraX, cameraY, gameTime);
			return;
		}
		boolean heroDrawn = false;
		for (int i = 0; i < visibleSprites.size(); i++) {
			Actor a = (Actor) visibleSprites.elementAt(i);
			// visibleSprites is sorted by foot y, so the hero is drawn just before the first
			// monster standing lower than him.
			if (!heroDrawn && a.y > hero.y) {
				hero.render(g, gameTime, cameraX, cameraY, viewWidth, viewHeight);
				heroDrawn = true;
			}
			a.render(g, gameTime, cameraX, cameraY, viewWidth, viewHeight);
		}
		if (!heroDrawn) {
			hero.render(g, gameTime, cameraX, cameraY, viewWidth, viewHeight);
		}
		for (int i = 0; i < activeBullets.size(); i++) {
			((MovingActor) activeBullets.elementAt(i)).draw(g, gameTime, cameraX, cameraY);
		}
		hero.renderOverlay(g, gameTime, cameraX, cameraY, 200L);
	}

	public void handleKey(char key) {
		// A shot is fired only while the hero is alive. The key still goes on to press, which
		// ignores '*'.
		if (key == '*' && hero.state != Hero.DEAD) {
			shooter.transfer(hero.x, hero.y, bulletPool, hero.facing == 3);
		}
		hero.press(key, gameTime);
	}

	private BatchTransfer shooter = new BatchTransfer(1);

	/**
	 * The shots fly on until out of range or sight; one that meets a monster on its line hits it
	 * as a blow would and is spent.
	 */
	private void moveShots() {
		// The loop runs backwards so removing a spent shot does not skip the next one.
		for (int i = activeBullets.size() - 1; i >= 0; i--) {
			MovingActor shot = (MovingActor) activeBullets.elementAt(i);
			shot.update();
			boolean spent = shot.isOffscreen(cameraX, viewWidth);
			for (int j = 0; j < sprites.size() && !spent; j++) {
				Actor a = (Actor) sprites.elementAt(j);
				if (finished(a) || Math.abs(a.x - shot.x) >= 16) {
					continue;
				}
				if (a instanceof Dropper) {
					if (((Dropper) a).isFree() && Math.abs(a.y - shot.y) < 30) {
						((Dropper) a).enterHurt(gameTime);
						spent = true;
					}
				} else if (((Creature) a).active && ((Creature) a).canReach(shot.y)) {
					Creature creature = (Creature) a;
					creature.spend(GameConfig.shotCost);
					landed(creature.cost);
					react(creature, false);
					spent = true;
				}
			}
			// An item is tested only when no monster took the shot.
			spent = spent || shootItem(shot);
			if (spent) {
				activeBullets.removeElementAt(i);
			}
		}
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
	 * The monsters near the view, sorted from the top of the floor down; a beaten dropper is gone.
	 */
	public void buildVisibleList() {
		visibleSprites.removeAllElements();
		for (int i = 0; i < sprites.size(); i++) {
			Actor a = (Actor) sprites.elementAt(i);
			// The test area is twice the view, centred on it. With a 240 px view and cameraX 100,
			// it spans x from -20 to 460.
			if (!(a instanceof Dropper && finished(a)) && overlaps(cameraX - viewWidth / 2, cameraY - viewHeight / 2, viewWidth * 2, viewHeight * 2, a.x, a.y, 1, 1)) {
				int at = visibleSprites.size();
				// Inserting after every actor with the same y keeps equal feet in list order.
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
			// The record keeps the life and the shots left for the next level.
			Hero.ammo = bulletPool.size();
		}
		sprites.removeAllElements();
		items.removeAllElements();
		visibleSprites.removeAllElements();
		hitList.removeAllElements();
		activeBullets.removeAllElements();
		bulletPool.removeAllElements();
		TileMap.releaseBuffer();
		// With cellTypes null, Actor.leavesFloor no longer holds actors to the floor.
		TileMap.cellTypes = null;
		map = null;
		hero = null;
		task = null;
	}

	/**
	 * The level's goal is reached (a save point's event is over): the scene turns to its result,
	 * where the open openers take the hero out of the level.
	 */
	public static void showResult(GameCanvas canvas) {
		sceneState = RESULT_COMPLETE;
	}

	public static int randomRange(int low, int high) {
		// The range is inclusive and needs high >= low. The remainder is taken before Math.abs, so
		// a negative nextInt still gives a value in range. randomRange(3, 5) gives 3, 4 or 5.
		return low + Math.abs(random.nextInt() % (high - low + 1));
	}

	public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// The inequalities are strict, so rectangles that only touch do not overlap. A 1x1 size
		// makes this a point test.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/**
	 * The actor of the list with that id, its place in the level's list; null for none.
	 */
	public static Actor findById(Vector actors, int id) {
		// An id outside the list gives null instead of throwing.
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
		// Pieces repeat until the width is covered; the clip cuts off the last one.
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
		// "track" and "part" lines belong to the scene read last, so a "scene" line must come
		// first. t is the first empty track slot.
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
			// A part goes to the track read last, t - 1. More parts than declared overflow the
			// array.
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
			// An event without a scene is dropped, and the level plays on.
			if (activeEvent < 0 || activeEvent >= scenes.size()) {
				activeEvent = -1;
				return false;
			}
			task = new Timeline((LevelData) scenes.elementAt(activeEvent), activeEvent, canvas);
			pendingEvent = activeEvent;
			sceneState = 1;
			hero.stopMoving();
		}
		// Timeline.update returns true while the scene is still running.
		if (task.update(gameTime)) {
			return true;
		}
		task = null;
		activeEvent = pendingEvent = -1;
		sceneState = 0;
		// The camera goes back to where it was when the event was asked for.
		cameraX = savedCameraX;
		cameraY = savedCameraY;
		return false;
	}

	/**
	 * The hero's blow on the items in his reach: a secret block breaks, a bud or a fruit is
	 * shaken.
	 */
	private void strikeItems(int direction) {
		for (int i = 0; i < items.size(); i++) {
			ActionSprite item = (ActionSprite) items.elementAt(i);
			int dx = (item.x - hero.x) * direction;
			// Only an item in state 0 reacts to a blow, and only within 30 px of the hero's line.
			if (dx <= -10 || dx >= HERO_REACH || Math.abs(item.y - hero.y) >= 30 || item.state != 0) {
				continue;
			}
			if (item.type == 46) {
				item.finish();
			} else if (item.type == 88 || item.type == 42 || item.type == 79) {
				item.engage(gameTime);
			}
		}
	}

	/**
	 * A shot meeting a fruit on its line: the fruit wears and, worn out, drops; else it is shaken.
	 * True when the shot is spent.
	 */
	private boolean shootItem(MovingActor shot) {
		for (int i = 0; i < items.size(); i++) {
			ActionSprite item = (ActionSprite) items.elementAt(i);
			if (Math.abs(item.x - shot.x) < 16 && item.canHit(shot.y)) {
				item.decay();
				if (item.isExpired()) {
					item.release(gameTime);
				} else {
					item.engage(gameTime);
				}
				return true;
			}
		}
		return false;
	}
}
