/*
 * Receives captured pixels as an IntBuffer together with their width and height.
 */
package com.elnenor.cameralib.render;

import java.nio.IntBuffer;

public interface ScreenShotCallback {
    void onScreenShot(IntBuffer pixelBuffer, int width, int height);
}
