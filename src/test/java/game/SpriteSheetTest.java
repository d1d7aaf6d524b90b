/*
 * Checks SpriteSheet and FontRenderer against one hand-built sheet: png() makes two 4x2 images,
 * sheet() writes a font header, those images as variants, two frames and one animation, and the
 * tests decode those bytes and draw from them. Drawing needs MicroEmulator's device, so device()
 * starts and stops the MIDlet once before any test.
 */
package game;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The sheet format: frames, animations and their timing, the font header sharing the bytes,
 * transforms and variants.
 */
public class SpriteSheetTest {
	static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, GREEN = 0xFF00FF00;

	@BeforeClass
	public static void device() throws Exception {
		// a start of the MIDlet sets up MicroEmulator's device, which decodes and draws images
		Midlet.start().stop();
	}

	private static byte[] png(int left, int right) throws Exception {
		BufferedImage image = new BufferedImage(4, 2, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 2; y++) {
			for (int x = 0; x < 4; x++) {
				// Columns 0 and 1 take the left colour and columns 2 and 3 the right, so a drawn
				// pixel's colour shows which half of the frame it came from.
				image.setRGB(x, y, x < 2 ? left : right);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/**
	 * A font header ('A' frame 1, 'b' frame 0) then two variants; frame 0 the whole image at
	 * (1, 0), frame 1 its right half at (-1, -3); animation 0 is frame 0 for 50 ms then frame 1
	 * for 100 ms.
	 */
	private static byte[] sheet() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(14);
		out.write(new byte[]{16, 6, 3, 5});
		out.writeShort(2);
		out.writeChar('b');
		out.writeShort(0);
		out.writeChar('A');
		out.writeShort(1);
		out.writeByte(2);
		for (byte[] png : new byte[][]{png(RED, BLUE), png(GREEN, GREEN)}) {
			out.writeInt(png.length);
			out.write(png);
		}
		out.writeShort(2);
		// Each frame is six shorts: source x, y, width, height, then the draw offset; frameRects
		// holds them as offset then size, hence {-1, -3, 2, 2} for frame 1.
		for (int v : new int[]{0, 0, 4, 2, 1, 0, 2, 0, 2, 2, -1, -3}) {
			out.writeShort(v);
		}
		out.writeShort(1);
		out.writeShort(2);
		// Pairs of frame and time in units of 10 ms: 5 is 50 ms and 10 is 100 ms.
		for (int v : new int[]{0, 5, 1, 10}) {
			out.writeShort(v);
		}
		return bytes.toByteArray();
	}

	@Test
	public void framesAnimationsAndTheFontHeaderShareTheBytes() throws Exception {
		SpriteSheet s = new SpriteSheet(sheet(), 0, false);
		assertArrayEquals(new short[]{-1, -3, 2, 2}, s.frameRects[1]);
		assertEquals(4, s.frameWidth(0));
		// The animation's total time in 10 ms units: 5 + 10 = 15, a 150 ms cycle.
		assertEquals(15, s.frameTimes[0]);
		assertEquals(0, s.frameAt(0, 49, true));
		assertEquals(1, s.frameAt(0, 50, true));
		// A looping animation starts over at 150 ms; one that does not loop stays on its last
		// frame from then on.
		assertEquals(0, s.frameAt(0, 150, true));
		assertEquals(1, s.frameAt(0, 150, false));
		assertEquals(1, s.frameAt(0, 5000, false));

		FontRenderer font = new FontRenderer(sheet(), 0);
		assertEquals(14, font.lineHeight);
		assertEquals(4, font.ascent);
		// The '?' has no glyph in the header and adds nothing.
		assertEquals(2 + 5 + 4 + 0, font.measureText("A b?".toCharArray()));
	}

	private static int[] draw(SpriteSheet s, int transform) {
		Image image = Image.createImage(20, 20);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 20, 20);
		g.setClip(2, 2, 16, 16);
		// Frame 0 is drawn with its point at (10, 10), inside a clip that must survive the call.
		s.drawFrame(g, 0, 10, 10, transform);
		assertEquals("the clip is kept", 16, g.getClipWidth());
		int[] rgb = new int[400];
		image.getRGB(rgb, 0, 20, 0, 0, 20, 20);
		return rgb;
	}

	@Test
	public void drawEndsAnAnimationThatDoesNotLoopAndTransformsTurnTheFrameAboutItsPoint() throws Exception {
		SpriteSheet s = new SpriteSheet(sheet(), 0, true);
		Graphics g = Image.createImage(20, 20).getGraphics();
		assertEquals(1, s.draw(g, 0, 149, 10, 10, 0, false));
		// Once a non-looping animation is over, draw returns -1 instead of a frame.
		assertEquals(-1, s.draw(g, 0, 150, 10, 10, 0, false));
		assertEquals(0, s.draw(g, 0, 150, 10, 10, 0, true));

		for (int mode = 0; mode < 2; mode++) {
			s.setMode(mode);
			int[] p = draw(s, 0);
			// With offset (1, 0) the frame covers x 11 to 14, so x 15 stays black.
			assertEquals(RED, p[10 * 20 + 11]);
			assertEquals(BLUE, p[11 * 20 + 14]);
			assertEquals(0xFF000000, p[10 * 20 + 15]);
		}
		int[] p = draw(s, 2);
		// Mirrored about the point, the frame covers x 5 to 8 with its halves swapped.
		assertEquals(BLUE, p[10 * 20 + 5]);
		assertEquals(RED, p[11 * 20 + 8]);
		assertEquals(0xFF000000, p[10 * 20 + 9]);
		p = draw(s, 5);
		assertEquals(RED, p[11 * 20 + 8]);
		assertEquals(BLUE, p[14 * 20 + 9]);
		assertEquals(0xFF000000, p[15 * 20 + 9]);

		s.setVariant(1);
		assertEquals(GREEN, draw(s, 0)[10 * 20 + 11]);
		s.setVariant(5);
		// Variant 5 is past the two given, and the frame is drawn red again.
		assertEquals(RED, draw(s, 0)[10 * 20 + 11]);
	}
}
