/*
 * Contract for a camera controller built on android.hardware.Camera. It opens and switches cameras
 * and follows the preview surface's lifecycle. It also chooses preview and picture sizes and
 * controls zoom, focus and metering areas, exposure, flash, orientation and picture taking.
 * CameraHandler posts operations with the same names and parameters to CameraThread.
 */
package com.elnenor.cameralib.v2;

import android.hardware.Camera;
import android.os.Message;
import android.view.MotionEvent;

import com.elnenor.cameralib.callback.CameraAllCallback;

import java.util.Map;

public interface ICamera {

    int CAMERA_ERROR_OCCUPIED_OR_NO_PERMISSION = 200;

    void handleInternalMsg(Message msg);

    void setCameraAllCallback(CameraAllCallback cameraAllCallback);

    /**
     * 关于setPreview
     */
    void onSurfaceViewCreate();

    void onSurfaceViewChange();

    void onSurfaceViewDestroy();

    /**
     * 关于Camera打开切换这块的控制
     */
    void openCamera(int cameraIndex);

    void switchCamera();

    void openCamera();

    /**
     * 关于Camera本身的属性、参数的设置
     */
    void setPreviewWithBuffer(boolean isPreviewWithBuffer);

    /**
     * Both accessors expose the underlying Camera objects directly, so changes made through them
     * bypass this interface's setters.
     */
    Camera.Parameters getCameraParameters();

    Camera getCamera();

    void setCameraZoomInOrOut(int zoom);

    int getCurrentZoom();

    void setCameraZoom(int zoom);

    boolean isZoomSupported();

    int getMaxZoom();

    /**
     * - 尺寸的控制
     */
    void setPreviewSize(int level, int previewMaxLevel, int activityOrientation);

    void setPreviewSize(int previewWidth, int previewHeight);

    void setPictureSize(int level, int pictureMaxLevel, int activityOrientation);

    void setPictureSize(int pictureWidth, int pictureHeight);

    void setPreviewAndPictureSize(int maxPictureSize, int orientation);

    Camera.Size getCurrentPreviewSize();

    Map<Integer, Camera.Size> getPreviewDataLenghts();

    void setAutoFocus(boolean isAutoFocus);

    void setAutoFocusInterval(long autoFocusInterval);

    void setAutoLoopFocus(boolean autoLoopFocus);

    boolean isAutoExposureLock();

    void setAutoExposureLock(boolean autoExposureLock);

    /**
     * Returns a boolean result, which CameraHandler's callback overload passes on to its
     * ResultCallback.
     */
    boolean setExposureValue(int exposureValue);

    void reopenCamera();

    /**
     * - Patch的
     */
    int patchPreviewDegree();

    int patchPictureDegree();

    void patchPreviewAndPictureDegree();

    int getCurrentPreviewOrientation();

    void setPreviewOrientation(int previewOrientation);

    int getCurrentPictureOrientation();

    void setPictureOrientation(int pictureOrientation);

    /**
     * CameraHandler's takePicture shortcuts pass type 0, 2 or 3.
     */
    void takePictureByType(int type);

    /**
     * - Flash Setting
     */
    boolean isFlashSupported();

    int getFlashSupportedModeNums();

    void setFlashMode(String mode);

    void setFlashMode(String mode, boolean prepareTakePicture);

    String getCurrentFlashMode();

    boolean isSilenceOnTaken();

    void setSilenceOnTaken(boolean silenceOnTaken);


    /**
     * - 控制方向的
     */
    void setOrientationEventListenerEnable(boolean enable);

    int getCurrentCameraId();

    int getNextCameraId();

    boolean isFront();

    int getNumberOfCameras();

    /**
     * 对焦，测光
     */
    boolean isFocusAreaSupported();

    /**
     * Each focus-area and touch-focus call has a form with an extra float factor. CameraHandler
     * always calls the longer form and defaults that factor to 1.0.
     */
    void setFocusAndMeteringArea(float cX, float cY, float previewWidth, float previewHeight);

    void setFocusAndMeteringArea(float cX, float cY, float previewWidth, float previewHeight, float rectScale);

    void setFocusOnTouch(MotionEvent event);

    void setFocusOnTouch(MotionEvent event, float rectScale);

    void justDoFocus();

    void autoFocus(boolean canTakePicture);

    boolean isMeteringSupported();

    int getMaxNumMeteringAreas();

    int getMaxExposureValue();

    int getMinExposureValue();

    float getExposureStep();


    int getExposureValue();


    boolean canTakePicture();

    void setOnFocusFlashlight(boolean onFocusFlashlight);

}
