package com.elnenor.render;

import com.elnenor.cameralib.v2.CameraHandler;
import com.elnenor.cameralib.v2.CameraThread;

/**
 * The camera thread (cameralib.v2) of the older camera page and the capture settings it shares
 * with its renderer.
 */
public class RenderHelper {
    public static CameraThread sCameraThread;
    /** The preview's focus and metering area ratio. */
    public static float sCameraFocusRatio = 1.0f;
    /** The picture size level asked of the camera. */
    public static int sCameraPictureSizeType;

    public static CameraHandler getCameraHandler() {
        return sCameraThread != null ? sCameraThread.getHandler() : null;
    }
}
