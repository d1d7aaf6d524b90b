package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames cut from one image, and animations made of frames, read from an .ajo sheet (big-endian):
 *
 * <pre>
 * int   userLength              bytes of a user block that follows (a font's header; 0 otherwise)
 * byte  user[userLength]
 * byte  variantCount            one PNG per colour variant, all of the same layout
 * variantCount x { int length, byte png[length] }
 * short frameCount
 * frameCount x { short sx, short sy, short w, short h, short dx, short dy }
 * short animCount
 * animCount x { short stepCount, stepCount x { short frame, short ticks } }
 * </pre>
 *
 * A frame is the image region (sx, sy, w, h), drawn with its top left corner at (x + dx, y + dy)
 * from the point it is drawn at. Ticks are 10 ms.
 */
public final class SpriteSheet {
	/**
	 * Mode given to sheets built from now on; sheets built earlier keep their own.
	 */
	private static int defaultMode = 0;

	private byte[][] pngData;
	private Image[] images;
	private int variant;
	// 0: drawRegion; 1: clip and drawImage for untransformed frames
	private int mode;

	private short[][] regions;
	public short[][] frameRects;	// per frame {dx, dy, w, h}
	private short[][] animFrames;
	private short[][] animTicks;
	public int[] frameTimes;		// per animation, its length in ticks

	/**
	 * @param data    the sheet bytes
	 * @param palette the variant to start with
	 * @param preload decode every variant now; otherwise each is decoded when first drawn
	 */
	public SpriteSheet(byte[] data, int palette, boolean preload) {
		mode = defaultMode;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			// Skips the user block, so the variant count is read next.
			in.skipBytes(in.readInt());

			// The count is a signed byte, so a sheet holds at most 127 variants.
			int count = in.readByte();
			pngData = new byte[count][];
			images = new Image[count];
			for (int i = 0; i < count; i++) {
				// Only the PNG bytes are kept here; imageOf decodes them.
				pngData[i] = new byte[in.readInt()];
				in.readFully(pngData[i]);
			}

			count = in.readShort();
			regions = new short[count][4];
			frameRects = new short[count][4];
			for (int i = 0; i < count; i++) {
				for (int j = 0; j < 4; j++) {
					regions[i][j] = in.readShort();
				}
				frameRects[i][0] = in.readShort();
				frameRects[i][1] = in.readShort();
				// Width and height are copied, so frameRects alone gives {dx, dy, w, h} to
				// callers.
				frameRects[i][2] = regions[i][2];
				frameRects[i][3] = regions[i][3];
			}

			count = in.readShort();
			animFrames = new short[count][];
			animTicks = new short[count][];
			frameTimes = new int[count];
			for (int i = 0; i < count; i++) {
				int steps = in.readShort();
				animFrames[i] = new short[steps];
				animTicks[i] = new short[steps];
				for (int j = 0; j < steps; j++) {
					animFrames[i][j] = in.readShort();
					animTicks[i][j] = in.readShort();
					// The length is the sum of the step ticks. For example, steps of 5 and 10
					// ticks give 15 ticks, or 150 ms.
					frameTimes[i] += animTicks[i][j];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This runs after parsing because setVariant checks the number of variants read.
		setVariant(palette);
		if (preload) {
			for (int i = 0; i < images.length; i++) {
				imageOf(i);
			}
		}
	}

	public static void setDefaultMode(int mode) {
		defaultMode = mode;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Selects the colour variant; a sheet without that variant keeps its first one.
	 */
	public final void setVariant(int variant) {
		this.variant = variant >= 0 && variant < pngData.length ? variant : 0;
	}

	private Image imageOf(int i) {
		if (images[i] == null) {
			// Each variant is decoded once and then cached.
			images[i] = Image.createImage(pngData[i], 0, pngData[i].length);
		}
		return images[i];
	}

	public final int frameWidth(int frame) {
		return frameRects[frame][2];
	}

	public final int frameHeight(int frame) {
		return frameRects[frame][3];
	}

	/**
	 * The frame shown at the elapsed time (ms). A looping animation starts over after its length;
	 * any other one stays on its last frame.
	 */
	public final int frameAt(int anim, long elapsed, boolean loop) {
		return animFrames[anim][stepAt(anim, elapsed, loop)];
	}

	private int stepAt(int anim, long elapsed, boolean loop) {
		// Elapsed ms become 10 ms ticks, and a negative time counts as the start.
		long ticks = elapsed < 0 ? 0 : elapsed / 10;
		// An animation of zero length is not wrapped, which avoids a modulo by zero.
		if (loop && frameTimes[anim] > 0) {
			ticks %= frameTimes[anim];
		}
		int step = 0;
		// The loop stops at the last step, so a later time stays on it. With ticks {5, 10}, 120 ms
		// is 12 ticks: 12 >= 5 leaves 7 on step 1, which is the last step.
		while (step < animTicks[anim].length - 1 && ticks >= animTicks[anim][step]) {
			ticks -= animTicks[anim][step];
			step++;
		}
		return step;
	}

	/**
	 * Draws the animation at the elapsed time and returns the frame drawn, or -1 once an animation
	 * that does not loop is over (its last frame is still drawn).
	 */
	public final int draw(Graphics g, int anim, long elapsed, int x, int y, int transform, boolean loop) {
		int frame = frameAt(anim, elapsed, loop);
		drawFrame(g, frame, x, y, transform);
		// The test uses the unwrapped time, so -1 is returned from the animation's length onwards.
		if (!loop && elapsed / 10 >= frameTimes[anim]) {
			return -1;
		}
		return frame;
	}

	/**
	 * Draws one frame; the transform is a Sprite transform and turns the frame about (x, y).
	 */
	public final void drawFrame(Graphics g, int frame, int x, int y, int transform) {
		short[] r = regions[frame];
		short[] f = frameRects[frame];
		// A frame with no width or height draws nothing.
		if (r[2] <= 0 || r[3] <= 0) {
			return;
		}
		Image image = imageOf(variant);
		// The whole image is drawn, shifted so that (sx, sy) lands at (x + dx, y + dy), and
		// clipped to the frame.
		if (transform == 0 && mode == 1) {
			int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
			g.clipRect(x + f[0], y + f[1], r[2], r[3]);
			g.drawImage(image, x + f[0] - r[0], y + f[1] - r[1], Graphics.TOP | Graphics.LEFT);
			// This restores the caller's clip, which clipRect only narrowed.
			g.setClip(cx, cy, cw, ch);
			return;
		}
		// The corners of the frame rectangle, turned as the transform turns the image
		int x0 = f[0], y0 = f[1], x1 = f[0] + r[2], y1 = f[1] + r[3];
		int t;
		switch (transform) {
			case 1:	// mirror, rotated 180: flipped vertically
				t = y0; y0 = -y1; y1 = -t;
				break;
			case 2:	// mirror
				t = x0; x0 = -x1; x1 = -t;
				break;
			case 3:	// rotated 180
				t = x0; x0 = -x1; x1 = -t;
				t = y0; y0 = -y1; y1 = -t;
				break;
			case 4:	// mirror, rotated 270: (x, y) to (y, x)
				t = x0; x0 = y0; y0 = t;
				t = x1; x1 = y1; y1 = t;
				break;
			case 5:	// rotated 90: (x, y) to (-y, x)
				t = x0; x0 = -y1; y1 = x1; x1 = -f[1]; y0 = t;
				break;
			case 6:	// rotated 270: (x, y) to (y, -x)
				t = x0; x0 = y0; y0 = -x1; x1 = y1; y1 = -t;
				break;
			case 7:	// mirror, rotated 90: (x, y) to (-y, -x)
				t = x0; x0 = -y1; y1 = -t; t = x1; x1 = -f[1]; y0 = -t;
				break;
			default:
				break;
		}
		// drawRegion puts the turned region's top left at the anchor, so the offset is the
		// smallest turned corner. For a mirror with dx -4 and w 10, the corners -4..6 become
		// -6..4, and drawing starts at x - 6.
		g.drawRegion(image, r[0], r[1], r[2], r[3], transform, x + x0, y + y0, Graphics.TOP | Graphics.LEFT);
	}
}
