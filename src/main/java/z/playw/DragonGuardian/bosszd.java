/*
 * Two short state ids: fly is 0 and bomb is 1.
 */
package z.playw.DragonGuardian;

public class bosszd {
	// 精灵磨坊;通用;boss_Z小动画
	public static final short fly = 0;
	public static final short bomb = 1;
}
