/*
 * Five short ids, 0 to 4, for the pieces of a speech box.
 */
package z.playw.DragonGuardian;

public class dialog {
	// 讲话框，5，范围：0-4
	public static final short left = 0;
	public static final short middle = 1;
	public static final short right = 2;
	public static final short name_box = 3;
	public static final short press_5 = 4;
}
