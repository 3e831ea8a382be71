/*
 * Draws a watermark bitmap onto another bitmap in place, near its bottom left or right corner.
 * Size and margins scale with the shorter side relative to 2048 pixels. With a shorter side of
 * 2048 the mark fits a 222-pixel square with a 32-pixel margin, and smaller images shrink every
 * measure in proportion.
 */
package app.dialog;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class WatermarkDrawer {
    private static int minSide(Bitmap bitmap) {
        return Math.min(bitmap.getWidth(), bitmap.getHeight());
    }

    public static float getMargin(float minSide) {
        return (32.0f * minSide) / 2048.0f;
    }

    public static float getOverlaySize(float minSide) {
        return (222.0f * minSide) / 2048.0f;
    }

    /**
     * Takes 50/2048 of the side, raises it to at least 10, then rounds odd values up to even: 10
     * stays 10 and 11 becomes 12.
     */
    private static int evenPadding(float minSide) {
        int base = (int) ((50.0f * minSide) / 2048.0f);
        if (base < 10) {
            base = 10;
        }
        int padded = base + 1;
        int halfEven = (padded / 2) * 2;
        return halfEven;
    }

    /**
     * With text, the mark moves up by the even padding plus 26/2048 of the side; at 1024 that
     * gives 16 + 26 + 13 = 55 pixels.
     */
    public static float getBottomOffset(float minSide, boolean withText) {
        if (withText) {
            return getMargin(minSide) + evenPadding(minSide) + ((26.0f * minSide) / 2048.0f);
        }
        return getMargin(minSide);
    }

    /**
     * Returns null for a null or empty source or a null watermark. Otherwise it draws into the
     * source and returns it, so the source must be mutable, or new Canvas(bitmap) throws
     * IllegalStateException.
     */
    public static Bitmap drawOverlayAt(Bitmap bitmap, Bitmap watermark, boolean isBlogType, boolean isLeft) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0 || watermark == null) {
            return null;
        }
        float minSide = minSide(bitmap);
        float overlaySize = getOverlaySize(minSide);
        float margin = getMargin(minSide);
        float bottomMargin = getBottomOffset(minSide, isBlogType);
        float cy = (bitmap.getHeight() - bottomMargin) - 0.0f;
        float cx = isLeft ? (margin + 0.0f) + (overlaySize / 2.0f) : (bitmap.getWidth() - margin) - (overlaySize / 2.0f);
        // The smaller ratio is used for both axes, so the whole watermark fits the square and
        // keeps its aspect ratio.
        float scaleWidth = overlaySize / watermark.getWidth();
        float scaleHeight = overlaySize / watermark.getHeight();
        if (scaleWidth > scaleHeight) {
            scaleWidth = scaleHeight;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        Matrix matrix = new Matrix();
        // The translate places the mark's bottom centre at (cx, cy), and the scale about that same
        // point keeps that anchor fixed, so the bottom edge stays bottomMargin above the image
        // bottom.
        matrix.postTranslate(cx - (watermark.getWidth() / 2.0f), cy - watermark.getHeight());
        matrix.postScale(scaleWidth, scaleWidth, cx, cy);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(watermark, matrix, paint);
        return bitmap;
    }

    /**
     * Always anchors the mark at the left corner.
     */
    public static Bitmap drawOverlay(Bitmap src, Bitmap watermark, boolean isBlogType) {
        return drawOverlayAt(src, watermark, isBlogType, true);
    }
}
