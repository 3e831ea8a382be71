package image.effect.blur;

import android.graphics.Bitmap;

/**
 * Blur of a (small) bitmap: three box passes per axis, close to a Gaussian of the given radius.
 * Returns a new bitmap; the source is left as it is.
 */
public class BitmapBlur {

    public static Bitmap blur(Bitmap src, int radius) {
        if (src == null) return null;
        int w = src.getWidth(), h = src.getHeight();
        int r = Math.max(1, Math.min(radius / 3, Math.max(w, h)));
        int[] a = new int[w * h], b = new int[w * h];
        src.getPixels(a, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            box(a, b, w, h, r, true);
            box(b, a, w, h, r, false);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(a, 0, w, 0, 0, w, h);
        return out;
    }

    private static void box(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w, len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int sa = 0, sr = 0, sg = 0, sb = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = src[horizontal ? line * w + k : k * w + line];
                    sa += c >>> 24; sr += (c >> 16) & 0xff; sg += (c >> 8) & 0xff; sb += c & 0xff; n++;
                }
                dst[horizontal ? line * w + i : i * w + line] = (sa / n) << 24 | (sr / n) << 16 | (sg / n) << 8 | (sb / n);
            }
        }
    }

    /** A copy of the bitmap with the colour (e.g. "#4D000000", 30% black) drawn over it. */
    public static Bitmap overlayColor(Bitmap src, String color) {
        if (src == null) return null;
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        new android.graphics.Canvas(out).drawColor(android.graphics.Color.parseColor(color));
        return out;
    }
}
