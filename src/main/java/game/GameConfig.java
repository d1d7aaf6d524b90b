package game;

/**
 * Balance tables.
 */
public final class GameConfig {
	/**
	 * Per creature kind: 0 speed x, 1 speed y, 2 front reach, 3 back reach (-1 none), 4 vertical
	 * tolerance, 5/6/7 life on levels 0-2/3-4/5 up, 8 hit cost, 9 cue sound, 10/11 unused, 12 hit
	 * cost against attack 29, 13 hit cost against attack 11.
	 */
	public static short[][] stats = {
		{2, 1, 40, -1, 10, 30, 45, 60, 5, 1, 0, 0, 8, 6},
		{3, 1, 40, 30, 10, 40, 60, 80, 6, 1, 0, 0, 9, 7},
		{2, 2, 50, -1, 12, 50, 75, 100, 7, 1, 0, 0, 10, 8},
		{1, 1, 60, 40, 14, 60, 90, 120, 8, 1, 0, 0, 12, 9},
		{2, 1, 40, -1, 10, 30, 45, 60, 5, 1, 0, 0, 8, 6},
		{3, 2, 80, -1, 20, 40, 60, 80, 6, 1, 0, 0, 9, 7}};
	/**
	 * Column 9 of stats, the cue sound.
	 */
	public static int cueColumn = 9;
	public static int[] costsA = {5, 10, 15, 20, 25};
	public static int[] costsB = {4, 8, 12, 16, 20};
	public static int[] costsC = {3, 6, 9, 12, 15};
	/**
	 * The hero's full life, also the life he gets when the record holds none.
	 */
	public static int[] maxHealth = {250};
	// Per hero type, its sprites
	public static int[][] levelSprites = {{0}, {1}, {2}};
	public static int[] chaserStats = {100};
	// 0 life, 1 damage per hit
	public static int[] dropperStats = {60, 10};
	// What a shot of the hero takes from a monster
	public static int shotCost = 6;
	// The blows of the chaser, the monster and the dropper on the hero
	public static int[] bossBlows = {15, 20, 10};
	// Per hero level, 0 the most score it holds
	public static int[][] levelCaps = {{999}, {1999}, {2999}, {3999}, {4999}, {5999}, {6999}, {7999}, {8999}, {9999}};
}
