/*
 * Draws a light-grey filled bar, rounded on the right, whose width is progress percent of the view
 * width. The rectangle starts at -radius, so its left rounded corners fall outside the view and
 * the left edge looks square. For example, a width of 300 and progress 40 give a right edge of
 * 120. The rectangle is rebuilt on resize and on each setProgress, because it depends on the
 * width, height and progress.
 */
package com.elnenor.beautymusiclibs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.elnenor.utils.DimenUtils;

public class MusicRectProgress extends View {
    private RectF rect = new RectF();
    private float progress;
    private float radius = DimenUtils.toPx(10);
    private Paint paint = new Paint();

    public MusicRectProgress(Context context) {
        super(context);
        paint.setColor(0xfff0f0f0);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    private void updateRect() {
        rect.left = -radius;
        rect.top = 0;
        rect.right = getWidth() * (progress / 100f);
        rect.bottom = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateRect();
    }

    public void setProgress(float progress) {
        // Clamps the value to 0–100, so 150 draws a full bar and -5 draws none.
        this.progress = Math.min(100f, Math.max(0f, progress));
        updateRect();
        invalidate();
    }
}
