/*
 * Image view that, while selected or highlighted, paints a stroked ring at its outer edge over the
 * image and, optionally, a translucent disc filling the ring. select and deselect only flip a
 * flag, so a redraw needs an explicit invalidate, which StyleItemView issues.
 */
package com.elnenor.camera.beautyShape.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.ColorUtils;

import app.theme.ThemeColors;

import com.elnenor.utils.DimensionScaler;

/**
 * 美型item的圆形头像，选中或者hover时，在其外面绘制一个圆环
 */
public class StyleCircleView extends AppCompatImageView {

    private boolean highlighted = false;
    private boolean selected = false;
    private int viewWidth;
    private int viewHeight;
    private Paint paint;
    private int strokeWidth;
    @ColorInt
    int strokeColor = ThemeColors.getHintColor();
    @ColorInt
    int fillColor = ColorUtils.setAlphaComponent(strokeColor, 204);
    private boolean drawInnerMask = true;

    public StyleCircleView(Context context) {
        super(context);

        paint = new Paint();
        strokeWidth = DimensionScaler.fitHeight1080(4);
    }

    public void select() {
        selected = true;
    }

    public void deselect() {
        selected = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The save/restore pair brackets the extra drawing, though no transform is applied between
        // them.
        canvas.save();

        if (selected || highlighted) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);

            // The stroke is centred on the radius, so its outer edge meets the view edge: width
            // 108 and stroke 4 give radius 52, with the ring covering 50 to 54. The radius uses
            // width only, which assumes width is not larger than height.
            canvas.drawCircle(viewWidth / 2f, viewHeight / 2f, (viewWidth - strokeWidth) / 2, paint);

            if (drawInnerMask) {
                paint.reset();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setColor(fillColor);
                paint.setStyle(Paint.Style.FILL);
                // Radius viewWidth/2 - strokeWidth (50 in the example above) stops at the ring's
                // inner edge.
                canvas.drawCircle(viewWidth / 2f, viewHeight / 2f, viewWidth / 2 - strokeWidth, paint);
            }
        }

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The sizes come from the measure specs, not the final measured size, so they match only
        // when the specs are exact.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setDrawInnerMask(boolean drawInnerMask) {
        this.drawInnerMask = drawInnerMask;
    }
}
