package app.ids.touch;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Press feedback with click and long press: the touched view shrinks to the press scale while
 * held and springs back on release. A release inside the view is a click (every click hook is
 * called); holding past the long-press time calls onLongPress, which ends the touch when it
 * returns true. With canSwipe a move beyond the touch slop gives the touch up (no click) so
 * the list around can scroll; interceptPress true keeps the view from shrinking.
 */
public abstract class PressScaleBase implements View.OnTouchListener {

    private float pressScale = 0.9f;
    private int duration = 100;
    private boolean pressed;
    private boolean longPressed;
    private float downX;
    private float downY;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable longPressRunnable;
    private int longPressDelay = ViewConfiguration.getLongPressTimeout();
    private boolean dragEnabled;
    private int dragThreshold;
    private float dragScale = 1f;
    private int radius;

    public void setPressScale(float scale) {
        this.pressScale = scale;
    }

    public void setScale(float scale) {
        this.pressScale = scale;
    }

    public float getPressScale() {
        return pressScale;
    }

    public void setAnimDuration(int duration) {
        this.duration = duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setLongPressDelay(int delay) {
        this.longPressDelay = delay;
    }

    /** The long press was used (e.g. to start a drag): the release is no click. */
    public void onLongClickHandled() {
        longPressed = true;
        cancelLongPress();
    }

    /** Lets a long press start dragging the item (the list handles the drag). */
    public void enableDrag() {
        dragEnabled = true;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragThreshold(int threshold) {
        this.dragThreshold = threshold;
    }

    public int getDragThreshold() {
        return dragThreshold;
    }

    public void setDragScale(float scale) {
        this.dragScale = scale;
    }

    public float getDragScale() {
        return dragScale;
    }

    /** Corner radius of the pressed item (for items that draw their press state). */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getRadius() {
        return radius;
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                longPressed = false;
                downX = event.getX();
                downY = event.getY();
                if (!interceptPress(v)) {
                    v.animate().cancel();
                    v.animate().scaleX(pressScale).scaleY(pressScale).setDuration(duration).start();
                }
                onPress(v);
                cancelLongPress();
                longPressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (pressed && onLongPress(v)) {
                            longPressed = true;
                            pressed = false;
                            restore(v);
                            onRelease(v);
                        }
                    }
                };
                handler.postDelayed(longPressRunnable, longPressDelay);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressed && canSwipe(v)) {
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                        pressed = false;
                        cancelLongPress();
                        restore(v);
                        onRelease(v);
                        return false;
                    }
                }
                return pressed;
            case MotionEvent.ACTION_UP: {
                cancelLongPress();
                boolean wasPressed = pressed && !longPressed;
                if (pressed) {
                    pressed = false;
                    restore(v);
                    onRelease(v);
                }
                boolean inside = event.getX() >= 0 && event.getY() >= 0 && event.getX() <= v.getWidth()
                        && event.getY() <= v.getHeight();
                if (wasPressed && inside) {
                    onClick(v);
                    onClicked(v);
                    onViewClick(v);
                    onPressClick(v);
                    onTap(v);
                    onTouch(v);
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                cancelLongPress();
                if (pressed) {
                    pressed = false;
                    restore(v);
                    onRelease(v);
                }
                return true;
            default:
                return false;
        }
    }

    private void cancelLongPress() {
        if (longPressRunnable != null) {
            handler.removeCallbacks(longPressRunnable);
            longPressRunnable = null;
        }
    }

    private void restore(View v) {
        v.animate().cancel();
        v.animate().scaleX(1f).scaleY(1f).setDuration(duration).start();
    }

    /** True keeps the view from shrinking on press. */
    protected boolean interceptPress(View target) {
        return false;
    }

    /** True lets a swipe give the touch up to the scrolling parent. */
    protected boolean canSwipe(View target) {
        return true;
    }

    /** Called after holding; true ends the touch without a click. */
    protected boolean onLongPress(View v) {
        return false;
    }

    public void onPress(View v) {
    }

    public void onRelease(View v) {
    }

    public void onClick(View v) {
    }

    public void onClicked(View v) {
    }

    public void onViewClick(View v) {
    }

    public void onPressClick(View v) {
    }

    public void onTap(View v) {
    }

    public void onTouch(View v) {
    }
}
