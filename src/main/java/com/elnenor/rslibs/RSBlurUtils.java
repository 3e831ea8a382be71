/*
 * Blurs bitmaps with RenderScript's intrinsic Gaussian blur, after first shrinking them either by
 * a scale factor or to a maximum side length, and can then tint the result with a colour overlay
 * script. The four public process overloads pick the resize strategy by parameter type, and all of
 * them end in blurBitmap. The two area methods blur a shrunken copy, then use a shader to cut out
 * a circle or rectangle, with the region given as fractions of the original size, and return only
 * that region at original-pixel size.
 */
package com.elnenor.rslibs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.Short4;

import app.renderscript.ColorOverlayScript;

public class RSBlurUtils {

    /**
     * 对图片进行render模糊
     *
     * @param context
     * @param source
     * @param radius
     * @param blurColor
     */
    private static Bitmap blurBitmap(Context context, Bitmap source, float radius, Object blurColor) {
        if (context == null || source == null) {
            return source;
        }
        Bitmap result = source;
        if (result.getConfig() != Bitmap.Config.ARGB_8888) {
            result = result.copy(Bitmap.Config.ARGB_8888, result.isMutable());
        }
        if (radius > 25) {
            radius = 25;
        }
        RenderScript rs = RenderScript.create(context);
        Allocation blurInputAlloc = Allocation.createFromBitmap(rs, result);
        Allocation blurOutputAlloc = Allocation.createTyped(rs, blurInputAlloc.getType());
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, blurInputAlloc.getElement());
        scriptIntrinsicBlur.setInput(blurInputAlloc);
        scriptIntrinsicBlur.setRadius(radius);
        scriptIntrinsicBlur.forEach(blurOutputAlloc);
        scriptIntrinsicBlur.destroy();
        //渲染着色
        Short4 colorShort4 = toShort4Color(blurColor);
        // A null Short4 means no tint. This is the case for a null colour, the integer 0, or any
        // non-String, non-Integer object.
        if (colorShort4 != null) {
            ColorOverlayScript colorOverlayScript = new ColorOverlayScript(rs);
            colorOverlayScript.setColor(colorShort4);
            colorOverlayScript.process(blurOutputAlloc, blurOutputAlloc);
            colorOverlayScript.destroy();
        }
        // The blurred and optionally tinted pixels go back into result, and every RenderScript
        // object is destroyed afterwards. An exception before this point skips the destroys and
        // the copy.
        blurOutputAlloc.copyTo(result);
        blurOutputAlloc.destroy();
        blurInputAlloc.destroy();
        rs.destroy();

        return result;
    }

    /**
     * 将图片缩放然后进行模糊
     *
     * @param context
     * @param source
     * @param radius
     * @param blurColor
     * @param scale      缩放倍率
     */
    private static Bitmap scaleAndBlur(Context context, Bitmap source, float radius, Object blurColor, float scale) {
        if (source == null || source.isRecycled() || radius <= 0) {
            return source;
        }
        Bitmap result = source;
        if (scale > 0 && scale != 1) {
            result = Bitmap.createBitmap((int) (result.getWidth() * scale), (int) (result.getHeight() * scale), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            canvas.drawBitmap(source, matrix, paint);
        }
        return blurBitmap(context, result, radius, blurColor);
    }

    /**
     * Shrinks only when maxLength > 0 and the longer side exceeds it, keeping the aspect ratio.
     * For example, 4000x3000 with maxLength 1000 gives s = 0.25 and 1000x750. Otherwise the source
     * itself is passed to the blur.
     */
    private static Bitmap downscaleAndBlur(Context context, Bitmap source, float radius, Object blurColor, int maxLength) {
        if (source == null || source.isRecycled() || radius <= 0) {
            return source;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        Bitmap result = source;
        int maxLen = Math.max(w, h);
        if (maxLength > 0 && maxLen > maxLength) {
            float s = maxLength * 1.0f / maxLen;
            result = Bitmap.createBitmap((int) (w * s), (int) (h * s), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            Matrix matrix = new Matrix();
            matrix.postScale(s, s);
            canvas.drawBitmap(source, matrix, paint);
        }
        return blurBitmap(context, result, radius, blurColor);
    }

    /**
     * Overloads are chosen by the type of the last argument. An int maxScaleLength caps the
     * longest side, while a float scale multiplies both sides. With the int colour, 0 means no
     * tint.
     */
    public static Bitmap process(Context context, Bitmap source, float radius, int blurColor, int maxScaleLength) {
        return downscaleAndBlur(context, source, radius, blurColor, maxScaleLength);
    }

    public static Bitmap process(Context context, Bitmap source, float radius, int blurColor, float scale) {
        return scaleAndBlur(context, source, radius, blurColor, scale);
    }

    /**
     * A String colour goes through Color.parseColor, which throws for text it cannot parse.
     */
    public static Bitmap process(Context context, Bitmap source, float radius, String blurColor, float scale) {
        return scaleAndBlur(context, source, radius, blurColor, scale);
    }

    public static Bitmap process(Context context, Bitmap source, float radius, String blurColor, int maxScaleLength) {
        return downscaleAndBlur(context, source, radius, blurColor, maxScaleLength);
    }

    /**
     * Splits a packed ARGB int into a Short4 in the order red, green, blue, alpha. For example,
     * "#80FF0000" gives 0x80FF0000, which becomes (255, 0, 0, 128).
     */
    private static Short4 toShort4Color(Object color) {
        if (color != null) {
            if (color instanceof String) {
                int colorValue = Color.parseColor((String) color);
                return new Short4((short) ((colorValue >> 16) & 0xff), (short) ((colorValue >> 8) & 0xff), (short) (colorValue & 0xff), (short) ((colorValue >> 24) & 0xff));
            } else if (color instanceof Integer && (int) color != 0) {
                int colorValue = (int) color;
                return new Short4((short) ((colorValue >> 16) & 0xff), (short) ((colorValue >> 8) & 0xff), (short) (colorValue & 0xff), (short) ((colorValue >> 24) & 0xff));
            }
        }
        return null;
    }

    /**
     * scale is not range-checked here, so it must give a shrunken size of at least 1x1 or
     * createBitmap throws. areaScale is the circle centre as fractions of width and height, and
     * areaRadius is in original pixels. The output is a square of side 2*areaRadius that is
     * transparent outside the circle.
     */
    public static Bitmap processCircleArea(Context context, Bitmap source, float radius, Object blurColor, float scale, PointF areaScale, float areaRadius) {
        if (source == null || source.isRecycled() || radius <= 0) {
            return source;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        //scaleBlur
        Bitmap result = Bitmap.createBitmap((int) (w * scale), (int) (h * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        canvas.drawBitmap(source, matrix, paint);
        // Detaching the canvas lets the same Canvas object be reused for the output bitmap below.
        canvas.setBitmap(null);
        result = blurBitmap(context, result, radius, blurColor);
        //create circle
        int size = (int) (areaRadius * 2);
        Bitmap newBmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(newBmp);
        int sc = canvas.saveLayer(new RectF(canvas.getClipBounds()), null);
        BitmapShader bs = new BitmapShader(result, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        matrix.reset();
        // (cx, cy) is the top-left of the circle's bounding box in original coordinates. For
        // example, w=1000, h=800, centre (0.5, 0.5) and radius 100 give (400, 300), so the source
        // point (500, 400) maps to the output centre (100, 100).
        float cx = w * areaScale.x - areaRadius;
        float cy = h * areaScale.y - areaRadius;
        // The shader's local matrix first scales the shrunken blur back up by 1/scale, then shifts
        // it so the bounding box starts at the origin.
        float s = 1.0f / scale;
        matrix.postScale(s, s);
        matrix.postTranslate(-cx, -cy);
        bs.setLocalMatrix(matrix);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(bs);
        canvas.drawCircle(size / 2f, size / 2f, areaRadius, paint);
        canvas.restoreToCount(sc);
        canvas.setBitmap(null);
        return newBmp;
    }

    /**
     * rectF is in fractions of the source size, and the output is the blurred contents of that
     * rectangle at original-pixel size. For example, w=1000, h=800 and rectF (0.1, 0.2, 0.6, 0.7)
     * give a 500x400 bitmap taken from the source starting at (100, 160).
     */
    public static Bitmap processRectFArea(Context context, Bitmap source, float radius, Object blurColor, float scale, RectF rectF) {
        if (source == null || source.isRecycled() || radius <= 0) {
            return source;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        Bitmap result = Bitmap.createBitmap((int) (w * scale), (int) (h * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        canvas.drawBitmap(source, matrix, paint);
        canvas.setBitmap(null);
        result = blurBitmap(context, result, radius, blurColor);
        //create appointed rectF
        Bitmap newBmp = Bitmap.createBitmap((int) (rectF.width() * w), (int) (rectF.height() * h), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(newBmp);
        BitmapShader bs = new BitmapShader(result, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        matrix.reset();
        float left = w * rectF.left;
        float top = h * rectF.top;
        float s = 1.0f / scale;
        matrix.postScale(s, s);
        // The same mapping as the circle case: undo the shrink, then move the rectangle's top-left
        // to (0, 0). CLAMP repeats edge pixels for any part of the rectangle that lies outside the
        // image.
        matrix.postTranslate(-left, -top);
        bs.setLocalMatrix(matrix);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(bs);
        canvas.drawRect(0, 0, (int) (rectF.width() * w), (int) (rectF.height() * h), paint);
        return newBmp;
    }
}
