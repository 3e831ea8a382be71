package com.elnenor.camera.settings;

import android.content.Context;

/**
 * The options the camera page hands to its controllers: capture entries shown, flash modes per
 * facing (1 back, 2 front), mode index and video ratio. build() gives the finished copy.
 */
public class CameraParams {
    private final Context context;
    private boolean firstPatch;
    private boolean showFastTaken;
    private boolean fastTaken;
    private boolean touchTaken;
    private boolean fullscreenEnabled;
    private int modeIndex;
    private String backFlashMode;
    private String frontFlashMode;
    private boolean showAlbum;
    private boolean showVideoAdd;
    private int videoRatioType;
    private boolean capturing;
    private int cameraType;

    public CameraParams(Context context) {
        this.context = context;
    }

    public void setFirstPatch(boolean firstPatch) { this.firstPatch = firstPatch; }
    public void setShowFastTaken(boolean show) { this.showFastTaken = show; }
    public void setFastTaken(boolean fastTaken) { this.fastTaken = fastTaken; }
    public void setTouchTaken(boolean touchTaken) { this.touchTaken = touchTaken; }
    public void setFullscreenEnabled(boolean enabled) { this.fullscreenEnabled = enabled; }
    public void setModeIndex(int modeIndex) { this.modeIndex = modeIndex; }

    /** facing 1 is the back camera, 2 the front one. */
    public void setFlashMode(int facing, String mode) {
        if (facing == 2) {
            frontFlashMode = mode;
        } else {
            backFlashMode = mode;
        }
    }

    public void setShowAlbum(boolean showAlbum) { this.showAlbum = showAlbum; }
    public void setShowVideoAdd(boolean showVideoAdd) { this.showVideoAdd = showVideoAdd; }
    public void setVideoRatioType(int type) { this.videoRatioType = type; }
    public void setCapturing(boolean capturing) { this.capturing = capturing; }
    public void setCameraType(int cameraType) { this.cameraType = cameraType; }

    public boolean isFirstPatch() { return firstPatch; }
    public boolean isShowFastTaken() { return showFastTaken; }
    public boolean isFastTaken() { return fastTaken; }
    public boolean isTouchTaken() { return touchTaken; }
    public boolean isFullscreenEnabled() { return fullscreenEnabled; }
    public int getModeIndex() { return modeIndex; }
    public String getFlashMode(int facing) { return facing == 2 ? frontFlashMode : backFlashMode; }
    public boolean isShowAlbum() { return showAlbum; }
    public boolean isShowVideoAdd() { return showVideoAdd; }
    public int getVideoRatioType() { return videoRatioType; }
    public boolean isCapturing() { return capturing; }
    public int getCameraType() { return cameraType; }

    /** A finished copy, so later setter calls don't reach the controllers. */
    public CameraParams build(Context context) {
        CameraParams p = new CameraParams(context != null ? context : this.context);
        p.firstPatch = firstPatch;
        p.showFastTaken = showFastTaken;
        p.fastTaken = fastTaken;
        p.touchTaken = touchTaken;
        p.fullscreenEnabled = fullscreenEnabled;
        p.modeIndex = modeIndex;
        p.backFlashMode = backFlashMode;
        p.frontFlashMode = frontFlashMode;
        p.showAlbum = showAlbum;
        p.showVideoAdd = showVideoAdd;
        p.videoRatioType = videoRatioType;
        p.capturing = capturing;
        p.cameraType = cameraType;
        return p;
    }
}
