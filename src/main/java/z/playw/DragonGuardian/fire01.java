/*
 * A single short id, 0, for a bullet's flying animation.
 */
package z.playw.DragonGuardian;

public class fire01 {
	// 通用子弹动画
	public static final short Animation_fly = 0;
}
