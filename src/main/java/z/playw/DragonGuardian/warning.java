/*
 * A single short id, 0, for the warning graphic.
 */
package z.playw.DragonGuardian;

public class warning {
	// Warning，1，范围：0-0
	public static final short warning = 0;
}
