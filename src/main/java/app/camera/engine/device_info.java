/*
 * The control contract for one camera device. It covers picture and preview sizes, opening,
 * reopening and switching cameras, focus and metering, flash, capture, shutter sound, and
 * listeners for frames, orientation and preview state. It also exposes the RenderSource handler
 * through which messages reach the device.
 */
package app.camera.engine;

import android.os.Message;

import app.camera.callback.OrientationListener;
import app.camera.callback.PreviewFrameListener;
import app.camera.callback.PreviewStateListener;

import java.util.Map;

/**
 * 相机设备的控制接口。C 是相机对象类型，P 是其参数类型
 */
public interface device_info<C, P> {
    Map<Integer, RenderSize> getPreviewSizeMap();

    RenderSource getHandler();

    boolean isFocusAreaSupported();

    boolean isMeteringSupported();

    boolean isReady();

    int getCameraId();

    int getPictureRotation();

    int rotatePreview();

    void configurePictureSize(int width, int height, int mode);

    void configurePreviewSize(int w, int h, int mode);

    void handleMessage(Message msg);

    void openCamera(int cameraId);

    void reopenCamera();

    void requestPictureSize(int length, int height);

    void setContinuousFocus(boolean continuous);

    void setFlashMode(String mode, boolean isManual);

    void setFocusCheck(boolean start);

    /**
     * The first pair of values positions focus and the second positions exposure;
     * RenderSource.focusAt passes its view-to-preview scale as the last argument.
     */
    void setFocusPoint(float focusX, float focusY, float exposureX, float exposureY, float w);

    void setFrameListener(PreviewFrameListener listener);

    void setOrientationListener(OrientationListener listener);

    void setPreviewStateListener(PreviewStateListener listener);

    void setShutterSoundDisabled(boolean disabled);

    /**
     * Sets where preview output goes; RenderSource.setProvider forwards to a method of this name.
     */
    void setSourceProvider(SourceProvider provider);

    void switchCamera();

    void takePhoto(int mode);

    void waitUntilReady();
}
