/*
 * Eleven short ids, 0 to 10, for player bullet animations.
 */
package z.playw.DragonGuardian;

public class bullet {
	// 通用主角子弹动画
	public final static short Animation_Player_bullet_0 = 0;
	public final static short Animation_Player_bullet_1 = 1;
	/**
	 * For the three-part groups the value is 2 + 3 × (group − 2) + part, so bullet_3_1 gives 2 + 3
	 * + 1 = 6.
	 */
	public final static short Animation_Player_bullet_2_0 = 2;
	public final static short Animation_Player_bullet_2_1 = 3;
	public final static short Animation_Player_bullet_2_2 = 4;
	public final static short Animation_Player_bullet_3_0 = 5;
	public final static short Animation_Player_bullet_3_1 = 6;
	public final static short Animation_Player_bullet_3_2 = 7;
	public final static short Animation_Player_bullet_4_0 = 8;
	public final static short Animation_Player_bullet_4_1 = 9;
	public final static short Animation_Player_bullet_4_2 = 10;
}
