/*
 * Adds an x and y offset to a PortraitPoint's position and scale; all fields are public and
 * mutable.
 */
package com.elnenor.edit.widget.portrait;

public class FacePoint extends PortraitPoint {
    public float offsetX;
    public float offsetY;

    public FacePoint(float x, float y, float offsetX, float offsetY, float scale) {
        super(x, y, scale);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
