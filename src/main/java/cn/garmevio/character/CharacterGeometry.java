package cn.garmevio.character;

import android.graphics.Matrix;
import android.graphics.PointF;

import cn.garmevio.graphics.BitmapShape;

/**
 * Geometry the text and effect views share. Corner arrays hold four points (x0,y0 … x3,y3) in
 * the order left-top, right-top, right-bottom, left-bottom; a line is {x1, y1, x2, y2}.
 */
public class CharacterGeometry {

    /** Whether (x, y) lies inside the corners after they are mapped through the matrix. */
    public static boolean containsPoint(Matrix matrix, float[] corners, float x, float y) {
        if (corners == null || corners.length < 8) {
            return false;
        }
        float[] p = new float[8];
        if (matrix != null) {
            matrix.mapPoints(p, corners);
        } else {
            System.arraycopy(corners, 0, p, 0, 8);
        }
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            float ax = p[i * 2], ay = p[i * 2 + 1];
            float bx = p[(i * 2 + 2) % 8], by = p[(i * 2 + 3) % 8];
            float cross = (bx - ax) * (y - ay) - (by - ay) * (x - ax);
            int s = cross > 0 ? 1 : cross < 0 ? -1 : 0;
            if (s != 0) {
                if (sign != 0 && s != sign) {
                    return false;
                }
                sign = s;
            }
        }
        return true;
    }

    /** Where the two (infinite) lines cross, or null when they are parallel. */
    public static float[] intersect(float[] l1, float[] l2) {
        float d1x = l1[2] - l1[0], d1y = l1[3] - l1[1];
        float d2x = l2[2] - l2[0], d2y = l2[3] - l2[1];
        float den = d1x * d2y - d1y * d2x;
        if (Math.abs(den) < 1e-6f) {
            return null;
        }
        float t = ((l2[0] - l1[0]) * d2y - (l2[1] - l1[1]) * d2x) / den;
        return new float[]{l1[0] + t * d1x, l1[1] + t * d1y};
    }

    /** Grows dst to the upright box around the points of both arrays. */
    public static void mergeBounds(float[] dst, float[] src) {
        float l = Float.MAX_VALUE, t = Float.MAX_VALUE, r = -Float.MAX_VALUE, b = -Float.MAX_VALUE;
        for (float[] a : new float[][]{dst, src}) {
            for (int i = 0; i + 1 < a.length; i += 2) {
                l = Math.min(l, a[i]);
                r = Math.max(r, a[i]);
                t = Math.min(t, a[i + 1]);
                b = Math.max(b, a[i + 1]);
            }
        }
        dst[0] = l; dst[1] = t;
        dst[2] = r; dst[3] = t;
        dst[4] = r; dst[5] = b;
        dst[6] = l; dst[7] = b;
    }

    /**
     * Top-left of a shape of the given size (times the shape's scale) placed in an area by the
     * anchor tag: a b c / d e f / g h i is the 3x3 grid from top-left to bottom-right; any other
     * tag is top-left. The offset is added after.
     */
    public static PointF computePosition(float[] origin, float[] offset, String tag, float[] area, int[] size, BitmapShape shape) {
        float w = size[0] * (shape != null ? shape.scaleX : 1f);
        float h = size[1] * (shape != null ? shape.scaleY : 1f);
        int col = 0, row = 0;
        if (tag != null && tag.length() == 1 && tag.charAt(0) >= 'a' && tag.charAt(0) <= 'i') {
            int cell = tag.charAt(0) - 'a';
            col = cell % 3;
            row = cell / 3;
        }
        float x = origin[0] + col * (area[0] - w) / 2f + offset[0];
        float y = origin[1] + row * (area[1] - h) / 2f + offset[1];
        return new PointF(x, y);
    }
}
