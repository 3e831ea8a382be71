/*
 * Holds the target the camera draws into: either a SurfaceHolder or a SurfaceTexture, depending on
 * the constructor used. clearAll drops both references and detaches any frame listener. It
 * releases the texture only when setNeedRelease(true) was called, so a texture managed elsewhere
 * is left unreleased.
 */
package com.elnenor.cameralib.v2;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

public class CameraSurface {

    protected SurfaceHolder mSurfaceHolder;
    protected SurfaceTexture mSurfaceTexture;

    /**
     * False by default; only setNeedRelease(true) lets clearAll release the SurfaceTexture.
     */
    protected boolean mNeedRelease;

    public CameraSurface(SurfaceHolder surfaceHolder) {
        mSurfaceHolder = surfaceHolder;
        mNeedRelease = false;
    }

    public CameraSurface(SurfaceTexture surfaceTexture) {
        mSurfaceTexture = surfaceTexture;
        mNeedRelease = false;
    }


    public final SurfaceHolder getSurfaceHolder() {
        return this.mSurfaceHolder;
    }

    public final SurfaceTexture getSurfaceTexture() {
        return this.mSurfaceTexture;
    }

    public void setNeedRelease(boolean need) {
        mNeedRelease = need;
    }

    public void clearAll() {
        mSurfaceHolder = null;
        if (mSurfaceTexture != null) {
            mSurfaceTexture.setOnFrameAvailableListener(null);
            if (mNeedRelease) {
                mSurfaceTexture.release();
            }
            mSurfaceTexture = null;
        }
    }
}
