/*
 * Short ids for flame pieces; the bottom row mirrors the top, so each bottom part is its top part
 * + 3.
 */
package z.playw.DragonGuardian;

public class enemy06 {

	// 通用火焰8,范围:0~7

	public final static short top_head = 0;
	public final static short top_mid = 1;
	public final static short top_tail = 2;
	public final static short buttom_head = 3;
	public final static short buttom_mid = 4;
	public final static short buttom_tail = 5;
	public final static short left = 6;
	public final static short right = 7;
}
