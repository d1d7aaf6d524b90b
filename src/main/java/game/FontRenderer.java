/*
 * Parses a bitmap font from a byte array and measures, wraps and draws text with the glyph frames
 * of a SpriteSheet. The header gives the metrics and a table of character-to-frame pairs, which
 * load sorts by character so that findGlyph can binary-search it for every character drawn or
 * measured. wrapText splits text into [first index, last index inclusive, pixel width] triples.
 * drawWrappedLines, drawLines and drawSegment consume those triples and place each segment
 * according to anchor bits that match the MIDP Graphics constants: 0x10 top, 0x20 bottom, 2
 * vcenter, 8 right, 1 hcenter.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// 像素字体绘制器 — 从字体数据加载字符映射, 复用 SpriteSheet 渲染
public final class FontRenderer {
	public SpriteSheet glyphs;      // 字符精灵集, 每帧一个字母
	private char[] charTable; // 字符表(已排序), charTable[i] 对应图集中第 glyphIndex[i] 帧
	private short[] glyphIndex; // 字符对应的帧号
	/**
	 * Header byte minus 2; it is used as the first baseline offset and as part of the line pitch.
	 */
	public int lineHeight; // 行高
	/**
	 * Header byte minus 2; wrapped text adds it to lineHeight as the gap between lines, and a
	 * bottom-anchored single line moves up by it.
	 */
	public int ascent;
	private int charSpacing; // 字符间距
	private int spaceWidth; // 空格宽度

	/**
	 * The same bytes feed both the sprite sheet and the character table; setDefaultMode is static,
	 * so it changes the default for the SpriteSheet class as well as for this instance.
	 */
	public FontRenderer(byte[] fontData, int paletteId) {
		this.glyphs = new SpriteSheet(fontData, paletteId, false);
		this.glyphs.setMode(1);
		SpriteSheet.setDefaultMode(1);
		load(fontData);
	}

	private void load(byte[] fontData) {
		try {
			ByteArrayInputStream fontBytesStream = new ByteArrayInputStream(fontData);
			DataInputStream fontDataIS = new DataInputStream(fontBytesStream);
			
			// 跳过前 4 字节
			fontDataIS.skipBytes(4);
			
			readHeader(fontDataIS);
			sortTable();
		} catch (Exception e) {
			// A parse failure is only printed, so the fields keep whatever was read before the
			// exception.
			e.printStackTrace();
		}
	}

	/**
	 * 读入字体文件头数据
	 * @param fontDataIS 字体数据流
	 * @throws IOException IO异常
	 */
	private void readHeader(DataInputStream fontDataIS) throws IOException {
		// Layout after the 4 skipped bytes: four signed bytes, a big-endian short count, then
		// count pairs of char and short frame number.
		this.lineHeight = fontDataIS.readByte() - 2;
		this.ascent = fontDataIS.readByte() - 2;
		this.charSpacing = fontDataIS.readByte();
		// The byte is still read to keep the stream position, but spacing is forced to 0, so every
		// "+ charSpacing" below adds nothing.
		this.charSpacing = 0;
		this.spaceWidth = fontDataIS.readByte();

		// 创建字符表与索引表
		final short chardefCount = fontDataIS.readShort();
		this.charTable = new char[chardefCount];
		this.glyphIndex = new short[chardefCount];

		// 读入字符表与索引表
		for (int i = 0; i < chardefCount; i++) {
			this.charTable[i] = fontDataIS.readChar();
			this.glyphIndex[i] = fontDataIS.readShort();
		}
	}

	// 排序查找表, 后续使用二分法查字
	private void sortTable() {
		// Sorting in place keeps each glyphIndex entry paired with its character, which findGlyph
		// relies on.
		quickSort(0, charTable.length - 1);
	}

	/**
	 * 按字符对查找表快速排序, 帧号随字符一起交换
	 *
	 * @param low  起始下标
	 * @param high 结束下标
	 */
	private void quickSort(int low, int high) {
	    int i = low;
	    int j = high;
	    // This is a Hoare-style partition around the middle element. Example with a, c, b unsorted
	    // as c,a,b: the pivot 'a' makes positions 0 and 1 swap to give a,c,b, then the call on
	    // (1,2) swaps to give a,b,c.
	    char pivot = charTable[(low + high) / 2];

		for (; ; ) {
			// The i < high and j > low checks keep both scans inside the current range.
			while (charTable[i] < pivot && i < high) {
		        i++;
		    }
			while (pivot < charTable[j] && j > low) {
				j--;
			}

			// Equal characters are swapped as well, so duplicates end up adjacent and findGlyph
			// returns whichever one it reaches first.
			if (i <= j) {
		        char keepChar = charTable[i];
		        short keepShort = glyphIndex[i];
				this.charTable[i] = charTable[j];
				this.glyphIndex[i] = glyphIndex[j];
				this.charTable[j] = keepChar;
				this.glyphIndex[j] = keepShort;
		        i++;
		        j--;
		    }

			if (i > j) {
	    break;
	}
	    }

		// 递归排序两侧
		if (low < j) {
			quickSort(low, j);
		}
		if (i < high) {
			quickSort(i, high);
		}
	}

	// 设置字符精灵的透明度
	public final void setGlyphAlpha(int glyphAlpha) {
		this.glyphs.setVariant(glyphAlpha);
	}

	public final short[][] drawWrappedText(Graphics graphics, String text,
                                           int baseX, int posY, int width, int height, int anchor) {
		// The triples are returned so a caller can redraw or scroll the same layout through
		// drawLines without wrapping again.
		return drawWrappedChars(graphics, text.toCharArray(), baseX, posY, width, height, anchor);
	}

	public final short[][] drawWrappedChars(Graphics graphics, char[] chars,
	                                        int baseX, int posY, int width, int height, int anchor) {
		// 分行
	    short[][] lines = wrapText(chars, width);
		// 绘制分行后的文本
		return drawWrappedLines(graphics, chars, baseX, posY, width, height, anchor, lines);
	}

	public final int drawLine(Graphics graphics, String line, int baseX,
			int posY, int anchor) {
		return drawLineChars(graphics, line.toCharArray(), baseX, posY, anchor);
	}

	private int drawLineChars(Graphics graphics, char[] chars,
			int baseX, int posY, int anchor) {
		int xBase = baseX;
		// posYBase is the y passed to drawChar. A top anchor moves it down by lineHeight, a bottom
		// anchor moves it up by ascent, vcenter moves it down by lineHeight/2, and with none of
		// these bits it is used unchanged.
		int posYBase = posY;

		// 垂直对齐
		if ((anchor & 0x10) != 0) {
			// 顶边对齐
			posYBase += this.lineHeight;
		} else if ((anchor & 0x20) != 0) {
			// 底边对齐
			posYBase -= this.ascent;
		} else if ((anchor & 2) != 0) {
			// 垂直中心对齐
			posYBase += this.lineHeight / 2;
		}

		// 横向对齐
		int width = 0;
		// Right and centred text must be measured before drawing. Example: width 40 and baseX 100
		// with hcenter start drawing at 80.
		if ((anchor & 8) != 0) {
			// 右对齐
			width = measureText(chars);
			xBase -= width;
		} else if ((anchor & 1) != 0) {
			// 水平中心对齐
			width = measureText(chars);
			xBase -= width / 2;
		}

		// Left alignment leaves width at 0, so width is accumulated while drawing and returned;
		// for right or centred text the measured width is returned instead.
		if (width == 0) {
			// 左对齐时边绘制边累计宽度
			for (int i = 0; i < chars.length; i++) {
				final char thisChar = chars[i];
				// 按顺序绘制字符
				width += drawChar(graphics, thisChar, xBase + width, posYBase) + this.charSpacing;
			}
		} else {
			for (int i = 0; i < chars.length; i++) {
		        final char thisChar = chars[i];
				// 按顺序绘制字符
				xBase += (drawChar(graphics, thisChar, xBase, posYBase) + this.charSpacing);
		    }
		}

	    return width;
	}

	/**
	 * Draws the window startLine..startLine+lineCount of an earlier wrap, clipped to lines.length.
	 * Lines of width 0 are skipped, but y still advances for them.
	 */
	public final void drawLines(Graphics graphics, char[] chars,
                                short[][] lines, int baseX, int posY, int width, int anchor, int startLine, int lineCount) {
		// 修正终点坐标
		int endLine = startLine + lineCount;
		if (endLine > lines.length) {
			endLine = lines.length;
		}
		
		int posYBase = posY + this.lineHeight;
		
		int xBase = baseX;
		// xBase moves to the box's right edge or middle, and drawSegment then subtracts each
		// line's own width or half of it.
		if ((anchor & 8) != 0) {
			// 右对齐
			xBase += width;
		} else if ((anchor & 1) != 0) {
			// 水平中心对齐
			xBase += width / 2;
		}
		
		for (int i = startLine; i < endLine; i++) {
			if (lines[i][2] != 0) {
				drawSegment(graphics, chars, xBase, posYBase, anchor, lines[i]);
			}
			posYBase += this.ascent + this.lineHeight;
		}
	}
	
	private short[][] drawWrappedLines(Graphics graphics, char[] chars,
                                       int baseX, int posY, int width, int height, int anchor, short[][] lines) {

	    // 计算行数
	    int lineCount = height / this.lineHeight;
	    if (lineCount > 1 && (height % this.lineHeight) != 0) {
		    // 文字高度超过绘制区域时, 修正行数
	        lineCount--;
	    }
	    if (lines.length < lineCount) {
	        // 不超过实际行数
	        lineCount = lines.length;
	    }

	    // 行数大于 1 时, 每行按行高加行距计算
	    int heightNeeded = lineCount == 1 ? this.lineHeight
	            : this.ascent + this.lineHeight;
	    // 计算需要的文本块高度
	    heightNeeded *= lineCount;

		// 计算实际的绘制基点
		int posYBase = posY;
		if ((anchor & 0x20) != 0) {
			// 底边对齐
			posYBase -= heightNeeded;
		} else {
			// The shift halves the spare space; when the text is taller than the box it is
			// negative and rounds toward minus infinity.
			if ((anchor & 2) != 0) {
				// 垂直中心对齐, 剩余空间平均分配在上下
				posYBase += this.lineHeight + ((height - heightNeeded) >> 1);
			} else {
				// 默认首行顶对齐
				posYBase += this.lineHeight;
			}
		}
		// 绘制每一行
		int xBase = baseX;
		if ((anchor & 8) != 0) {
			// 右对齐
			xBase += width;
		} else if ((anchor & 1) != 0) {
			// 水平中心对齐
			xBase += width / 2;
		}
		
		for (int i = 0; i < lineCount; i++) {
			if (lines[i][2] != 0) {
				drawSegment(graphics, chars, xBase, posYBase, anchor, lines[i]);
			}
			posYBase += this.ascent + this.lineHeight;
		}
		// The full array is returned, including lines that did not fit and were not drawn.
		return lines;
	}
	
	/**
	 * 绘制一段文本
	 * @param line 指明 startIndex, endIndex 和宽度
	 */
	private void drawSegment(Graphics graphics, char[] chars, int xBase, int posYBase, int anchor, short[] line) {
		// 应用横向对齐方式
	    if ((anchor & 8) != 0) {
		    // 右对齐
	        xBase -= line[2];
	    } else if ((anchor & 1) != 0) {
		    // 水平中心对齐
	        xBase -= line[2] / 2;
	    }
			// line[1] is inclusive; spaces inside the range advance x by spaceWidth.
			for (int j = line[0]; j < line[1] + 1; j++) {
				xBase += drawChar(graphics, chars[j], xBase, posYBase) + this.charSpacing;
			}
		}

	private int drawChar(Graphics graphics, char theChar, int x, int y) {
		// Space has no entry in the table and takes its width from the header; unknown characters
		// draw nothing and advance 0.
		if (theChar == (char)0x20) {
			return this.spaceWidth;
		}
		int index = findGlyph(theChar, 0, this.charTable.length - 1);
		//没找到指定的字符
		if (index == -1) {
			return 0;
		}
		this.glyphs.drawFrame(graphics, this.glyphIndex[index], x, y,
				0);
		
		return this.glyphs.frameWidth(this.glyphIndex[index]);
	}
	
	/**
	 * Words end at a space or '\n'. A word joins the current line only if the current width plus
	 * spaceWidth plus the word is strictly below maxWrapSize. Example with limit 50, spaceWidth 4
	 * and three 20-pixel words: 20, then 44, then 68 fails, so the third word starts a new line.
	 */
	public final short[][] wrapText(char[] chars, int maxWrapSize) {
		final Vector wrappedText = new Vector();

		// 当前行: [起始下标, 结束下标, 像素宽度]
			short[] line = { 0, 0, 0 };
			
	    for (int i = 0; i < chars.length; i++) {
			// 量出下一个单词的宽度, i 停在单词后的空格或换行处
			int wordWidth = 0;
		    for (; i < chars.length && chars[i] != '\n' && chars[i] != 0x20; i++) {
				wordWidth += charWidth(chars[i]) + this.charSpacing;
			}

			// An empty line takes the word whatever its width, so a word wider than the limit gets
			// a line of its own.
			if (line[2] == 0) {
				// 空行直接放入单词
				line[1] = (short) (i - 1);
				line[2] += wordWidth;
			} else if (line[2] + this.spaceWidth + this.charSpacing + wordWidth < maxWrapSize) {
				// 本次单词属于当前行, 连同空格一起计入宽度
				line[1] = (short) (i - 1);
				line[2] += this.spaceWidth + this.charSpacing + wordWidth;
			} else {
				// 当前行放不下, 换新行
				wrappedText.addElement(line);
				line = new short[3];
				// The previous end plus 2 skips one separating space to reach the first character
				// of the word just measured.
				line[0] = (short) (((short[]) wrappedText
						.elementAt(wrappedText.size() - 1))[1] + 2);
				line[1] = (short) (i - 1);
				line[2] = (short) wordWidth;
			}

			// 遇到换行符时结束当前行
			if (i < chars.length && chars[i] == '\n') {
				wrappedText.addElement(line);
				line = new short[3];
				line[0] = (short) (i + 1); // 新行从换行符之后开始
				line[1] = (short) (i + 1);
				line[2] = 0;
	        }
	    }

	    // 把下标钳制到合法范围
	    if (line[0] > chars.length - 1) {
	        line[0] = (short) (chars.length - 1);
	    }
	    if (line[1] > chars.length - 1) {
	        line[1] = (short) (chars.length - 1);
	    }
	
	    if (line[0] < 0) {
	        line[0] = 0;
	    }
	    if (line[1] < 0) {
	        line[1] = 0;
	    }
	
	    // 最终输出队列
	    wrappedText.addElement(line);

		// Subtracting charSpacing removes the spacing added after a line's last character; with
		// spacing 0 the widths are unchanged.
		short[][] retLine = new short[wrappedText.size()][];
		// 复制各行, 宽度去掉末尾的字符间距
		for (int ii = 0; ii < wrappedText.size(); ii++) {
			short[] tempLine = (short[]) wrappedText.elementAt(ii);
	    	retLine[ii] = new short[3];
	    	retLine[ii][0] = tempLine[0];
	    	retLine[ii][1] = tempLine[1];
			retLine[ii][2] = (short) ((tempLine[2] >= this.charSpacing) ? (tempLine[2] - this.charSpacing) : 0);
		}
    	return retLine;
	}

	/**
	 * 返回字符序列的占用像素宽度
	 * @param chars 字符序列
	 * @return 总像素宽度
	 */
	public final int measureText(char[] chars) {
		// n characters get n-1 spacing gaps, and empty input gives 0.
		int w = 0;

		if (chars.length < 1) {
			return w;
		}

		w = charWidth(chars[0]);
		for (int i = 1; i < chars.length; i++) {
			w += charWidth(chars[i]) + this.charSpacing;
		}

		return w;
	}

	/**
	 * Looks up a width the same way drawChar does, without drawing.
	 */
	private int charWidth(char thisChar) {
		if (thisChar == (char)0x20) {
			return this.spaceWidth;
		}
		int index = findGlyph(thisChar, 0, this.charTable.length - 1);
		if (index < 0) {
			return 0;
		}
		return this.glyphs.frameWidth(this.glyphIndex[index]);
	}

	/**
	 * 在已排序的字符表中二分查找字符
	 *
	 * @param thisChar 待查字符
	 * @param low  搜索起始 index
	 * @param high 搜索末尾 index
	 * @return 找到的字符 index 或 -1
	 */
	private int findGlyph(char thisChar, int low, int high) {
		// Recursive binary search, valid only on the table sorted by sortTable. Example on a,b,c
		// looking for 'c': it checks 'b', moves low to 2, then finds index 2.
		if (high < low) {
			return -1;
		}
		int half = (low + high) / 2;
		char keyChar = charTable[half];
		// 找到目标字符
		if (keyChar == thisChar) {
			return half;
		}
		// 在 keyChar 之前找 theChar
		if (thisChar < keyChar) {
			// 所有大于等于 keyChar 的都应该舍弃
			high = half - 1;
			return findGlyph(thisChar, low, high);
		}
		// 在 keyChar 之后找 theChar
		else {
			// 所有小于等于 keyChar 的都应该舍弃
			low = half + 1;
			return findGlyph(thisChar, low, high);
		}
	}
}
