/*
 * Callback the head controller receives through CameraControllerGroup.setPanelCallback. It joins
 * the view-holder contract and camera callbacks with panel show and hide, locking, recording,
 * mirroring and index-based selection.
 */
package com.elnenor.camera;

import com.elnenor.camera2.CameraCallback;

/**
 * {@link com.elnenor.camera.ui.CameraHeadController} 使用的回调接口。
 */
public interface PanelCallback extends CameraViewHolder, CameraCallback {



    void onPanelShow();

    void onPanelHide();

    boolean isPanelOpen();

    boolean isLocked();

    void setLocked(boolean b);

    void setPanelHeight(int panelH);

    boolean tryToggle(boolean b);

    boolean isReady();

    boolean isEnabled();

    void setRecording(boolean b);

    void onPanelReset();

    void setMirror(boolean orienMirror);

    void onClose();

    int getCount();

    int getCurrentIndex();

    void setIndex(int i);

    boolean hasNext();

    void onSelect(int currentIndex);

    void onCancel();

    void showMessage(String s, boolean b);
}
