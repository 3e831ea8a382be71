package com.elnenor.cameralib.render;

/**
 * Draws the camera's external texture on the GL thread of an AbsCameraGLView.
 */
public interface CameraRenderer {
    void onInit();

    void onSizeChanged(int width, int height);

    /** The frame's texture, its rotation in degrees and the horizontal flip (1 or -1). */
    void onUpdate(int textureId, int degress, float flipH);

    void drawFrame(float[] mvpMatrix, int textureId, float[] texMatrix);

    void release();
}
