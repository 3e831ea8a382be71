/*
 * Draws a translucent dark mask over the parts of the view outside a centered frame whose
 * width-to-height ratio comes from frameSize, and turns touches into gesture callbacks. onDraw
 * fits the frame to the view and dims either the top and bottom bands or the left and right ones.
 * onTouchEvent tracks a primary and a secondary pointer by ID. One pointer reports drag offsets
 * from its down position in view-relative units. Two pointers report the ratio of their current
 * distance to their distance when the second one went down. setUILock makes every touch go
 * unhandled.
 */
package com.elnenor.videotemplatelibs.rhythm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.elnenor.videotemplatelibs.gles.filter.common.entry.PictureRatioUtil;

import cn.garmevio.tianutils.MathUtils2;

public class MyFrameSizeView extends View {

    /**
     * Receives the gesture callbacks; it may be null, and each call is guarded.
     */
    GestureListener gestureListener;
    /**
     * Baseline position of the primary pointer, used for drag offsets and the scale baseline.
     */
    private float downX, downY;
    /**
     * Baseline position of the secondary pointer, reset whenever it goes down or is replaced.
     */
    private float secondX, secondY;
    private int primaryPointerId;
    /**
     * Set to -1 once only one tracked pointer remains.
     */
    private int secondaryPointerId;
    private boolean uiLocked;
    /**
     * Degrees applied to the canvas, about its origin, before the mask is drawn.
     */
    private float rotation;
    int dimColor = 0x990d0d0d;
    int backgroundColor = 0xff000000;
    /**
     * Key passed to PictureRatioUtil.getRatioValue to get the frame ratio.
     */
    int frameSize;
    Rect clipRect = new Rect();
    Paint paint;

    public MyFrameSizeView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dimColor);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ratio is width over height. The frame takes the full width unless that makes it
        // taller than the view, then the full height instead. In a 1080x1920 view, ratio 1 gives a
        // 1080x1080 frame with bands 0-420 and 1500-1920. Ratio 0.5 gives h 2160, which is clamped
        // to 1920 with w 960 and side bands 0-60 and 1020-1080.
        float ratio = PictureRatioUtil.getRatioValue(frameSize);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int w, h;

        w = width;
        h = (int) (w / ratio);
        if (h > height) {
            h = height;
            w = (int) (h * ratio);
        }

        // The rotation and drawing go into a separate layer that restoreToCount undoes, leaving
        // the canvas state as it was.
        int count = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        canvas.rotate(rotation);

        // A frame as wide as the view needs only top and bottom bands, otherwise only left and
        // right ones; odd leftovers are split by integer division.
        if (w == width) {
            clipRect.setEmpty();
            clipRect.set(0, 0, w, (height - h) / 2);
            canvas.drawRect(clipRect, paint);
            clipRect.setEmpty();
            clipRect.set(0, (height + h) / 2, w, height);
            canvas.drawRect(clipRect, paint);
        } else {
            clipRect.setEmpty();
            clipRect.set(0, 0, (width - w) / 2, height);
            canvas.drawRect(clipRect, paint);
            clipRect.setEmpty();
            clipRect.set((width + w) / 2, 0, width, height);
            canvas.drawRect(clipRect, paint);
        }
        canvas.restoreToCount(count);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, no touch is consumed, so the view neither tracks pointers nor calls the
        // listener.
        if(uiLocked){
            return false;
        }
        boolean hanlded = false;
        // For pointer down and up actions, this is the index of the pointer that changed.
        int pointerIndex = event.getActionIndex();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:// 手指按下屏幕
                hanlded = true;
                primaryPointerId = event.getPointerId(pointerIndex);
                downX = event.getX();
                downY = event.getY();
                if (null != gestureListener) {
                    gestureListener.onDown();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:// 当屏幕上已经有一个触点的情况下，有新的触点按下
                hanlded = true;
                secondaryPointerId = event.getPointerId(pointerIndex);
                // Both baselines are reset here, so the scale factor starts at 1 for each new
                // two-finger gesture.
                downX = event.getX(event.findPointerIndex(primaryPointerId));
                downY = event.getY(event.findPointerIndex(primaryPointerId));
                secondX = event.getX(event.findPointerIndex(secondaryPointerId));
                secondY = event.getY(event.findPointerIndex(secondaryPointerId));
                if (null != gestureListener) {
                    gestureListener.onSecondPointerDown();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:// 有非主要的触点抬起
                hanlded = true;
                // Indices of the tracked pointers, compared with the index of the pointer that
                // lifted; others collects the IDs that stay down, in event order.
                int indexNormal = event.findPointerIndex(primaryPointerId);
                int indexUp = event.findPointerIndex(secondaryPointerId);

                int count = event.getPointerCount();
                int actionIndex = event.getPointerId(pointerIndex);
                int otherCount = count - 1;
                int[] others = new int[otherCount];
                int j = 0;
                int pointerId;
                for (int i = 0; i < count; i++) {
                    pointerId = event.getPointerId(i);
                    if (pointerId != actionIndex) {
                        if (j < otherCount) {
                            others[j++] = pointerId;
                        }
                    }
                }

                // Tracking changes only when a tracked pointer lifts: the remaining pointers are
                // promoted in order and the baselines reset. With IDs 0, 1 and 2 down and
                // secondary 1 lifting, primary becomes 0 and secondary 2. With one pointer left,
                // it becomes primary, secondary is -1 and drags restart from its position.
                if (indexNormal == pointerIndex || indexUp == pointerIndex) {
                    if (otherCount > 1) {
                        primaryPointerId = others[0];
                        secondaryPointerId = others[1];
                        downX = event.getX(event.findPointerIndex(primaryPointerId));
                        downY = event.getY(event.findPointerIndex(primaryPointerId));
                        secondX = event.getX(event.findPointerIndex(secondaryPointerId));
                        secondY = event.getY(event.findPointerIndex(secondaryPointerId));
                    } else {
                        primaryPointerId = others[0];
                        secondaryPointerId = -1;
                        downX = event.getX(event.findPointerIndex(primaryPointerId));
                        downY = event.getY(event.findPointerIndex(primaryPointerId));
                    }
                    if (null != gestureListener) {
                        gestureListener.onSecondPointerUp();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:// 当前触点移动
                hanlded = true;
                if (event.getPointerCount() >= 2) {
                    // 取出目前图片缩放比例
                    int primaryIndex = event.findPointerIndex(primaryPointerId);
                    int secondaryIndex = event.findPointerIndex(secondaryPointerId);
                    float primaryX = event.getX(primaryIndex);
                    float primaryY = event.getY(primaryIndex);
                    float secondaryX = event.getX(secondaryIndex);
                    float secondaryY = event.getY(secondaryIndex);
                    // Scale is relative to the baseline, not to the last move: a baseline distance
                    // of 200 px and a current one of 300 px reports 1.5.
                    float dis = MathUtils2.distance(secondaryX - primaryX, secondaryY - primaryY);
                    float downDis = MathUtils2.distance(this.secondX - this.downX, this.secondY - this.downY);
                    if (null != gestureListener) {
                        gestureListener.onScale(dis / downDis);
                    }
                } else {
                    // Drag offsets are cumulative from the down position and scaled so half the
                    // view size maps to 1: on a 1080 px wide view, moving 540 px right gives dx
                    // 1.0.
                    float dx = (event.getX() - downX) * 2f / getMeasuredWidth();
                    float dy = (event.getY() - downY) * 2f / getMeasuredHeight();
                    if(gestureListener != null){
                        gestureListener.onMove(dx, dy);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                hanlded = true;
                if (null != gestureListener) {
                    gestureListener.onUp();
                }
                break;
        }
        // Actions not handled above are passed to onTrackballEvent.
        return hanlded || onTrackballEvent(event);
    }

    /**
     * Changing the frame ratio requests a redraw so the mask follows it.
     */
    public void setFrameSize(int frameSize) {
        this.frameSize = frameSize;
        invalidate();
    }

    public void setGestureDetector(GestureListener l) {
        this.gestureListener = l;
    }

    public interface GestureListener {

        void onDown();

        void onScale(float factor);

        void onSecondPointerDown();

        void onMove(float dx, float dy);

        void onSecondPointerUp();

        void onUp();
    }

    MaskAnimListener maskAnimListener;

    public void setMaskAnimListener(MaskAnimListener listener) {
        this.maskAnimListener = listener;
    }

    public interface MaskAnimListener {

    }

    public void setUILock(boolean lock){
        uiLocked = lock;
    }

}
