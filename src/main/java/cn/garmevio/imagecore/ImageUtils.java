/*
 * Turns bitmaps into JPEG, PNG or 32-bit BMP files and decodes JPEG bytes or files. JPEG and PNG
 * go through Bitmap.compress with the quality kept within 0..100. BMP rows are packed by hand into
 * a little-endian buffer and written through writeBytes, which ImageUtils2Java also uses.
 */
package cn.garmevio.imagecore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Encoding and writing of pictures. The Write methods answer 0 on success and -1 on failure;
 * the folder of the path is made when missing.
 */
public class ImageUtils {

    public static byte[] JpgEncode(Bitmap bmp, int quality) {
        // A null or recycled bitmap gives null instead of a failing compress call.
        if (bmp == null || bmp.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, clamp(quality), out);
        return out.toByteArray();
    }

    public static Bitmap DecodeJpg(byte[] data, int sampleSize) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        // A sample size below 1 is raised to 1, which means full size; 4 decodes at a quarter of
        // the width and height.
        o.inSampleSize = Math.max(1, sampleSize);
        return BitmapFactory.decodeByteArray(data, 0, data.length, o);
    }

    public static Bitmap ReadJpg(String path, int sampleSize) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = Math.max(1, sampleSize);
        return BitmapFactory.decodeFile(path, o);
    }

    public static int WriteJpg(Bitmap bmp, int quality, String path) {
        return write(bmp, Bitmap.CompressFormat.JPEG, quality, path);
    }

    public static int WritePng(Bitmap bmp, int quality, String path) {
        return write(bmp, Bitmap.CompressFormat.PNG, quality, path);
    }

    /** Writes a 32-bit BMP file (bottom-up rows, BGRA). */
    public static int WriteBmp(Bitmap bmp, int quality, String path) {
        if (bmp == null || bmp.isRecycled() || path == null) {
            return -1;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // Uses four bytes per pixel with no row padding, since 32-bit rows are already multiples
        // of four; a 100x50 picture gives 20000 data bytes and a 20054-byte file.
        int dataSize = w * h * 4;
        // The 54-byte header is the 14-byte file header followed by the 40-byte info header; a
        // positive height marks the rows as stored bottom-up.
        ByteBuffer buf = ByteBuffer.allocate(54 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        buf.put((byte) 'B').put((byte) 'M').putInt(54 + dataSize).putInt(0).putInt(54);
        buf.putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 32).putInt(0)
                .putInt(dataSize).putInt(2835).putInt(2835).putInt(0).putInt(0);
        int[] row = new int[w];
        // Rows go from last to first to match that bottom-up order, and each ARGB int is written
        // as blue, green, red, alpha.
        for (int y = h - 1; y >= 0; y--) {
            bmp.getPixels(row, 0, w, 0, y, w, 1);
            for (int c : row) {
                buf.put((byte) (c & 0xff)).put((byte) ((c >> 8) & 0xff)).put((byte) ((c >> 16) & 0xff)).put((byte) (c >>> 24));
            }
        }
        return writeBytes(buf.array(), path);
    }

    private static int write(Bitmap bmp, Bitmap.CompressFormat format, int quality, String path) {
        if (bmp == null || bmp.isRecycled() || path == null) {
            return -1;
        }
        mkParent(path);
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // A false result from compress also gives -1, and the stream is closed in finally
            // either way.
            return bmp.compress(format, clamp(quality), out) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    static int writeBytes(byte[] data, String path) {
        mkParent(path);
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Only the parent folders are made, and the result of mkdirs is not checked; if the folder
     * still cannot be written, FileOutputStream throws and the writer answers -1.
     */
    private static void mkParent(String path) {
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    /**
     * Keeps quality within the 0..100 range that compress accepts, so 120 becomes 100 and -5
     * becomes 0.
     */
    private static int clamp(int quality) {
        return Math.max(0, Math.min(100, quality));
    }
}
