package z.playw.DragonGuardian;

/**
 * States run 0 to 10 with no gaps, eleven in all. No value repeats, so all can be switch cases.
 */
public class boss7 {
	//中间BOSS动作状态;
	public final static  short stand = 0; //站立动作;
	public final static  short callManyBullet = 1; //召唤大量子弹;
	public final static  short controlSword = 2; //悬空出剑
	public final static  short swordEdge = 3; //剑风出现
	public final static  short swordDisappear = 4; //剑消失
	public final static  short swordComeOut = 5; //剑出现
	public final static  short swordFly = 6; //剑飞行踢
	public final static  short releaseSword = 7; //释放长剑
	public final static  short catchSword = 8; //接住长剑
	public final static  short superAtt = 9; //屏幕极限爆炸
	public final static  short gripPlayer = 10; //抓住主角

}
