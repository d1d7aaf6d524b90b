/*
 * Short ids for a common soldier's states, from waiting and moving through attacks, hurt and death
 * to summoning.
 */
package z.playw.DragonGuardian;

public class enemy01 {
	// 通用小兵动画9，范围：0-8
	public final static short wait = 0;
	public final static short forward = 1;
	public final static short back = 2;
	public final static short hit = 3;
	public final static short throw_attack = 4;
	public final static short hurt = 5;
	public final static short bighurt = 6;
	public final static short dead = 7;
	public final static short summon = 8;
	public final static short enemyBullet = 8;
}
