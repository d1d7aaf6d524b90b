/*
 * Loads packaged resources from the /x/ folder on the class path. One shared instance reads raw
 * bytes from a stream, and a static helper creates images. Both return null on failure instead of
 * throwing.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Resources {
    private static Resources instance;

    public static Resources getInstance() {
        if (instance == null) {
            instance = new Resources();
        }
        return instance;
    }

    /**
     * An IOException is printed and null is returned, so callers must handle a null image.
     */
    public static Image loadImage(String name) {
        try {
            return Image.createImage(new StringBuffer().append("/x/").append(name).toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads a whole resource from /x/ in 100-byte chunks; any failure returns null, and the stream
     * is closed either way.
     */
    public final byte[] readBytes(String name) {
        DataInputStream ds = null;
        try {
            ds = new DataInputStream(
                    getClass().getResourceAsStream(new StringBuffer().append("/x/").append(name).toString()));
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            // The 100-byte buffer only sets the chunk size; the output stream grows to the full
            // length.
            byte[] bt = new byte[100];
            int size = 0;
            while ((size = ds.read(bt)) != -1) {
                bo.write(bt, 0, size);
            }
            return bo.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                ds.close();
            } catch (Exception e) {
            }
        }
    }
}
