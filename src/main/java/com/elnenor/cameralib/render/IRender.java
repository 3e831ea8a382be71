/*
 * Renderer contract: init, size updates, per-frame drawing with a transform, then release.
 */
package com.elnenor.cameralib.render;

public interface IRender {
    void init();

    void setSurfaceSize(int width, int height, float ratio);
    void setCameraSize(int width, int height);

    void drawFrame(float[] transform, int cameraId, float[] temp2);

    void release();
}
