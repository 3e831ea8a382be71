package com.elnenor.cameralib.v2;

import com.elnenor.cameralib.callback.ResultCallback;

/**
 * Internal runnable wrapper class used when sending Handler messages.
 * Each message can contain only one Runnable.
 */
public abstract class CameraRunnable {
    /**
     * Raw type; the subclasses in CameraHandler pass Integer or Boolean results through it.
     */
    protected ResultCallback mResultCallback;

    public CameraRunnable() {

    }

    public CameraRunnable(ResultCallback callback) {
        this.mResultCallback = callback;
    }

    /**
     * Package-private, so only classes in this package can implement it. CameraHandler calls it
     * only with a non-null camera.
     */
    abstract void run(CameraThread camera);
}
