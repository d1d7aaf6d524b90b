/*
 * Short ids for the combo counter graphic.
 */
package z.playw.DragonGuardian;

public class continuousHits {
	// 连击计数，11，范围：0-10
	public static final short background = 0;
	/**
	 * Digits sit one above their face value, so the id for digit d is num_0 + d; digit 7 gives 1 +
	 * 7 = 8.
	 */
	public static final short num_0 = 1;
	public static final short num_1 = 2;
	public static final short num_2 = 3;
	public static final short num_3 = 4;
	public static final short num_4 = 5;
	public static final short num_5 = 6;
	public static final short num_6 = 7;
	public static final short num_7 = 8;
	public static final short num_8 = 9;
	public static final short num_9 = 10;
}
