/*
 * Fills its bounds with a rounded rectangle in one color and corner radii set by the caller.
 * setBounds copies the bounds into a reused RectF, so draw allocates nothing.
 */
package com.elnenor.camera.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RoundRectDrawable extends Drawable
{
    private RectF rect;
    private int color;
    private int radiusX;
    private int radiusY;
    private Paint paint;

    public RoundRectDrawable()
    {
        rect = new RectF();
        paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    public void setColor(int color)
    {
        this.color = color;
        paint.setColor(color);
    }

    /**
     * Radii are in pixels. No invalidateSelf is called, so a change shows on the next draw.
     */
    public void setRadius(int x, int y)
    {
        radiusX = x;
        radiusY = y;
    }

    @Override
    public void draw(@NonNull Canvas canvas)
    {
        canvas.save();
        canvas.drawRoundRect(rect, radiusX, radiusY, paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha)
    {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter)
    {

    }

    @Override
    public int getOpacity()
    {
        // The rounded corners leave pixels uncovered, so the result is never fully opaque.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom)
    {
        super.setBounds(left, top, right, bottom);
        // Drawable.setBounds(Rect) passes through this overload, so rect follows either form of
        // the call.
        rect.set(left, top, right, bottom);
    }
}
