/*
 * Pairs a page container with an image view that runs its own zoom: the page's setData forwards to
 * the updateData hook, and resetScale goes down to the view's resetZoom. The view has two modes.
 * Unzoomed, it draws with the remembered base scale type; the first zoom copies the matrix that
 * type produced into zoomMatrix and switches to MATRIX, after which pinch, double tap and drag
 * edit that matrix, and applyMatrix keeps the picture centred or held to the edges. scale counts
 * zoom relative to the fitted picture, and falling back to 1 returns the view to the base type.
 */
package cn.garmevio.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * One page of a photo browser: a FrameLayout holding photoView, an image that can be pinch-zoomed
 * and dragged once setZoomable(true). Subclasses show their data (setData or updateData), and
 * go back to the unzoomed state in resetScale/reset.
 */
public abstract class AbsPhotoPage extends FrameLayout {
    protected ZoomImageView photoView;

    public AbsPhotoPage(@NonNull Context context) {
        super(context);
        // Built in the constructor, before any subclass constructor runs, so subclasses can
        // already configure photoView.
        photoView = new ZoomImageView(context);
        addView(photoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows one item of the adapter. */
    public void setData(Object data) {
        // The adapter calls setData once for each new page; a subclass may override either method.
        updateData(data);
    }

    public void updateData(Object data) {
    }

    /** The item left this page (the page is recycled). */
    public void releaseData(Object data) {
    }

    public void onImageLoaded(Object bmp) {
    }

    public void resetScale() {
        photoView.resetZoom();
    }

    public void reset() {
        resetScale();
    }

    /** The browser is closing. */
    public void onClose() {
    }

    /**
     * An ImageView that, when zoomable, scales with two fingers (1x to 5x), pans while zoomed and
     * toggles 1x/2x on double tap. Unzoomed it draws with its own scale type.
     */
    public static class ZoomImageView extends AppCompatImageView {
        /**
         * Zoom is on by default; setZoomable(false) also drops any current zoom.
         */
        private boolean zoomable = true;
        private boolean resetMatrix = true;
        /**
         * 1 is the fitted size; zoomBy keeps it between 1 and 5.
         */
        private float scale = 1f;
        /**
         * The scale type to return to when zoom ends; FIT_CENTER is also an ImageView's own
         * default.
         */
        private ScaleType baseType = ScaleType.FIT_CENTER;
        private final Matrix zoomMatrix = new Matrix();
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;

        public ZoomImageView(Context context) {
            super(context);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector d) {
                    zoomBy(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                    return true;
                }
            });
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                    // While unzoomed the drag is not taken, so it stays free for the pager.
                    if (scale <= 1f) return false;
                    // dx and dy are the distance moved since the last scroll event, old point
                    // minus new, so they are negated to follow the finger.
                    zoomMatrix.postTranslate(-dx, -dy);
                    applyMatrix();
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (scale > 1f) {
                        resetZoom();
                    } else {
                        // Zooms to 2x about the tap point, starting from the fitted picture.
                        zoomBy(2f, e.getX(), e.getY());
                    }
                    return true;
                }
            });
        }

        public void setZoomable(boolean zoomable) {
            this.zoomable = zoomable;
            if (!zoomable) resetZoom();
        }

        public void setIsResetMatrix(boolean resetMatrix) {
            this.resetMatrix = resetMatrix;
        }

        @Override
        public void setScaleType(ScaleType scaleType) {
            // MATRIX is never stored as the base type, so resetZoom always has a non-matrix type
            // to return to.
            if (scaleType != ScaleType.MATRIX) baseType = scaleType;
            super.setScaleType(scaleType);
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            super.setImageDrawable(drawable);
            // With resetMatrix off, a new drawable keeps the current zoom mode and matrix.
            if (resetMatrix) resetZoom();
        }

        public void resetZoom() {
            scale = 1f;
            // zoomMatrix is not cleared here; the next zoomBy reseeds it from the base type's
            // matrix.
            if (getScaleType() == ScaleType.MATRIX) super.setScaleType(baseType);
        }

        private void zoomBy(float factor, float fx, float fy) {
            if (getDrawable() == null) return;
            if (getScaleType() != ScaleType.MATRIX) {
                // Starting from the matrix the base type computed keeps the first zoom step from
                // jumping away from the fitted layout.
                zoomMatrix.set(getImageMatrix());
                super.setScaleType(ScaleType.MATRIX);
            }
            // The factor is reworked so scale lands exactly on the clamp. Example: scale 4 and
            // factor 1.5 give target min(5, 6) = 5, factor 1.25, scale 5.
            float target = Math.max(1f, Math.min(5f, scale * factor));
            factor = target / scale;
            scale = target;
            zoomMatrix.postScale(factor, factor, fx, fy);
            // A pinch back to 1 or below leaves matrix mode entirely rather than drawing an
            // unzoomed matrix.
            if (scale <= 1f) {
                resetZoom();
                return;
            }
            applyMatrix();
        }

        private void applyMatrix() {
            Drawable d = getDrawable();
            if (d != null) {
                RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                zoomMatrix.mapRect(r);
                float dx = 0, dy = 0;
                // Narrower than the view means centred; otherwise a gap at either edge is closed.
                // Example: view width 1080, picture mapped from 50 to 2050 gives dx -50; mapped
                // width 800 gives dx 140 minus left.
                if (r.width() <= getWidth()) dx = (getWidth() - r.width()) / 2f - r.left;
                else if (r.left > 0) dx = -r.left;
                else if (r.right < getWidth()) dx = getWidth() - r.right;
                if (r.height() <= getHeight()) dy = (getHeight() - r.height()) / 2f - r.top;
                else if (r.top > 0) dy = -r.top;
                else if (r.bottom < getHeight()) dy = getHeight() - r.bottom;
                zoomMatrix.postTranslate(dx, dy);
            }
            setImageMatrix(zoomMatrix);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Without zoom or a picture the plain ImageView handling applies and its return value
            // stands.
            if (!zoomable || getDrawable() == null) return super.onTouchEvent(event);
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            // Checked after the detectors, so a pinch that just passed 1x already stops the parent
            // pager from taking the following moves.
            if (scale > 1f && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            super.onTouchEvent(event);
            // Returning true keeps the rest of the gesture coming to this view.
            return true;
        }
    }
}
