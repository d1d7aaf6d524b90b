package game;

public final class Interpolator {
	/**
	 * The points of the line from (x0, y0) to (x1, y1), both ends included, one per pixel step
	 * of the longer axis.
	 */
	public static short[][] interpolate(int x0, int y0, int x1, int y1) {
		int dx = x1 - x0, dy = y1 - y0;
		int steps = Math.max(Math.abs(dx), Math.abs(dy));
		short[][] points = new short[steps + 1][2];
		for (int i = 0; i <= steps; i++) {
			// Integer division truncates, and i == steps lands exactly on the end point. From
			// (0,0) to (3,1), y runs 0, 0, 0, 1.
			points[i][0] = (short) (steps == 0 ? x0 : x0 + dx * i / steps);
			points[i][1] = (short) (steps == 0 ? y0 : y0 + dy * i / steps);
		}
		return points;
	}
}
