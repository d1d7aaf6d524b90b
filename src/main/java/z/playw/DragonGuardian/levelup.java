/*
 * A single short id, 0, for the level-up animation.
 */
package z.playw.DragonGuardian;

public class levelup {
	// 爆炸组合动画（升级），level_up
	public static final short level_up = 0;
}
