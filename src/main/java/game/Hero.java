package game;

import java.util.Vector;

import z.playw.template.Mid;

/**
 * The player. The statics are the player record kept between levels; the instance is the hero
 * of the level being played.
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

	public boolean charged;
	public boolean captured;
	public Actor carrier;	// the item the hero is attached to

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

	/**
	 * Takes the life of the record, or a full life when the record has none.
	 */
	public final void applyStats() {
		maxLife = GameConfig.maxHealth[0];
		life = health > 0 ? health : maxLife;
	}

	public final int getScreenX(long t) {
		return x - LevelScene.cameraX;
	}

	public final int getScreenY(long t) {
		return y - LevelScene.cameraY - 30;
	}

	public final void stopMoving() {
		clearMotion();
	}

	public final int getPower() {
		return power;
	}

	public final void attachTo(long t, Actor item) {
		carrier = item;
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
}
