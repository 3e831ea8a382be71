/*
 * Draws two vertical and two horizontal white lines that split the padded area into thirds, and
 * feeds its touches to a ScaleGestureDetector and a GestureDetector. One-finger scrolls become
 * onDrag with the finger's movement, pinches become onScale and onScaleEnd, and taps become onTap.
 * On lift or cancel it reports onDragEnd with the total movement since touch-down if any drag
 * happened, otherwise onRelease.
 */
package com.elnenor.video.videoFeature.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * The three-by-three grid over the video while its picture is adjusted. It draws the grid inside
 * its padding (the picture's area) and turns one-finger drags, two-finger pinches and taps into
 * ViewDragListener calls.
 */
public class FrameNinePalacesView extends View {
    public interface ViewDragListener {
        void onDrag(float distanceX, float distanceY);

        void onScale(float scale, float focusX, float focusY);

        void onScaleEnd();

        void onDragEnd(float distanceX, float distanceY);

        void onTap();

        void onRelease();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private ViewDragListener listener;
    /**
     * Touch-down point and whether a one-finger scroll followed; both are reset on each
     * ACTION_DOWN and read on lift.
     */
    private float downX, downY;
    private boolean dragged;

    public FrameNinePalacesView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is needed for GestureDetector to deliver the later scroll
                // and tap calls.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null) listener.onTap();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scrolls are ignored while pinching or with more than one finger, so a pinch is
                // not also read as a drag.
                if (scaleDetector.isInProgress() || e2.getPointerCount() > 1) return false;
                dragged = true;
                // GestureDetector gives the old point minus the new one, so the values are negated
                // to give the finger's movement.
                if (listener != null) listener.onDrag(-distanceX, -distanceY);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is relative to the previous scale event, so the listener gets
                // step factors, not a running total.
                if (listener != null) listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (listener != null) listener.onScaleEnd();
            }
        });
    }

    public void setOnViewDragListener(ViewDragListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float l = getPaddingLeft(), t = getPaddingTop();
        float r = getWidth() - getPaddingRight(), b = getHeight() - getPaddingBottom();
        // Nothing is drawn when the padding leaves no area.
        if (r <= l || b <= t) return;
        for (int i = 1; i < 3; i++) {
            // i = 1 and 2 give the lines at one third and two thirds of the width and height.
            float x = l + (r - l) * i / 3f;
            float y = t + (b - t) * i / 3f;
            canvas.drawLine(x, t, x, b, paint);
            canvas.drawLine(l, y, r, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector goes first so that isInProgress is current when the gesture
        // detector's scroll callback checks it.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragged = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    // Total movement from touch-down to lift, not the last step.
                    if (dragged) listener.onDragEnd(event.getX() - downX, event.getY() - downY);
                    else listener.onRelease();
                }
                break;
        }
        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }
}
