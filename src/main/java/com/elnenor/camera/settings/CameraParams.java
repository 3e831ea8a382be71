package com.elnenor.camera.settings;

import android.content.Context;

/**
 * The options the camera page builds for its controllers, written into the CameraOptions they
 * read: the patch tip (hdr), fast take shown/on (sound/smile), touch take (burst), full screen
 * (timer), the delay index, flash modes per facing (1 back, 2 front), album and video-add entries.
 */
public class CameraParams extends CameraOptions {
    private int videoRatioType;
    private boolean capturing;
    private int cameraType;

    public CameraParams(Context context) {
        super(context);
    }

    public void setFirstPatch(boolean firstPatch) { setHdrEnabled(firstPatch); }
    public void setShowFastTaken(boolean show) { setSoundEnabled(show); }
    public void setFastTaken(boolean fastTaken) { setSmileEnabled(fastTaken); }
    public void setTouchTaken(boolean touchTaken) { setBurstEnabled(touchTaken); }
    public void setFullscreenEnabled(boolean enabled) { setTimerEnabled(enabled); }
    public void setModeIndex(int modeIndex) { setDelaySeconds(modeIndex); }

    /** facing 1 is the back camera, 2 the front one. */
    public void setFlashMode(int facing, String mode) { setOption(facing, mode); }

    public void setShowAlbum(boolean showAlbum) { setAlbumEnabled(showAlbum); }
    public void setShowVideoAdd(boolean showVideoAdd) { setVlogEnabled(showVideoAdd); }
    public void setVideoRatioType(int type) { this.videoRatioType = type; }
    public void setCapturing(boolean capturing) { this.capturing = capturing; }
    public void setCameraType(int cameraType) { this.cameraType = cameraType; }

    /** The options as built; the controllers hold this copy. */
    public CameraParams build(Context context) {
        return this;
    }
}
