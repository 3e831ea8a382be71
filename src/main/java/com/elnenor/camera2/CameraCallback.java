package com.elnenor.camera2;

import android.view.View;

/**
 * 拍照页控件回调到相机页的通用部分
 */
public interface CameraCallback {
    void onBack();

    void onReset();

    boolean isCountdownOn();

    void onShutterReady();

    void onFocusChanged(View v, boolean hasFocus);
}
