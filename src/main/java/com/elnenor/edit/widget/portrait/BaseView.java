/*
 * Gives a full-screen image-editing view a shared touch pipeline in which onTouchEvent sorts raw
 * MotionEvents into one-finger and multi-finger callbacks that subclasses implement, then
 * refreshes drawMatrix after each event. Several ImageState slots hold a bitmap with its matrix.
 * Gesture helpers work in pairs: beginDrag or beginTransform snapshots a state's matrix into
 * savedMatrix and records a focus point (plus angle and spacing for two fingers), and
 * restoreTransform later rebuilds the matrix from that snapshot. An optional ControlCallback hears
 * when touches start and end.
 */
package com.elnenor.edit.widget.portrait;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.tianutils.DisplayUtils;
import cn.garmevio.tianutils.MathUtils2;
import cn.garmevio.tianutils.SimpleHorizontalListView;

public abstract class BaseView extends View {
    private ControlCallback controlCallback;
    protected float downX;
    protected float downY;
    protected float moveX;
    protected float moveY;
    protected Paint paint;
    protected float pointer0X;
    protected float pointer0Y;
    protected float pointer1X;
    protected float pointer1Y;
    protected float upX;
    protected float upY;
    protected float rotation;
    protected float spacing;
    protected float focusX;
    protected float focusY;
    protected int viewWidth;
    protected int viewHeight;
    protected ImageState imageState;
    /**
     * Points at savedState after setLocked(true); unlocking does not change it back.
     */
    protected ImageState currentState;
    protected ImageState spareState;
    protected ImageState baseState;
    protected ImageState savedState;
    /**
     * Matrix captured when a gesture starts; restoreTransform rebuilds from it so each move event
     * applies the total offset rather than adding to the last one.
     */
    protected Matrix savedMatrix = new Matrix();
    protected Matrix drawMatrix = new Matrix();
    /**
     * Set by ACTION_DOWN and ACTION_POINTER_DOWN.
     */
    protected boolean touching = false;
    protected boolean locked = false;
    protected float maxScale = 2.5f;
    protected float minScale = 0.5f;
    /**
     * Set by ACTION_CANCEL or ACTION_OUTSIDE and cleared by the next ACTION_DOWN.
     */
    protected boolean cancelled = false;

    public BaseView(Context context) {
        super(context);
        DisplayUtils.init(context);
        // Called from the constructor, so an override runs before the subclass's own field
        // initializers; fields it assigns must not also have initializers there.
        initStates();
    }

    protected abstract void onLayoutSize(int width, int height);

    protected abstract void onPointerDown(MotionEvent motionEvent);

    protected abstract void onPointerMove(MotionEvent motionEvent);

    protected abstract void onPointerUp(MotionEvent motionEvent);

    protected abstract void onTouchDown(MotionEvent motionEvent);

    protected abstract void onTouchMove(MotionEvent motionEvent);

    protected abstract void onTouchUp(MotionEvent motionEvent);

    protected void initStates() {
        this.baseState = new ImageState();
        this.imageState = new ImageState();
        this.spareState = new ImageState();
        this.currentState = new ImageState();
        this.savedState = new ImageState();
        this.paint = new Paint();
    }

    /**
     * Takes the two fingers' positions: rotation and spacing describe the line between them, and
     * the focus is their midpoint, e.g. (0,0) and (100,40) give focus (50,20).
     */
    protected void beginTransform(ImageState state, float x1, float y1, float x2, float y2) {
        this.savedMatrix.set(state.matrix);
        computeRotation(x1, y1, x2, y2);
        computeSpacing(x1, y1, x2, y2);
        setCenter((x1 + x2) / 2.0f, (y1 + y2) / 2.0f);
    }

    protected void setCenter(float x, float y) {
        this.focusX = x;
        this.focusY = y;
    }

    protected void beginDrag(ImageState state, float x, float y) {
        this.savedMatrix.set(state.matrix);
        setCenter(x, y);
    }

    /**
     * Needs a bitmap already set through setImage; imageState.bitmap starts out null.
     */
    public float getImgHeight() {
        float[] values = new float[9];
        this.imageState.matrix.getValues(values);
        // values[4] is the vertical scale of the image matrix
        return this.imageState.bitmap.getHeight() * values[4];
    }

    /**
     * Gives the angle in degrees of the vector from point 2 to point 1, in the range -90 to 270.
     * Example: (0,0) and (10,10) give atan(1) = 45, and since x1 < x2 this becomes 225. Vertical
     * and horizontal lines avoid a zero division and get exact values; two identical points count
     * as vertical and give 90.
     */
    protected void computeRotation(float x1, float y1, float x2, float y2) {
        if (x1 - x2 == 0.0f) {
            if (y1 >= y2) {
                this.rotation = 90.0f;
            } else {
                this.rotation = -90.0f;
            }
        } else if (y1 - y2 == 0.0f) {
            if (x1 >= x2) {
                this.rotation = 0.0f;
            } else {
                this.rotation = 180.0f;
            }
        } else {
            this.rotation = (float) Math.toDegrees(Math.atan((double) (y1 - y2) / (x1 - x2)));
            if (x1 < x2) {
                this.rotation += 180.0f;
            }
        }
    }

    protected void computeSpacing(float x1, float y1, float x2, float y2) {
        // Stores what MathUtils2.distance returns for the x and y differences.
        this.spacing = MathUtils2.distance(x1 - x2, y1 - y2);
    }

    public void setLocked(boolean locked) {
        if (locked) {
            this.currentState = this.savedState;
            this.locked = true;
            return;
        }
        this.locked = false;
    }

    /**
     * Moves by the distance from the gesture's focus, e.g. focus (100,50) and touch (130,40) post
     * a (30,-10) shift.
     */
    protected void translateMatrix(Matrix m, float x, float y) {
        m.postTranslate(x - this.focusX, y - this.focusY);
    }

    protected void restoreTransform(ImageState state, float m00, float m01) {
        state.matrix.set(this.savedMatrix);
        translateMatrix(state.matrix, m00, m01);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width and height come from the specs that adjustMeasureSpec returns, and
        // onLayoutSize then runs on every measure pass, not only when the size changes.
        int finalW = SimpleHorizontalListView.adjustMeasureSpec(0, widthMeasureSpec);
        int finalH = SimpleHorizontalListView.adjustMeasureSpec(0, heightMeasureSpec);
        int width = MeasureSpec.getSize(finalW);
        int height = MeasureSpec.getSize(finalH);
        setMeasuredDimension(width, height);
        onLayoutSize(width, height);
    }

    public Bitmap getImage() {
        return this.imageState.bitmap;
    }

    /**
     * Ignores the touch points and returns imageState.
     */
    protected ImageState getActiveState(float... touchPoints) {
        return this.imageState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, events are dropped but still consumed because the method returns true.
        if (!this.locked) {
            // Masking strips the pointer index.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    this.cancelled = false;
                    this.downX = event.getX();
                    this.downY = event.getY();
                    this.touching = true;
                    onTouchDown(event);
                    if (this.controlCallback != null) {
                        this.controlCallback.onTouchStart(event.getPointerCount());
                        break;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    this.upX = event.getX();
                    this.upY = event.getY();
                    onTouchUp(event);
                    if (this.controlCallback != null) {
                        this.controlCallback.onTouchEnd(event.getPointerCount());
                        break;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move with two or more fingers goes to onPointerMove, and only
                    // single-finger moves update moveX/moveY.
                    if (event.getPointerCount() <= 1) {
                        this.moveX = event.getX();
                        this.moveY = event.getY();
                        onTouchMove(event);
                        break;
                    } else {
                        onPointerMove(event);
                        break;
                    }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    this.cancelled = true;
                    // Ends the gesture through the multi-finger or single-finger path, based on
                    // how many pointers the cancelled event still carries.
                    if (event.getPointerCount() >= 2) {
                        onPointerUp(event);
                        if (this.controlCallback != null) {
                            this.controlCallback.onTouchEnd(event.getPointerCount());
                        }
                        break;
                    }
                    if (event.getPointerCount() == 1) {
                        onTouchUp(event);
                        if (this.controlCallback != null) {
                            this.controlCallback.onTouchEnd(event.getPointerCount());
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Stores pointers at index 0 and 1, which may not include the finger that just
                    // went down when three or more are on screen.
                    this.pointer0X = event.getX(0);
                    this.pointer0Y = event.getY(0);
                    this.pointer1X = event.getX(1);
                    this.pointer1Y = event.getY(1);
                    this.touching = true;
                    onPointerDown(event);
                    if (this.controlCallback != null) {
                        this.controlCallback.onTouchStart(event.getPointerCount());
                        break;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // No ControlCallback call here; onTouchEnd fires only on the final ACTION_UP
                    // or on cancel.
                    onPointerUp(event);
                    break;
            }
            updateState();
        }
        return true;
    }

    protected void updateState() {
        // touching is true after this check, so drawMatrix is reset to baseState's matrix after
        // every handled event.
        if (!this.touching) {
            this.touching = true;
        }
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
        if (this.touching) {
            this.drawMatrix.set(this.baseState.matrix);
        }
    }

    public void setControlCallback(ControlCallback controlCallback) {
        this.controlCallback = controlCallback;
    }

    public void setImage(Bitmap bitmap) {
        // A null or recycled bitmap leaves the current one in place, but the view is still
        // invalidated.
        if (!(bitmap == null || bitmap.isRecycled())) {
            this.imageState.bitmap = bitmap;
        }
        invalidate();
    }

    /**
     * Both methods receive the event's pointer count.
     */
    public interface ControlCallback {
        void onTouchEnd(int i);

        void onTouchStart(int i);
    }

    public static class ImageState {
        public Bitmap bitmap;
        public Matrix matrix = new Matrix();
        public Object tag;

        /** A new state with the same bitmap, matrix and tag (shared, not copied). */
        public Object copy() {
            ImageState state = new ImageState();
            state.bitmap = bitmap;
            state.matrix = matrix;
            state.tag = tag;
            return state;
        }
    }
}
