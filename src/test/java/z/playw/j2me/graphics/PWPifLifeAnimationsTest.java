package z.playw.j2me.graphics;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * PIF data as tools/genres.py writes it (one byte per pixel: the palette index), read and drawn
 * through PWPifLifeAnimations.
 */
public class PWPifLifeAnimationsTest
{
	static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

	@BeforeClass
	public static void device() throws Exception
	{
		// a start of the MIDlet sets up MicroEmulator's device, which builds and draws images
		Headless.main(new String[] { "--rms", "memory", "--resizableDevice", "360", "480", "--quiet",
				"z.playw.DragonGuardian.Mid", "--propertiesjad", "src/main/jad/playw.jad" });
	}

	/**
	 * A PIF without animations: sprites {w, h, palette index of each pixel...}, palettes of
	 * ARGB4444 colours, frames of {sprite, dx, dy...}; in long format every value has two bytes.
	 */
	static byte[] pif(boolean longFormat, int[][] sprites, int[][] palettes, int[][] frames) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(longFormat ? 1 : 0);
		if (longFormat)
		{
			out.writeByte(1);
		}
		out.writeShort(sprites.length);
		int pixels = 0;
		for (int[] s : sprites)
		{
			value(out, longFormat, s[0]);
			value(out, longFormat, s[1]);
			pixels += s.length - 2;
		}
		out.write(new byte[] { (byte) palettes.length, (byte) palettes[0].length, 0 });
		for (int[] p : palettes)
		{
			for (int c : p)
			{
				out.writeShort(c);
			}
		}
		out.writeInt(pixels);
		pixels = 0;
		for (int[] s : sprites)
		{
			out.writeInt(pixels);
			pixels += s.length - 2;
		}
		for (int[] s : sprites)
		{
			for (int i = 2; i < s.length; i++)
			{
				out.writeByte(s[i]);
			}
		}
		out.writeShort(frames.length);
		int entries = 0;
		for (int[] f : frames)
		{
			out.writeShort(entries += f.length / 3);
		}
		for (int[] f : frames)
		{
			for (int v : f)
			{
				value(out, longFormat, v);
			}
		}
		out.writeShort(0);
		return bytes.toByteArray();
	}

	static void value(DataOutputStream out, boolean longFormat, int v) throws Exception
	{
		if (longFormat)
		{
			out.writeShort(v);
		}
		else
		{
			out.writeByte(v);
		}
	}

	/** A 2x2 sprite, red on the left, blue on the right. */
	static final int[][] RED_BLUE = { { 2, 2, 0, 1, 0, 1 } };

	/** The colour at (0, 0) after drawing the sprite, or frame 0 if sprite is -1, there. */
	static int drawn(PWPifLifeAnimations pif, int sprite, byte transformation)
	{
		Image image = Image.createImage(4, 4);
		if (sprite < 0)
		{
			pif.drawFrame(image.getGraphics(), 0, 0, 0, PWPifLifeAnimations.TRANSFORM_NONE);
		}
		else
		{
			pif.drawSprite(image.getGraphics(), sprite, 0, 0, transformation);
		}
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
		return rgb[0];
	}

	@Test
	public void aFlippedSpriteIsMirroredLeftToRight() throws Exception
	{
		PWPifLifeAnimations pif = new PWPifLifeAnimations(pif(false, RED_BLUE, new int[][] { { 0xFF00, 0xF00F } }, new int[0][]), true);
		assertEquals(BLUE, drawn(pif, 0, PWPifLifeAnimations.TRANSFORM_FLIP_HORIZONTAL));
	}

	@Test
	public void aSpriteWithoutCacheOrPoolIsBuiltWhenDrawn() throws Exception
	{
		PWPifLifeAnimations pif = new PWPifLifeAnimations(pif(false, RED_BLUE, new int[][] { { 0xFF00, 0xF00F } }, new int[0][]), false);
		assertEquals(RED, drawn(pif, 0, PWPifLifeAnimations.TRANSFORM_NONE));
	}

	@Test
	public void aFrameDrawsSprite128() throws Exception
	{
		int[][] sprites = new int[129][];
		for (int i = 0; i < sprites.length; i++)
		{
			sprites[i] = new int[] { 2, 2, i / 128, i / 128, i / 128, i / 128 };
		}
		PWPifLifeAnimations pif = new PWPifLifeAnimations(pif(false, sprites, new int[][] { { 0xFF00, 0xF00F } }, new int[][] { { 128, 0, 0 } }), true);
		assertEquals(BLUE, drawn(pif, -1, PWPifLifeAnimations.TRANSFORM_NONE));
	}

	@Test
	public void longFormatSizesAreUnsigned() throws Exception
	{
		PWPifLifeAnimations pif = new PWPifLifeAnimations(pif(true, new int[][] { { 200, 1 } }, new int[][] { { 0xFF00 } }, new int[0][]), false);
		assertEquals(200, pif.getSpriteW(0));
	}

	@Test
	public void longFormatOffsetsKeepTheirValue() throws Exception
	{
		// sprite 0 at x 0 and at x 200: the frame spans 202 px
		PWPifLifeAnimations pif = new PWPifLifeAnimations(pif(true, RED_BLUE, new int[][] { { 0xFF00, 0xF00F } }, new int[][] { { 0, 0, 0, 0, 200, 0 } }), false);
		assertEquals(202, pif.getFrameWidth(0));
	}

	@Test
	public void palettesAreReloadedFromTheCachedOnes() throws Exception
	{
		PWPifLifeAnimations pif = new PWPifLifeAnimations(pif(false, RED_BLUE, new int[][] { { 0xFF00 }, { 0xF00F } }, new int[0][]), 0, null, true, -1, false);
		pif.changePalettes(new int[] { 1 });
		assertEquals(BLUE, pif.getPaletteColor(0, 0));
	}

	@Test
	public void paletteColoursAreGivenAsARGB4444() throws Exception
	{
		PWPifLifeAnimations pif = new PWPifLifeAnimations(pif(false, RED_BLUE, new int[][] { { 0xFF00, 0xFF00 } }, new int[0][]), false);
		pif.changePaletteColors(new short[] { (short) 0xF00F }, 0);
		assertEquals(BLUE, pif.getPaletteColor(0, 0));
	}
}
