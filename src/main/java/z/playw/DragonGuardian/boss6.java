/*
 * Sixteen short constants, 0 through 15 without gaps, each naming one state of a boss.
 */
package z.playw.DragonGuardian;

public class boss6 {

	//蜘蛛机械boss
	public final static short disappare = 0;
	public final static short comeOutAtt = 1;
	public final static short comeOut = 2;
	public final static short back = 3;
	public final static short front = 4;
	public final static short wait = 5;
	public final static short cycleFire = 6;
	/**
	 * The eight directions run clockwise one value apart, so right is up + 2 = 9 and left_up is up
	 * + 7 = 14.
	 */
	public final static short up = 7;
	public final static short up_right = 8;
	public final static short right = 9;
	public final static short right_down = 10;
	public final static short down = 11;
	public final static short left_down = 12;
	public final static short left = 13;
	public final static short left_up = 14;
	public final static short cycleAtt = 15;


}
