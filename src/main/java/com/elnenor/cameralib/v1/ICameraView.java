/*
 * Contract for a camera preview view driven by its host's resume, pause and destroy calls. It
 * exposes its CameraManager and takes beauty, filter, ratio, degree and patch settings.
 */
package com.elnenor.cameralib.v1;

public interface ICameraView {
    /**
     * 4:3 aspect ratio as a float.
     */
    float DEFAULT_RATIO = 1.3333334F;

    void onResume();

    void onPause();

    void onDestroy();

    void setBeautyEnable(boolean value);

    void setFilterEnable(boolean value);

    void switchCamera();

    void setFilterId(int value);

    void setPreviewDegree(int degrees);

    void setPreviewRatio(float previewRatio);

    CameraManager getCamera();

    void setDelayDestroyTime(int delayMillis);

    void setPatchMode(boolean patchMode);

    int patchPreviewDegree();

    void setFaceData(Object... values);

    void recycleAll();

    void onPreviewSuccess();
}
