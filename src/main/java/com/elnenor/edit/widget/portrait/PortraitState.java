/*
 * Keeps the view transform of an image (size, pivot, scale with limits, translation, offset,
 * rotation) on top of BaseView.ImageState. copy builds an instance of the runtime class and fills
 * it through copyFrom, and setScaleClamped keeps both scales between minScale and maxScale.
 */
package com.elnenor.edit.widget.portrait;

import java.lang.reflect.Constructor;

public class PortraitState extends BaseView.ImageState {
    public int width;
    public int height;
    public float pivotX;
    public float pivotY;
    public float scaleX;
    public float scaleY;
    public float maxScale;
    public float defaultScale;
    public float minScale;
    public float translateX;
    public float translateY;
    public float offset;
    public float rotation;

    /**
     * Scales start at 1 within limits of 0.5 to 2.
     */
    public PortraitState() {
        maxScale = 2f;
        defaultScale = 1f;
        minScale = 0.5f;
        offset = 0f;
        scaleX = 1f;
        scaleY = 1f;
    }

    @Override
    public Object copy() {
        PortraitState copyState = null;
        try {
            Constructor<? extends PortraitState> constructor = this.getClass().getConstructor();
            copyState = constructor.newInstance();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (copyState != null) copyState.copyFrom(this);
        return copyState;
    }

    public void copyFrom(PortraitState state) {
        // bitmap, matrix and tag are assigned, not duplicated, so both states share those objects.
        this.bitmap = state.bitmap;
        this.pivotX = state.pivotX;
        this.pivotY = state.pivotY;
        this.scaleX = state.scaleX;
        this.scaleY = state.scaleY;
        this.width = state.width;
        this.height = state.height;
        this.translateX = state.translateX;
        this.translateY = state.translateY;
        this.offset = state.offset;
        this.rotation = state.rotation;
        this.maxScale = state.maxScale;
        this.defaultScale = state.defaultScale;
        this.minScale = state.minScale;
        this.matrix = state.matrix;
        this.tag = state.tag;
    }

    /**
     * Each axis is clamped on its own, e.g. with limits 0.5 and 2, 3 becomes 2 and 0.2 becomes
     * 0.5.
     */
    public void setScaleClamped(float scaleX, float scaleY) {
        if (scaleX > maxScale) this.scaleX = maxScale;
        else if (scaleX < minScale) this.scaleX = minScale;
        else this.scaleX = scaleX;

        if (scaleY > maxScale) this.scaleY = maxScale;
        else if (scaleY < minScale) this.scaleY = minScale;
        else this.scaleY = scaleY;
    }
}
