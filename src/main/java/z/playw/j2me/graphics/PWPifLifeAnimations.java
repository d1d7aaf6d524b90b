package z.playw.j2me.graphics;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import z.playw.DragonGuardian.MainCanvas;
import z.playw.j2me.util.PWScreenToolbox;

/**
 * One instance holds one loaded asset in the mode its constructor chose; only the static s_precalc
 * arrays, indexed by pool id, are shared between instances.
 */
public class PWPifLifeAnimations
{
	public static final byte		TRANSFORM_NONE					= 0;
	/**
	 * Drawn as Sprite.TRANS_MIRROR in PIF mode, and as the mirrored image stored at spr +
	 * numSprites in PNG mode.
	 */
	public static final byte		TRANSFORM_FLIP_HORIZONTAL		= 1;
	
	/**
	 * One Vector per frame, at the frame's id, filled by ReadColData; each holds ColRect entries
	 * with positive width and height, rectangles before lines.
	 */
	public Vector mColRects = new Vector();
	
	/**
	 * Reads a signed byte count, then that many ColRect entries, each tagged with lineOrRect
	 * before ReadData fills it, and appends them to col_rect, which is returned so the caller can
	 * chain a second chunk into the same vector.
	 */
	private Vector ReadDataChunk(DataInputStream dis, Vector col_rect, int lineOrRect)
	{				
		try{
			int col_rect_num = dis.readByte();
			for(int n = 0; n < col_rect_num; n++)
			{
				ColRect cr = new ColRect();
				cr.line_or_rect = (byte)lineOrRect;
			
				cr.ReadData(dis);
				// Entries with zero or negative width or height are still read, so the stream
				// stays in step, but they are not kept.
				if(cr.w>0 && cr.h>0)
					col_rect.addElement(cr);
				else
					cr = null;
			}
			
			return col_rect;

		}
		catch(Exception e)
		{
			// On a read error the entries added so far are kept and the vector is returned as it
			// stands.
			e.printStackTrace();
		}

		return col_rect;
	}	
	
	/**
	 * Reads the collision section that follows the animation table: a short frame count, then for
	 * each frame a rectangle chunk and a line chunk.
	 */
	private void ReadColData(DataInputStream dis)
	{
		try{
			// No bytes left means there is no collision section, and mColRects stays empty.
			if(dis.available() == 0) return;
								
			// Each frame's vector is appended in order, so its position in mColRects is its frame
			// id, which the GetColRects and GetColRect lookups index by.
			int num_frms = dis.readShort();
			for(int m = 0; m < num_frms; m++)
			{
				Vector v_buf = new Vector();
				
				// Rect entries are read before line entries for each frame, and both go
				// into one vector in that order.
				v_buf = ReadDataChunk(dis, v_buf, ColRectType.COL_RECT);
				v_buf = ReadDataChunk(dis, v_buf, ColRectType.COL_LINE);
				
				mColRects.addElement(v_buf);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
//	VARIABLES
	// POOL OF IMAGES //
	int m_precalImagesPoolID = -1;
	/**
	 * First pool id this instance reserved; its ids run for numPalettes * numSprites entries from
	 * here. m_precalImagesPoolID stays -1 when no pool is used.
	 */
	int m_precalImagesOffset;
	/**
	 * Ring sizes for the two pools; once a ring is full, new images overwrite the slot the ring
	 * index has wrapped around to.
	 */
	public static final int POOL_DEFAULT_SIZE = 200;
	public static final int POOL_FONT_SIZE = 50;
	
	public static final int POOL_DEFAULT = 0;
	public static final int POOL_FONT = 1;
	
	public static final int POOLS_COUNT = 2;
	
	/**
	 * Per pool, the ring of built sprite images.
	 */
	static Image[][]	s_precalcImages		= new Image[POOLS_COUNT][];
	/**
	 * Per pool and slot, the id whose image fills that slot, so eviction can find and clear that
	 * id's stack entry.
	 */
	static short[][]	s_precalcImageId	= new short[POOLS_COUNT][];
	/**
	 * Per pool, maps each reserved id to its ring slot, or -1 when its image is not built.
	 */
	static short[][]	s_precalcStack		= new short[POOLS_COUNT][];
	/**
	 * Per pool, how many ids EnablePrecalcImage has reserved so far; it sizes s_precalcStack.
	 */
	static short[]		s_precalcImagesCount= new short[POOLS_COUNT];
	/**
	 * Per pool, the ring slot that the next built image goes into.
	 */
	static short[]		s_precalcImageLast= new short[POOLS_COUNT];
	
	/**
	 * Sizes the id-to-slot stack to the current reserved count and allocates the ring. It must run
	 * after each instance sharing the pool has called EnablePrecalcImage, since ids reserved later
	 * lie past the stack's end. Any poolID other than POOL_FONT gets the default-size ring.
	 */
	public static void SetPrecalcImagePoolSize(int poolID)
	{
		// initialize array of position pool
		s_precalcStack[poolID] = new short[s_precalcImagesCount[poolID]];
		// -1 marks each id as not yet built.
		for(int i=0; i<s_precalcStack[poolID].length; i++)
			s_precalcStack[poolID][i] = -1;
		// initialize pool
		switch (poolID) {
			case POOL_FONT:
				s_precalcImages[POOL_FONT]		= new Image[POOL_FONT_SIZE];
				s_precalcImageId[POOL_FONT]		= new short[POOL_FONT_SIZE];
				break;
			default:
				s_precalcImages[POOL_DEFAULT]	= new Image[POOL_DEFAULT_SIZE];
				s_precalcImageId[POOL_DEFAULT]	= new short[POOL_DEFAULT_SIZE];
		}
	}
	
	/**
	 * Whatever poolID is passed, the stack and ring cleared are those of POOL_DEFAULT; the
	 * next-slot index and reserved count are reset for poolID itself, so later EnablePrecalcImage
	 * calls reserve ids from 0 again.
	 */
	public static void FreePrecalcImagePool(int poolID)
	{
		s_precalcImageLast[poolID] = 0;
		switch (poolID) {
			default:
				if(s_precalcStack[POOL_DEFAULT] != null)
				{
					for (int i = 0; i < s_precalcStack[POOL_DEFAULT].length; i++) 
						s_precalcStack[POOL_DEFAULT][i] = -1;
				}
				if(s_precalcImages[POOL_DEFAULT] != null)
				{
					for (int i = 0; i < s_precalcImages[POOL_DEFAULT].length; i++) 
						s_precalcImages[POOL_DEFAULT][i] = null;
				}
				s_precalcImagesCount[poolID] = 0;
				System.gc();
		}
	}
	
	/**
	 * Reserves a block of pool ids for this instance, one per sprite per palette, and binds the
	 * instance to the pool. It reads numSprites and numPalettes, so it runs after loading.
	 * Example: a first instance with 3 sprites and 2 palettes gets offset 0 and raises the count
	 * to 6; the next instance starts at 6.
	 */
	public void EnablePrecalcImage(int poolID)
	{
		m_precalImagesOffset = s_precalcImagesCount[poolID];
		s_precalcImagesCount[poolID] += numPalettes * numSprites;
		m_precalImagesPoolID = poolID;
	}
	
		// usada cuando se genera toda la img en un buffer
		boolean staticCache = false;
		/**
		 * Largest sprite area (width * height), set at the end of the PIF constructor.
		 */
		int bufferSize;
		int[] bufferTmp = null;
		int[] bufferTmpStatic = null;
		int[] bufferToUse;
		int beginSprite[];
		static int lastPositionBufferStatic;
		int lastPositionBuffer;
		/**
		 * Layout: palette p, color c, copy k sits at p*paletteNumColors*numRepetitions +
		 * c*numRepetitions + k; each color is stored numRepetitions times so that a run of up to
		 * that length is one arraycopy.
		 */
		int palettes[];					// Indica que color poner en cada pos del vector
		/**
		 * numSprites+1 entries, the last being the total pixel byte count, so sprite s spans
		 * pixelsStartIndex[s] up to pixelsStartIndex[s+1].
		 */
		int pixelsStartIndex[];			// Indica en que indice de pixels empieza cada sprite
		/**
		 * The low numBitsIndex bits hold the color index, and the high numBitsPalette bits hold
		 * the run length minus one.
		 */
		byte pixels[];					// Indica para cada byte, que index en el vector palettes tiene que tener
		/**
		 * Shift that brings the run field down: 8 - numBitsPalette.
		 */
		byte numBitsIndex;				
		/**
		 * Mask for the index field: 0xFF >>> numBitsPalette.
		 */
		int indexMask;
	public int paletteNumColors;		// Cant de colores por palette
	/**
	 * Bits of each pixel byte given to the run length.
	 */
	public int numBitsPalette;
	/**
	 * 2 to the power numBitsPalette, which is both the longest run and the number of copies of
	 * each palette color.
	 */
	public int numRepetitions;
		/**
		 * Raw two-byte palette entries for each palette in the file, kept only when the
		 * constructor is asked to; changePalettes reads from it.
		 */
		byte cachePalettes[] = null;	

	/**
	 * PNG mode images: slots 0 to numSprites-1 hold the sprites, and slot spr + numSprites holds
	 * the mirror of spr when the data provides one.
	 */
	public Image images[];
	public byte numPalettes;				// indica cuantas sub paletas hay
	/**
	 * Palette used by the next PIF draw; setPalette keeps it below numPalettes.
	 */
	public byte currentPalette = 0;
	public int numSprites;					// Indica cuantos sprites hay
		
		/**
		 * Filled only in FOREIGN_PNG mode, two shorts per sprite, read by getSpriteX and
		 * getSpriteY.
		 */
		short spritesXYDim[];			// Nuevos campos que indican las (x,y) de los sprites
		/**
		 * Two values per sprite at logical index spr*2; each value is one byte, or two big-endian
		 * bytes at twice the index in long format.
		 */
		byte spritesDim[];				// Indica el ancho y alto de cada sprite
		/**
		 * numFrames+1 entries: frame f's parts span logical indexes frameBegins[f] to
		 * frameBegins[f+1], three values per part.
		 */
		short frameBegins[];			// frames tiene el formato [sprite, despX, despY]
		byte frames[];
	/**
	 * numAnimations+1 entries: animation a's triples span animationsBegins[a] to
	 * animationsBegins[a+1] in animations.
	 */
	public short animationsBegins[];
	/**
	 * One byte per value whatever the format; in each triple byte 0 is the frame id and byte 1 the
	 * duration, both read unsigned.
	 */
	public byte animations[];
	/**
	 * Sum of each animation's durations, in the time/10 units that getFramePos works in.
	 */
	public int animationLengths[];
	public short numAnimations;
		/**
		 * Set by getFramePos: true when a non-cycling animation has reached its end.
		 */
		boolean animFinish;
		/**
		 * Frame number within the animation last picked by getFramePos.
		 */
		int framePainted;
	public static final int PIF = 0;		
	public static final int PNG = 1;
	public static final int FOREIGN_PNG = 2;
	/**
	 * PIF, PNG or FOREIGN_PNG; drawSprite dispatches on it.
	 */
	byte pngMode;
	/**
	 * Set only by version 1 headers; when true, sprite sizes and frame values take two big-endian
	 * bytes each.
	 */
	boolean isLongFormatted;

//	_____________________________________________________________________________________
//	CONSTRUCTORS

	Image sprImg[];
	/**
	 * Decodes sprite spr with palette paletteId into an RGB image by expanding each pixel byte
	 * into a run of one palette color, filled left to right and top to bottom. It needs pixels,
	 * pixelsStartIndex and palettes, which the static-cache load drops after building each image.
	 */
	public Image buildSprImage(int spr, int paletteId)
	{
		int bitsCount = 0;
		int width = getSpriteW(spr);
		int height = getSpriteH(spr);
		// 1x1 sprites give no image; drawSprite also skips PIF sprites whose area is 1 or less.
		if (width == 1 && height == 1)
			return null;
		int bufferSpr[] = new int[width*height];
		for (int i = pixelsStartIndex[spr]; i < pixelsStartIndex[spr+1]; i++) {
			int index = indexMask & pixels[i];
			int rep = ((0xFF & pixels[i]) >>> numBitsIndex) + 1;
			// Example with numBitsPalette 3: numRepetitions 8, indexMask 0x1F, numBitsIndex 5;
			// byte 0x65 gives index 5 and run (0x65 >>> 5) + 1 = 4, so four copies of color 5 come
			// from that color's eight-copy block.
			System.arraycopy(palettes, paletteId*numRepetitions*paletteNumColors + index*numRepetitions, bufferSpr, bitsCount, rep);
			bitsCount += rep;
		}
		// processAlpha is true, so the alpha from the palette colors is kept.
		return Image.createRGBImage(bufferSpr, width, height, true);
	}

	public PWPifLifeAnimations(byte[] data, boolean staticCache) {
		// No pool is enabled here, so without staticCache each draw decodes the sprite anew.
		this(data, 0, null, false, -1, false, false, staticCache);
	}

	// PIF animation constructor (initialize with no caché, and a Pool to use with buildPrecal mode)
	public PWPifLifeAnimations(byte[] data, int PoolID, boolean staticCache) {
		this(data, 0, null, false, -1, false, false, staticCache);
		// With staticCache the images already sit in sprImg, so no pool ids are reserved.
		if(!staticCache) EnablePrecalcImage(PoolID);
	}

	public PWPifLifeAnimations(byte[] data, int offset, int[] palettesToLoad, boolean cachePalettes, int sizeBuffer, boolean staticCache) {
		this(data, offset, palettesToLoad, cachePalettes, sizeBuffer, false, false, staticCache);
	}

	boolean isNMSF = false;
	/**
	 * Loads PIF data from offset: header, sprite sizes, palettes, run-length pixel data, frames,
	 * animations and collision data, then derives the animation lengths. palettesToLoad picks
	 * which file palettes to keep and in what order, and null keeps them all. With staticCache
	 * each sprite is built at once and the decoding data is dropped.
	 */
	public PWPifLifeAnimations(byte[] data, int offset, int[] palettesToLoad, boolean cachePalettes, int sizeBuffer, boolean groupMode, boolean isNMSF, boolean staticCache){
		this.isNMSF = isNMSF;
		this.staticCache = staticCache;
		
		try {
			//Open file
			ByteArrayInputStream bais = new ByteArrayInputStream(data, offset, data.length-offset);
			DataInputStream dis = new DataInputStream(bais);
			
			int version;
			pngMode = 0;
			int minBufferSize = 0;

			// Read Header
			version = dis.readByte();
			// Only version 1 headers carry the long-format flag; other versions keep the one-byte
			// format.
			if (version == 1) {
				isLongFormatted = (dis.readByte() == 1)?true:false;
			}
			numSprites = dis.readShort();

			// Read numSprites and its dimensions
			if(isLongFormatted){
				// Two values per sprite, each taking two bytes in long format.
				spritesDim = new byte[numSprites << 2];
			} else {
				spritesDim = new byte[numSprites << 1];
			}
			for (int j = 0, dim = 0; j < numSprites; j++) {
				// Logical index; updateArray and getUnsignedIntValueFromArray double it in long
				// format.
				int elementId = j << 1;

				updateArray(dis, spritesDim, elementId);
				updateArray(dis, spritesDim, elementId+1);
				dim = getUnsignedIntValueFromArray(spritesDim, elementId) * getUnsignedIntValueFromArray(spritesDim, elementId+1);
				// Keeps the largest sprite area, later stored in bufferSize.
				minBufferSize = (dim>minBufferSize)?dim:minBufferSize;
			}
			
			// Read Common Palette
			int i;
			byte maxPalettes = dis.readByte();
			paletteNumColors = 0xFF&dis.readByte();
			numBitsPalette = 0xFF&dis.readByte();
			// 2 << (n-1) is 2 to the n, so 3 bits give 8; 0 bits give 1, runs of one pixel.
			numRepetitions = numBitsPalette == 0 ? 1 : 2 << (numBitsPalette - 1);
			///// PALETTE LOAD ///
			if (palettesToLoad == null) {
				palettesToLoad = new int[maxPalettes];
				for (int k = 0; k < maxPalettes; k++) {
					palettesToLoad[k] = k;
				}
			}
			// numPalettes is the count kept, not the count in the file; palette p in palettes is
			// file palette palettesToLoad[p].
			numPalettes = (byte) palettesToLoad.length;
			palettes = new int[numPalettes * paletteNumColors * numRepetitions];
			// In static-cache mode sprite s with palette p sits at s + numSprites * p.
			sprImg = new Image[(numSprites+1)*numPalettes];
			int pos;
			int c, color;
			// Each palette in the file is read, two bytes per color, so the stream moves past the
			// whole table even when only some are kept.
			byte[] arrayAux = new byte[maxPalettes * paletteNumColors * 2];
			dis.read(arrayAux);
			////////////////////////////////////////////////////////////
			if(palettesToLoad != null) {
				for (int pal=0; pal < palettesToLoad.length; pal++) {
					// Byte offset of the wanted file palette in the raw table.
					pos = palettesToLoad[pal] * paletteNumColors * 2;
					for (c = 0; c < paletteNumColors; c++, pos+=2) {
						color = toIntRGBA(arrayAux, pos);
						for (int k = 0; k < numRepetitions; k++) {
							// Each color is written numRepetitions times, the layout that
							// buildSprImage copies runs from.
							palettes[(numRepetitions*paletteNumColors)*pal + (numRepetitions*c+k)] = color;
						}
					}
				}
			}
			if(cachePalettes) {
				// Keeps the raw table for changePalettes.
				this.cachePalettes = new byte[maxPalettes * (paletteNumColors << 1)];
				System.arraycopy(arrayAux, 0, this.cachePalettes, 0, maxPalettes * (paletteNumColors << 1));
			}
			// Sized and reset here, but set to null once loading ends.
			beginSprite = new int[numSprites * numPalettes << 1];
			initBeginSpriteArray();
			//// END PALETTE LOAD ////

			//	Indexes for each sprite (add a ending value to get the len of the last sprite)
			int numPixels = dis.readInt();
			// One extra entry receives the total byte count, so the last sprite also has an end.
			pixelsStartIndex = new int[numSprites+1];
			for (i = 0; i < numSprites; i++) {
				pixelsStartIndex[i] = dis.readInt();
			}
			pixelsStartIndex[numSprites] = numPixels;
			pixels = new byte[numPixels];
			for (i = 0; i < numPixels; i++) {
				pixels[i] = dis.readByte();
			}
			// Splits each pixel byte into a high run field of numBitsPalette bits and a low index
			// field of the remaining bits.
			numBitsIndex = (byte) (8-numBitsPalette);
			indexMask = 0xFF>>>numBitsPalette;
			// Frames
			short numFrames = dis.readShort();
			// Each value read is a frame's end position counted in parts, and times 3 it gives a
			// logical index. After the loop, frameBegins[i] is the total, used to size frames.
			frameBegins = new short[numFrames+1];
			frameBegins[0]=0;
			for (i = 0; i < numFrames; i++)
				frameBegins[i+1]= (short)(dis.readShort()*3);
			// Long format takes two bytes per logical value.
			if(isLongFormatted){
				frames = new byte[frameBegins[i] << 1];
			} else {
				frames = new byte[frameBegins[i]];
			}
			// frames.length / 6 in long format, or / 3 otherwise, is the part count; each part
			// reads sprite, dx and dy through updateArray.
			for (int k = 0; k < frames.length/(isLongFormatted ? 6 : 3); k++) {

				int elementId = k*3;
				updateArray(dis, frames, elementId);
				updateArray(dis, frames, elementId+1);
				updateArray(dis, frames, elementId+2);
			}

			// Animations
			numAnimations = dis.readShort();
			// Same cumulative scheme as frameBegins; animations is then read as raw bytes.
			animationsBegins = new short[numAnimations+1];
			animationsBegins[0] = 0;
			for (i = 0; i < numAnimations; i++) {
				animationsBegins[i+1] = (short)((dis.readShort()*3));
			}
			animations = new byte[animationsBegins[i]];
			dis.read(animations);

			// Collision
			ReadColData(dis);
			
			// Animations Lengths
			animationLengths = new int[animationsBegins.length-1];
			// Adds byte 1 of each triple. Example: durations 5, 10 and 5 give 20, so a cycling
			// animation repeats every 200 time units passed to getFramePos.
			for (i = 0; i < animationLengths.length; i++) {
				animationLengths[i] = 0;
				int n = (animationsBegins[i+1]-animationsBegins[i])/3;
				for (int k = 0; k < n; k++) {
					animationLengths[i] += 0xFF&animations[animationsBegins[i]+k*3+1];
				}
			}
			bufferSize = minBufferSize;
			

			if (this.staticCache)//Cache sprites on RAM, palettes are purged, so cannot change color on runtime
			{
				// Fills sprImg for each loaded palette, so later palette changes only pick among
				// these prebuilt images.
				for (int palIndex = 0; palIndex < numPalettes; palIndex++)
				{
					for (int sprIndex = 0; sprIndex < numSprites; sprIndex++){
						sprImg[sprIndex+(numSprites*palIndex)] = buildSprImage(sprIndex, palIndex);
					}
				}
				pixels = null;
				beginSprite = null;
				pixelsStartIndex = null;
				palettes = null;
			}
			
			beginSprite = null;
			System.gc();
		}
		catch (Exception e) {
			// Read errors are only printed; fields not yet reached keep their defaults.
			e.printStackTrace();
		}
	}
	

//	_____________________________________________________________________________________
//	PALETTE
	static final int indexOfPalette(int[] palettesToLoad, int palette) {
		for (int i = 0; i < palettesToLoad.length; i++) {
			if (palettesToLoad[i] == palette)
				return i;
		}
		return -1;
	}
	
	/**
	 * Resets beginSprite, when present, and lastPositionBuffer.
	 */
	public void resetBeginSpriteArray() {
		initBeginSpriteArray();
		lastPositionBuffer = 0;
	}
	
	public void initBeginSpriteArray() {
		// The constructor drops the array once loading is done, so there is nothing to reset.
		if (beginSprite == null)
			return;
		int numSprites = beginSprite.length;
		for (int i = 0; i < numSprites; i++) {
			beginSprite[i] = -1;
		}
	}
	
	/**
	 * Selects the palette for later PIF draws; values at or above numPalettes leave the current
	 * one unchanged.
	 */
	public void setPalette(int palette) {
		if (palette >= numPalettes)
			return;
		currentPalette = (byte)palette;
	}

	public int getPalette() {
		return currentPalette;
	}

	/**
	 * Replaces each color of loaded palette paletteID with ARGB4444 shorts expanded by
	 * shortColorToIntColor; entries past the end of colors become 0, which is transparent black.
	 * Ids at or past the loaded palette count are ignored. Images already built into the pool or
	 * cache keep their old colors.
	 */
	final void changePaletteColors(short[] colors, int paletteID) {
		if (paletteID < palettes.length/(paletteNumColors*numRepetitions)) {// para que no pueda cargar palets que no existen
			for (int j = 0; j < paletteNumColors; j++) {
				short color = 0;
				if(j < colors.length)
					color = colors[j];
				for (int k = 0; k < numRepetitions; k++) {
					palettes[(numRepetitions*paletteNumColors)*paletteID + (numRepetitions*j+k)] = shortColorToIntColor(color);
				}
			}
		}
	}
	
	/**
	 * Reloads palettes from cachePalettes, so the object must have been built with cachePalettes
	 * true. palettes grows only when it is too small, numPalettes becomes the list length, and the
	 * current palette resets to 0. Example with 16 colors: file palette 2 starts at byte (2*16) <<
	 * 1 = 64.
	 */
	public final void changePalettes(int[] palettesToLoad) {
		int i = 0, j, color, k;
		if (palettes == null || palettes.length < palettesToLoad.length * paletteNumColors * numRepetitions)
			palettes = new int[palettesToLoad.length * paletteNumColors * numRepetitions];
		for (int pal=0; pal < palettesToLoad.length; pal++) {
			i = (palettesToLoad[pal] * paletteNumColors) << 1;
			for (j = 0; j < paletteNumColors; j++,i+=2) {
				color = toIntRGBA(cachePalettes, i);
				for (k = 0; k < numRepetitions; k++) {
					palettes[(pal * numRepetitions * paletteNumColors) + (j * numRepetitions + k)] = color;
				}
			}
		}
		numPalettes = (byte) palettesToLoad.length;
		setPalette(0);
		initBeginSpriteArray();
	}
	
	/**
	 * Fast version. No bound checkings
	 */
	public int getPaletteColor(int palIndex, int colIndex) {
		// Reads the first of the numRepetitions copies of the color.
		int color = palettes[(palIndex * paletteNumColors * numRepetitions) + (numRepetitions*colIndex)];
		return color;
	}
	
	/**
	 * Fast version. No bound checkings
	 */
	public void changePaletteColor(int palIndex, int colIndex, int newColor) {
		// Writes each copy, so runs of any length pick up the new color in images built
		// afterwards.
		for (int i = 0; i < numRepetitions; i++) {
			palettes[(palIndex * paletteNumColors * numRepetitions) + ((numRepetitions*colIndex)+i)] = newColor;
		}
	}

//	_____________________________________________________________________________________
//	ANIMATIONS

	// Crea una imagen con las dimensiones de este sprite PIF Life y la dibuja
	public final void drawSpritePIF(Graphics g, int spr, int x, int y, byte transformation) {
		// The image comes from sprImg under staticCache, from the pool when one is enabled, or
		// from a fresh decode otherwise.
		Image img = null;
		if (staticCache)
		{
			img = sprImg[spr+currentPalette*numSprites];
		} else {
		
			try
			{
				// Pool id = this instance's offset + palette block + sprite. Example: offset 6,
				// numSprites 3, palette 1 and sprite 2 give 6 + 3 + 2 = 11.
				int stackId = spr;
				if(m_precalImagesPoolID >= 0){// si tiene pool
					stackId += m_precalImagesOffset;
					stackId += currentPalette*numSprites;
					int imagePos = s_precalcStack[m_precalImagesPoolID][stackId];
					// -1 means the image is not resident, so it is built into the next ring slot.
					if(imagePos<0)
					{// se tiene que cargar por que es nueva					
						imagePos = s_precalcImageLast[m_precalImagesPoolID];
						
						// Evicting the slot's previous image also sets the id it held back to -1,
						// so that id is rebuilt on its next draw.
						if(s_precalcImages[m_precalImagesPoolID][imagePos]!=null)//si tenia ya otra imagen, entonces le eliminamos la posicion a esa otra img
						{
							s_precalcImages[m_precalImagesPoolID][imagePos] = null;
							s_precalcStack[m_precalImagesPoolID][s_precalcImageId[m_precalImagesPoolID][imagePos]] = -1;
						}
						
						s_precalcStack[m_precalImagesPoolID][stackId]  = (short)imagePos;// se escribe la pos del pool y el id en el pool
						s_precalcImageId[m_precalImagesPoolID][imagePos]  = (short)(stackId);
						
						// se carga la imagen
						s_precalcImages[m_precalImagesPoolID][imagePos] = buildSprImage(spr,currentPalette);
						
						// siguiente posicion (circular)
						s_precalcImageLast[m_precalImagesPoolID] = (short)((imagePos+1)%s_precalcImages[m_precalImagesPoolID].length);
					}
					img = s_precalcImages[m_precalImagesPoolID][imagePos];
				}
				else
				{
					img = buildSprImage(spr,currentPalette);
				}
			}
			catch (Exception e2)
			{
				System.out.println("load build image error");
			}
		}
		if (transformation == TRANSFORM_NONE) {
			g.drawImage(img, x, y, 0);
		} else {
			// The horizontal flip is MIDP's mirror transform; other values are passed on as drawRegion
			// transforms.
			g.drawRegion(img, 0, 0, getSpriteW(spr), getSpriteH(spr), transformation == TRANSFORM_FLIP_HORIZONTAL ? Sprite.TRANS_MIRROR : transformation, x, y, 0);
		}
	}

	/**
	 * Draw a PIF sprite with an specific anchor type (Graphics.TOP | Graphics.LEFT)
	 * @param g Graphics used to draw image
	 * @param spr Id of the sprite
	 * @param x Position in X
	 * @param y Position in Y
	 * @param transformation Type of transformation
	 * @param anchor Type of anchor (Graphics.TOP | Graphics.LEFT)
	 */
	public void drawSpritePIF(Graphics g, int spr, int x, int y, byte transformation, int anchor) {
		// Shifts x and y so that the anchor point lands on them, then draws from the top-left.
		// HCENTER wins over RIGHT and VCENTER over BOTTOM; for example, width 20 with HCENTER
		// moves x back by 10.
		int w = getSpriteW(spr);
		int h = getSpriteH(spr);
		if((anchor&Graphics.HCENTER)!=0)
			x-=w>>1;
		else if((anchor&Graphics.RIGHT)!=0)
			x-=w;
		if((anchor&Graphics.VCENTER)!=0)
			y-=h>>1;
		else if((anchor&Graphics.BOTTOM)!=0)
			y-=h;

		drawSpritePIF(g,spr,x,y,transformation);
	}

	
//	_____________________________________________________________________________________
//	ANIMATION

	public PWPifLifeAnimations(byte[] data)
	{	
		// FOREIGN_PNG load: sprites are rectangles in one source image, which the data names.
		pngMode = FOREIGN_PNG;
		int offset = 0;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data, 0, data.length);
			//Open file
            DataInputStream dis = new DataInputStream(bais);		
			
			int i, version;
			
			// Read Header
			version = dis.readByte();
			if (version == 1)
				isLongFormatted = (dis.readByte() == 1)?true:false;
			
			// Version 2 never reads the long-format flag, so it takes the one-byte branches below,
			// which allocate spritesXYDim.
			if(version == 2) //version 2 is for Foreign PNG
			{
				byte srcImgNameLength = dis.readByte();
				byte[] srcImgName = new byte[srcImgNameLength];
				dis.read(srcImgName);
				String strImgName = new String(srcImgName);
				// The name read is used with .png appended to fetch the image through
				// PWScreenToolbox.
				imgSrc = PWScreenToolbox.get().getImage(strImgName+".png");
				strImgName = null;
				srcImgName = null;
			}			
			numSprites = dis.readShort();
			
			if(isLongFormatted){
				spritesDim = new byte[numSprites << 3];
			} else {
				spritesDim = new byte[numSprites << 1];
				spritesXYDim = new short[numSprites << 1];
			}
			
			int elementId = 0;
			for(i = 0; i < numSprites; i++){
				
				elementId = i << 1;				
				// Per sprite: source x and y as shorts, then width and height.
				spritesXYDim[elementId] = dis.readShort();
				spritesXYDim[elementId+1] = dis.readShort();
				
				updateArray(dis, spritesDim, elementId);
				updateArray(dis, spritesDim, elementId+1);				
			}				
			
			short numFrames = dis.readShort();		//numFrames
			offset+=2;
			
			frameBegins = new short[numFrames+1];
			frameBegins[0]=0;
			for (i = 0; i < numFrames; i++){
				frameBegins[i+1]= (short)(dis.readShort()*3);
				offset+=2;// para el frame begins
			}
			
			if(isLongFormatted){
				frames = new byte[frameBegins[i] << 1];
			} else {
				frames = new byte[frameBegins[i]];
			}
			// frames is read as raw bytes here, one byte per value in the one-byte format.
			dis.read(frames);

			numAnimations = dis.readShort();
			offset+=2;//para el numAnimations
			
			animationsBegins = new short[numAnimations+1];
			animationsBegins[0] = 0;
			for (i = 0; i < numAnimations; i++) {
				animationsBegins[i+1] = (short)((dis.readShort()*3));
				offset+=2;//para el animation begin
			}
			animations = new byte[animationsBegins[i]];
			dis.read(animations);

			// Collision
			ReadColData(dis);
			offset+=animations.length;//para el la data de las anim
			
			// Animations Lengths
			animationLengths = new int[animationsBegins.length-1];
			for (i = 0; i < animationLengths.length; i++) {
				animationLengths[i] = 0;
				int n = (animationsBegins[i+1]-animationsBegins[i])/3;
				for (int k = 0; k < n; k++) {
					animationLengths[i] += 0xFF&animations[animationsBegins[i]+k*3+1];
				}
			}
			// One fixed palette, so setPalette can only select 0.
			numPalettes = 1;
			currentPalette = 0;
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		} 			
	}
	
	///// for Png Drawing !!!	
	public PWPifLifeAnimations(byte[] data, int offset)
	{		
		// PNG load: each sprite is a small PNG rebuilt from chunks shared by every sprite plus its
		// own data.
		pngMode = PNG;
		int i;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data, offset, data.length-offset);
			
			//Open file
            DataInputStream dis = new DataInputStream(bais);		
			
			int version;			
			// Read Header
			version = dis.readByte();
			if (version == 1)
				isLongFormatted = (dis.readByte() == 1)?true:false;			
			numSprites = dis.readShort();
			
			if(isLongFormatted){
				spritesDim = new byte[numSprites << 2];
			} else {
				spritesDim = new byte[numSprites << 1];
			}
			
			int elementId = 0;
			for(i = 0; i < numSprites; i++){
				elementId = i << 1;				
				updateArray(dis, spritesDim, elementId);
				updateArray(dis, spritesDim, elementId + 1);				
			}
			
			images = new Image[numSprites << 1];// el doble, para permitir mirrored sprites
				
			// Shared leading bytes, then the shared palette chunk and the closing chunk, each
			// preceded by its int length.
			byte header[] = new byte[dis.readInt()];
			dis.read(header);
										
			byte palette[] = new byte[dis.readInt()];
			dis.read(palette);
					
			// Read IEND
			byte end[] = new byte[dis.readInt()];
			dis.read(end);		
														
			// The int read first sizes the largest sprite data block; the buffer holds header,
			// palette, that block and the end chunk, with header and palette copied once at the
			// front.
			byte tempArrayImage[]= new byte[dis.readInt()+header.length+palette.length+end.length];
						
			System.arraycopy(header, 0, tempArrayImage, 0, header.length);			
			System.arraycopy(palette, 0, tempArrayImage, header.length, palette.length); 
			
			for(i = 0; i < numSprites; i++){
				elementId = i << 1;				
				images[i] = readImageDat(dis, tempArrayImage, header, palette, end, 
										getUnsignedIntValueFromArray(spritesDim, elementId),
										getUnsignedIntValueFromArray(spritesDim, elementId + 1));
			}	
			
			// generar imagenes espejadas
			int numMirrors = 0xFF&dis.readByte();
			
			// Each mirror gives an unsigned sprite id and its own data, stored at id + numSprites
			// with that sprite's width and height.
			for(i = 0; i < numMirrors; i++){
				int id = 0xFF&dis.readByte();
				images[id+numSprites] = readImageDat(dis, tempArrayImage, header, palette, end, getSpriteW(id), getSpriteH(id));
			}
			tempArrayImage = null;
								
			short numFrames = dis.readShort();		//numFrames
			offset+=2;
			
			frameBegins = new short[numFrames+1];
			frameBegins[0]=0;
			for (i = 0; i < numFrames; i++){
				frameBegins[i+1]= (short)(dis.readShort()*3);
				offset+=2;// para el frame begins
			}
			
			if(isLongFormatted){
				frames = new byte[frameBegins[i] << 1];
			} else {
				frames = new byte[frameBegins[i]];
			}
			dis.read(frames);

			numAnimations = dis.readShort();
			offset+=2;//para el numAnimations
			
			animationsBegins = new short[numAnimations+1];
			animationsBegins[0] = 0;
			for (i = 0; i < numAnimations; i++) {
				animationsBegins[i+1] = (short)((dis.readShort()*3));
				offset+=2;//para el animation begin
			}
			animations = new byte[animationsBegins[i]];
			dis.read(animations);

			// Collision
			ReadColData(dis);
			offset+=animations.length;//para el la data de las anim
			
			// Animations Lengths
			animationLengths = new int[animationsBegins.length-1];
			for (i = 0; i < animationLengths.length; i++) {
				animationLengths[i] = 0;
				int n = (animationsBegins[i+1]-animationsBegins[i])/3;
				for (int k = 0; k < n; k++) {
					animationLengths[i] += 0xFF&animations[animationsBegins[i]+k*3+1];
				}
			}
			numPalettes = 1;
			currentPalette = 0;
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
	}


	///////////////////////////////////
	private Image readImageDat(DataInputStream dis, byte[] tempArrayImage, byte[] header, byte[] palette, byte[] end, int w, int h)throws IOException
	{
		Image image = null;
										
		int posData = header.length+palette.length; 
		int length = dis.readInt();				
		
		dis.read(tempArrayImage, posData, length);
				
		System.arraycopy(end, 0, tempArrayImage, posData + length, end.length); 								
			
		toBytes(w, tempArrayImage, 16);
		toBytes(h, tempArrayImage, 20);
			
		long crc = getCRC32(tempArrayImage, 12, 17);
										
		toBytes((int)crc, tempArrayImage, 29);
						
		image = Image.createImage(tempArrayImage, 0, length+posData+end.length);
				
		return image;
	}
	
	/**
	 * Always uses a top-left anchor. A horizontal flip draws the mirror slot when it exists and
	 * otherwise the unflipped sprite; other transformations draw it unchanged.
	 */
	public void drawSpritePNG(Graphics g, int spr, int x, int y, byte transformation) {	
		if (transformation == TRANSFORM_FLIP_HORIZONTAL) {
		    if (images[spr+numSprites]!=null)
			    spr+=numSprites;
		}
		g.drawImage(images[spr], x, y, Graphics.TOP|Graphics.LEFT);
	}

	Image imgSrc;
	public void drawSpriteForeignPNG(Graphics g, int spr, int x, int y, byte transformation) {	
		// Buffer passed to both MainCanvas.PushClip and PopClip around the clipped draw.
		int clipBufferOld[] = new int[4];
		MainCanvas.PushClip(g, clipBufferOld);
			
			int cx = getSpriteX(spr);
			int cy = getSpriteY(spr);
			int cw = getSpriteW(spr);
			int ch = getSpriteH(spr);
			
			// Clips to the sprite's size at x,y and shifts the whole source so that the sprite's
			// source corner lands there. Example: source x 32 and draw x 100 put the image at 68
			// and show columns 32 to 32 + width. The transformation is not applied.
			g.setClip(x, y, cw, ch);
			g.drawImage(imgSrc, x-cx, y-cy, Graphics.TOP|Graphics.LEFT);
		
		MainCanvas.PopClip(g, clipBufferOld);
		
	}

	/**
	 * Draw a PNG sprite with an specific anchor type (Graphics.TOP | Graphics.LEFT )
	 * @param g Graphics used to draw image
	 * @param spr Id of the sprite
	 * @param x Position in X
	 * @param y Position in Y
	 * @param transformation Type of transformation
	 * @param anchor Type of anchor (Graphics.TOP | Graphics.LEFT)
	 */
	public void drawSpritePNG(Graphics g, int spr, int x, int y, byte transformation, int anchor){
		
		// Offsets come from the built image's size in images[spr], not from the mirror slot.
		if((anchor&Graphics.HCENTER)!=0)
			x-=images[spr].getWidth()>>1;
		else if((anchor&Graphics.RIGHT)!=0)
			x-=images[spr].getWidth();
		if((anchor&Graphics.VCENTER)!=0)
			y-=images[spr].getHeight()>>1;
		else if((anchor&Graphics.BOTTOM)!=0)
			y-=images[spr].getHeight();

		drawSpritePNG(g, spr, x, y, transformation);
	
	}	
	
	/**
	 * Built once on first use: the table-driven CRC-32 with the reflected polynomial 0xEDB88320,
	 * as PNG uses.
	 */
	static private int[] crc_table;
	public static long getCRC32(byte[] buf, int off, int len) 
	{
		if (crc_table == null) 
		{
			crc_table = new int[256];
			for (int n = 0; n < 256; n++) 
			{
				int c = n;
				for (int k = 8; --k >= 0; ) 
				{
					if ((c & 1) != 0)
						c = 0xedb88320 ^ (c >>> 1);
					else
						c = c >>> 1;
				}
				crc_table[n] = c;
			}
		}
		// Starts from all ones and complements at the end; the result is masked to an unsigned
		// 32-bit value.
		int crc = 0;
		int c = ~crc;
		while (--len >= 0)
		  c = crc_table[(c ^ buf[off++]) & 0xff] ^ (c >>> 8);
		crc = ~c;
		return crc & 0xFFFFFFFFL; 
		
	}
		
	
	//////////////////////////////////////////////////////////////////////////			
	static final short toShort(byte[] data, int i) {
		// Big-endian: data[i] is the high byte.
		return (short)((0xFF&data[i])<<8 | (0xFF&data[i+1]));
	}
			
	//Interprets each value in the array in its correspondent format (byte or two bytes)
	final int updateArray(DataInputStream dis, byte[] array, int idx){
		int count = 0;
		try {
			if(isLongFormatted){
				idx = idx << 1;
				array[idx] = dis.readByte();
				array[idx+1] = dis.readByte();
				count = 2;
			} else{
				array[idx] = dis.readByte();
				count = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Big-endian, with data[i] the highest byte.
	 */
	static final int toInt(byte[] data, int i) {
		return (0xFF&data[i])<<24 
		| (0xFF&data[i+1])<<16
		| (0xFF&data[i+2])<<8
		| (0xFF&data[i+3]);
	}
	
	/**
	 * Writes num big-endian, as the PNG size and CRC fields need.
	 */
	static final void toBytes(int num, byte[] data, int i) {
		data[i] = (byte) ((num&0xFF000000)>>24);
		data[i+1] = (byte) ((num&0xFF0000)>>16);
		data[i+2] = (byte) ((num&0xFF00)>>8);
		data[i+3] = (byte) (num&0xFF);
	}

	/**
	 * Keeps the top four bits of each channel. Example: 0xFF804010 gives a 15, r 8, g 4 and b 1,
	 * packed as 0xF841.
	 */
	static final short intColortoShortColor(int color) {
		// 1111 1111 1111 1111 ;  alpha-alpha-alpha-alpha red-red-red-red green-green-green-green blue-blue-blue-blue ; 4 bits de alpha, 4 de red, 4 de green y 4 de blue          
		short a = (short)((color>>24&0xFF)/16);
		short r = (short)((color>>16&0xFF)/16);
		short g = (short)((color>>8&0xFF)/16);
		short b = (short)((color&0xFF)/16);
		return (short)((a<<12) | (r<<8) | (g<<4) | b);
	}
	
	/**
	 * Multiplying a nibble by 17 repeats it in both halves of the byte, so 0xF841 becomes
	 * 0xFF884411.
	 */
	static final int shortColorToIntColor(short color) {
		// 1111 1111 1111 1111 ;  alpha-alpha-alpha-alpha red-red-red-red green-green-green-green blue-blue-blue-blue ; 4 bits de alpha, 4 de red, 4 de green y 4 de blue          
		int a = (color>>12&0xF)*17;
		int r = (color>>8&0xF)*17;
		int g = (color>>4&0xF)*17;
		int b = (color&0xF)*17;
		return a<<24 | r<<16 | g<<8 | b;
	}

	/**
	 * Two bytes per color, high nibble first: alpha, red, green, blue, each nibble doubled.
	 * Example: 0xF8, 0x41 give 0xFF884411.
	 */
	static final int toIntRGBA(byte[] data, int i) {
		// 4 bits por canal -> se repite para ocupar los 8 bits 
		return   ((0xF0&data[i])*17)<<20 | ((0xF&data[i])*17)<<16 | ((0xF0&data[i+1])*17)<<4 | ((0xF&data[i+1])*17);			   
	}
	
	/**
	 * Fills length entries from dst_position with color; lengths 1 to 16 are written inline, and
	 * longer ones split recursively into 16 plus the rest, so 40 becomes 16, 16 and 8.
	 */
	public void fillArray(int color, int[] dst, int dst_position, int length) {
		switch (length) {
		case 1:
			dst[dst_position] = color;
			break;
		case 2:
			dst[dst_position] = color;
			dst[dst_position+1] = color;
			break;
		case 3:
			dst[dst_position] = color;
			dst[dst_position+1] = color;
			dst[dst_position+2] = color;
			break;
		case 4:
			dst[dst_position+1] = color;
			dst[dst_position] = color;
			dst[dst_position+2] = color;
			dst[dst_position+3] = color;
			break;
		case 5:
			dst[dst_position] = color;
			dst[dst_position+1] = color;
			dst[dst_position+2] = color;
			dst[dst_position+3] = color;
			dst[dst_position+4] = color;
			break;
		case 6:
			dst[dst_position+1] = color;
			dst[dst_position] = color;
			dst[dst_position+2] = color;
			dst[dst_position+3] = color;
			dst[dst_position+4] = color;
			dst[dst_position+5] = color;
			break;
		case 7:
			dst[dst_position] = color;
			dst[dst_position+1] = color;
			dst[dst_position+2] = color;
			dst[dst_position+3] = color;
			dst[dst_position+4] = color;
			dst[dst_position+5] = color;
			dst[dst_position+6] = color;
			break;
		case 8:
			dst[dst_position] = color;
			dst[dst_position+1] = color;
			dst[dst_position+2] = color;
			dst[dst_position+3] = color;
			dst[dst_position+4] = color;
			dst[dst_position+5] = color;
			dst[dst_position+6] = color;
			dst[dst_position+7] = color;
			break;
		case 9:
			dst[dst_position] = color;
			dst[dst_position+1] = color;
			dst[dst_position+2] = color;
			dst[dst_position+3] = color;
			dst[dst_position+4] = color;
			dst[dst_position+5] = color;
			dst[dst_position+6] = color;
			dst[dst_position+7] = color;
			dst[dst_position+8] = color;
			break;
		case 10:
			dst[dst_position] = color;
			dst[dst_position+1] = color;
			dst[dst_position+2] = color;
			dst[dst_position+3] = color;
			dst[dst_position+4] = color;
			dst[dst_position+5] = color;
			dst[dst_position+6] = color;
			dst[dst_position+7] = color;
			dst[dst_position+8] = color;
			dst[dst_position+9] = color;
			break;
		case 11:
			dst[dst_position] = color;
			dst[dst_position+1] = color;
			dst[dst_position+2] = color;
			dst[dst_position+3] = color;
			dst[dst_position+4] = color;
			dst[dst_position+5] = color;
			dst[dst_position+6] = color;
			dst[dst_position+7] = color;
			dst[dst_position+8] = color;
			dst[dst_position+9] = color;
			dst[dst_position+10] = color;
			break;
		case 12:
			dst[dst_position] = color;
			dst[dst_position+1] = color;
			dst[dst_position+2] = color;
			dst[dst_position+3] = color;
			dst[dst_position+4] = color;
			dst[dst_position+5] = color;
			dst[dst_position+6] = color;
			dst[dst_position+7] = color;
			dst[dst_position+8] = color;
			dst[dst_position+9] = color;
			dst[dst_position+10] = color;
			dst[dst_position+11] = color;
			break;
		case 13:
			dst[dst_position] = color;
			dst[dst_position+1] = color;
			dst[dst_position+2] = color;
			dst[dst_position+3] = color;
			dst[dst_position+4] = color;
			dst[dst_position+5] = color;
			dst[dst_position+6] = color;
			dst[dst_position+7] = color;
			dst[dst_position+8] = color;
			dst[dst_position+9] = color;
			dst[dst_position+10] = color;
			dst[dst_position+11] = color;
			dst[dst_position+12] = color;
			break;
		case 14:
			dst[dst_position] = color;
			dst[dst_position+1] = color;
			dst[dst_position+2] = color;
			dst[dst_position+3] = color;
			dst[dst_position+4] = color;
			dst[dst_position+5] = color;
			dst[dst_position+6] = color;
			dst[dst_position+7] = color;
			dst[dst_position+8] = color;
			dst[dst_position+9] = color;
			dst[dst_position+10] = color;
			dst[dst_position+11] = color;
			dst[dst_position+12] = color;
			dst[dst_position+13] = color;
			break;
		case 15:
			dst[dst_position] = color;
			dst[dst_position+1] = color;
			dst[dst_position+2] = color;
			dst[dst_position+3] = color;
			dst[dst_position+4] = color;
			dst[dst_position+5] = color;
			dst[dst_position+6] = color;
			dst[dst_position+7] = color;
			dst[dst_position+8] = color;
			dst[dst_position+9] = color;
			dst[dst_position+10] = color;
			dst[dst_position+11] = color;
			dst[dst_position+12] = color;
			dst[dst_position+13] = color;
			dst[dst_position+14] = color;
			break;
		case 16:
			dst[dst_position] = color;
			dst[dst_position+1] = color;
			dst[dst_position+2] = color;
			dst[dst_position+3] = color;
			dst[dst_position+4] = color;
			dst[dst_position+5] = color;
			dst[dst_position+6] = color;
			dst[dst_position+7] = color;
			dst[dst_position+8] = color;
			dst[dst_position+9] = color;
			dst[dst_position+10] = color;
			dst[dst_position+11] = color;
			dst[dst_position+12] = color;
			dst[dst_position+13] = color;
			dst[dst_position+14] = color;
			dst[dst_position+15] = color;
			break;
		default:
			fillArray(color, dst, dst_position, 16);
			fillArray(color, dst, dst_position+16, length-16);			
		}
	}
	
	/**
	 * Only FOREIGN_PNG stores source coordinates; other modes get -1.
	 */
	public final int getSpriteX(int spr) {
		if(pngMode==FOREIGN_PNG)
			return spritesXYDim[spr << 1];
		
		return -1;
	}
	
	public final int getSpriteY(int spr) {
		if(pngMode==FOREIGN_PNG)
			return spritesXYDim[(spr << 1) + 1];
		
		return -1;
	}
	
	/**
	 * Unsigned, so widths run up to 255, or 65535 in long format.
	 */
	public final int getSpriteW(int spr) {
		return getUnsignedIntValueFromArray(spritesDim, (spr << 1));
	}
	
	public final int getSpriteH(int spr) {
		return getUnsignedIntValueFromArray(spritesDim, (spr << 1) + 1);
	}

	/**
	 * Width of the box enclosing the parts of frame frameId, with dx signed. Example: parts at dx
	 * -4 width 10 and dx 8 width 6 span -4 to 16, giving 20.
	 */
	public int getFrameWidth(int frameId) {
	    int p0X = Integer.MAX_VALUE;
	    int p1X = Integer.MIN_VALUE;
	    for (int i = frameBegins[frameId]; i < frameBegins[frameId+1]; i += 3) {
			int despX = getIntValueFromArray(frames, i+1);
			int w = getSpriteW(getUnsignedIntValueFromArray(frames, i));
			p0X = Math.min(p0X, despX);
			p1X = Math.max(p1X, despX + w);
	    }
	    return (p1X - p0X);
	}
	
	/**
	 * Signed read of a logical value: a sign-extended byte, or in long format two big-endian
	 * bytes, where 0xFF, 0xFE give -2.
	 */
	private int getIntValueFromArray(byte[] array, int offset)
	{
		if(isLongFormatted)
		{
			offset = (offset <<1);
			// Only the high byte carries the sign; the low byte is unsigned.
			return ((array[offset] << 8) | (0xff & array[offset+1]));
		}
		else
		{
			return array[offset];
		}
	}
	
	/**
	 * Unsigned read: 0xC8 gives 200, and in long format 0x01, 0x2C give 300.
	 */
	private int getUnsignedIntValueFromArray(byte[] array, int offset)
	{
		if(isLongFormatted)
		{
			offset = (offset <<1);
			return (0xffff) & ((array[offset] << 8) | (0xff & array[offset+1]));
		}
		else
		{
			return (0xff) & array[offset];
		}
	}
	
	/**
	 * Height counterpart of getFrameWidth, using dy and sprite heights.
	 */
	public int getFrameHeight(int frameId) {
	    int p0Y = Integer.MAX_VALUE;
	    int p1Y = Integer.MIN_VALUE;
	    for (int i = frameBegins[frameId]; i < frameBegins[frameId+1]; i += 3) {
    		int despY = getIntValueFromArray(frames, i+2);
    		int h = getSpriteH(getUnsignedIntValueFromArray(frames, i));
    		p0Y = Math.min(p0Y, despY);
    		p1Y = Math.max(p1Y, despY + h);
    	}
    	return (p1Y - p0Y);
	}
	
	
	/**
	 * Dispatches on pngMode. In PIF mode, sprites of area 1 or less are not drawn, which covers
	 * the 1x1 sprites that buildSprImage makes no image for.
	 */
	public void drawSprite(Graphics g, int spr, int x, int y, byte transformation) {
		if (pngMode==PNG)
			drawSpritePNG(g, spr, x, y, transformation);
		if (pngMode==FOREIGN_PNG)
			drawSpriteForeignPNG(g, spr, x, y, transformation);
		if (pngMode==PIF && getSpriteW(spr)*getSpriteH(spr)>1)
			drawSpritePIF(g, spr, x, y, transformation);
	}
	/**
	 * Draw a sprite with an specific anchor type (Graphics.TOP | Graphics.LEFT )
	 * @param g	Graphics used to draw image
	 * @param spr Id of the sprite
	 * @param x Position in X
	 * @param y Position in Y
	 * @param transformation Type of transformation
	 * @param anchor Type of anchor (Graphics.TOP | Graphics.LEFT)
	 */
	public void drawSprite(Graphics g, int spr, int x, int y, byte transformation, int anchor) {
		// Anchors are applied in PNG and PIF modes; FOREIGN_PNG draws at x,y as given.
		if (pngMode == PNG){
			drawSpritePNG(g, spr, x, y, transformation, anchor);
		}
		if (pngMode == FOREIGN_PNG)
			drawSpriteForeignPNG(g, spr, x, y, transformation);
		if (pngMode == PIF){
			drawSpritePIF(g, spr, x, y, transformation, anchor);
		}
	}
	
	/**
	 * Draws each part of the frame at the place plus the part's offset. transformation is reset to
	 * TRANSFORM_NONE for each part, so parts are drawn unflipped.
	 */
	public final void drawFrame(Graphics g, int frameId, int placeX, int placeY, byte transformation) {
		for (int i = frameBegins[frameId]; i < frameBegins[frameId+1]; i += 3) {
			int spr = getUnsignedIntValueFromArray(frames, i);
			transformation = TRANSFORM_NONE;			
			int posX = (placeX + getIntValueFromArray(frames, i+1));
			int posY = (placeY + getIntValueFromArray(frames, i+2));
			int spriteW = getSpriteW(spr);
			int spriteH = getSpriteH(spr);
			// Parts whose position lies more than their own size outside a 360 by 480 area are
			// skipped.
			if (posX >= -spriteW && posX <= 360+spriteW && posY >= -spriteH && posY <= 480+spriteH)//solo se pinta si esta en pantalla
				drawSprite(g, spr, posX, posY, transformation);
		}
	}
	public void resetAnimation(int animationId) {
	}
	/**
	 * Picks the animation triple for time, draws its frame id read unsigned, and returns
	 * framePainted, or -1 once a non-cycling animation has ended.
	 */
	public final int drawAnimation(Graphics g, int animationId, long time, int placeX, int placeY, byte globalTransformation, boolean cycle) {		
		int frp = getFramePos(animationId, time, cycle);
		
		drawFrame(g, 0xFF&animations[frp], placeX, placeY, TRANSFORM_NONE);
		return animFinish ? -1 : framePainted;
	}

	
	public int drawAnimation(Graphics g, int animationId, long time, int placeX, int placeY, byte globalTransformation) {
		return drawAnimation(g, animationId, time, placeX, placeY, globalTransformation, true);
	}
	/**
	 * The int time is widened to long, so this calls the main drawAnimation.
	 */
	public int drawAnimation(Graphics g, int animationId, int time, int placeX, int placeY, boolean cycle) {
		return drawAnimation(g, animationId, time, placeX, placeY, TRANSFORM_NONE, cycle);
	}
	public int drawAnimation(Graphics g, int animationId, long time, int placeX, int placeY, boolean cycle) {
		return drawAnimation(g, animationId, time, placeX, placeY, TRANSFORM_NONE, cycle);
	}
	/**
	 * Divides time by 10, then wraps it by the animation length when cycling, or otherwise clamps
	 * it and sets animFinish, and walks the durations. A frame stays chosen until the running sum
	 * reaches time. Example with durations 5, 10 and 5: time 120 gives 12, the sum goes 5 then 15,
	 * so frame 1 is chosen; time 50 gives frame 0. Returns the chosen triple's index in animations
	 * and stores its frame number in framePainted; the next call overwrites both.
	 */
	public final int getFramePos(int animationId, long time, boolean cycle) {
		animFinish = false;
		time = time/10;
		if (cycle) {
			time = time%animationLengths[animationId];
		} else {
			if (time >= animationLengths[animationId]) {
				animFinish = true;
				time = animationLengths[animationId];
			}
		}
		int t = 0;
		int frame = 0;
		while (t < time) {
			t += 0xFF&animations[animationsBegins[animationId]+frame*3+1];
			if (t<time)
				frame++;
		}
		framePainted = frame;
		return animationsBegins[animationId]+frame*3;
	}
	/**
	 * Uses the same time/10 scale, and is true from the animation length onward.
	 */
	public boolean animationIsOver(int animationId, int time) {
		return (time/10) >= animationLengths[animationId];
	}
	/**
	 * Frame id of the frame-th triple of the animation, or -1 when frame lies past its last
	 * triple.
	 */
	public final int getFrameId(int animationId, int frame) {
		int frp = animationsBegins[animationId]+frame*3;
		if (frp >= animationsBegins[animationId+1])
			return -1;
		// Frame ids are unsigned, as drawAnimation reads them.
		return 0xFF&animations[frp];
	}
	/**
	 * Counts frames by probing getFrameId until it returns -1.
	 */
	public int GetFrameNum(int ani_id) {
		int i = 0;
		while (getFrameId(ani_id,i) != -1)
			i++;
		return i;
	}
	
	public int GetAniFrameWidth(int ani_id, int frm_id) {
		return getFrameWidth(getFrameId(ani_id, frm_id));
	}
	
	public int GetAniFrameHeight(int ani_id, int frm_id) {
		return getFrameHeight(getFrameId(ani_id, frm_id));
	}
	
	/**
	 * Collision vectors of the animation's frame-th frame, looked up by its frame id.
	 */
	public Vector GetColRects(int ani_id, int frm_id) {
		return (Vector)mColRects.elementAt(getFrameId(ani_id, frm_id));
	}
	
	/**
	 * Uses the same frame choice as drawAnimation and, like it, updates animFinish and
	 * framePainted.
	 */
	public Vector GetColRects(int ani_id, long game_time, boolean ani_is_loop) {
		return (Vector)mColRects.elementAt(
					0xFF&animations[getFramePos(ani_id, game_time, ani_is_loop)]);
	}

	/**
	 * frame is an index into animations, such as getFramePos returns; the byte there is the frame
	 * id used to look up mColRects.
	 */
	public Vector GetColRectsByFrameID(int ani_id, int frame) {
		return (Vector)mColRects.elementAt(0xFF&animations[frame]);
	}
	
	/**
	 * First collision entry of the current frame whose GetVal() equals val, or null when none
	 * matches.
	 */
	public ColRect GetColRect(int ani_id, long game_time, boolean ani_is_loop, int val) {
		Vector col_rects = GetColRects(ani_id, game_time, ani_is_loop);
		for(int i = 0; i < col_rects.size(); i++) {
			ColRect cr = (ColRect)col_rects.elementAt(i);
			if(val == cr.GetVal()) return cr;
		}
		return null;
	}
	
	/**
	 * total_frame_id indexes mColRects directly, without going through an animation.
	 */
	public ColRect GetColRect(int total_frame_id, int val) {
		Vector col_rects = (Vector)mColRects.elementAt(total_frame_id);
		for(int i = 0; i < col_rects.size(); i++) {
			ColRect cr = (ColRect)col_rects.elementAt(i);
			if(val == cr.GetVal()) return cr;
		}
		return null;
	}
	
	/**
	 * Width of the frame shown at game_time, chosen the way drawAnimation chooses it.
	 */
	public int GetAniFrameWidth(int ani_id, long game_time, boolean ani_is_loop) {
		return getFrameWidth(0xFF&animations[getFramePos(ani_id, game_time, ani_is_loop)]);
	}
	
	public int GetAniFrameHeight(int ani_id, long game_time, boolean ani_is_loop) {
		return getFrameHeight(0xFF&animations[getFramePos(ani_id, game_time, ani_is_loop)]);
	}
}
