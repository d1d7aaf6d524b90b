/*
 * Four short ids for green and white bullets and their bombs.
 */
package z.playw.DragonGuardian;

public class enemy05_fire {
	//通用子弹动画4,范围：0~3

	public final static short green = 0;
	public final static short greenbomb = 1;
	public final static short whitebomb = 2;
	public final static short white = 3;

}
