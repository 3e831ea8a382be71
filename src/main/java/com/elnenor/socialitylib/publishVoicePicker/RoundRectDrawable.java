/*
 * Fills its bounds with an antialiased solid-color rounded rectangle that uses one radius for both
 * axes, and overrides setBounds so the drawn rectangle follows the bounds.
 */
package com.elnenor.socialitylib.publishVoicePicker;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 圆角矩形
 *
 */
public class RoundRectDrawable extends Drawable {
    private Paint paint;  // 背景绘画
    /**
     * With a radius of half the height, as the search field uses, the short ends become full
     * semicircles.
     */
    protected int radius; // 圆角半径
    private RectF rect;   // 绘画区间

    /**
     * @param color 填充色
     * @param radius 圆角半径
     */
    public RoundRectDrawable(int color, int radius) {
        this.radius = radius;
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        rect = new RectF();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        // Sets the alpha channel of the paint's fill color.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // draw reads only this rect, so until bounds are set it stays at zero size and nothing
        // visible is drawn.
        rect.set(left, top, right, bottom);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
