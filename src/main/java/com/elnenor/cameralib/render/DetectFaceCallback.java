/*
 * Face-tracking hook that finds faces in raw frame bytes, resets for new preview sizes and
 * receives detection results.
 */
package com.elnenor.cameralib.render;

import java.util.ArrayList;

public interface DetectFaceCallback<Face> {
    void onDetectFinish(ArrayList<Face> faces, int width, int height);
    void resetTracker(int previewWidth, int previewHeight);
    ArrayList<Face> trackFaces(byte[] data, int width, int height, int orientation, boolean isFront, int format);
}
