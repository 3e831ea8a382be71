/*
 * Image view that can draw a stroked ring, centred in the view and in the theme's hint colour,
 * over its image. showRing and hideRing only toggle a flag, so the ring appears or disappears on
 * the next draw.
 */
package com.elnenor.camera.beautyShape.recycler.makeup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.appcompat.widget.AppCompatImageView;

import app.theme.ThemeColors;

import com.elnenor.utils.DimensionScaler;

public class MakeupCircleView extends AppCompatImageView {
    private boolean drawRing = false;
    int ringColor = ThemeColors.getHintColor();
    private Paint ringPaint = new Paint();
    private int strokeWidth = DimensionScaler.fitHeight1080(4);
    private int viewWidth;
    private int viewHeight;

    public MakeupCircleView(Context context) {
        super(context);
    }

    public void showRing() {
        drawRing = true;
    }

    public void hideRing() {
        drawRing = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if (drawRing) {
            ringPaint.reset();
            ringPaint.setAntiAlias(true);
            ringPaint.setFilterBitmap(true);
            ringPaint.setColor(ringColor);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(strokeWidth);
            // The radius uses the width only and subtracts the stroke, so the stroke stays inside
            // the edges. Example: width 120, stroke 4 gives radius 58, so the outer edge sits at
            // 60.
            canvas.drawCircle((float) viewWidth / 2f, (float) viewHeight / 2f, (viewWidth - strokeWidth)/2, ringPaint);
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The sizes come from the measure specs, not the final measured size, and onDraw reads
        // them.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
