/*
 * Shows an image that can be pinch-zoomed, stepped through zoom levels by double tap, and dragged,
 * all by editing one Matrix drawn with ScaleType.MATRIX. After setImageBitmap, the next global
 * layout pass fits and centers the drawable and derives min, mid and max scale from the fit scale.
 * Touches pass first to a GestureDetector for taps, then to an optional TouchInterceptor, then to
 * a ScaleGestureDetector and drag code that averages all pointers into one focus point. Double
 * taps run a ZoomAnimator that re-posts itself every 16 ms. The parent is kept from intercepting
 * while the image overflows the view, and is released at a horizontal edge.
 */
package com.elnenor.album.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class ZoomImageView extends AppCompatImageView implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * These two are set by each image fit in this instance.
     */
    private float maxScale = 4;
    private float midScale = 2;
    /**
     * The fit scale; isZoomed compares the current scale with it exactly.
     */
    private float minScale = 1;

    /**
     * Scratch array for reading matrix entries in getScale and snapScale, reused instead of
     * allocated per call.
     */
    private final float[] matrixValues = new float[9];

    private GestureDetector gestureDetector;
    /**
     * Holds the image position and scale; each change is followed by setImageMatrix so the view
     * draws it.
     */
    private final Matrix matrix = new Matrix();
    private int touchSlop;
    private float lastFocusX;
    private float lastFocusY;

    private boolean isDragging;
    private boolean isAnimating;
    /**
     * True at start and after setImageBitmap; onGlobalLayout fits the image only while it is set
     * and then clears it, so later layouts keep the user's zoom.
     */
    private boolean needsLayout = true;
    /**
     * Set on each drag step; clampTranslation only pulls edges back on axes marked true here.
     */
    private boolean canScrollHorizontal;
    private boolean canScrollVertical;

    private TouchInterceptor touchInterceptor;
    private ZoomListener zoomListener;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (touchInterceptor != null) {
                    if (touchInterceptor.onInterceptTouch(e)) {
                        return true;
                    }
                }
                if (isAnimating) {
                    return true;
                }
                float x = e.getX();
                float y = e.getY();
                // Cycles the zoom: below mid goes to mid, from mid up to below max goes to max,
                // otherwise back to min. With fit 0.5 the steps are 0.5, 1, 2, then 0.5 again.
                if (getScale() < midScale) {
                    // isAnimating stays true until the animator lands, so double taps in between
                    // return early at the check above.
                    postDelayed(new ZoomAnimator(midScale, x, y), 16);
                    isAnimating = true;
                } else if (getScale() >= midScale && getScale() < maxScale) {
                    postDelayed(new ZoomAnimator(maxScale, x, y), 16);
                    isAnimating = true;
                } else {
                    postDelayed(new ZoomAnimator(minScale, x, y), 16);
                    isAnimating = true;
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (zoomListener != null) {
                    zoomListener.onTap();
                }
                if (touchInterceptor != null) {
                    touchInterceptor.onSingleTap();
                }
                return true;
            }

        });
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        setScaleType(ImageView.ScaleType.MATRIX);
        setOnTouchListener(this);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        needsLayout = true;
        super.setImageBitmap(bm);
    }

    @Override
    public void onGlobalLayout() {
        if (needsLayout) {
            matrix.reset();
            Drawable drawable = getDrawable();
            // Returning here leaves needsLayout true, so a later layout pass retries once a
            // drawable exists.
            if (drawable == null) return;
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();
            float newScale = 1;
            // Shrinks only, never enlarges: a 2000x1000 image in a 1000x1000 view gives 0.5, both
            // sides too large take the smaller ratio, and anything that fits keeps 1.
            if (drawableWidth > viewWidth && drawableHeight <= viewHeight) {
                newScale = 1f * viewWidth / drawableWidth;
            }
            if (drawableHeight > viewHeight && drawableWidth <= viewWidth) {
                newScale = 1f * viewHeight / drawableHeight;
            }
            if (drawableWidth > viewWidth && drawableHeight > viewHeight) {
                newScale = Math.min(1f * viewWidth / drawableWidth, 1f * viewHeight / drawableHeight);
            }
            if (drawableWidth < viewWidth && drawableHeight < viewHeight) {
                newScale = 1;
            }
            // E.g. fit 0.5 gives min 0.5, mid 1, max 2.
            minScale = newScale;
            midScale = 2 * newScale;
            maxScale = 4 * newScale;

            // Centers the unscaled drawable, then scales about the view center. For 2000x1000 in
            // 1000x1000: translate by -500, scale 0.5, so the image spans x 0 to 1000 and y 250 to
            // 750.
            matrix.postTranslate((viewWidth - drawableWidth) / 2, (viewHeight - drawableHeight) / 2);
            matrix.postScale(newScale, newScale, getWidth() / 2, getHeight() / 2);

            setImageMatrix(matrix);

            needsLayout = false;
        }
    }

    /**
     * Pointer count of the previous event; a change re-bases the focus so adding or lifting a
     * finger does not jump the image, and 0 forces a re-base on the next event.
     */
    private int lastPointerCount;
    private ScaleGestureDetector scaleDetector;

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float viewScale = getScale();
        float scaleFactor = detector.getScaleFactor();
        if (getDrawable() == null) return true;
        // Applies only when zooming in below max or out above min, clamping the factor to stay in
        // range: scale 1.8, max 2 and factor 1.25 would give 2.25, so the factor becomes 2 / 1.8.
        if ((viewScale < maxScale && scaleFactor > 1f) || (viewScale > minScale && scaleFactor < 1f)) {
            if (scaleFactor * viewScale < minScale) scaleFactor = minScale / viewScale;
            if ((scaleFactor * viewScale) > maxScale) scaleFactor = maxScale / viewScale;
            matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            // True when the min clamp above fired; writing minScale exactly lets isZoomed's exact
            // comparison report not zoomed.
            if (scaleFactor == minScale / viewScale) snapScale(minScale);
            centerImage();
            setImageMatrix(matrix);
        }
        if (zoomListener != null) {
            // Reported on every scale callback, even when no change was applied; true means the
            // image is at min scale.
            zoomListener.onZoomStateChanged(!isZoomed());
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }


    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When the detector reports a handled event, the rest is skipped and the pointer count
        // reset, so the next event re-bases the drag focus.
        if (gestureDetector.onTouchEvent(event)) {
            lastPointerCount = 0;
            return true;
        }
        if (touchInterceptor != null && touchInterceptor.onInterceptTouch(event)) {
            return true;
        }
        scaleDetector.onTouchEvent(event);
        int pointerCount = event.getPointerCount();
        float x = 0;
        float y = 0;

        // Focus is the mean of all pointers, e.g. fingers at x 100 and 300 give 200.
        for (int index = 0; index < pointerCount; index++) {
            x += event.getX(index);
            y += event.getY(index);
        }

        x /= pointerCount;
        y /= pointerCount;

        if (pointerCount != lastPointerCount) {
            isDragging = false;
            lastFocusX = x;
            lastFocusY = y;
        }
        lastPointerCount = pointerCount;
        RectF rectF = getMatrixRectF();
        float dx = 0, dy = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // While the image overflows either axis, the parent is asked not to intercept, so
                // drags pan the image.
                if (rectF.width() > getWidth() || rectF.height() > getHeight()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (rectF.width() > getWidth() || rectF.height() > getHeight()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                dx = x - lastFocusX;
                dy = y - lastFocusY;

                // lastFocus is updated on every move, so this compares the movement since the
                // previous event with touchSlop.
                if (!isDragging) {
                    isDragging = isBeyondSlop(dx, dy);
                }

                if (isDragging && getDrawable() != null) {
                    // Exact edge matches: at the left edge moving right, or the right edge moving
                    // left, the parent may intercept again and take the swipe.
                    if (rectF.left == 0 && dx > 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }

                    if (rectF.right == getWidth() && dx < 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }

                    canScrollHorizontal = true;
                    canScrollVertical = true;
                    // On an axis where the image is smaller than the view, it neither pans nor is
                    // clamped.
                    if (rectF.width() < getWidth()) {
                        canScrollHorizontal = false;
                        dx = 0;
                    }
                    if (rectF.height() < getHeight()) {
                        canScrollVertical = false;
                        dy = 0;
                    }
                    matrix.postTranslate(dx, dy);
                    // Pulls back any gap the pan opened between an image edge and the view edge.
                    clampTranslation();
                    setImageMatrix(matrix);
                }
                lastFocusX = x;
                lastFocusY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastPointerCount = 0;
                break;
            default:
                break;
        }
        // Every event that reaches here is consumed.
        return true;
    }

    public interface TouchInterceptor {

        boolean onInterceptTouch(MotionEvent event);

        void onSingleTap();
    }

    /**
     * Replaces any previous interceptor; null removes it.
     */
    public void setmOnTouchListener(TouchInterceptor touchInterceptor) {
        this.touchInterceptor = touchInterceptor;
    }

    private void clampTranslation() {
        RectF rectF = getMatrixRectF();
        float dx = 0;
        float dy = 0;
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // The image size is unchanged since the flags were set, so on a flagged axis the image
        // covers the view and only one edge can show a gap, e.g. top at 20 gives dy -20.
        if (rectF.top > 0 && canScrollVertical) dy = -rectF.top;
        if (rectF.bottom < viewHeight && canScrollVertical) dy = viewHeight - rectF.bottom;
        if (rectF.left > 0 && canScrollHorizontal) dx = -rectF.left;
        if (rectF.right < viewWidth && canScrollHorizontal) dx = viewWidth - rectF.right;

        matrix.postTranslate(dx, dy);
    }

    private boolean isBeyondSlop(float dx, float dy) {
        // Euclidean distance, e.g. dx 3 and dy 4 give 5.
        return Math.sqrt(dx * dx + dy * dy) >= touchSlop;
    }

    private float getScale() {
        matrix.getValues(matrixValues);
        // Only scale and translation are ever applied to the matrix, so the x scale entry is the
        // zoom level.
        return matrixValues[Matrix.MSCALE_X];
    }

    public boolean isZoomed() {
        return getScale() != minScale;
    }

    private void snapScale(float scale) {
        matrix.getValues(matrixValues);
        // Only the scale entries change, which can shift the image; both callers run centerImage
        // right after.
        matrixValues[Matrix.MSCALE_X] = scale;
        matrixValues[Matrix.MSCALE_Y] = scale;
        matrix.setValues(matrixValues);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    // Scales step by step every 16 ms until the target scale is reached, then snaps to it.
    private class ZoomAnimator implements Runnable {

        private float targetScale;
        private float focusX;
        private float focusY;
        private float stepFactor;

        public ZoomAnimator(float targetScale, float focusX, float focusY) {
            this.targetScale = targetScale;
            this.focusX = focusX;
            this.focusY = focusY;
            // Each frame multiplies the scale by this; from 1 to 2 at 1.07 takes about 11 frames,
            // and the last one overshoots.
            if (getScale() < targetScale) {
                stepFactor = 1.07f;
            } else {
                stepFactor = 0.93f;
            }
        }


        @Override
        public void run() {
            matrix.postScale(stepFactor, stepFactor, focusX, focusY);
            centerImage();
            setImageMatrix(matrix);
            if (zoomListener != null) {
                zoomListener.onZoomStateChanged(!isZoomed());
            }
            float viewScale = getScale();
            // Continues while short of the target; otherwise scales by target over current to land
            // on it and writes it exactly to remove float error.
            if ((stepFactor > 1 && viewScale < targetScale) || (stepFactor < 1 && targetScale < viewScale)) {
                postDelayed(this, 16);
            } else {
                float factor = targetScale / viewScale;
                matrix.postScale(factor, factor, focusX, focusY);
                snapScale(targetScale);
                centerImage();
                setImageMatrix(matrix);
                isAnimating = false;
                if (zoomListener != null) {
                    zoomListener.onZoomStateChanged(!isZoomed());
                }
            }
        }
    }

    private void centerImage() {
        RectF rectF = getMatrixRectF();
        float dx = 0;
        float dy = 0;
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // When the image covers an axis, any gap at an edge is closed by moving that edge to the
        // view edge.
        if (rectF.width() >= viewWidth) {
            if (rectF.left > 0) {
                dx = -rectF.left;
            }

            if (rectF.right < viewWidth) {
                dx = viewWidth - rectF.right;
            }
        }

        if (rectF.height() >= viewHeight) {
            if (rectF.top > 0) {
                dy = -rectF.top;
            }
            if (rectF.bottom < viewHeight) {
                dy = viewHeight - rectF.bottom;
            }
        }

        if (rectF.width() < viewWidth) {
            // Centers a smaller image: view 1000 with the image at 100 to 600 gives dx 150, so it
            // spans 250 to 750.
            dx = viewWidth * 0.5f - rectF.right + 0.5f * rectF.width();
        }

        if (rectF.height() < viewHeight) {
            dy = viewHeight * 0.5f - rectF.bottom + 0.5f * rectF.height();
        }
        matrix.postTranslate(dx, dy);
    }

    private RectF getMatrixRectF() {
        Matrix matrix = this.matrix;
        // With no drawable the rect is empty, so callers see no overflow and no edge to pan.
        RectF rectF = new RectF();
        Drawable drawable = getDrawable();
        if (drawable != null) {
            rectF.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rectF);
        }
        return rectF;
    }

    public interface ZoomListener {
        /**
         * canSlide is true when the image is at min scale.
         */
        void onZoomStateChanged(boolean canSlide);

        void onTap();
    }

    /**
     * Replaces any previous listener; clearZoomViewListener removes it.
     */
    public void setZoomViewOnClickListener(ZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    public void clearZoomViewListener() {
        this.zoomListener = null;
    }

    /**
     * True while a two-finger scale gesture is going on.
     */
    public boolean isBeingScale() {
        return scaleDetector != null && scaleDetector.isInProgress();
    }

}
