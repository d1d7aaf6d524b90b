package z.playw.j2me.graphics;

public class ColRectType
{
	/**
	 * line_or_rect holds one of these; a line keeps its second endpoint in w and h.
	 */
	public static final byte COL_LINE=0;	/* 碰撞线类型 */
	public static final byte COL_RECT=1;	/* 碰撞矩形类型 */

	public static final byte RECT_TYPE_0=0;	/* 空 */
	public static final byte RECT_TYPE_1=1;	/* 体碰撞 */
	public static final byte RECT_TYPE_2=2;	/* 抓取判定点 */
	public static final byte RECT_TYPE_3=3;	/* 远程攻击方 */
	public static final byte RECT_TYPE_4=4;	/* 非攻击方 */
	public static final byte RECT_TYPE_5=5;	/* 非攻击方 */

	/**
	 * Draw indexes this table by the read value, with one colour for each RECT_TYPE from 0 to 5.
	 */
	public static final int[] COL_RECT_TYPE_COL =
	{
		0xFF0000,//红
		0xFFFF00,//黄
		0x00FF00,//绿
		0x00FFFF,//水蓝
		0x000000,//黑色
		0xFF00FF,//紫色
	};
}
