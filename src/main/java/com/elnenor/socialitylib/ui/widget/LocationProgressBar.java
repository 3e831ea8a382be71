package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin vertical scroll indicator beside a scrolling page: the thumb is as long as the visible
 * share of the content (setBarRatio) and sits where the scroll position is (setProgress, 0..1).
 */
public class LocationProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float barRatio = 1f;
    private float progress;

    public LocationProgressBar(Context context) {
        this(context, null);
    }

    public LocationProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x1A000000);
        thumbPaint.setColor(0x66000000);
    }

    /**
     * ratio: visible share of the content (0..1); progress: where the thumb starts (0..1).
     */
    public void setBarRatio(float ratio, float progress) {
        this.barRatio = Math.max(0f, Math.min(1f, ratio));
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public void setThumbRatio(float ratio, float progress) {
        setBarRatio(ratio, progress);
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0 || barRatio >= 1f) return;
        float r = Math.min(w, h) / 2f;
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, trackPaint);
        float thumb = Math.max(w, h * barRatio);
        float top = Math.min(h - thumb, progress * h);
        rect.set(0, top, w, top + thumb);
        canvas.drawRoundRect(rect, r, r, thumbPaint);
    }
}
