/*
 * Integer-only math helpers for the game: 16.16 fixed-point conversion, a clock-seeded random
 * range, table-driven sine, cosine and tangent in whole degrees, an arctangent that scans a table,
 * and two integer square roots. The trig functions fold any degree into 0..90 with a sign and then
 * read the matching 91-entry table, so their results are fixed-point values where 65536 means 1.
 * atan(difY, difX) divides the magnitudes in 16.16, finds the bracketing degree in TAN_TABLE, then
 * places it in its quadrant. module passes a sum of squares to newtonSqrt, which uses getExp to
 * scale large inputs.
 */
package z.playw.DragonGuardian;

import java.util.Random;

public class CMath {
	// 将INTEGER转换到定点
	public static int I2F(int x) {
		// Shifting left 16 bits gives 16.16 fixed point: I2F(3) is 196608, and values beyond
		// ±32767 overflow the int.
		return x << 16;
	}

	// 将定点转换到INTEGER
	public static int F2I(int x) {
		// The arithmetic shift keeps the sign and drops the fraction toward negative infinity, so
		// F2I(-1) is -1, not 0.
		return x >> 16;
	}

	/**
	 * Seeded once from the clock at class load; every getRandNumber call shares this generator.
	 */
	private static Random rnd = new Random(System.currentTimeMillis());

	public static final int getRandNumber(int min, int max) {
		int r = Math.abs(rnd.nextInt());

		// The range is inclusive: for min 3 and max 5, r % 3 is 0..2, giving 3..5.
		return (r % (max - min + 1) + min);
	}

	/**
	 * One entry per whole degree 0..90, read by sin after folding; index 90 equals I2F(1).
	 */
	public static final int[] SIN_TABLE = { 0, 1143, 2287, 3429, 4571, 5711,
			6850, 7986, 9120, 10252, 11380, 12504, 13625, 14742, 15854, 16961,
			18064, 19160, 20251, 21336, 22414, 23486, 24550, 25606, 26655,
			27696, 28729, 29752, 30767, 31772, 32767, 33753, 34728, 35693,
			36647, 37589, 38521, 39440, 40347, 41243, 42125, 42995, 43852,
			44695, 45525, 46340, 47142, 47929, 48702, 49460, 50203, 50931,
			51643, 52339, 53019, 53683, 54331, 54963, 55577, 56175, 56755,
			57319, 57864, 58393, 58903, 59395, 59870, 60326, 60763, 61183,
			61583, 61965, 62328, 62672, 62997, 63302, 63589, 63856, 64103,
			64331, 64540, 64729, 64898, 65047, 65176, 65286, 65376, 65446,
			65496, 65526, 65536 };

	public static final int[] COS_TABLE = { 65536, 65526, 65496, 65446, 65376,
			65286, 65176, 65047, 64898, 64729, 64540, 64331, 64103, 63856,
			63589, 63302, 62997, 62672, 62328, 61965, 61583, 61183, 60763,
			60326, 59870, 59395, 58903, 58393, 57864, 57319, 56755, 56175,
			55577, 54963, 54331, 53683, 53019, 52339, 51643, 50931, 50203,
			49460, 48702, 47929, 47142, 46340, 45525, 44695, 43852, 42995,
			42125, 41243, 40347, 39440, 38521, 37589, 36647, 35693, 34728,
			33753, 32768, 31772, 30767, 29752, 28729, 27696, 26655, 25606,
			24550, 23486, 22414, 21336, 20251, 19160, 18064, 16961, 15854,
			14742, 13625, 12504, 11380, 10252, 9120, 7986, 6850, 5711, 4571,
			3429, 2287, 1143, 0 };

	public static final int[] TAN_TABLE = { 
		0, 		 //0.00
		1143, 	 //1.00
		2288, 	 //2.00
		3434, 	 //3.00
		4582, 	 //4.00
		5733, 	 //5.00
		6888, 	 //6.00
		8046, 	 //7.00
		9210, 	 //8.00
		10379,   //9.00
		11555,   //10.00
		12738,   //11.00
		13930,   //12.00
		15130,   //13.00
		16339,   //14.00
		17560,   //15.00
		18792,   //16.00
		20036,   //17.00
		21293,   //18.00
		22565,   //19.00
		23853,   //20.00
		25156,   //21.00
		26478,   //22.00
		27818,   //23.00
		29178,   //24.00
		30559,   //25.00
		31964,   //26.00
		33392,   //27.00
		34846,   //28.00
		36327,   //29.00
		37837,   //30.00
		39378,   //31.00
		40951,   //32.00
		42559,   //33.00
		44204,   //34.00
		45888,   //35.00
		47614,   //36.00
		49384,   //37.00
		51202,   //38.00
		53070,   //39.00
		54991,   //40.00
		56969,   //41.00
		59008,   //42.00
		61113,   //43.00
		63287,   //44.00
		65535,   //45.00
		67864,   //46.00
		70278,   //47.00
		72785,   //48.00
		75390,   //49.00
		78102,   //50.00
		80930,   //51.00
		83882,   //52.00
		86969,   //53.00
		90202,   //54.00
		93595,   //55.00
		97161,   //56.00
		100916,   //57.00
		104879,   //58.00
		109070,   //59.00
		113511,   //60.00
		118230,   //61.00
		123255,   //62.00
		128621,   //63.00
		134368,   //64.00
		140542,   //65.00
		147196,   //66.00
		154393,   //67.00
		162207,   //68.00
		170727,   //69.00
		180058,   //70.00
		190330,   //71.00
		201699,   //72.00
		214358,   //73.00
		228551,   //74.00
		244583,   //75.00
		262850,   //76.00
		283867,   //77.00
		308322,   //78.00
		337153,   //79.00
		371673,   //80.00
		413778,   //81.00
		466312,   //82.00
		533747,   //83.00
		623533,   //84.00
		749079,   //85.00
		937208,   //86.00
		1250501,  //87.00
		1876705,  //88.00
		3754554,  //89.00
		-1        //90.00
		};
	
	

	public static long fastDivBy2(long aValue, int n) {
		// Arithmetic shift, so negative values round down: fastDivBy2(-3, 1) is -2.
		return aValue >> n;
	}

	/**
	 * <p>
	 * 快速乘以2的n次方。在功能上与 <code>aValue << n</code> 等效。
	 * </p>
	 * 
	 * @param aValue
	 *            乘数
	 * @param n
	 *            左移位数
	 */

	public static long fastMultBy2(long aValue, int n) {

		// Java uses only the low six bits of n for a long shift, so an n of 64 leaves aValue
		// unchanged.
		return aValue << n;
	}

	public static int sin(int degreeP) {
		int sig = 1;
		// Java's % keeps the dividend's sign, so -390 becomes -30 here and the next step turns it
		// into 330.
		degreeP %= 360;

		if (degreeP < 0) {
			degreeP = 360 + degreeP;
		}

		// Folds into 0..90: 120 reads index 60 as positive, 210 reads index 30 as negative, and
		// 330 reads index 30 as negative.
		if (degreeP > 90 && degreeP <= 180) {
			sig = 1;
			degreeP = 180 - degreeP;
		} else if (degreeP > 180 && degreeP <= 270) {
			sig = -1;
			degreeP -= 180;
		} else if (degreeP > 270 && degreeP <= 360) {
			degreeP = 360 - degreeP;
			sig = -1;
		}

		return sig * SIN_TABLE[degreeP];
	}

	public static int cos(int degreeP) {
		int sig = 1;
		degreeP %= 360;

		if (degreeP < 0) {
			degreeP = 360 + degreeP;
		}

		// Cosine is negative on (90, 270]: cos(120) returns -COS_TABLE[60], which is -32768.
		if (degreeP > 90 && degreeP <= 180) {
			sig = -1;
			degreeP = 180 - degreeP;
		} else if (degreeP > 180 && degreeP <= 270) {
			sig = -1;
			degreeP -= 180;
		} else if (degreeP > 270 && degreeP <= 360) {
			sig = 1;
			degreeP = 360 - degreeP;
		}

		return sig * COS_TABLE[degreeP];
	}

	public static int tan(int degreeP) {
		int sig = 1;

		degreeP %= 360;

		if (degreeP < 0) {
			degreeP = 360 + degreeP;
		}

		if (degreeP > 90 && degreeP <= 180) {
			sig = -1;
			degreeP = 180 - degreeP;
		} else if (degreeP > 180 && degreeP <= 270) {
			sig = 1;
			degreeP -= 180;
		} else if (degreeP > 270 && degreeP <= 360) {
			sig = -1;
			degreeP = 360 - degreeP;
		}

		// Folded angles 89 and 90 return -1, so tan(89), tan(91) and tan(271) all give -1.
		if (degreeP > 88) {
			return -1;
		} else {
			return sig * TAN_TABLE[degreeP];
		}
	}

	/**
	 * Returns whole degrees counterclockwise from +x: (1,1) gives 45, (1,-1) gives 135, (-1,-1)
	 * gives 225 and (-1,1) gives 315.
	 */
	public static int atan(long difY, long difX) {
		int result = 0;

		// With difY 0 the sign test below takes the else branch, so a positive difX yields 360 and
		// a zero or negative difX yields 180.
		if (difY == 0) {
			result = 0;
		} else if (difX == 0) {
			result = 90;
		} else {
			// Ratio of the magnitudes in 16.16: equal magnitudes give 65536, which lies between
			// TAN_TABLE[45] and TAN_TABLE[46] and so returns 45.
			result = atan((Math.abs(difY) << 16) / Math.abs(difX));
		}

		if (difY > 0) {
			if (difX > 0) {
				return result;
			} else {
				return 180 - result;
			}
		} else {
			if (difX > 0) {
				return 360 - result;
			} else {
				return 180 + result;
			}
		}
	}

	private static int atan(long tan) {
		// Finds l with TAN_TABLE[l] <= tan < TAN_TABLE[l+1], so the degree is truncated, not
		// rounded.
		for (int l = 0; l < 89; l++) {
			if (tan >= TAN_TABLE[l] && tan < TAN_TABLE[l + 1]) {
				return l;
			}
		}
		if (tan >= TAN_TABLE[89]) {
			return 89;
		} else {
			return 45;
		}
	}

	/**
	 * Bit-by-bit root over 16 result bits: (2g+b)<<l equals (g+b)^2 - g^2 with b = 2^l, so val
	 * keeps the original value minus g squared; below 2^32 the result is the floor, so 10 gives 3.
	 */
	public static final long sqrt(long val) {
		long g = 0;
		long b = 0x8000;
		long bshft = 15;

		do {
			long temp;
			long l = bshft--;
			if (val >= (temp = (((g << 1) + b) << l))) {
				g += b;
				val -= temp;
			}
		} while ((b >>= 1) > 0);

		return g;

	}

	/**
	 * Inputs longer than five digits are divided by an even power of ten and the root is
	 * multiplied back, e.g. 1234567 becomes 12345 and the result is scaled by 10. Ten Newton steps
	 * start from 1, and the step stops moving once fx/(2x) truncates to 0, so the results are
	 * approximate.
	 */
	public static long newtonSqrt(long input) {
		int n = 5;

		int digitLength = String.valueOf(input).length();
		int digitOut = digitLength - n;
		long mul = 1;
		long div = 1;
		if (digitOut > 0) {

			if (digitOut % 2 != 0) {
				digitOut += 1;
			}

			div = getExp(digitOut);
			mul = getExp(digitOut / 2);
		}

		input /= div;
		long x = 1;
		long fx = x * x - input;
		for (int i = 0; i < 10; i++) {
			x -= (fx / (2 * x));
			fx = x * x - input;
		}

		return x * mul;
	}
	
	public static long module(long x, long y)
	{
		long sumSqr = x*x + y*y;
		
		// This is needed because newtonSqrt(0) returns 1: from x = 1, fx is 1 and 1/2 truncates to
		// 0, so x stays 1.
		if (sumSqr == 0) return 0;
		
		return newtonSqrt(x*x + y*y);
	}

	/**
	 * Returns 10^digitNumber; zero or a negative count gives 1, and counts above 18 overflow the
	 * long.
	 */
	public static long getExp(int digitNumber) {
		long exp = 1;
		for (int i = 1; i < digitNumber + 1; i++) {
			exp *= 10;
		}
		return exp;
	}

}
