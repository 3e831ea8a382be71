/*
 * Describes one sprite keyframe: its source rectangle, its duration, and how it fills a texture
 * matrix.
 */
package com.elnenor.gles.filter.data.effect;

import android.graphics.Rect;

/**
 * 贴纸到关键帧
 */

public interface SpriteFrame {
    Rect getFrame();
    float getDuration();
    void computeTextureMatrix(float[] colorMatrix, float width, float height);
}
