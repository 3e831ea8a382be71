package com.elnenor.utils;

/** The display decoding of {@link SkinColorUtils#getShowBitmap}, under the name the portrait editor uses. */
public class ImageUtil extends SkinColorUtils {

    /**
     * The picture cut to a circle (centre square), with a ring of borderWidth px in borderColor
     * when borderWidth is above 0; null for no picture.
     */
    public static android.graphics.Bitmap makeCircleBmp(android.graphics.Bitmap src, int borderWidth, int borderColor) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        int size = Math.min(src.getWidth(), src.getHeight());
        android.graphics.Bitmap out = android.graphics.Bitmap.createBitmap(size, size, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(out);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        android.graphics.BitmapShader shader = new android.graphics.BitmapShader(src,
                android.graphics.Shader.TileMode.CLAMP, android.graphics.Shader.TileMode.CLAMP);
        android.graphics.Matrix m = new android.graphics.Matrix();
        m.setTranslate(-(src.getWidth() - size) / 2f, -(src.getHeight() - size) / 2f);
        shader.setLocalMatrix(m);
        paint.setShader(shader);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        if (borderWidth > 0) {
            android.graphics.Paint ring = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
            ring.setStyle(android.graphics.Paint.Style.STROKE);
            ring.setStrokeWidth(borderWidth);
            ring.setColor(borderColor);
            canvas.drawCircle(r, r, r - borderWidth / 2f, ring);
        }
        return out;
    }
}
