package cn.garmevio.graphics;

import android.graphics.Bitmap;

/** A shape that draws a picture (bitmap; bmp in the older code). */
public class BitmapShape extends Shape {

    public Bitmap bitmap;
    public Bitmap bmp;

    /** Takes the other shape's picture, place, size, pivot, scale, turn and flip. */
    public void copyFrom(BitmapShape shape) {
        if (shape == null) {
            return;
        }
        bitmap = shape.bitmap;
        bmp = shape.bmp;
        x = shape.x;
        y = shape.y;
        width = shape.width;
        height = shape.height;
        centerX = shape.centerX;
        centerY = shape.centerY;
        pivotX = shape.pivotX;
        pivotY = shape.pivotY;
        positionX = shape.positionX;
        positionY = shape.positionY;
        scaleX = shape.scaleX;
        scaleY = shape.scaleY;
        degree = shape.degree;
        rotation = shape.rotation;
        minScale = shape.minScale;
        maxScale = shape.maxScale;
        flip = shape.flip;
        matrix.set(shape.matrix);
    }
}
