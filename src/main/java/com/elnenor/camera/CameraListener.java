/*
 * Combines the shape, style, filter and view-holder callbacks with the camera page's capture,
 * navigation and state hooks into one listener, which CameraControllerGroup passes only to the
 * bottom controller.
 */
package com.elnenor.camera;

import com.elnenor.camera.beautyShape.ShapeCallback;
import com.elnenor.camera.beautyShape.ShapeDataCallback;
import com.elnenor.camera.beautyShape.StyleSeekCallback;
import com.elnenor.camera.beautyShape.StyleItemCallback;

public interface CameraListener extends ShapeCallback, ShapeDataCallback, StyleSeekCallback, StyleItemCallback, FilterCallback, CameraViewHolder {



    void onCaptureStart();

    boolean isBusy();



    void onResetState();

    void onBackPressed();

    void onFinish();


    int getTabType();

    void onReady();

    void onSwitchCamera();

    void onPhotoTaken();

    void setFlashEnabled(boolean isChecked);

    void onDestroyView();
}
