// Stands in for the native "gauss_blur" library of my.CalneVex.CalneVexProcess (ring and band blur), which no JVM can load.
package stubs.natives;

import my.CalneVex.CalneVexProcess;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the app's native "gauss_blur" library (not in the tree, and no .so loads on the
 * test JVM): the two calls CalneVexProcess makes, done in Java. Pixels inside the inner ring (or
 * band) stay sharp, pixels past the outer edge take the blurred picture, and between the two they
 * are mixed linearly; the blur is a box blur of the given radius, repeated pass times.
 */
@Implements(value = CalneVexProcess.class, isInAndroidSdk = false)
public class ShadowCalneVexProcess {
    @Implementation
    protected static int cricleBlur(int[] pix, int w, int h, int r1, int r2, int centerX, int centerY, int radius, int pass) {
        int[] blurred = blurred(pix, w, h, radius, pass);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                pix[y * w + x] = mix(pix[y * w + x], blurred[y * w + x], Math.hypot(x - centerX, y - centerY), r1, r2);
        return 0;
    }

    @Implementation
    protected static int linearBlur(int[] pix, int w, int h, int r, int offset, float angle, int x0, int y0, int radius, int pass) {
        int[] blurred = blurred(pix, w, h, radius, pass);
        double a = Math.toRadians(angle), sin = Math.sin(a), cos = Math.cos(a);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                pix[y * w + x] = mix(pix[y * w + x], blurred[y * w + x], Math.abs(-(x - x0) * sin + (y - y0) * cos), r, r + offset);
        return 0;
    }

    private static int mix(int sharp, int blur, double d, double inner, double outer) {
        double t = d <= inner ? 0 : d >= outer ? 1 : (d - inner) / (outer - inner);
        int out = sharp & 0xff000000;
        for (int s = 0; s < 24; s += 8)
            out |= (int) Math.round(((sharp >> s) & 255) * (1 - t) + ((blur >> s) & 255) * t) << s;
        return out;
    }

    private static int[] blurred(int[] pix, int w, int h, int radius, int pass) {
        int[] cur = pix.clone();
        for (int p = 0; p < pass; p++) {
            int[] next = new int[cur.length];
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) {
                    int n = 0, r = 0, g = 0, b = 0;
                    for (int yy = Math.max(0, y - radius); yy <= Math.min(h - 1, y + radius); yy++)
                        for (int xx = Math.max(0, x - radius); xx <= Math.min(w - 1, x + radius); xx++) {
                            int c = cur[yy * w + xx];
                            r += (c >> 16) & 255;
                            g += (c >> 8) & 255;
                            b += c & 255;
                            n++;
                        }
                    next[y * w + x] = (cur[y * w + x] & 0xff000000) | (r / n) << 16 | (g / n) << 8 | (b / n);
                }
            cur = next;
        }
        return cur;
    }
}
