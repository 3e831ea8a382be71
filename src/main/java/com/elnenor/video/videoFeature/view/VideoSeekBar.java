/*
 * Draws a thin horizontal track with a knob at progress times the view's width, and turns touches
 * into a progress from 0 to 1. Calls from code and touches both go through the private
 * setProgress, which clamps the value, redraws and tells the listener. A touch also brackets its
 * drag with start and stop calls around those progress updates.
 */
package com.elnenor.video.videoFeature.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The play-position bar over the clip time line: a thin track with a knob the user drags.
 * Progress runs from 0 to 1 across the view's width.
 */
public class VideoSeekBar extends View {
    public interface OnSeekBarProgressListener {
        void onProgressChanged(VideoSeekBar seekBar, float progress, boolean fromUser);

        void onStartTrackingTouch(VideoSeekBar seekBar);

        void onStopTrackingTouch(VideoSeekBar seekBar);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Always kept within 0..1 by setProgress, so onDraw never places the knob outside the view.
     */
    private float progress;
    private OnSeekBarProgressListener listener;

    public VideoSeekBar(Context context) {
        super(context);
    }

    public void setOnSeekBarProgressListener(OnSeekBarProgressListener listener) {
        this.listener = listener;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        setProgress(progress, false);
    }

    /**
     * The listener hears every call, with fromUser false for calls from code, even when the value
     * is unchanged. Example: a touch at x = -20 gives 0, and a touch at 1.5 times the width gives
     * 1.
     */
    private void setProgress(float progress, boolean fromUser) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, this.progress, fromUser);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        paint.setColor(Color.argb(96, 255, 255, 255));
        // A 4 px track centred vertically and drawn in translucent white across the full width.
        canvas.drawRect(0, h / 2f - 2, w, h / 2f + 2, paint);
        paint.setColor(Color.WHITE);
        float x = progress * w;
        // A 6 px knob centred on x, so at progress 0 or 1 half of it falls outside the view.
        canvas.drawRect(x - 3, 0, x + 3, h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Guards the divisions below against a zero width before layout, and leaves the touch
        // unconsumed.
        if (getWidth() == 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The start call comes before the first progress update, so the listener knows the
                // drag began before it gets the value.
                if (listener != null) listener.onStartTrackingTouch(this);
                setProgress(event.getX() / getWidth(), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(event.getX() / getWidth(), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The stop call carries no final position; the last progress was already sent on
                // the previous down or move.
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
