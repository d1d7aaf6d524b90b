/*
 * Two short ids: out is 0 and in is 1.
 */
package z.playw.DragonGuardian;

public class skills {
	//必杀，2，范围：0-1
	public final static short out = 0;
	public final static short in = 1;
}
