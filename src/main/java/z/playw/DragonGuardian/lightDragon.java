/*
 * Three short ids: head 0, then two body segments at 1 and 2.
 */
package z.playw.DragonGuardian;

public class lightDragon {

	// 中型光龙的动画
	public static final short head = 0;
	public static final short body_1 = 1;
	public static final short body_2 = 2;

}
