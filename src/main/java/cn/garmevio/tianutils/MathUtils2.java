/*
 * Computes plane distance from coordinate deltas, checks files, and helps with bitmaps: it draws
 * an anti-aliased rounded box, turns a picture upright by its EXIF orientation and centre-crops it
 * to a target size, and blurs. The blur copies the pixels into an int array and runs three rounds
 * of horizontal then vertical boxBlur between that array and a scratch array. It then writes the
 * result into a new ARGB_8888 bitmap. index turns a line and a position along it into an array
 * offset, so one boxBlur serves both rows and columns. No state is kept between calls.
 */
package cn.garmevio.tianutils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

/** Geometry of touches, and a few bitmap helpers (blur, rounded box, thumbnails). */
public class MathUtils2 {

    /**
     * Euclidean length of (dx, dy); for example (3, 4) gives 5.
     */
    public static float distance(float dx, float dy) {
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public static float distance(int dx, int dy) {
        return distance((float) dx, (float) dy);
    }

    public static float hypot(float dx, float dy) {
        return distance(dx, dy);
    }

    /** True for an existing, readable, non-empty file. */
    public static boolean isValidFile(String path) {
        if (path == null) {
            return false;
        }
        File f = new File(path);
        // A null path, a directory, an unreadable file or a zero-length file all give false.
        return f.isFile() && f.canRead() && f.length() > 0;
    }

    /** A rounded box of the colour, w x h px, corner radius in px. */
    public static Bitmap createRoundRectBitmap(int color, int w, int h, int radius) {
        // Sizes are raised to at least 1, because a bitmap cannot be created with a zero width or
        // height.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        c.drawRoundRect(new RectF(0, 0, w, h), radius, radius, p);
        return bmp;
    }

    /** The picture upright (EXIF of its file), scaled and centre-cropped to w x h. */
    public static Bitmap scaleBitmap(String path, Bitmap src, int w, int h) {
        if (src == null || w <= 0 || h <= 0) {
            return src;
        }
        int rotation = 0;
        if (path != null && new File(path).isFile()) {
            try {
                // Only the three plain rotations are read. Any other orientation, or a file whose
                // EXIF cannot be read, leaves rotation at 0.
                switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90: rotation = 90; break;
                    case ExifInterface.ORIENTATION_ROTATE_180: rotation = 180; break;
                    case ExifInterface.ORIENTATION_ROTATE_270: rotation = 270; break;
                    default: break;
                }
            } catch (IOException ignored) {
            }
        }
        // For 90 or 270 degrees the source's width and height swap. Example: a 400x300 source
        // rotated 90 counts as 300 wide and 400 tall. For a 200x200 target, scale = max(200/300,
        // 200/400) = 0.667, which gives 200x267, so the top and bottom are cropped.
        int sw = rotation % 180 == 0 ? src.getWidth() : src.getHeight();
        int sh = rotation % 180 == 0 ? src.getHeight() : src.getWidth();
        float scale = Math.max(w / (float) sw, h / (float) sh);
        Matrix m = new Matrix();
        // The order matters: centre the source on the origin, rotate about it, scale, then move it
        // to the target's centre, so the picture stays centred whatever the rotation.
        m.postTranslate(-src.getWidth() / 2f, -src.getHeight() / 2f);
        m.postRotate(rotation);
        m.postScale(scale, scale);
        m.postTranslate(w / 2f, h / 2f);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /** A blurred copy (box blur, three passes, radius in px). */
    public static Bitmap blur(Bitmap src, float radius) {
        if (src == null) {
            return null;
        }
        // The radius is rounded and kept at least 1, so 0.3 blurs as 1.
        int r = Math.max(1, Math.round(radius));
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pix = new int[w * h];
        src.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            // The horizontal pass writes into tmp and the vertical pass reads it back into pix, so
            // after each round the result is in pix.
            boxBlur(pix, tmp, w, h, r, true);
            boxBlur(tmp, pix, w, h, r, false);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pix, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Box blur along every row (horizontal) or every column, keeping a running sum per channel
     * over 2r+1 samples. Positions past either end are clamped to the edge sample, so count stays
     * 2r+1. Example with r=1, len=5: the first window reads 0,0,1; after writing position 0 it
     * drops sample 0 and adds sample 2, giving 0,1,2 for position 1.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int l = 0; l < lines; l++) {
            long a = 0, rr = 0, g = 0, b = 0;
            int count = 0;
            for (int i = -r; i <= r; i++) {
                int idx = index(l, Math.min(len - 1, Math.max(0, i)), w, horizontal);
                int c = in[idx];
                // Alpha is taken with an unsigned shift, so it stays in 0..255 rather than going
                // negative.
                a += c >>> 24; rr += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                count++;
            }
            for (int i = 0; i < len; i++) {
                // Each channel's average is truncated by integer division before the channels are
                // packed back into one colour.
                out[index(l, i, w, horizontal)] = (int) ((a / count) << 24 | (rr / count) << 16 | (g / count) << 8 | (b / count));
                int outIdx = index(l, Math.max(0, i - r), w, horizontal);
                int inIdx = index(l, Math.min(len - 1, i + r + 1), w, horizontal);
                int co = in[outIdx];
                int ci = in[inIdx];
                a += (ci >>> 24) - (co >>> 24);
                rr += ((ci >> 16) & 0xff) - ((co >> 16) & 0xff);
                g += ((ci >> 8) & 0xff) - ((co >> 8) & 0xff);
                b += (ci & 0xff) - (co & 0xff);
            }
        }
    }

    private static int index(int line, int pos, int w, boolean horizontal) {
        return horizontal ? line * w + pos : pos * w + line;
    }
}
