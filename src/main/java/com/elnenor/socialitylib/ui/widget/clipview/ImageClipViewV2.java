/*
 * Shows a bitmap behind a centred crop frame of fixed aspect, lets the user drag and pinch-zoom
 * it, and renders the framed part into a new bitmap. onMeasure sizes the view and calls
 * updateImageState, which derives the frame size and a base scale at which the bitmap covers the
 * frame. onDraw, onTouchEvent and createClippedBitmap share clipParams: a pan offset in view
 * pixels and a zoom multiplier applied on top of that base scale. A bitmap must be set with
 * setImageBitmap before drawing, touch handling or clipping have any effect, and the listener
 * hears the scale after pinch moves and after setClipParams.
 */
package com.elnenor.socialitylib.ui.widget.clipview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import app.dialog.ViewUtils;

public class ImageClipViewV2 extends View {
    /**
     * Upper bound for the pinch zoom multiplier in clipParams.scale.
     */
    private final float maxScale = 10f;
    private final PorterDuffXfermode xferSrcIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private final PorterDuffXfermode xferDstOut = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    private final PorterDuffXfermode xferDstOver = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
    private final PathEffect dashEffect = new DashPathEffect(new float[]{10, 10}, 1);
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint();
    private final Path path = new Path();
    private OnStateChangedListener stateListener = null;
    private Bitmap imageBitmap = null;
    private ClipParams clipParamsBackup = null;
    private ClipParams clipParams = null;
    /**
     * Frame aspect as width:height; onMeasure replaces a zero value with the matching view
     * dimension.
     */
    private int aspectX = 3;
    private int aspectY = 4;
    /**
     * Frame width as a fraction of view width; updateImageState overwrites this default, and
     * createClippedBitmap divides by it to size its render canvas.
     */
    private float clipRatio = 0.8f;
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Lower bound for the pinch multiplier; updateImageState sets it to baseScale divided by
     * itself, which is 1, so zooming never shrinks the image below covering the frame.
     */
    private float minScale = 1f;
    /**
     * Position of the previous single-finger move, so each move adds only the delta since the last
     * event.
     */
    float lastTouchX;
    float lastTouchY;
    boolean dragging = false;
    /**
     * Both pointer positions captured when the second finger lands; getSpacing measures the
     * current spread against their distance.
     */
    float pointerX0;
    float pointerY0;
    float pointerX1;
    float pointerY1;
    /**
     * Midpoint of the two pointers when the pinch began; the pinch offset formula measures
     * movement from it.
     */
    float midX;
    float midY;
    /**
     * clipParams values saved at the start of a pinch, so each move is computed from the start
     * rather than compounded.
     */
    private int startCropX;
    private int startCropY;
    private float startScale;
    private ImageState imageState;
    /**
     * The clip and frame sizes are set to the same values; clip sizes drive drawing and output
     * scaling, frame sizes drive the base scale and pan limits.
     */
    private int clipWidth;
    private int clipHeight;
    private int frameWidth;
    private int frameHeight;

    public interface OnStateChangedListener {
        void onStateChanged(float scale);
    }

    public ImageClipViewV2(Context context) {
        super(context);
        initParams();
    }

    public ImageClipViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams();
    }

    public ImageClipViewV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initParams();
    }

    /**
     * Both parameter objects are created once and later filled with copyFrom, so their references
     * never change.
     */
    private void initParams() {
        clipParamsBackup = new ClipParams();
        clipParams = new ClipParams();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions must be stored before updateImageState runs, because it derives the
        // frame and offsets from them.
        viewWidth = measureWidth(widthMeasureSpec);
        viewHeight = measureHeight(heightMeasureSpec);
        if (aspectX == 0) {
            aspectX = viewWidth;
        }
        if (aspectY == 0) {
            aspectY = viewHeight;
        }
        // Recomputes the frame and base scale for every measurement, so a size change keeps the
        // image fitted to the new frame.
        updateImageState();
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Does nothing until a live bitmap is set; otherwise it rebuilds imageState and the frame
     * geometry from the current view size and aspect.
     */
    private void updateImageState() {
        if (imageBitmap == null || imageBitmap.isRecycled()) {
            return;
        }
        Log.v("clipviewv2", "viewWidth--->" + viewWidth);
        Log.v("clipviewv2", "viewHeight--->" + viewHeight);
        imageState = new ImageState();
        imageState.bitmap = imageBitmap;
        imageState.bitmapWidth = imageState.bitmap.getWidth();
        imageState.bitmapHeight = imageState.bitmap.getHeight();
        imageState.centerX = imageState.bitmapWidth / 2;
        imageState.centerY = imageState.bitmapHeight / 2;
        // clipWidth ends up equal to ViewUtils.scaleToScreenWidth(613), up to int truncation,
        // whatever the view width is.
        clipRatio = (ViewUtils.scaleToScreenWidth(613) * 1f) / viewWidth;
        clipWidth = (int) (clipRatio * viewWidth);
        // Height follows the aspect; for example a 600-wide frame at 3:4 is 800 high.
        clipHeight = (int) (clipWidth * 1f * aspectY / aspectX);
        frameWidth = clipWidth;
        frameHeight = clipHeight;
        final float scaleW = frameWidth * 1f / imageState.bitmapWidth;
        final float scaleH = frameHeight * 1f / imageState.bitmapHeight;
        // The larger of the two fit scales makes the bitmap cover the frame. A 1200x1000 bitmap in
        // a 600x800 frame gives scaleW 0.5 and scaleH 0.8, so 0.8 yields 960x800.
        imageState.baseScale = scaleW > scaleH ? scaleW : scaleH;
        // Centres the unscaled bitmap in the view; onDraw then scales about the view centre, so
        // the image stays centred before any pan.
        imageState.offsetX = (int) ((viewWidth - imageState.bitmapWidth) / 2f);
        imageState.offsetY = (int) ((viewHeight - imageState.bitmapHeight) / 2f);
        final float minScaleW = frameWidth * 1f / imageState.bitmapWidth / imageState.baseScale;
        final float minScaleH = frameHeight * 1f / imageState.bitmapHeight / imageState.baseScale;
        minScale = minScaleW > minScaleH ? minScaleW : minScaleH;
    }

    /**
     * Uses the exact size when the parent fixes it; otherwise it uses the bitmap height plus
     * padding (0 without a bitmap), capped at the spec size under AT_MOST.
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = 0;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = (imageBitmap != null && !imageBitmap.isRecycled() ? imageBitmap.getHeight() : 0) + getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Same rule as measureHeight, applied to the bitmap width and horizontal padding.
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = 0;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = (imageBitmap != null && !imageBitmap.isRecycled() ? imageBitmap.getWidth() : 0) + getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if (imageState != null && imageState.bitmap != null && !imageState.bitmap.isRecycled()) {
            matrix.reset();
            // The order matters: centre the bitmap in the view, scale it about the view centre,
            // then apply the pan. A pan is therefore in screen pixels and is not scaled by the
            // zoom.
            matrix.postTranslate(imageState.offsetX, imageState.offsetY);
            matrix.postScale(clipParams.scale * imageState.baseScale, clipParams.scale * imageState.baseScale, viewWidth / 2, viewHeight / 2f);
            matrix.postTranslate(clipParams.cropX, clipParams.cropY);
            paint.reset();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            canvas.drawBitmap(imageState.bitmap, matrix, paint);
        }
        // Four translucent rectangles cover the view outside the centred frame without
        // overlapping, so the dim tone is even; they are drawn even when no image is present.
        RectF topRect = new RectF(0, 0, viewWidth, (viewHeight - clipHeight) / 2f);
        RectF leftRect = new RectF(0, (viewHeight - clipHeight) / 2f, (viewWidth - clipWidth) / 2f, (viewHeight - clipHeight) / 2f + clipHeight);
        RectF rightRect = new RectF((viewWidth - clipWidth) / 2f + clipWidth, (viewHeight - clipHeight) / 2f, viewWidth, (viewHeight - clipHeight) / 2f + clipHeight);
        RectF bottomRect = new RectF(0, (viewHeight - clipHeight) / 2f + clipHeight, viewWidth, viewHeight);
        paint.reset();
        paint.setColor(0x89000000);
        canvas.drawRect(topRect, paint);
        canvas.drawRect(leftRect, paint);
        canvas.drawRect(rightRect, paint);
        canvas.drawRect(bottomRect, paint);
        // White outline traced around the frame, drawn over the image and the mask.
        path.reset();
        path.moveTo((viewWidth - clipWidth) / 2f, (viewHeight - clipHeight) / 2f);
        path.lineTo((viewWidth - clipWidth) / 2f + clipWidth, (viewHeight - clipHeight) / 2f);
        path.lineTo((viewWidth - clipWidth) / 2f + clipWidth, (viewHeight - clipHeight) / 2f + clipHeight);
        path.lineTo((viewWidth - clipWidth) / 2f, (viewHeight - clipHeight) / 2f + clipHeight);
        path.close();
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ViewUtils.scaleToScreenWidth(4));
        paint.setColor(0xffffffff);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * Geometry of the current bitmap built by updateImageState; offsetX and offsetY centre it
     * unscaled in the view, and baseScale makes it cover the frame.
     */
    public class ImageState {
        private Bitmap bitmap;
        private int bitmapWidth;
        private int bitmapHeight;
        private int centerX;
        private int centerY;
        private float baseScale = 1f;
        private int offsetX;
        private int offsetY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures are ignored without a live bitmap, yet the method returns true in every case,
        // so the view keeps receiving the rest of each gesture.
        if (imageState != null && imageState.bitmap != null && !imageState.bitmap.isRecycled()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    dragging = true;
                    break;
                // A second finger starts a pinch: the pointer spread and midpoint are the
                // baseline, and the current scale and pan are saved.
                case MotionEvent.ACTION_POINTER_DOWN:
                    pointerX0 = event.getX(0);
                    pointerY0 = event.getY(0);
                    pointerX1 = event.getX(1);
                    pointerY1 = event.getY(1);
                    midX = (pointerX0 + pointerX1) / 2f;
                    midY = (pointerY0 + pointerY1) / 2f;
                    startScale = clipParams.scale;
                    startCropX = clipParams.cropX;
                    startCropY = clipParams.cropY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // With two or more pointers, only the first two drive the pinch; otherwise a
                    // single finger pans while dragging is set.
                    if (event.getPointerCount() > 1) {
                        final float curSpacing = getSpacing(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                        // The zoom is the starting scale times the spread ratio, clamped between
                        // minScale and maxScale.
                        clipParams.scale = startScale * curSpacing;
                        if (clipParams.scale < minScale) {
                            clipParams.scale = minScale;
                        }
                        if (clipParams.scale > maxScale) {
                            clipParams.scale = maxScale;
                        }
                        Log.d("clipView", "scale--->" + clipParams.scale);
                        // keep the point under the pinch centre fixed while scaling
                        float offsetX = startCropX + (event.getX(0) + event.getX(1)) / 2f - midX + (viewWidth / 2f + startCropX - midX) * (curSpacing - 1f);
                        float offsetY = startCropY + (event.getY(0) + event.getY(1)) / 2f - midY + (startCropY + viewHeight / 2f - midY) * (curSpacing - 1f);
                        clipParams.cropX = (int) offsetX;
                        clipParams.cropY = (int) offsetY;

                        // The pan limit is half the gap between the scaled image and the frame, so
                        // the image edge can reach the frame edge but never cross into it.
                        // Example: 1200 wide times 0.8 at scale 1 is 960 against a 600 frame, a
                        // limit of 180; a 1000 high image at 0.8 matches an 800 frame, a limit of
                        // 0.
                        int offsetXLimit = (int) Math.abs((frameWidth - (imageState.bitmapWidth * imageState.baseScale * clipParams.scale)) / 2f);
                        int offsetYLimit = (int) Math.abs((frameHeight - (imageState.bitmapHeight * imageState.baseScale * clipParams.scale)) / 2f);
                        if (clipParams.cropX < -offsetXLimit) {
                            clipParams.cropX = -offsetXLimit;
                        }
                        if (clipParams.cropX > offsetXLimit) {
                            clipParams.cropX = offsetXLimit;
                        }
                        if (clipParams.cropY < -offsetYLimit) {
                            clipParams.cropY = -offsetYLimit;
                        }
                        if (clipParams.cropY > offsetYLimit) {
                            clipParams.cropY = offsetYLimit;
                        }
                        // Only pinch moves notify the listener; single-finger panning does not.
                        if (stateListener != null) {
                            stateListener.onStateChanged(clipParams.scale);
                        }
                        invalidate();
                    } else if (dragging) {
                        // Adds the finger movement since the previous event to the pan, then
                        // clamps it with the same limits as the pinch.
                        int offsetMoveX = (int) (clipParams.cropX + (event.getX() - lastTouchX));
                        clipParams.cropX = offsetMoveX;
                        int offsetMoveY = (int) (clipParams.cropY + (event.getY() - lastTouchY));
                        clipParams.cropY = offsetMoveY;
                        int offsetXLimit = (int) Math.abs((frameWidth - (imageState.bitmapWidth * imageState.baseScale * clipParams.scale)) / 2f);
                        int offsetYLimit = (int) Math.abs((frameHeight - (imageState.bitmapHeight * imageState.baseScale * clipParams.scale)) / 2f);
                        if (clipParams.cropX < -offsetXLimit) {
                            clipParams.cropX = -offsetXLimit;
                        }
                        if (clipParams.cropX > offsetXLimit) {
                            clipParams.cropX = offsetXLimit;
                        }
                        if (clipParams.cropY < -offsetYLimit) {
                            clipParams.cropY = -offsetYLimit;
                        }
                        if (clipParams.cropY > offsetYLimit) {
                            clipParams.cropY = offsetYLimit;
                        }
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                        invalidate();
                    }
                    break;
                // Lifting any finger ends dragging, so the finger that stays down after a pinch
                // does not pan until a new ACTION_DOWN.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    dragging = false;
                    break;
            }
        }
        return true;
    }

    /**
     * Returns the current distance between the given points divided by the distance recorded at
     * ACTION_POINTER_DOWN; 1 means no change and 2 means the fingers spread twice as far.
     */
    public float getSpacing(float x1, float y1, float x2, float y2) {
        float oldSpacing = (float) Math.sqrt((pointerX0 - pointerX1) * (pointerX0 - pointerX1) + (pointerY0 - pointerY1) * (pointerY0 - pointerY1));
        float newSpacing = (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        return newSpacing / oldSpacing;
    }

    /**
     * cropX and cropY are pan offsets in view pixels from the centred position; scale multiplies
     * the image state's baseScale.
     */
    public class ClipParams {
        int cropX = 0;
        int cropY = 0;
        float scale = 1f;

        /**
         * Both helpers copy field by field, so the objects exchanged never share state with the
         * view's own parameters.
         */
        public ClipParams copy() {
            ClipParams clipParams = new ClipParams();
            clipParams.cropX = this.cropX;
            clipParams.cropY = this.cropY;
            clipParams.scale = this.scale;
            return clipParams;
        }

        public void copyFrom(ClipParams clipParams) {
            this.cropX = clipParams.cropX;
            this.cropY = clipParams.cropY;
            this.scale = clipParams.scale;
        }
    }

    /**
     * Returns a copy, so changing the result does not move the image on screen.
     */
    public ClipParams getClipParams() {
        return clipParams.copy();
    }

    /**
     * Centres the image at base scale and rebuilds the image state from the current bitmap and
     * view size.
     */
    public void resetClip() {
        clipParams.scale = 1f;
        clipParams.cropX = 0;
        clipParams.cropY = 0;
        updateImageState();
        invalidate();
    }

    /**
     * Copies the values into the live parameters and the backup instead of keeping the caller's
     * object, then redraws and reports the new scale.
     */
    public void setClipParams(ClipParams clipParams) {
        this.clipParams.copyFrom(clipParams);
        this.clipParamsBackup.copyFrom(clipParams);
        updateImageState();
        invalidate();
        if (stateListener != null) {
            stateListener.onStateChanged(this.clipParams.scale);
        }
    }

    /**
     * Recycles the bitmap and clears both references; afterwards onDraw shows only the mask,
     * touches are ignored and getClippedBitmap returns null.
     */
    public void recycleImage() {
        if (imageState != null && imageState.bitmap != null) {
            imageState.bitmap.recycle();
            imageState.bitmap = null;
            imageBitmap = null;
            invalidate();
        }
    }

    public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
        this.stateListener = onStateChangedListener;
    }

    /**
     * A null bitmap is ignored and the previous image stays; a new one resets pan and zoom.
     */
    public void setImageBitmap(Bitmap imageBitmap) {
        if (imageBitmap != null) {
            this.imageBitmap = imageBitmap;
            resetClip();
        }
    }

    /**
     * Picks the long edge of the output, then renders it with createClippedBitmap; returns null
     * without a live bitmap.
     */
    public Bitmap getClippedBitmap(int outPutSize) {
        if (imageBitmap == null || imageBitmap.isRecycled()) {
            return null;
        }
        // outUnit is chosen so that outWidth times outHeight is about outPutSize squared. Example:
        // 1200 at 3:4 gives about 346.4, so 1039x1385.
        float outUnit = (float) Math.sqrt(1f * outPutSize * outPutSize / aspectX / aspectY);
        int outWidth = (int) (outUnit * aspectX);
        int outHeight = (int) (outUnit * aspectY);
        int outPutFixSizeWidth = outWidth > outHeight ? outWidth : outHeight;
        int srcFixSizeWidth;
        int srcFixSizeHeight;
        // Sizes the largest region of the source's shorter side at the frame aspect. A 1200x1000
        // bitmap at 3:4 gives 750x1000.
        if (imageState.bitmapWidth < imageState.bitmapHeight) {
            srcFixSizeWidth = imageState.bitmapWidth;
            srcFixSizeHeight = (int) (srcFixSizeWidth * 1f * aspectY / aspectX);
        } else {
            srcFixSizeHeight = imageState.bitmapHeight;
            srcFixSizeWidth = (int) (srcFixSizeHeight * 1f * aspectX / aspectY);
        }
        int srcFixSizeWidth2 = (srcFixSizeWidth > srcFixSizeHeight ? srcFixSizeWidth : srcFixSizeHeight);
        // When the requested area is at least the source region's area, the long edge of the
        // source region is used; otherwise the requested long edge is used. In the example,
        // 1039x1385 exceeds 750x1000, so the edge is 1000.
        int edge = outWidth * outHeight >= srcFixSizeWidth * srcFixSizeHeight ? srcFixSizeWidth2 : outPutFixSizeWidth;
        return createClippedBitmap(edge);
    }

    /**
     * Returns null when the bitmap is gone or every allocation attempt fails.
     */
    private Bitmap createClippedBitmap(int outPutSize) {
        Bitmap bitmap = null;
        if (imageState.bitmap != null && !imageState.bitmap.isRecycled()) {
            // The given size becomes the longer side of the output; at 3:4 an edge of 1000 gives
            // 750x1000.
            float aspectRatio = 1f * aspectX / aspectY;
            int finalWidth, finalHeight;
            if (aspectRatio > 1) {
                finalWidth = outPutSize;
                finalHeight = (int) (finalWidth / aspectRatio);
            } else {
                finalHeight = outPutSize;
                finalWidth = (int) (finalHeight * aspectRatio);
            }
            // The render canvas is the whole view scaled by 1/clipRatio, but never smaller than
            // the frame, so its centred frame spans finalWidth. Example: clipRatio 0.5 and
            // finalWidth 1200 give a 2400-wide canvas. The height keeps the view's proportions.
            boolean isOk;
            // on out-of-memory, halve the clip size and try again
            do {
                int outBmpWidth = Math.max((int) (finalWidth / clipRatio), finalWidth);
                int outBmpHeight = Math.max((int) (finalWidth / clipRatio * viewHeight / viewWidth), finalHeight);
                try {
                    bitmap = Bitmap.createBitmap(outBmpWidth, outBmpHeight, Bitmap.Config.ARGB_8888);
                    isOk = true;
                } catch (OutOfMemoryError e) {
                    finalWidth /= 2;
                    finalHeight /= 2;
                    e.printStackTrace();
                    isOk = false;
                }
            } while (!isOk && finalWidth > 0 && finalHeight > 0);
            // Reuses the view's matrix and paint; both are reset here and again in onDraw before
            // use.
            if (bitmap != null) {
                Canvas canvas = new Canvas(bitmap);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                // Replays the onDraw transform on the larger canvas: centre the source, scale it
                // to cover the output frame times the zoom, then pan.
                int offsetX = (bitmap.getWidth() - imageState.bitmapWidth) / 2;
                int offsetY = (bitmap.getHeight() - imageState.bitmapHeight) / 2;

                final float scaleW = finalWidth * 1f / imageState.bitmapWidth;
                final float scaleH = finalHeight * 1f / imageState.bitmapHeight;
                float baseScale = scaleW > scaleH ? scaleW : scaleH;
                matrix.reset();
                matrix.postTranslate(offsetX, offsetY);
                matrix.postScale(baseScale * clipParams.scale, baseScale * clipParams.scale, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                // Pan offsets are converted from view pixels to output pixels by finalWidth over
                // clipWidth. For example, 750 over 600 turns a 100-pixel pan into 125; both axes
                // use the width ratio because frame and output share the aspect.
                matrix.postTranslate(clipParams.cropX * 1f * finalWidth / clipWidth, clipParams.cropY * 1f * finalWidth / clipWidth);
                paint.reset();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                canvas.drawBitmap(imageState.bitmap, matrix, paint);
                // Cuts the centred frame from the canvas, starting one pixel in and one pixel
                // smaller in each dimension, so 750x1000 yields 749x999.
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - finalWidth) / 2 + 1, (bitmap.getHeight() - finalHeight) / 2 + 1, finalWidth - 1, finalHeight - 1);
            }
        }
        return bitmap;
    }
}
