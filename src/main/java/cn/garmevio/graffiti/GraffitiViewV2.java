/*
 * Draws a BitmapShape's bitmap scaled about its center and shifted by its offset. Touch input
 * becomes pointer down, move and up calls, framed by StrokeListener start and end notifications.
 * Touch handling runs only while editable is set and a shape is present. toImageX and toImageY
 * undo the drawing transform to map touch points into bitmap space.
 */
package cn.garmevio.graffiti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.graphics.BitmapShape;

public class GraffitiViewV2 extends View {
    public interface StrokeListener {
        void onStrokeStart(Bitmap bitmap);

        void onStrokeEnd(Bitmap bitmap);
    }

    protected StrokeListener listener;

    /**
     * True between a pointer down and the next pointer up; onPointerMove acts only while it is
     * set.
     */
    protected boolean drawing;
    protected boolean editable;
    public BitmapShape shape;
    protected Paint paint = new Paint();
    protected PaintFlagsDrawFilter drawFilter =
            new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Reused for every draw and rebuilt from the shape each time.
     */
    protected Matrix matrix = new Matrix();

    public GraffitiViewV2(Context context) {
        super(context);
    }

    /**
     * Inverts onDraw's mapping by subtracting the offset, then undoing the scale around centerX.
     * For example, x 10, centerX 50, scaleX 2 and screen 130 give (120 - 50) / 2 + 50 = 85, and
     * drawing maps 85 back to 130.
     */
    protected float toImageX(float screenX) {
        float imageX = screenX - shape.x;
        imageX = (imageX - shape.centerX) / shape.scaleX + shape.centerX;
        return imageX;
    }

    /**
     * Applies the same inverse on the vertical axis, using y, centerY and scaleY.
     */
    protected float toImageY(float screenY) {
        float imageY = screenY - shape.y;
        imageY = (imageY - shape.centerY) / shape.scaleY + shape.centerY;
        return imageY;
    }

    protected void onPointerDown(float x, float y) {
        drawing = true;
        toImageX(x);
        toImageY(y);
        // no stroke is drawn here; this always throws
        throw new NullPointerException();
    }

    protected void onPointerMove(float x, float y) {
        if (drawing) {
            toImageX(x);
            toImageY(y);
            // no stroke is drawn here; this always throws
            throw new NullPointerException();
        }
    }

    protected void onPointerUp(float x, float y) {
        drawing = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing without a bitmap that is present and not recycled.
        if (shape != null && shape.bitmap != null && !shape.bitmap.isRecycled()) {
            canvas.save();
            canvas.setDrawFilter(drawFilter);
            matrix.reset();
            // postScale then postTranslate scales around the shape's center first and applies the
            // offset afterwards in screen space; the reverse order would scale the offset too.
            this.matrix.postScale(shape.scaleX, shape.scaleY, shape.centerX, shape.centerY);
            this.matrix.postTranslate(shape.x, shape.y);

            paint.reset();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);

            canvas.drawBitmap(shape.bitmap, matrix, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (editable && shape != null) {
            // Masking removes the pointer index bits, so multi-touch actions compare equal to the
            // plain constants.
            final int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    if (listener != null && shape != null) {
                        listener.onStrokeStart(shape.bitmap);
                    }
                    onPointerDown(event.getX(0), event.getY(0));
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    onPointerMove(event.getX(0), event.getY(0));
                    break;
                }
                // Extra fingers are ignored; only pointer 0 drives the stroke.
                case MotionEvent.ACTION_POINTER_DOWN: {
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    // When the first finger lifts while another stays down, the stroke ends at the
                    // first finger and restarts at the finger at index 1, with no listener calls.
                    final int index = event.getActionIndex();
                    if (index == 0) {
                        onPointerUp(event.getX(index), event.getY(index));
                        onPointerDown(event.getX(1), event.getY(1));
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE: {
                    onPointerUp(event.getX(0), event.getY(0));
                    if (listener != null && shape != null) {
                        listener.onStrokeEnd(shape.bitmap);
                    }
                    break;
                }
            }
        }
        // Consumes every event, even when the view is not editable or has no shape.
        return true;
    }
}
