package cn.garmevio.graphics;

import android.graphics.Matrix;

/**
 * Something placed on a canvas: position (x, y), size, the pivot and centre it turns and scales
 * about, scale, rotation (degree and rotation name the same angle in the older and newer code),
 * flip, the scale limits, and the matrix that draws it.
 */
public class Shape {

    public enum Flip {
        NONE, HORIZONTAL, VERTICAL
    }

    public float x;
    public float y;
    public int width;
    public int height;
    public float centerX;
    public float centerY;
    public float pivotX;
    public float pivotY;
    public float positionX;
    public float positionY;
    public float scaleX = 1f;
    public float scaleY = 1f;
    public float degree;
    public float rotation;
    public float minScale = 0.1f;
    public float maxScale = 10f;
    public Flip flip = Flip.NONE;
    public boolean isCurrentInRange = true;
    public boolean touchHandled;
    public final Matrix matrix = new Matrix();

    public void setScale(float sx, float sy) {
        scaleX = Math.max(minScale, Math.min(maxScale, sx));
        scaleY = Math.max(minScale, Math.min(maxScale, sy));
    }
}
