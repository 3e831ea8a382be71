package com.elnenor.cameralib.callback;

import android.hardware.Camera;

import com.elnenor.cameralib.v2.ScreenOrientationChangeListener;

/**
 * 相机线程的全部回调：对焦、错误、拍照、预览帧、快门与屏幕方向
 */
public interface CameraAllCallback extends Camera.AutoFocusCallback, Camera.ErrorCallback, Camera.PictureCallback,
        Camera.PreviewCallback, Camera.ShutterCallback, ScreenOrientationChangeListener {
}
