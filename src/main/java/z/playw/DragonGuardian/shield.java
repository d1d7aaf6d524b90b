/*
 * Three short ids in display order: appear, normal, disappear.
 */
package z.playw.DragonGuardian;

public class shield {
	//护盾，3，范围：0-2
	public final static short appear = 0;
	public final static short normal = 1;
	public final static short disappear = 2;
}
