package game;

import java.util.Vector;

import z.playw.template.Mid;

/**
 * The player. The statics are the player record kept between levels; the instance is the hero
 * of the level being played, walking the floor of the map with the arrows, hitting with
 * FIRE/'5' (state 10), '1' (11), '7' (29) and '9' (10, charged), and shooting with '*'.
 */
public final class Hero extends Actor {
	// Player record
	public static int coins, experience, health, ammo, bonus;
	public static int skin, level, heroType, lives;
	public static int power;
	public static boolean unlocked;
	public static int selectedSprite;
	public static int score;
	public static int levelIndex;
	public static int comboCount;

	// States; an item does not catch a hero reeling from a blow (18), shots stop steering once he is down (20)
	public static final int IDLE = 0, WALK = 1, ATTACK = 10, SPECIAL = 11, HURT = 18, DEAD = 20, JUMP_ATTACK = 29;
	public static final int STEP_X = 4, STEP_Y = 3;

	public boolean charged;
	public boolean captured;
	private boolean hitDone;	// the attack under way has hit
	private long lastHitTime;
	private int heldX, heldY;	// the arrows held: -1, 0 or 1

	/**
	 * The record of a new player.
	 */
	public static void resetStats() {
		coins = experience = health = ammo = bonus = 0;
		skin = level = heroType = 0;
		lives = 3;
		power = level + 3;
		unlocked = false;
		score = levelIndex = comboCount = 0;
	}

	public static void playCue(int soundId) {
		if (Mid.soundOn) {
			SoundPlayer.getInstance().play(soundId);
		}
	}

	public Hero(SpriteSheet sheet) {
		this.sheet = sheet;
		facing = 3;
		setState(IDLE, 0, 0, true, 0L, 0, 0, 0, 0);
	}

	/**
	 * Takes the life of the record, or a full life when the record has none, and its shots.
	 */
	public final void applyStats() {
		maxLife = GameConfig.maxHealth[0];
		life = health > 0 ? health : maxLife;
		LevelScene.bulletPool.removeAllElements();
		addAmmo(LevelScene.bulletPool, ammo);
	}

	public final int getScreenX(long t) {
		return x - LevelScene.cameraX;
	}

	public final int getScreenY(long t) {
		return y - LevelScene.cameraY - 30;
	}

	public final void stopMoving() {
		heldX = heldY = 0;
		clearMotion();
	}

	public final int getPower() {
		return power;
	}

	public final void attachTo(long t, Actor item) {
		captured = item != null;
		lastActionTime = t;
	}

	/**
	 * Adds n shots to the pool the hero fires from.
	 */
	public final void addAmmo(Vector pool, int n) {
		for (int i = 0; i < n; i++) {
			pool.addElement(new MovingActor(GameCanvas.SCREEN_WIDTH, 8, 0, LevelScene.arrowSheet));
		}
	}

	private boolean canAct() {
		return state == IDLE || state == WALK;
	}

	private void attack(int attackState, int anim, boolean charge, long t) {
		if (canAct()) {
			charged = charge;
			hitDone = false;
			setState(attackState, anim, 0, false, t, 0, 0, 0, 0);
		}
	}

	public final void press(char key, long t) {
		switch (key) {
			case '\u0003':
			case '4':
				heldX = -1;
				break;
			case '\u0004':
			case '6':
				heldX = 1;
				break;
			case '\u0005':
			case '2':
				heldY = -1;
				break;
			case '\u0006':
			case '8':
				heldY = 1;
				break;
			case '\u0002':
			case '5':
				attack(ATTACK, 2, false, t);
				break;
			case '1':
				attack(SPECIAL, 3, false, t);
				break;
			case '7':
				attack(JUMP_ATTACK, 4, false, t);
				break;
			case '9':
				attack(ATTACK, 2, true, t);
				break;
			default:
				break;
		}
	}

	public final void release(char key) {
		switch (key) {
			case '\u0003':
			case '4':
			case '\u0004':
			case '6':
				heldX = 0;
				break;
			case '\u0005':
			case '2':
			case '\u0006':
			case '8':
				heldY = 0;
				break;
			default:
				break;
		}
	}

	/**
	 * True once per attack, 100 ms after it starts: the moment its blow lands.
	 */
	public final boolean strikes(long t) {
		if ((state == ATTACK || state == SPECIAL || state == JUMP_ATTACK) && !hitDone && t - stateStart >= 100L) {
			hitDone = true;
			return true;
		}
		return false;
	}

	/**
	 * Counts a hit that landed; hits less than a second apart make a combo.
	 */
	public final void landed(long t) {
		comboCount = t - lastHitTime < 1000L ? comboCount + 1 : 0;
		lastHitTime = t;
	}

	public final boolean isHurtable() {
		return state != HURT && state != DEAD;
	}

	public final void hurt(int damage, long t) {
		life -= damage;
		spawnPopup(damage, x, anchorY(t), t, null);
		if (life <= 0) {
			life = 0;
			setState(DEAD, 6, 0, false, t, 0, 0, 0, 0);
		} else {
			setState(HURT, 5, 0, false, t, 0, 0, 0, 0);
		}
	}

	/**
	 * True when the death animation is over.
	 */
	public final boolean isGone(long t) {
		return state == DEAD && t - stateStart > sheet.frameTimes[animId] * 10;
	}

	/**
	 * One step: an attack or hurt ends with its animation; otherwise the arrows held walk the
	 * hero along the floor, within the scroll window.
	 */
	public final void step(long t) {
		if (state == DEAD) {
			return;
		}
		if (!canAct()) {
			if (t - stateStart >= sheet.frameTimes[animId] * 10) {
				charged = false;
				setState(IDLE, 0, 0, true, t, 0, 0, 0, 0);
			}
			return;
		}
		if (heldX != 0) {
			facing = heldX < 0 ? 2 : 3;
			frameOffset = heldX < 0 ? 2 : 0;
		}
		if (heldX != 0 || heldY != 0) {
			if (state != WALK) {
				setState(WALK, 1, 0, true, t, 0, 0, 0, 0);
			}
			setSpeedX(heldX * STEP_X);
			setSpeedY(heldY * STEP_Y);
			move();
			if (x < LevelScene.scrollX + 10) {
				x = LevelScene.scrollX + 10;
			}
			if (x > LevelScene.scrollX + LevelScene.scrollWidth - 10) {
				x = LevelScene.scrollX + LevelScene.scrollWidth - 10;
			}
		} else if (state != IDLE) {
			setState(IDLE, 0, 0, true, t, 0, 0, 0, 0);
		}
	}
}
