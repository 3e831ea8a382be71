/*
 * Keeps the image's geometry in one ImageShape in view pixels: loadImage builds it from the
 * source, resetShapeScale fits it whenever the size is known, onTouchEvent changes position and
 * scale, and onDraw turns these into displayMatrix each frame. A null imageShape means nothing to
 * show: onDraw draws nothing and touches go to View.
 */
package cn.garmevio.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows one image that the user moves with one finger and scales with two, between the shape's
 * minScale and maxScale. showMode picks how resetShapeScale fits it (subclasses decide); the shape
 * keeps position, pivot and scale, and displayMatrix is what onDraw draws with.
 * loadImage takes a Bitmap, a file path or a drawable resource id.
 */
public class SimplePreviewV2 extends View {

    public static class ImageShape {
        public Bitmap bitmap;
        public int width;
        public int height;
        /**
         * Top-left of the unscaled bitmap in view pixels; scaling happens about posX + pivotX,
         * posY + pivotY.
         */
        public float posX;
        public float posY;
        public float pivotX;
        public float pivotY;
        public float scaleX = 1f;
        public float scaleY = 1f;
        /**
         * The fit scale; resetShapeScale also copies it into minScale, so pinching cannot shrink
         * the image below the fit.
         */
        public float defScale = 1f;
        public float minScale = 0.1f;
        /**
         * A fixed cap; when the fit scale is above it, the clamp keeps the scale at minScale.
         */
        public float maxScale = 10f;
    }

    protected ImageShape imageShape;
    protected int showMode = 1;
    /** 0 while the image is as loaded, 1 once the user moved or scaled it. */
    protected int imageState;
    /** True until the user moves or scales the image. */
    protected boolean useInitMatrix = true;
    protected final Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected final Matrix displayMatrix = new Matrix();

    private float lastX, lastY, startDistance, startScale;

    public SimplePreviewV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SimplePreviewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimplePreviewV2(Context context) {
        super(context);
    }

    public void setShowMode(int mode) {
        showMode = mode;
    }

    public void loadImage(Object obj) {
        Bitmap bmp = null;
        if (obj instanceof Bitmap) {
            bmp = (Bitmap) obj;
        } else if (obj instanceof String) {
            bmp = BitmapFactory.decodeFile((String) obj);
        } else if (obj instanceof Integer) {
            bmp = BitmapFactory.decodeResource(getResources(), (Integer) obj);
        }
        // Any other type or a failed decode clears the image rather than keeping the old one.
        if (bmp == null) {
            imageShape = null;
            invalidate();
            return;
        }
        imageState = 0;
        useInitMatrix = true;
        imageShape = new ImageShape();
        imageShape.bitmap = bmp;
        imageShape.width = bmp.getWidth();
        imageShape.height = bmp.getHeight();
        imageShape.pivotX = bmp.getWidth() / 2f;
        imageShape.pivotY = bmp.getHeight() / 2f;
        // Before layout the size is 0 and this does nothing; onSizeChanged fits the image later.
        resetShapeScale(getWidth(), getHeight());
        invalidate();
    }

    /** Centres the image and fits it into w x h. */
    protected void resetShapeScale(int w, int h) {
        if (w > 0 && h > 0 && imageShape != null) {
            imageShape.posX = w / 2f - imageShape.pivotX;
            imageShape.posY = h / 2f - imageShape.pivotY;
            // A 2000 x 1000 image in a 1080 x 1080 view gets k = min(0.54, 1.08) = 0.54 and shows
            // at 1080 x 540, centred.
            float k = Math.min(w / (float) imageShape.width, h / (float) imageShape.height);
            imageShape.defScale = k;
            imageShape.scaleX = k;
            imageShape.scaleY = k;
            imageShape.minScale = k;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any size change fits the image again, replacing the user's move and zoom.
        resetShapeScale(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (imageShape == null || imageShape.bitmap == null) {
            return;
        }
        displayMatrix.reset();
        displayMatrix.postTranslate(imageShape.posX, imageShape.posY);
        displayMatrix.postScale(imageShape.scaleX, imageShape.scaleY,
                imageShape.posX + imageShape.pivotX, imageShape.posY + imageShape.pivotY);
        canvas.drawBitmap(imageShape.bitmap, displayMatrix, drawPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (imageShape == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    startDistance = distance(event);
                    // Only scaleX is read; the gesture keeps both axes equal.
                    startScale = imageShape.scaleX;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Two fingers only scale and do not pan; startDistance 0 means no pinch is armed,
                // which also avoids dividing by zero.
                if (event.getPointerCount() >= 2 && startDistance > 0) {
                    float k = startScale * distance(event) / startDistance;
                    // Clamped into minScale..maxScale; e.g. startScale 0.54 with the spread going
                    // from 200 to 400 px gives 1.08.
                    k = Math.max(imageShape.minScale, Math.min(imageShape.maxScale, k));
                    imageShape.scaleX = k;
                    imageShape.scaleY = k;
                } else if (event.getPointerCount() == 1) {
                    imageShape.posX += event.getX() - lastX;
                    imageShape.posY += event.getY() - lastY;
                }
                lastX = event.getX();
                lastY = event.getY();
                imageState = 1;
                useInitMatrix = false;
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                startDistance = 0;
                // Picks the other finger of a pair as the one still down, so the next one-finger
                // move continues from it without a jump.
                int left = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(left);
                lastY = event.getY(left);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Spread between pointers 0 and 1 only; further fingers do not count.
     */
    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
