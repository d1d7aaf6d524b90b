/*
 * Five short ids; each sized explode id is its size id + 2, so small 1 gives explode_small 3.
 */
package z.playw.DragonGuardian;

public class superattack_fire_stone_storm {
	// 精灵磨坊;通用;必杀火焰石子暴风动画
	public static final short big = 0;
	public static final short small = 1;
	public static final short explode_big = 2;
	public static final short explode_small = 3;
	public static final short explode = 4;
}
