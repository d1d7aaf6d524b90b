/*
 * Six short state ids, 0 to 5, from mid through attack to wait.
 */
package z.playw.DragonGuardian;

public class enemy07 {
	// 海蛇
	public static final short mid = 0;
	public static final short beforeAtt = 1;
	public static final short catched = 2;
	public static final short eat = 3;
	public static final short att = 4;
	public static final short wait = 5;

}
