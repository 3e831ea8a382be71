/*
 * Dims the time line outside a selection window given in pixels and frames the window, with an
 * optional handle outside each edge. On a down event it decides whether the touch grabs the left
 * handle, the right handle or the window. Each later move is passed to the DragListener, as an
 * absolute x for a handle or as a delta for the window. The view never moves its own edges: the
 * owner must call setWindow to make a drag visible.
 */
package com.elnenor.video.videoFeature.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The selection window over the clip time line: the part outside it is dimmed, a frame with a
 * handle on each side marks it. Dragging a handle moves that edge, dragging inside moves the whole
 * window; the time line turns the pixels into progress.
 */
public class VideoSelectView extends View {
    public enum State {
        MAXIMUMCLIP, MINIMALCLIP, FREEZE, NORMAL
    }

    public interface TimeLineProgressCallback {
        void onClipProgressDragging(float progress, float progress_right, boolean isMaxValue);

        void onScrollSettled(float progress, float progress_right);

        void onTouchUp();

        boolean canClipHead();

        boolean canClipTail();

        void onNavigationDragProgress(float progress);

        void onNavigationDragEnd(float effectProgress, int clickIndex);

        void onClipRangeChanged(float effectProgress, int clickIndex);

        void onStateChanged(State state);

        void onScrollStart();
    }

    /** What the time line does with the user's drags, in this view's pixels. */
    interface DragListener {
        void onHandleDragged(boolean leftHandle, float x);

        void onWindowDragged(float dx);

        void onDragEnd(boolean window);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp turned into pixels with the screen density; the same value sets the width of each
     * handle and half of its touch zone.
     */
    private final int handleWidth;
    /**
     * Pixel positions of the window edges, set only through setWindow.
     */
    private float leftX;
    private float rightX;
    private boolean handlesVisible = true;
    private DragListener dragListener;
    /** 0 nothing, 1 left handle, 2 right handle, 3 the window. */
    private int dragging;
    /**
     * The x of the previous event, so a window drag reports only the movement since the last move.
     */
    private float lastX;

    public VideoSelectView(Context context) {
        super(context);
        handleWidth = (int) (12 * context.getResources().getDisplayMetrics().density);
    }

    void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    void setWindow(float leftX, float rightX) {
        this.leftX = leftX;
        this.rightX = rightX;
        invalidate();
    }

    public void setHandleVisibility(int visibility) {
        // INVISIBLE and GONE both hide the handles, and onTouchEvent then stops starting handle
        // drags.
        handlesVisible = visibility == VISIBLE;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(140, 0, 0, 0));
        canvas.drawRect(0, 0, leftX, h, paint);
        canvas.drawRect(rightX, 0, getWidth(), h, paint);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        // The frame is inset 2 px vertically so its 4 px stroke stays inside the view.
        canvas.drawRect(leftX, 2, rightX, h - 2, paint);
        if (handlesVisible) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(255, 200, 0));
            // The handles sit outside the window, left of leftX and right of rightX, so they never
            // cover the selected frames.
            canvas.drawRect(leftX - handleWidth, 0, leftX, h, paint);
            canvas.drawRect(rightX, 0, rightX + handleWidth, h, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                // A handle grabs any touch within 2 * handleWidth of its edge, and ties go to the
                // left. Example: handleWidth 24 px and a window from 100 to 130; a touch at 118 is
                // 18 from the left and 12 from the right, so the right handle wins.
                if (handlesVisible && Math.abs(x - leftX) <= handleWidth * 2
                        && Math.abs(x - leftX) <= Math.abs(x - rightX)) {
                    dragging = 1;
                } else if (handlesVisible && Math.abs(x - rightX) <= handleWidth * 2) {
                    dragging = 2;
                } else if (x > leftX && x < rightX) {
                    dragging = 3;
                } else {
                    dragging = 0;
                    // A touch outside both handles and the window is not consumed, so this
                    // gesture's later events are not delivered here.
                    return false;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragListener != null) {
                    if (dragging == 1 || dragging == 2) {
                        dragListener.onHandleDragged(dragging == 1, x);
                    } else if (dragging == 3) {
                        // A delta rather than a position, so the owner can shift both edges by the
                        // same amount.
                        dragListener.onWindowDragged(x - lastX);
                    }
                }
                lastX = x;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragListener != null && dragging != 0) {
                    // Only a drag that actually started ends with a call, and the flag tells the
                    // owner whether the window or a handle moved.
                    dragListener.onDragEnd(dragging == 3);
                }
                dragging = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
