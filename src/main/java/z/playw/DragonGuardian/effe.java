/*
 * Four short ids for hit and blood effects.
 */
package z.playw.DragonGuardian;

public class effe {
	// 打击效果特效
	public static final short hit0 = 1;
	public static final short hit1 = 1;
	public static final short hit2 = 1;
	public static final short blood = 1;
}
