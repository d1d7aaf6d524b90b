/*
 * Bitmap font whose glyphs are frames of a PWPifLifeAnimations sheet. A header gives the font
 * height, line and character spacing and the space width. A table then pairs each character with a
 * frame number, and the frame data follows in the same array. The table is sorted after loading so
 * glyph lookups can binary-search it. getLineData wraps text into lines stored as start index, end
 * index and pixel width, and the drawFastString overloads lay those lines out by anchor, while the
 * simpler drawString draws one unwrapped line.
 */
package z.playw.j2me.graphics;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class PWPiFont
{
    /**
     * Sheet with one frame per glyph; a frame's width is the glyph's advance.
     */
    PWPifLifeAnimations thePif;
    public int fontHeight;
    public int lineSpacing;
    public int charSpacing;
    public int spaceSize;
    /**
     * charFrames[i] is the frame for chars[i], and sortChars swaps both arrays together so the
     * pairing holds.
     */
    private short[] charFrames;
    private char[] chars;

    /**
     * Uses the public loader with no palette list, no caching and buffer size 0.
     */
    public static PWPiFont loadPIFont( byte[] data )
    {
        return load( data, null, false, 0 );
    }

    public static PWPiFont loadPNGFont( byte[] data )
    {
        return load( data );
    }

    /**
     * Layout: one ignored byte, four signed bytes (height, line spacing, char spacing, space
     * size), a 4-byte count, then count pairs of a 2-byte char and a 2-byte frame number. i tracks
     * the bytes read, so the frame data starts at 9 + 4 * count, which is 21 for 3 characters. On
     * an exception the trace is printed and the partly filled font is still returned.
     */
    private static PWPiFont load( byte[] data )
    {
        PWPiFont font = new PWPiFont();
        int i = 0;
        try
        {
            ByteArrayInputStream bais = new ByteArrayInputStream( data );
            DataInputStream dis = new DataInputStream( bais );
            dis.readByte();
            i++;
            font.fontHeight = dis.readByte();
            i++;
            font.lineSpacing = dis.readByte();
            i++;
            font.charSpacing = dis.readByte();
            i++;
            font.spaceSize = dis.readByte();
            i++;
            int charQuantity = dis.readInt();
            i += 4;
            font.chars = new char[charQuantity];
            font.charFrames = new short[charQuantity];
            for( int j = 0; j < charQuantity; j++ )
            {
                font.chars[j] = dis.readChar();
                i += 2;
                font.charFrames[j] = dis.readShort();
                i += 2;
            }
            font.thePif = new PWPifLifeAnimations( data, i );
            font.initialize();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return font;
    }

    /**
     * Reads the same header as the private loader. The palette list, caching flag and buffer size
     * go to the PWPifLifeAnimations constructor unchanged.
     */
    public static PWPiFont load( byte[] data, int[] palettesToLoad, boolean cachePalettes, int sizeBuffer )
    {
        PWPiFont font = new PWPiFont();
        int i = 0;
        try
        {
            ByteArrayInputStream bais = new ByteArrayInputStream( data );
            DataInputStream dis = new DataInputStream( bais );
            dis.readByte();
            i++;
            font.fontHeight = dis.readByte();
            i++;
            font.lineSpacing = dis.readByte();
            i++;
            font.charSpacing = dis.readByte();
            i++;
            font.spaceSize = dis.readByte();
            i++;
            int charQuantity = dis.readInt();
            i += 4;
            font.chars = new char[charQuantity];
            font.charFrames = new short[charQuantity];
            for( int j = 0; j < charQuantity; j++ )
            {
                font.chars[j] = dis.readChar();
                i += 2;
                font.charFrames[j] = dis.readShort();
                i += 2;
            }
            font.thePif = new PWPifLifeAnimations( data, i, palettesToLoad, cachePalettes, sizeBuffer, true );
            font.initialize();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return font;
    }

    private void initialize()
    {
        // Has to run before any lookup, because binarySearchOnChars needs chars in ascending
        // order.
        sortChars( 0, chars.length - 1 );
    }

    /**
     * Quicksort around the middle element. charFrames is swapped in step so each frame stays with
     * its character. Duplicate characters are kept, and a search then finds one of them.
     */
    private void sortChars( int low, int high )
    {
        int left = low;
        int right = high;
        char half = chars[( low + high ) / 2];
        do
        {
            while( chars[left] < half && left < high )
                left++;
            while( half < chars[right] && right > low )
                right--;
            if( left <= right )
            {
                char x = chars[left];
                short x2 = charFrames[left];
                chars[left] = chars[right];
                charFrames[left] = charFrames[right];
                chars[right] = x;
                charFrames[right] = x2;
                left++;
                right--;
            }
        }
        while( left <= right );
        if( low < right )
            sortChars( low, right );
        if( left < high )
            sortChars( left, high );
    }

    public void selectColor( int number )
    {
        thePif.setPalette( number );
    }

    /**
     * Wraps text to width, draws the lines that fit in height and returns the line table so
     * callers can reuse it with drawFastString.
     */
    public short[][] drawString( Graphics graphics, String text, int x, int y, int width, int height, int anchor )
    {
        return drawString( graphics, text.toCharArray(), x, y, width, height, anchor );
    }

    public short[][] drawString( Graphics graphics, char data[], int x, int y, int width, int height, int anchor )
    {
        short[][] mLineData = getLineData( data, width );
        drawFastString( graphics, data, x, y, width, height, anchor, mLineData );
        return mLineData;
    }

    public int drawString( Graphics graphics, String text, int x, int y, int anchor )
    {
        return drawString( graphics, text.toCharArray(), x, y, anchor );
    }

    /**
     * Draws one line and returns its advance width. y is shifted by the vertical anchor: TOP adds
     * fontHeight, VCENTER adds half of it and BOTTOM subtracts lineSpacing. RIGHT and HCENTER
     * measure the text first and move x left by all or half of it.
     */
    public int drawString( Graphics graphics, char data[], int x, int y, int anchor )
    {
        if( ( anchor & Graphics.TOP ) != 0 )
        {
            y += fontHeight;
        }
        else if( ( anchor & Graphics.BOTTOM ) != 0 )
        {
            y -= lineSpacing;
        }
        else if( ( anchor & Graphics.VCENTER ) != 0 )
        {
			//竖直居中 = 上 + 1/2
            y += fontHeight / 2;
        }
        int textWidth = 0;
        if( ( anchor & Graphics.RIGHT ) != 0 )
        {
            textWidth = getLineWidth( data );
            x -= textWidth;
        }
        else if( ( anchor & Graphics.HCENTER ) != 0 )
        {
            textWidth = getLineWidth( data );
            x -= textWidth / 2;
        }
        // For left anchoring textWidth is still 0, so the first loop sums the width while drawing.
        // Example: glyphs 5 and 6 wide with charSpacing 1 return 13, trailing spacing included.
        // The anchored branches return getLineWidth's value, which has no trailing spacing.
        if( textWidth == 0 )
            for( int i = 0; i < data.length; i++ )
			{
                textWidth += drawChar( graphics, data[i], x + textWidth, y );
                textWidth += charSpacing;
            }
        else
            for( int i = 0; i < data.length; i++ )
            {
                x += drawChar( graphics, data[i], x, y );
                x += charSpacing;
            }
        return textWidth;
    }

    /**
     * Draws linesToDraw lines from firstLine, capped at the table's end, stepping y by fontHeight
     * plus lineSpacing. Lines of width 0 are skipped but still use their vertical space.
     */
    public void drawFastString( Graphics graphics, char[] data, short[][] mLineData, int x, int y, int width, int anchor, int firstLine, int linesToDraw )
    {
        int maxLines = firstLine + linesToDraw;
        if( maxLines > mLineData.length )
        {
            maxLines = mLineData.length;
        }
        y += fontHeight;
        if( ( anchor & Graphics.RIGHT ) != 0 )
        {
            x += width;
        }
        else if( ( anchor & Graphics.HCENTER ) != 0 )
        {
            x += width / 2;
        }
        for( int i = firstLine; i < maxLines; i++ )
        {
            if( mLineData[i][2] != 0 )
                drawFastString( graphics, data, x, y, anchor, mLineData[i] );
            y += lineSpacing;
            y += fontHeight;
        }
    }

    public short[][] drawFastString( Graphics graphics, char data[], int x, int y, int width, int height, int anchor, short mLineData[][] )
    {
        // Counts the lines that fit in height, one fewer when more than one fits and height leaves
        // a remainder. Example: height 50 with fontHeight 12 gives 4 with remainder 2, so 3. The
        // table length then caps the count.
        int maxLines = height / fontHeight;
        if( maxLines > 1 && ( ( height % fontHeight ) != 0 ) )
        {
            maxLines--;
        }
        if( mLineData.length < maxLines )
        {
            maxLines = mLineData.length;
        }
        // A single line adds no lineSpacing; with more lines, lineSpacing is counted once per
        // line.
        int textHeight = ( maxLines == 1 ) ? ( maxLines * fontHeight ) : ( maxLines * ( lineSpacing + fontHeight ) );
        if( ( anchor & Graphics.BOTTOM ) != 0 )
        {
            y -= textHeight;
        }
        //显示起点是:边界竖直居中
        else if( ( anchor & Graphics.VCENTER ) != 0 )
        {
            y += fontHeight;
            // Adds half the spare height. The shift halves toward negative infinity when the text
            // is taller than height.
            y += ( height - textHeight ) >> 1;
        }
        else
        {
            y += fontHeight;
        }
		//显示起点是:原点属性 右 + 1/2
        if( ( anchor & Graphics.RIGHT ) != 0 )
        {
            x += width;
        }
        else if( ( anchor & Graphics.HCENTER ) != 0 )
        {
            x += width / 2;
        }
        for( int i = 0; i < maxLines; i++ )
        {
            if( mLineData[i][2] != 0 )
                drawFastString( graphics, data, x, y, anchor, mLineData[i] );
            y += lineSpacing;
            y += fontHeight;
        }
        return mLineData;
    }

    /**
     * Draws characters lineData[0] through lineData[1] inclusive. The line width in lineData[2]
     * moves x for RIGHT and HCENTER.
     */
    public void drawFastString( Graphics graphics, char text[], int x, int y, int anchor, short lineData[] )
    {
        if( ( anchor & Graphics.RIGHT ) != 0 )
            x -= lineData[2];
        else
            if( ( anchor & Graphics.HCENTER ) != 0 )
                x -= lineData[2] / 2;
        for( int i = lineData[0]; i < lineData[1] + 1; i++ )
        {
            x += drawChar( graphics, text[i], x, y );
            x += charSpacing;
        }
    }

    /**
     * Returns the advance, without charSpacing, which callers add. A space gives spaceSize, and a
     * character missing from the table gives 0 with nothing drawn.
     */
    public int drawChar( Graphics g, char character, int x, int y )
    {
        if( character == ' ' )
            return spaceSize;
        int charIndex = binarySearchOnChars( character, 0, chars.length - 1 );
        if( charIndex == -1 )
            return 0;
        thePif.drawFrame( g, charFrames[charIndex], x, y, PWPifLifeAnimations.TRANSFORM_NONE );
        return thePif.getFrameWidth( charFrames[charIndex] );
    }

    //获取 每行显示的 开始(0) 结束(1) 长度(2)
    //第N行 data[N][0]
    //      data[N][1]
    //      data[n][2]
    public short[][] getLineData( char text[], int width )
    {
        Vector result = new Vector();
        char index = 0;
        short[] currentLine = new short[3];
        // default values
        currentLine[0] = 0;
        currentLine[1] = 0;
        currentLine[2] = 0;
        // Each pass takes one word, which ends at a space or newline. Every character's width
        // counts charSpacing after it, and the outer index++ steps over the separator.
        for( ; index < text.length; index++ )
        {
            int wordLength = 0;
            for( ; index < text.length; index++ )
            {
                if( text[index] == '\n' )
                    break;
                if( text[index] == ' ' )
                    break;
                wordLength += getCharacterWidth( text[index] ) + charSpacing;
            }
            //空开始为0
            if( currentLine[2] == 0 )
            {
                //设置终点
                currentLine[1] = ( short )( index - 1 );
                //设置长度
                currentLine[2] += wordLength;
            }

            else
                if( ( currentLine[2] + spaceSize + charSpacing + wordLength ) < width )
                {
                    // The word fits only when line width plus space plus word stays strictly below
                    // width; the end index then moves to the word's last character.
                    currentLine[1] = ( short )( index - 1 );
                    currentLine[2] += ( spaceSize + charSpacing + wordLength );
                }
                else
                {
                    result.addElement( currentLine );
                    currentLine = new short[3];
                    currentLine[0] = ( short )( ( ( short[] )result.elementAt( result.size() - 1 ) )[1] + 2 );
                    currentLine[1] = ( short )( index - 1 );
                    currentLine[2] = ( short )wordLength;
                }
            // A newline closes the line. The next one starts after it with width 0, so its first
            // word takes the empty-line branch.
            if( index < text.length && text[index] == '\n' )
            {
                result.addElement( currentLine );
                currentLine = new short[3];
                currentLine[0] = ( short )( index + 1 );
                currentLine[1] = ( short )( index + 1 );
                currentLine[2] = 0;
            }
        }

        // Clamps the last line's indices into the text, for example after a trailing newline. For
        // empty text both become 0.
        if( currentLine[0] > text.length - 1 )
            currentLine[0] = ( short )( text.length - 1 );
        if( currentLine[1] > text.length - 1 )
            currentLine[1] = ( short )( text.length - 1 );
        if( currentLine[0] < 0 )
            currentLine[0] = 0;
        if( currentLine[1] < 0 )
            currentLine[1] = 0;
        result.addElement( currentLine );
        short ret[][] = new short[result.size()][];
        for( int i = 0; i < result.size(); i++ )
        {
            short[] data = ( short[] )result.elementAt( i );
            ret[i] = new short[3];
            ret[i][0] = data[0];
            ret[i][1] = data[1];
            // Drops the charSpacing counted after each line's last character; widths below
            // charSpacing become 0.
            ret[i][2] = ( data[2] >= charSpacing ) ? ( short )( data[2] - charSpacing ) : ( short )0;
        }
        return ret;
    }

    /**
     * Measures the whole array as one line: glyph widths plus charSpacing between characters, but
     * none after the last.
     */
    public int getLineWidth( char text[] )
    {
        if( text.length < 1 )
            return 0;
        int totalWidth = getCharacterWidth( text[0] );
        int i;
        char auxChar;
        for( i = 1; i < text.length; i++ )
        {
            auxChar = text[i];
            totalWidth += getCharacterWidth( auxChar ) + charSpacing;
        }
        return totalWidth;
    }

    /**
     * Same lookup as drawChar without drawing.
     */
    private int getCharacterWidth( char character )
    {
        if( character == ' ' )
            return spaceSize;
        int charIndex = binarySearchOnChars( character, 0, chars.length - 1 );
        if( charIndex < 0 )
            return 0;
        else
            return thePif.getFrameWidth( charFrames[charIndex] );
    }

    /**
     * Recursive search over the sorted chars[left..right]; returns the matching index or -1.
     */
    private int binarySearchOnChars( char character, int left, int right )
    {
        if( right < left )
            return -1;
        int mid = ( left + right ) / 2;
        if( chars[mid] == character )
            return mid;
        if( character < chars[mid] )
            return binarySearchOnChars( character, left, mid - 1 );
        else
            return binarySearchOnChars( character, mid + 1, right );
    }

}
