/*
 * Holds one collision shape read from a data stream. It is either a rectangle (x, y, width,
 * height) or a line segment whose w and h fields hold the second endpoint, as chosen by
 * line_or_rect against the ColRectType constants. Static helpers test segment against segment,
 * segment against rectangle and rectangle against rectangle, and IsCrash picks the helper from the
 * two shapes' kinds. The five-argument IsCrash steps both shapes along their velocities, restores
 * them afterwards and leaves the x distance it covered in a static field that GetCrashXOffset
 * reads next.
 */
package z.playw.j2me.graphics;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class ColRect
{
	public static final byte PARALLEL=0;
	public static final byte COINCIDENT=1;
	public static final byte NOT_INTERESECTING=2;
	public static final byte INTERESECTING=3;

	public static final byte FACE_LEFT=0;
	public static final byte FACE_RIGHT=1;

	public static final byte CORE_INSIDE=0;
 	public static final byte CORE_INTERSECT=1;
 	public static final byte CORE_OUTSIDE=2;

 	/**
 	 * Works in whole numbers. Denom is the cross product of the two direction vectors, and Numera
 	 * and Numerb are the matching cross products for each segment. The code divides Denom by each
 	 * numerator and reports a hit when that integer quotient is at least 1. Only INTERESECTING or
 	 * NOT_INTERESECTING are returned. Example: (0,0)-(10,10) against (0,10)-(10,0) gives Denom
 	 * -200 and both numerators -100, so both quotients are 2 and the result is INTERESECTING.
 	 */
 	public static int LineIntersect( int Line1X1, int Line1Y1,
 									 int Line1X2, int Line1Y2,
 									 int Line2X1, int Line2Y1,
 									 int Line2X2, int Line2Y2 )
	{
		int Denom = ((Line2Y2 - Line2Y1) * (Line1X2 - Line1X1)) -
					((Line2X2 - Line2X1) * (Line1Y2 - Line1Y1));
		int Numera = ((Line2X2 - Line2X1) * (Line1Y1 - Line2Y1)) -
					 ((Line2Y2 - Line2Y1) * (Line1X1 - Line2X1));
		int Numerb = ((Line1X2 - Line1X1) * (Line1Y1 - Line2Y1)) -
					 ((Line1Y2 - Line1Y1) * (Line1X1 - Line2X1));
		// Parallel segments count as a hit only when both numerators are also 0, that is, when
		// they lie on one line.
		if (Denom == 0)
			if (Numera == 0 && Numerb == 0)
				return ColRect.INTERESECTING;
			else
				return ColRect.NOT_INTERESECTING;
		if (0 == Numera && 0 == Numerb)
			return ColRect.INTERESECTING;
		// With one numerator 0, only the other one's quotient decides, and no division by zero
		// happens.
		if (0 == Numera)
		{
			int fUb = Denom/Numerb;
			if( fUb >= 1 )
				return ColRect.INTERESECTING;
			else
				return ColRect.NOT_INTERESECTING;
		}
		if (0 == Numerb)
		{
			int fUa = Denom/Numera;
			if( fUa >= 1 )
				return ColRect.INTERESECTING;
			else
				return ColRect.NOT_INTERESECTING;

		}
		if (Denom != 0)
		{
			int fUa = Denom / Numera;
			int fUb = Denom / Numerb;

			if(fUa >= 1 && fUb >= 1)
				return ColRect.INTERESECTING;
			else
				return ColRect.NOT_INTERESECTING;
		}
		return ColRect.NOT_INTERESECTING;
	}

	/**
	 * Tests the segment M0-M1 against the rectangle's top, right, bottom and left edges, and any
	 * edge hit returns true. When no edge is crossed, the segment still counts if both endpoints
	 * lie strictly inside the rectangle, so a segment wholly within it is found.
	 */
	public static boolean LineRectIntersect( int M0X, int M0Y, int M1X, int M1Y, ColRect cr )
	{
		int res1 = LineIntersect( M0X, M0Y, M1X, M1Y, cr.x, cr.y, cr.x+cr.w, cr.y );
		int res2 = LineIntersect( M0X, M0Y, M1X, M1Y, cr.x+cr.w, cr.y, cr.x+cr.w, cr.y+cr.h );
		int res3 = LineIntersect( M0X, M0Y, M1X, M1Y, cr.x, cr.y+cr.h, cr.x+cr.w, cr.y+cr.h );
		int res4 = LineIntersect( M0X, M0Y, M1X, M1Y, cr.x, cr.y, cr.x, cr.y+cr.h );
		if( ColRect.NOT_INTERESECTING == res1 &&
			ColRect.NOT_INTERESECTING == res2 &&
			ColRect.NOT_INTERESECTING == res3 &&
			ColRect.NOT_INTERESECTING == res4 )
		{
			if( cr.x < M0X && M0X < cr.x+cr.w &&
				cr.y < M0Y && M0Y < cr.y+cr.h &&
				cr.x < M1X && M1X < cr.x+cr.w &&
				cr.y < M1Y && M1Y < cr.y+cr.h )
			{
				return true;
			}
			return false;
		}
		else
			return true;
	}

	/**
	 * Axis-aligned overlap test. Either width being 0 means no hit. Otherwise the rectangle
	 * further right must start no later than the left one ends, and likewise vertically, so edges
	 * that only touch count. Example: (0,0,10,10) and (10,5,4,4) give right.x 10, which is not
	 * past 0+10, so the result is true.
	 */
	public static boolean RectIntersect( ColRect cr1, ColRect cr2 )
	{
		if(cr1 == null || cr2 == null)
			return false;
		if( 0 == cr1.w || 0 == cr2.w )
			return false;
		// When the x values are equal, left and right are both cr2, and the gap test then compares
		// cr2 with itself.
		ColRect left = (cr1.x < cr2.x) ? cr1 : cr2;
		ColRect right = (cr1.x > cr2.x) ? cr1 : cr2;
		ColRect top = (cr1.y < cr2.y) ? cr1 : cr2;
		ColRect bottom = (cr1.y > cr2.y) ? cr1 : cr2;
		if( right.x > (left.x+left.w) )
			return false;
		if( bottom.y > (top.y+top.h) )
			return false;
		return true;
	}

	//解释说明直线面的方向  定义为从 (左下角) (右上角) 做一个射线, 其见到的平面的面为正面
	public static int GetLineFace( ColRect line )
	{
		// Rectangles give -1. For a line, x,y and w,h are its two endpoints. When the x and y
		// deltas are both positive, or neither is, the result is FACE_RIGHT; otherwise it is
		// FACE_LEFT.
		if( ColRectType.COL_LINE != line.line_or_rect )
			return -1;
		if( line.x < line.w )
		{
			//   __
			//  /
			//
			if( line.y < line.h )
			{
				return ColRect.FACE_RIGHT;
			}
			//    /
			//  _/
			return ColRect.FACE_LEFT;
		}
		if( line.y < line.h )
		{
			//  \~~~~
			//   \
			return ColRect.FACE_LEFT;
		}
		//  \
			//   \______~
		return ColRect.FACE_RIGHT;
	}

	//!!!!!!!!!!!!!!!!!!!!!!!!!!!不精确!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
	//点接触的时候,接触区域显示为1, up在上 down在下
	public static int GetXTouchArea( ColRect up, ColRect down )
	{
		// Overlap of the two x ranges, counted inclusively: lx is the larger left edge, rx the
		// smaller right edge. Example: up at x 0 width 10 and down at x 10 width 5 give 10 - 10 +
		// 1 = 1. Separated ranges give 0 or less.
		int lx = (up.x < down.x) ? down.x : up.x;
		int rx = (up.x+up.w < down.x+down.w) ? up.x+up.w : down.x+down.w;
		return (rx - lx + 1);
	}

	//判断两条选段哪个有交点（0、1、2）
	//交点与空的关系
	public static int GetIntersectPos( ColRect cr, int line_x1, int line_x2 )
	{
		// Compares the span cr.x..cr.x+cr.w with line_x1 as the left end and line_x2 as the right
		// end. Strictly inside gives CORE_INSIDE; any overlap, touching ends included, gives
		// CORE_INTERSECT.
		if( cr.x > line_x1 && cr.x+cr.w < line_x2 )
			return ColRect.CORE_INSIDE;
		if( cr.x <= line_x2 && cr.x+cr.w >= line_x1 )
			return ColRect.CORE_INTERSECT;
		return ColRect.CORE_OUTSIDE;
	}

	public static int GetLineY(int line_x1, int line_y1, int line_x2, int line_y2, int curX)
	{
		// Interpolates y at curX with integer division truncating toward zero. A vertical line
		// returns line_y1, which avoids a zero divisor. Example: (0,0)-(10,5) at curX 3 gives
		// 15/10 = 1.
		if(line_x1 == line_x2)
			return line_y1;
		return ((line_y2-line_y1)*(curX-line_x1))/(line_x2-line_x1) + line_y1;
	}

	/**
	 * Kind code from the data; Draw uses it as an index into ColRectType.COL_RECT_TYPE_COL.
	 */
	private byte val;
	public int x;
	public int y;
	/**
	 * For a line, w and h hold the second endpoint, not a size.
	 */
	public int w;
	public int h;
	/**
	 * ReadData does not set this, so it stays 0, which is COL_LINE, until assigned or copied by
	 * Copy.
	 */
	public byte line_or_rect;

	/**
	 * Both the sub-step count and the fixed-point scale of the swept IsCrash.
	 */
	public static final int COLLISION_NUM = 10;

	/**
	 * Reads four big-endian shorts and one byte. On an error the trace is printed, and fields
	 * already read keep their new values.
	 */
	public void ReadData( DataInputStream dis )
	{
		try
		{
			x = dis.readShort();
			y = dis.readShort();
			w = dis.readShort();
			h = dis.readShort();
			val = dis.readByte();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	public int GetVal()
	{
		return val;
	}

	/**
	 * Casting to short makes values outside -32768..32767 wrap to the 16-bit range ReadData
	 * produces.
	 */
	public void Copy( int newX, int newY, int newW, int newH )
	{
		x = (short)newX;
		y = (short)newY;
		w = (short)newW;
		h = (short)newH;
	}

	/**
	 * Places cr at offset (ox, oy). For a line, the second endpoint in w,h is offset too; for a
	 * rectangle, the size is copied as is. A null source resets this to an empty shape at (-1,-1)
	 * with val and kind 0.
	 */
	public void Copy( int ox, int oy, ColRect cr )
	{
		if( null == cr )
		{
			x = -1;
			y = -1;
			w = 0;
			h = 0;
			val = 0;
			line_or_rect = 0;
		}
		else
		{
			x = ox + cr.x;
			y = oy + cr.y;
			if( ColRectType.COL_LINE == cr.line_or_rect )
			{
				w = (short)(ox + cr.w);
				h = (short)(oy + cr.h);
			}
			else
			{
				w = cr.w;
				h = cr.h;
			}
			val = cr.val;
			line_or_rect = cr.line_or_rect;
		}
	}

	/**
	 * Line against line always returns false. The other three pairings go to the matching static
	 * test, with the line's endpoints passed as the segment.
	 */
	public boolean IsCrash( ColRect cr )
	{
		//线面
		if( ColRectType.COL_LINE==line_or_rect )
		{
			if( ColRectType.COL_RECT==cr.line_or_rect )
			{
				return LineRectIntersect( x, y, w, h, cr );
			}
			return false;
		}
		else
		{
			//面线
			if( ColRectType.COL_LINE==cr.line_or_rect )
			{
				return LineRectIntersect( cr.x, cr.y, cr.w, cr.h, this );
			}
			//面面
			else
			{
				return RectIntersect( this, cr );
			}
		}
	}

	/**
	 * Shared by all instances. Each swept IsCrash overwrites it, so read it through
	 * GetCrashXOffset right after the call it belongs to.
	 */
	private static int crashXOffset = 0;
	/**
	 * This shape moves by (vx1, vy1) and cr by (vx2, vy2). Positions, sizes and velocities are
	 * scaled by COLLISION_NUM so that each of the COLLISION_NUM steps adds a whole tenth: vx1 7
	 * becomes 70, and each step adds 7. The loop stops at the first overlapping step. All eight
	 * saved fields are then restored, so cr is changed only during the call.
	 */
	public boolean IsCrash( ColRect cr, int vx1, int vy1, int vx2, int vy2 )
	{
		crashXOffset = 0;
		int x_save = x;
		int y_save = y;
		int w_save = w;
		int h_save = h;
		int cr_x_save = cr.x;
		int cr_y_save = cr.y;
		int cr_w_save = cr.w;
		int cr_h_save = cr.h;
		boolean res = false;

		vx1 *= ColRect.COLLISION_NUM;
		vy1 *= ColRect.COLLISION_NUM;
		vx2 *= ColRect.COLLISION_NUM;
		vy2 *= ColRect.COLLISION_NUM;
		x *= ColRect.COLLISION_NUM;
		y *= ColRect.COLLISION_NUM;
		w *= ColRect.COLLISION_NUM;
		h *= ColRect.COLLISION_NUM;
		cr.x *= ColRect.COLLISION_NUM;
		cr.y *= ColRect.COLLISION_NUM;
		cr.w *= ColRect.COLLISION_NUM;
		cr.h *= ColRect.COLLISION_NUM;

		for( int i=0; i<ColRect.COLLISION_NUM; i++ )
		{
			x += vx1/ColRect.COLLISION_NUM;
			y += vy1/ColRect.COLLISION_NUM;
			cr.x += vx2/ColRect.COLLISION_NUM;
			cr.y += vy2/ColRect.COLLISION_NUM;
			// Holds the scaled x travel up to and including the crashing step, or the full travel
			// when no step crashes.
			crashXOffset += vx1/ColRect.COLLISION_NUM;
			if( IsCrash( cr ) )
			{
				res = true;
				break;
			}
		}
		x = x_save;
		y = y_save;
		w = w_save;
		h = h_save;
		cr.x = cr_x_save;
		cr.y = cr_y_save;
		cr.w = cr_w_save;
		cr.h = cr_h_save;
		return res;
	}

	public int GetCrashXOffset( ColRect cr, int vx1, int vy1, int vx2, int vy2 )
	{
		// Its arguments are not read. Example: a crash on step 3 with vx1 7 leaves 21 scaled,
		// which returns 2.
		return crashXOffset/ColRect.COLLISION_NUM;
	}

	public void Draw( Graphics g, int offsetX, int offsetY )
	{
		// val must index one of the six colours, 0 to 5, or this lookup throws.
		g.setColor( ColRectType.COL_RECT_TYPE_COL[val] );
		if( ColRectType.COL_LINE == line_or_rect )
		{
			g.drawLine( offsetX+x, offsetY+y, offsetX+w, offsetY+h );
		}
		else
		{
			g.drawRect( offsetX+x, offsetY+y, w, h );
		}
	}

	/**
	 * For lines, w and h are printed as the second endpoint.
	 */
	public void DebugOutput()
	{
		System.out.println( "------------------------Col Rect Debug Output----------------------" );
		if( ColRectType.COL_LINE == line_or_rect )
		{
			System.out.println( "------------------------------Line---------------------------------" );
			System.out.println( "x1: "+x );
			System.out.println( "y1: "+y );
			System.out.println( "x2: "+w );
			System.out.println( "y2: "+h );
		}
		else
		{
			System.out.println( "------------------------------Rect---------------------------------" );
			System.out.println( "x: "+x );
			System.out.println( "y: "+y );
			System.out.println( "w: "+w );
			System.out.println( "h: "+h );
		}
		System.out.println( "val: "+val );
		System.out.println( "-------------------------------------------------------------------" );
	}
}
