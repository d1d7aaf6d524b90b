/*
 * Loads a two-layer tile map and a grid of cell types from a level resource, then draws the second
 * layer through an off-screen buffer that wraps in both directions. createBuffer must run before
 * redrawBuffer, which fills the whole buffer for the camera's current tile. Each paint calls
 * scroll, which compares the camera tile with the last one drawn, moves the wrap origin
 * (scrollRow, scrollCol) and repaints only the rows and columns that came into view. paint then
 * draws the buffer four times so the wrapped quadrants join into one view, while drawLayers draws
 * both layers straight to the screen with parallax.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{
    /**
     * Map geometry is static, so the most recently constructed map sets it for getCell and for the
     * camera code that reads it statically.
     */
    public static int tileWidth, tileHeight;
    public static int mapWidth, mapHeight;
    private int[] tileSetIds;
    public short[][] tileIds;
    public byte[][] tileFlags;
    /**
     * Holds one type per cell, indexed row * mapWidth + col.
     */
    public static byte[] cellTypes;
    public Image[] tileSets;

    /**
     * Size of the wrap buffer in tiles, and the camera tile the buffer was last brought up to date
     * for.
     */
    public static int viewTilesX, viewTilesY;
    public static int lastTileX, lastTileY;
    /**
     * Buffer row and column holding the camera's top-left tile, which is the wrap origin.
     */
    public static int scrollRow;
    public static int scrollCol;
    public int bufRow, bufCol;
    /**
     * Wrap origin before the latest change; the freshly exposed bottom rows and right columns
     * start in these slots.
     */
    public static int prevRow;
    public int prevCol;
    public static Image buffer;
    public static Graphics bufferGraphics;



    /**
     * Background fill colours, indexed by LevelScene.levelType.
     */
    public static final int[] palette = { 3749709, 3749709, 3749709, 8687513, 8687513, 10644541, 10644541 };

    public TileMap(int level)
    {

        try
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                  Resources.getInstance().readBytes("level" + level + ".map")));

            // The header gives the map size in tiles as shorts and the tile size in pixels as
            // bytes, followed by the two tile set ids.
            mapWidth = in.readShort();
            mapHeight = in.readShort();
            tileWidth = in.readByte();
            tileHeight = in.readByte();

            tileSetIds = new int[2];
            for (int i = 0; i < 2; i++)
            {
                tileSetIds[i] = in.readByte();
            }

            int tileCount = mapWidth * mapHeight;
            tileIds = new short[2][tileCount];
            tileFlags = new byte[2][tileCount];
            byte layerIndex = 0;

            while (layerIndex < 2)
            {
                for (int z = 0; z < tileCount; z++)
                {
                    short word = in.readShort();
                    // Each 16-bit word holds the tile id plus one in its low 12 bits, so 0 becomes
                    // -1 for an empty cell, and a 4-bit transform in its top bits; for example,
                    // 0x2005 gives tile 4 with flags 2.
                    tileIds[layerIndex][z] = (short) ((word & 0xfff) - 1);
                    tileFlags[layerIndex][z] = (byte) (word >> 12 & 0xf);
                }
                layerIndex++;
            }

            // Read cell types (2 per byte)
            byte packedByte = 0;
            cellTypes = new byte[mapWidth * mapHeight];
            for (int idx = 0; idx < cellTypes.length; idx++)
            {
                // Cell types are packed two per byte, low nibble first: byte 0x3A gives 10 for the
                // even cell and 3 for the odd one.
                if (idx % 2 == 0)
                {
                    packedByte = in.readByte();
                    cellTypes[idx] = (byte) (packedByte & 0xf);
                }
                else
                {
                    cellTypes[idx] = (byte) (packedByte >>> 4 & 0xf);
                }
            }

            // Clear the last row
            for (int col = 0; col < mapWidth; col++)
            {
                cellTypes[(mapHeight - 1) * mapWidth + col] = 0;
            }

            in.close();
            System.gc();
            loadTileSets();
        }
        catch (Exception e)
        {
            // A failed read is only printed, and any instance arrays not yet assigned stay null.
            e.printStackTrace();
        }

        try
        {
            Thread.sleep(30L);
        }
        catch (Exception ex) {}
    }

    public static int getTileHeight()
    {
        return tileHeight;
    }

    private void loadTileSets()
    {
        tileSets = new Image[2];
        for (int i = 0; i < 2; i++)
        {
            // The file name joins the set id and tile size; set 3 with 24 by 24 tiles gives
            // tileSet03_24X24.png.
            tileSets[i] = Resources.getInstance().loadImage("tileSet0" + tileSetIds[i] + "_" + tileWidth + "X" + tileHeight + ".png");
        }
    }

    public final void drawLayers(Graphics g, int scrollX, int scrollY)
    {
        for (int layer = 0; layer < 2; layer++)
        {
            int tileSetColumns = tileSets[layer].getWidth() / tileWidth;
            for (int col = 0; col < mapWidth; col++)
            {
                // Layer 0 scrolls at three quarters of the horizontal scroll for parallax: at
                // scrollX 400 it shifts 300 pixels while layer 1 shifts 400.
                int x = col * tileWidth - (layer == 0 ? scrollX * 3 / 4 : scrollX);
                for (int row = 0; row < mapHeight; row++)
                {
                    int y = row * tileHeight - scrollY;
                    short tileId = tileIds[layer][row * mapWidth + col];
                    byte flags = tileFlags[layer][row * mapWidth + col];
                    // Tiles lying wholly outside the 360 by 320 screen are skipped.
                    if ((x + tileWidth < 0 | x > 360 | y + tileHeight < 0 | y > 320) == false)
                    {
                        if (tileId >= 0)
                        {
                            // Tiles are numbered row by row across the tile set image: with 8
                            // columns and 16-pixel tiles, id 19 comes from (48, 32).
                            int sourceX = tileId % tileSetColumns * tileWidth;
                            int sourceY = tileId / tileSetColumns * tileHeight;
                            // An untransformed tile is drawn by clipping to its cell and
                            // offsetting the whole tile set image so the wanted tile lands there;
                            // any other tile goes through drawRegion with its flags as the
                            // transform.
                            if (flags == 0)
                            {
                                g.setClip(x, y, tileWidth, tileHeight);
                                g.drawImage(tileSets[layer], x - sourceX, y - sourceY, 0);
                            }
                            else
                            {
                                g.drawRegion(tileSets[layer], sourceX, sourceY, tileWidth, tileHeight, flags, x, y, 0);
                            }
                        }
                    }
                }
            }
        }
        g.setClip(0, 0, 360, 320);
    }

    public static int getCell(int x, int y)
    {
        // Converts a pixel position to a cell index and returns that cell's type, or 0 when the
        // index falls outside the array; only the combined index is checked, so an x past the
        // right edge reads from the next row.
        return x / tileWidth + y / tileHeight * mapWidth <= cellTypes.length - 1 && x / tileWidth + y / tileHeight * mapWidth >= 0 ? cellTypes[x / tileWidth + y / tileHeight * mapWidth] : 0;
    }

    public static void createBuffer()
    {
        // One extra tile covers the partly shown tile while scrolling, and two are needed when the
        // screen does not divide evenly. With 24-pixel tiles, 360 / 24 = 15 with no remainder
        // gives 16, and 320 / 24 = 13 remainder 8 gives 15.
        viewTilesX = 360 / tileWidth + (360 % tileWidth == 0 ? 1 : 2);
        viewTilesY = 320 / tileHeight + (320 % tileHeight == 0 ? 1 : 2);
        buffer = Image.createImage(viewTilesX * tileWidth, viewTilesY * tileHeight);
        bufferGraphics = buffer.getGraphics();
    }

    public static void releaseBuffer()
    {
        buffer = null;
        bufferGraphics = null;
    }

    private static int cameraTileX()
    {
        return LevelScene.cameraX / tileWidth;
    }

    private static int cameraTileY()
    {
        return LevelScene.cameraY / tileHeight;
    }

    public final void redrawBuffer()
    {
        // Resets the wrap origin to 0,0 and records the current camera tile. It then fills the
        // buffer with the background colour and paints every slot with the map tile at the same
        // offset from the camera tile.
        byte anchorX = 0;
        byte anchorY = 0;
        scrollRow = anchorX;
        scrollCol = anchorY;
        int startTileY = cameraTileY();
        int startTileX = cameraTileX();
        lastTileY = startTileY;
        lastTileX = startTileX;
        int tileRow = startTileY;
        bufferGraphics.setColor(palette[LevelScene.levelType]);
        int fillX = anchorY * tileWidth;
        int fillY = anchorX * tileHeight;
        bufferGraphics.setClip(fillX, fillY, tileWidth * viewTilesX, tileHeight * viewTilesY);
        bufferGraphics.fillRect(fillX, fillY, tileWidth * viewTilesX, tileHeight * viewTilesY);

        for (int bufY = anchorX; bufY < viewTilesY; bufY++)
        {
            int tileCol = startTileX;
            for (int bufX = anchorY; bufX < viewTilesX; bufX++)
            {
                drawTileAt(bufferGraphics, bufY, bufX, tileRow, tileCol);
                tileCol++;
            }
            tileRow++;
        }
    }

    public final void scroll()
    {
        int[] diff = new int[2];
        diff[0] = cameraTileX() - lastTileX;
        diff[1] = cameraTileY() - lastTileY;

        // A jump of viewTiles - 1 or more on either axis rebuilds the whole buffer and skips the
        // partial redraw; with viewTilesX 16, a move of 15 tiles rebuilds.
        if (diff[0] > viewTilesX - 2 || diff[0] < 2 - viewTilesX || diff[1] > viewTilesY - 2 || diff[1] < 2 - viewTilesY)
        {
            redrawBuffer();
            diff[0] = diff[1] = 0;
        }

        if (diff[1] != 0)
        {
            if (diff[1] > 0)
            {
                // The origin moves by the tile change, wrapped to the buffer size: with 15 rows,
                // origin 14 moved down 3 gives 2, and origin 2 moved up 3 gives -1 + 15 = 14.
                bufRow = (scrollRow + diff[1]) % viewTilesY;
            }
            else
            {
                bufRow = scrollRow + diff[1];
                if (bufRow < 0)
                {
                    bufRow += viewTilesY;
                }
            }
            // The old origin is kept because the rows exposed by moving down start in the slots it
            // held.
            prevRow = scrollRow;
            scrollRow = bufRow;
        }

        if (diff[0] != 0)
        {
            if (diff[0] > 0)
            {
                bufCol = (scrollCol + diff[0]) % viewTilesX;
            }
            else
            {
                bufCol = scrollCol + diff[0];
                if (bufCol < 0)
                {
                    bufCol += viewTilesX;
                }
            }
            prevCol = scrollCol;
            scrollCol = bufCol;
        }

        if (diff[1] != 0)
        {
            if (diff[1] > 0)
            {
                redrawBottomRows(diff[1]);
            }
            else
            {
                redrawTopRows(diff[1]);
            }
            lastTileY = cameraTileY();
        }

        if (diff[0] != 0)
        {
            if (diff[0] > 0)
            {
                redrawRightColumns(diff[0]);
            }
            else
            {
                redrawLeftColumns(diff[0]);
            }
            lastTileX = cameraTileX();
        }
    }

    /**
     * Moving left, the exposed columns start at the new origin bufCol and receive the map columns
     * from the camera tile rightwards. Each column is painted for all viewTilesY rows from the row
     * origin, wrapping the buffer row.
     */
    private final void redrawLeftColumns(int n)
    {
        int tileY = cameraTileY();
        int tileX = cameraTileX();
        int bufX = bufCol;
        int tileCol = tileX;
        bufferGraphics.setColor(palette[LevelScene.levelType]);
        int fillX = bufCol * tileWidth;
        int fillY = scrollRow * tileHeight;
        bufferGraphics.setClip(fillX, fillY, tileWidth, tileHeight * (viewTilesY - 1));
        bufferGraphics.fillRect(fillX, fillY, tileWidth, tileHeight * (viewTilesY - 1));

        for (int col = 0; col < Math.abs(n); col++)
        {
            int tileRow = tileY;
            int bufY = scrollRow;
            for (int row = 0; row < viewTilesY; row++)
            {
                drawTileAt(bufferGraphics, bufY, bufX, tileRow, tileCol);
                tileRow++;
                bufY = (bufY + 1) % viewTilesY;
            }
            tileCol++;
            bufX = (bufX + 1) % viewTilesX;
        }
    }

    /**
     * Moving right by n, the exposed columns are the n slots from the old origin prevCol and take
     * the last n map columns of the view; with camera tile 10, a 16-tile buffer and n 2, these are
     * map columns 24 and 25.
     */
    private final void redrawRightColumns(int n)
    {
        int tileY = cameraTileY();
        int tileX = cameraTileX();
        int bufX = tileX + viewTilesX;
        int bufCol = prevCol;
        int tileCol = bufX - n;
        bufferGraphics.setColor(palette[LevelScene.levelType]);
        int fillX = prevCol * tileWidth;
        int fillY = scrollRow * tileHeight;
        bufferGraphics.setClip(fillX, fillY, tileWidth, tileHeight * (viewTilesY - 1));
        bufferGraphics.fillRect(fillX, fillY, tileWidth, tileHeight * (viewTilesY - 1));

        for (int col = 0; col < n; col++)
        {
            int tileRow = tileY;
            int bufY = scrollRow;
            for (int row = 0; row < viewTilesY; row++)
            {
                drawTileAt(bufferGraphics, bufY, bufCol, tileRow, tileCol);
                tileRow++;
                bufY = (bufY + 1) % viewTilesY;
            }
            tileCol++;
            bufCol = (bufCol + 1) % viewTilesX;
        }
    }

    /**
     * Moving up, the exposed rows start at the new origin bufRow and take map rows from the camera
     * tile downwards, each spanning all viewTilesX columns from the column origin.
     */
    private final void redrawTopRows(int n)
    {
        int tileY = cameraTileY();
        int tileX = cameraTileX();
        int bufY = bufRow;
        int tileRow = tileY;
        bufferGraphics.setColor(palette[LevelScene.levelType]);
        int fillX = scrollCol * tileWidth;
        int fillY = bufY * tileHeight;
        bufferGraphics.setClip(fillX, fillY, tileWidth * (viewTilesX - 1), tileHeight);
        bufferGraphics.fillRect(fillX, fillY, tileWidth * (viewTilesX - 1), tileHeight);

        for (int row = 0; row < Math.abs(n); row++)
        {
            int tileCol = tileX;
            int bufX = scrollCol;
            for (int col = 0; col < viewTilesX; col++)
            {
                drawTileAt(bufferGraphics, bufY, bufX, tileRow, tileCol);
                tileCol++;
                bufX = (bufX + 1) % viewTilesX;
            }
            tileRow++;
            bufY = (bufY + 1) % viewTilesY;
        }
    }

    /**
     * Moving down by n, the exposed buffer rows start at the old origin prevRow and take map rows
     * from camera tile + viewTilesY - n. In this method bufX counts buffer rows and tileCol counts
     * map rows, while tileRow steps across map columns from the camera tile.
     */
    private final void redrawBottomRows(int n)
    {
        int tileY = cameraTileY();
        int tileX = cameraTileX();
        int bufY = tileY + viewTilesY;
        int bufX = prevRow;
        int tileCol = bufY - n;
        bufferGraphics.setColor(palette[LevelScene.levelType]);
        int fillX = scrollCol * tileWidth;
        int fillY = bufX * tileHeight;
        bufferGraphics.setClip(fillX, fillY, tileWidth * (viewTilesX - 1), tileHeight);
        bufferGraphics.fillRect(fillX, fillY, tileWidth * (viewTilesX - 1), tileHeight);

        for (int row = 0; row < n; row++)
        {
            int tileRow = tileX;
            int bufCol = scrollCol;
            for (int col = 0; col < viewTilesX; col++)
            {
                drawTileAt(bufferGraphics, bufX, bufCol, tileCol, tileRow);
                tileRow++;
                bufCol = (bufCol + 1) % viewTilesX;
            }
            tileCol++;
            bufX = (bufX + 1) % viewTilesY;
        }
    }

    /**
     * Draws the map cell at (tileRow, tileCol) into buffer slot (bufRow, bufCol); a cell whose
     * index falls outside the map keeps the background fill.
     */
    private final void drawTileAt(Graphics g, int bufRow, int bufCol, int tileRow, int tileCol)
    {
        int x = bufCol * tileWidth;
        int y = bufRow * tileHeight;
        int cellIndex = tileRow * mapWidth + tileCol;
        if (cellIndex >= 0 && cellIndex < tileIds[0].length)
        {
            // The loop starts at layer 1, so only the second layer goes into the buffer.
            byte layerIndex =  1;
            while (layerIndex < 2)
            {
                int tileSetColumns = tileSets[layerIndex].getWidth() / tileWidth;
                short tileId = tileIds[layerIndex][cellIndex];
                byte flags = tileFlags[layerIndex][cellIndex];
                if (tileId >= 0)
                {
                    int sourceX = tileId % tileSetColumns * tileWidth;
                    int sourceY = tileId / tileSetColumns * tileHeight;
                    if (flags == 0)
                    {
                        g.setClip(x, y, tileWidth, tileHeight);
                        g.drawImage(tileSets[layerIndex], x - sourceX, y - sourceY, 0);
                    }
                    else
                    {
                        g.drawRegion(tileSets[layerIndex], sourceX, sourceY, tileWidth, tileHeight, flags, x, y, 0);
                    }
                }
                layerIndex++;
            }
        }
    }

    public final void paint(Graphics g, int x, int y)
    {
        scroll();
        // The buffer is split at the wrap origin into four quadrants. Drawing it at four offsets
        // puts the part after the origin at the top left and the wrapped parts to the right and
        // below.
        int rightWidth = viewTilesX - scrollCol;
        int bottomHeight = viewTilesY - scrollRow;
        int cameraPixelX = lastTileX * tileWidth;
        int cameraPixelY = lastTileY * tileHeight;
        int offsetX = scrollCol * tileWidth;
        int rightOffsetX = rightWidth * tileWidth;
        int offsetY = scrollRow * tileHeight;
        int rightOffsetY = bottomHeight * tileHeight;
        // Shifts the buffer by the camera's pixel offset within its tile: camera x 100 with
        // 24-pixel tiles and last tile 4 shifts it 4 pixels left.
        int leftX = x - (LevelScene.cameraX - cameraPixelX);
        int topY = y - (LevelScene.cameraY - cameraPixelY);
        int topYOffset = -lastTileY * tileHeight + topY;
        // topYOffset equals y - cameraY, where the top of the map falls on screen, so nothing
        // above the map is drawn; once that point is more than 96 pixels above the screen, the
        // clip height is 416 instead.
        g.setClip(0, topYOffset, 360, 320 - topYOffset);
        if (topYOffset < -96)
        {
            g.setClip(0, topYOffset, 360, 416);
        }
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        g.drawImage(buffer, leftX - offsetX, topY - offsetY, 20);
        g.drawImage(buffer, leftX + rightOffsetX, topY - offsetY, 20);
        g.drawImage(buffer, leftX - offsetX, topY + rightOffsetY, 20);
        g.drawImage(buffer, leftX + rightOffsetX, topY + rightOffsetY, 20);
        g.setClip(0, 0, 360, 320);
    }
}
