/*
 * Turns raw MotionEvents into drag and pinch callbacks for a GestureListener by tracking a primary
 * and a secondary pointer. ACTION_DOWN and pointer changes record baseline positions, and each
 * ACTION_MOVE reports movement measured from those baselines rather than from the previous event.
 * Two or more pointers give a scale ratio between the current and the baseline finger distance;
 * one pointer gives an offset. When a tracked pointer lifts, the next remaining pointers take over
 * and the baselines restart.
 */
package com.elnenor.videotemplatelibs.player;

import android.view.MotionEvent;

import cn.garmevio.tianutils.MathUtils2;

public class TouchGestureDetector {
    private GestureListener listener;
    /**
     * Pointer ids, not indices: each use goes through findPointerIndex because indices shift as
     * fingers come and go.
     */
    private int primaryPointerId;
    private int secondaryPointerId;
    /**
     * Baseline positions, updated only on down and pointer changes, so reported moves and scales
     * are cumulative.
     */
    private float firstX, firstY;
    private float secondX, secondY;
    private boolean enabled;

    public interface GestureListener {
        void onDown();

        void onMove(float dx, float dy);

        void onScale(float scale);

        void onSecondDown();

        void onSecondUp();

        void onUp();
    }

    public boolean onTouchEvent(MotionEvent event) {
        // While enabled is true every event is ignored and false is returned, with no state
        // updated.
        if (enabled) {
            return false;
        }
        int actionIndex = event.getActionIndex();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A new finger always becomes the secondary pointer, and both baselines reset, so
                // the scale ratio starts again at 1.
                secondaryPointerId = event.getPointerId(actionIndex);
                firstX = event.getX(event.findPointerIndex(primaryPointerId));
                firstY = event.getY(event.findPointerIndex(primaryPointerId));
                secondX = event.getX(event.findPointerIndex(secondaryPointerId));
                secondY = event.getY(event.findPointerIndex(secondaryPointerId));
                if (listener != null) {
                    listener.onSecondDown();
                }
            }
            break;
            case MotionEvent.ACTION_POINTER_UP: {
                int index0 = event.findPointerIndex(primaryPointerId);
                int index1 = event.findPointerIndex(secondaryPointerId);
                int pointerCount = event.getPointerCount();
                int removed = event.getPointerId(actionIndex);
                // Ids of the pointers that remain after this one lifts, e.g. ids 0, 1 and 2 with 1
                // lifting gives [0, 2].
                int[] pid = new int[pointerCount - 1];
                int insertIndex = 0;
                for (int i = 0; i < pointerCount; i++) {
                    int pointerId = event.getPointerId(i);
                    if (pointerId != removed && insertIndex < pid.length) {
                        pid[insertIndex++] = pointerId;
                    }
                }
                // Reacts only when a tracked pointer lifted; lifting an untracked third finger
                // leaves the pair and baselines as they were.
                if (index0 == actionIndex || index1 == actionIndex) {
                    // With two or more fingers left, the first two remaining ids form the new
                    // pair, e.g. [0, 2] makes 0 primary and 2 secondary.
                    if (pid.length > 1) {
                        primaryPointerId = pid[0];
                        secondaryPointerId = pid[1];
                        firstX = event.getX(event.findPointerIndex(primaryPointerId));
                        firstY = event.getY(event.findPointerIndex(primaryPointerId));
                        secondX = event.getX(event.findPointerIndex(secondaryPointerId));
                        secondY = event.getY(event.findPointerIndex(secondaryPointerId));
                        if (listener != null) {
                            listener.onSecondUp();
                        }
                    } else {
                        // With one finger left, single-finger mode resumes from that finger's
                        // current position, so onMove restarts at zero offset; onSecondUp is
                        // reported in both branches.
                        primaryPointerId = pid[0];
                        secondaryPointerId = MotionEvent.INVALID_POINTER_ID;
                        firstX = event.getX(event.findPointerIndex(primaryPointerId));
                        firstY = event.getY(event.findPointerIndex(primaryPointerId));
                        if (listener != null) {
                            listener.onSecondUp();
                        }
                    }
                }
            }
            break;
            case MotionEvent.ACTION_DOWN: {
                // Starts a new gesture: the primary id and the drag baseline come from the first
                // finger.
                primaryPointerId = event.getPointerId(actionIndex);
                firstX = event.getX();
                firstY = event.getY();
                if (listener != null) {
                    listener.onDown();
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Scale is the current distance between the tracked pair over the baseline
                // distance, e.g. 100 px at second down and 150 px now gives 1.5.
                if (event.getPointerCount() >= 2) {
                    float center0X = event.getX(event.findPointerIndex(primaryPointerId));
                    float center0Y = event.getY(event.findPointerIndex(primaryPointerId));
                    float distance1 = MathUtils2.distance(
                            event.getX(event.findPointerIndex(secondaryPointerId)) - center0X,
                            event.getY(event.findPointerIndex(secondaryPointerId)) - center0Y);
                    float distance0 = MathUtils2.distance(secondX - firstX, secondY - firstY);
                    if (listener != null) {
                        listener.onScale(distance1 / distance0);
                    }
                } else {
                    // Single-finger moves use pointer index 0 and report the offset from the
                    // baseline, e.g. baseline (10, 20) and now (40, 25) gives (30, 5).
                    float x = event.getX();
                    float y = event.getY();
                    float dx = x - firstX;
                    float dy = y - firstY;
                    if (listener != null) {
                        listener.onMove(dx, dy);
                    }
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                if (listener != null) {
                    listener.onUp();
                }
            }
            break;
            default:
                // Other actions are not consumed; the handled actions above return true.
                return false;
        }
        return true;
    }

    public void setListener(GestureListener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
