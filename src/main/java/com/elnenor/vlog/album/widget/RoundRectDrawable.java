/*
 * Fills its bounds with an anti-aliased rounded rectangle of one color, using the pixel corner
 * radius given to the constructor.
 */
package com.elnenor.vlog.album.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RoundRectDrawable extends Drawable {

    private Paint paint;
    private RectF bounds;
    int radius;

    public RoundRectDrawable(int color, int radius) {
        this.radius = radius;
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        bounds = new RectF();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Uses the RectF kept by setBounds, with the same radius on both axes.
        canvas.drawRoundRect(this.bounds, radius, radius, paint);
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        paint.setAlpha(alpha);
    }

    /**
     * Color filters are ignored; only alpha reaches the paint.
     */
    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // draw reads this RectF instead of getBounds(), so without this copy the shape would be
        // drawn into an empty rectangle.
        bounds.set(left, top, right, bottom);
    }


}
