/*
 * Five short ids; unlike the fire storm, explode_big is big + 1 and explode_small is small + 3.
 */
package z.playw.DragonGuardian;

public class superattack_ice_storm {
	// 冰暴暴风雪飞行动画，superattack_ice_storm，5，范围：0-4
	public static final short mid = 0;
	public static final short small = 1;
	public static final short big = 2;
	public static final short explode_big = 3;
	public static final short explode_small = 4;
}
