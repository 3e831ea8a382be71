/*
 * Adds a circular brush on top of BeautyViewExV3, active only while mode is 16; in any other mode
 * each touch and pointer hook passes straight to the superclass. A one-finger drag keeps a brush
 * point clamped to the shown image rect, and while drawing, onDraw strokes a ring there and
 * renders a preview square into maskBitmap for the BrushCallback. Lifting the finger can report
 * the point through mapToImage and a radius ratio to onBrushFinished, then clears the preview. A
 * second finger pauses the brush until every finger has lifted. showBrushSize briefly draws a
 * centred ring so the chosen size can be seen.
 */
package com.elnenor.edit.widget.portrait;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;

import cn.garmevio.tianutils.DisplayUtils;

public class BeautyMixView extends BeautyViewExV3 {
    /**
     * Default set in initStates is -1, which is opaque white as an Android colour int.
     */
    public int brushColor;
    public int brushWidth;
    /**
     * Set only by setControlCallback when the callback is also a BrushCallback.
     */
    private BrushCallback brushCallback;
    protected float brushRadius;
    private BrushState brushState;
    private boolean drawing = false;
    private float lastX;
    private float lastY;
    /**
     * Time in epoch milliseconds until which the centred size ring stays visible.
     */
    protected long hideTime;
    /**
     * True from a second finger going down until the final ACTION_UP, and single-finger moves are
     * ignored while it is set.
     */
    protected boolean paused = false;

    public static class BrushState extends ImageState {
        /**
         * Brush centre in view coordinates, already clamped to the image rect.
         */
        private PointF point = new PointF();
    }

    public interface BrushCallback extends PreviewCallback {
        void onBrushFinished(float x, float y, float radiusRatio);
    }

    public BeautyMixView(Context context) {
        super(context);
    }

    private void renderBrushPreview() {
        int size = this.previewSize * 2;
        if (this.maskBitmap == null) {
            // Created only while null, so it keeps the size it had on first use.
            this.maskBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(this.maskBitmap);
        canvas.setDrawFilter(this.drawFilter);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        this.paint.reset();
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(0xFF000000);
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
        // Opaque square inset by maskInset on every side; with SRC_IN below, the image appears
        // only inside it and the border stays transparent.
        canvas.drawRect(new RectF((float) this.maskInset, (float) this.maskInset, (float) (size - this.maskInset), (float) (size - this.maskInset)), this.paint);
        canvas.save();
        canvas.translate(this.imageOffsetX, this.imageOffsetY);
        canvas.concat(this.baseState.matrix);
        this.paint.reset();
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
        Matrix matrix = new Matrix();
        // Pairs the preview centre with the brush point. The image matrix is then shifted by the
        // first mapped point minus the second.
        float[] pts = new float[]{(float) (size / 2), (float) (size / 2), this.lastX, this.lastY};
        float[] ptsFinal = new float[4];
        mapPoints(ptsFinal, pts, new Matrix[]{this.baseState.matrix});
        matrix.set(this.imageState.matrix);
        matrix.postTranslate(ptsFinal[0] - ptsFinal[2], ptsFinal[1] - ptsFinal[3]);
        canvas.drawBitmap(this.imageState.bitmap, matrix, this.paint);
        canvas.restore();
        canvas.save();
        this.paint.reset();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(this.brushColor);
        this.paint.setStrokeWidth((float) this.brushWidth);
        // Ring of brushRadius at the centre of the preview square.
        canvas.drawCircle((float) (size / 2), (float) (size / 2), this.brushRadius, this.paint);
        canvas.restore();
        if (this.brushCallback != null) {
            this.brushCallback.onPreviewUpdate(this.maskBitmap, this.previewX, this.previewY);
        }
    }

    private boolean isSamePoint(PointF pointF) {
        // Exact float comparison, so a lift that differs from the last clamped brush point, for
        // example one outside the image rect, does not match.
        return pointF.x == this.brushState.point.x && pointF.y == this.brushState.point.y;
    }

    private void setBrushPoint(float x, float y) {
        this.brushState.point.set(x, y);
    }

    /**
     * pts holds x,y pairs and must have even length. Each coordinate is pinned to
     * getCurImgShowRect shifted by (-transX, -transY); e.g. rect (10,20,110,220) with no shift
     * turns (5,300) into (10,220).
     */
    protected void clampToImage(float[] pts, float transX, float transY) {
        RectF rect = getCurImgShowRect();
        float left = rect.left - transX;
        float top = rect.top - transY;
        float right = rect.right - transX;
        float bottom = rect.bottom - transY;
        for (int i = 0; i < pts.length; i += 2) {
            if (pts[i] < left) {
                pts[i] = left;
            } else if (pts[i] > right) {
                pts[i] = right;
            }
            if (pts[i + 1] < top) {
                pts[i + 1] = top;
            } else if (pts[i + 1] > bottom) {
                pts[i + 1] = bottom;
            }
        }
    }

    public void showBrushSize(float radius) {
        // Shown at 1.5 times the requested radius with a floor of 1, e.g. 0.4 gives 0.6, which is
        // raised to 1.
        this.brushRadius = 1.5f * radius;
        if (this.brushRadius < 1.0f) {
            this.brushRadius = 1.0f;
        }
        // Keeps the centred ring for 500 ms. onDraw invalidates each frame until this passes.
        this.hideTime = System.currentTimeMillis() + 500;
        invalidate();
    }

    @Override
    protected void onPointerDown(MotionEvent event) {
        if (this.mode != 16) {
            super.onPointerDown(event);
            return;
        }
        // The superclass handles the two-finger gesture while the brush preview is cleared with a
        // null bitmap.
        this.paused = true;
        this.drawing = false;
        super.onPointerDown(event);
        if (this.brushCallback != null) {
            this.previewX = 0;
            this.previewY = 0;
            this.brushCallback.onPreviewUpdate(null, 0, 0);
        }
    }

    @Override
    protected void onPointerUp(MotionEvent event) {
        if (this.mode != 16) {
            super.onPointerUp(event);
            return;
        }
        // paused stays set, so the finger that remains cannot resume brushing.
        this.drawing = false;
        super.onPointerUp(event);
    }

    @Override
    protected void initStates() {
        super.initStates();
        // Runs from BaseView's constructor, before this class's field initializers. brushState,
        // brushWidth and brushColor have no initializers, so the values set here survive.
        this.brushState = new BrushState();
        this.brushWidth = DisplayUtils.scaleToScreen(2);
        this.brushColor = -1;
    }

    @Override
    protected void onTouchDown(MotionEvent event) {
        if (this.mode != 16) {
            super.onTouchDown(event);
            return;
        }
        this.drawing = true;
        this.paused = false;
        this.currentState = this.savedState;
        // downX and downY were recorded by BaseView just before this call. The brush point is
        // clamped, but updatePreviewPosition gets the raw position.
        this.lastX = this.downX;
        this.lastY = this.downY;
        float[] pts = new float[]{this.lastX, this.lastY};
        clampToImage(pts, 0.0f, 0.0f);
        this.lastX = pts[0];
        this.lastY = pts[1];
        setBrushPoint(this.lastX, this.lastY);
        updatePreviewPosition(this.downX, this.downY);
        invalidate();
    }

    @Override
    protected void onTouchMove(MotionEvent event) {
        if (this.mode != 16) {
            super.onTouchMove(event);
        } else if (!this.paused) {
            float[] pts = new float[]{event.getX(), event.getY()};
            clampToImage(pts, 0.0f, 0.0f);
            this.lastX = pts[0];
            this.lastY = pts[1];
            setBrushPoint(this.lastX, this.lastY);
            updatePreviewPosition(event.getX(), event.getY());
            invalidate();
        }
    }

    @Override
    protected void onTouchUp(MotionEvent event) {
        if (this.mode != 16) {
            super.onTouchUp(event);
        } else if (this.paused) {
            // End of a multi-finger gesture: the brush state is reset and nothing is reported.
            this.paused = false;
            this.drawing = false;
            invalidate();
        } else {
            // Reports only when the lift lands exactly on the last brush point, moved is set and a
            // callback exists.
            if (isSamePoint(new PointF(this.upX, this.upY)) && this.moved && this.brushCallback != null) {
                PointF pt = new PointF(this.brushState.point.x, this.brushState.point.y);
                mapToImage(pt, pt);
                RectF rect = getCurImgShowRect();
                // The radius is given relative to the shown image width, e.g. 30 px over a 600 px
                // rect gives 0.05.
                this.brushCallback.onBrushFinished(pt.x, pt.y, this.brushRadius / rect.width());
            }
            if (this.brushCallback != null) {
                this.previewX = 0;
                this.previewY = 0;
                this.brushCallback.onPreviewUpdate(null, 0, 0);
            }
            this.drawing = false;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.mode == 16) {
            if (this.drawing) {
                canvas.save();
                this.paint.reset();
                this.paint.setAntiAlias(true);
                this.paint.setFilterBitmap(true);
                this.paint.setColor(this.brushColor);
                this.paint.setStyle(Paint.Style.STROKE);
                this.paint.setStrokeWidth((float) this.brushWidth);
                canvas.drawCircle(this.brushState.point.x, this.brushState.point.y, this.brushRadius, this.paint);
                canvas.restore();
                // Rebuilds and sends the preview bitmap on every frame drawn while the brush is
                // active.
                renderBrushPreview();
            }
            if (this.imageState != null && !this.drawing && this.hideTime > System.currentTimeMillis()) {
                this.paint.reset();
                this.paint.setAntiAlias(true);
                this.paint.setStyle(Paint.Style.STROKE);
                this.paint.setColor(this.brushColor);
                this.paint.setStrokeWidth((float) this.brushWidth);
                canvas.drawCircle(((float) getWidth()) / 2.0f, ((float) getHeight()) / 2.0f, this.brushRadius, this.paint);
                // Requests another frame so the ring disappears once hideTime passes.
                invalidate();
            }
        }
    }

    @Override
    protected void onLayoutSize(int w, int h) {
        super.onLayoutSize(w, h);
        if (this.mode == 16) {
            // Each measure pass in brush mode stops any stroke in progress.
            this.currentState = this.savedState;
            this.drawing = false;
        }
    }

    @Override
    public void setControlCallback(ControlCallback controlCallback) {
        super.setControlCallback(controlCallback);
        // A later callback that is not a BrushCallback leaves the previous brushCallback in place.
        if (controlCallback != null && (controlCallback instanceof BrushCallback)) {
            this.brushCallback = (BrushCallback) controlCallback;
        }
    }
}
