/*
 * Three short ids in play order: open 0, stable 1, close 2.
 */
package z.playw.DragonGuardian;

public class levelupline {
	// 爆炸组合动画（升级）的动画·level_up_line，3，范围：0-2
	public static final short open = 0;
	public static final short stable = 1;
	public static final short close = 2;
}
