/*
 * Four short state ids, 0 to 3, for a boss projectile animation.
 */
package z.playw.DragonGuardian;

public class boss_fire {
	// 精灵磨坊;通用;魔将子弹动画
	public static final short bomb = 0;
	public static final short fly = 1;
	public static final short burn = 2;
	public static final short normal = 3;
}
