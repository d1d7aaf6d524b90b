/*
 * Two short ids: fly is 0 and explode is 1.
 */
package z.playw.DragonGuardian;

public class stone {
	// 精灵磨坊;ANI;通用;石头动画
	public static final short fly = 0;
	public static final short explode = 1;
}
