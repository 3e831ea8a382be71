/*
 * Builds the camera page's three controller views (mask, head and bottom) inside a FrameLayout and
 * forwards each page-level call to them. The three public fields are the shared state, and they
 * stay null until attachControllers runs with a non-null container. Methods that guard each field
 * skip controllers that don't exist yet. The others, for visibility, user mode, capture state,
 * camera id, tab type, full ratio, preview size, style and crop state, call all three directly, so
 * they must run after attachControllers. The camera listener reaches only the bottom controller,
 * and the panel callback only the head controller.
 */
package com.elnenor.camera;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.elnenor.camera.settings.CameraOptions;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.ui.CameraHeadController;
import com.elnenor.setting.AppUserMode;

/**
 * 相机页中三个 Controller 的创建、挂载与统一转发。
 */
public class CameraControllerGroup {

    /**
     * 三层相机 Controller：遮罩、头部、底部。
     */
    public CameraMaskController maskController;
    public CameraHeadController headController;
    public CameraBottomController bottomController;


    
    public CameraControllerGroup(Context context) {
    }


    /**
     * 将三个 UI Controller 按顺序挂到容器上。
     *
     * <p>顺序固定从下到上：
     * <code>mask → head → bottom</code>。
     */
    public void attachControllers(Context context, android.widget.FrameLayout container) {
        // With no container nothing is created, so every field stays null and only the
        // null-guarded methods can be called without throwing.
        if (container == null) {
            return;
        }
        // Each call builds new controllers. Calling this again adds a second set of views to the
        // container, and the fields then refer only to the newest set.
        maskController = new CameraMaskController(context);
        FrameLayout.LayoutParams maskParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        maskParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        container.addView(maskController, maskParams);

        headController = new CameraHeadController(context);
        FrameLayout.LayoutParams headParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The head takes only its own measured height and is pinned to the top edge.
        headParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        container.addView(headController, headParams);

        bottomController = new CameraBottomController(context);
        FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // The bottom controller also fills the whole container from the top. As the last child it
        // is drawn over the head and the mask across the full area, not just the lower part.
        bottomParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        container.addView(bottomController, bottomParams);
    }

    /**
     * This has no null guard, so it throws if attachControllers has not created the controllers.
     */
    public void setVisible(boolean visible) {
        maskController.onDisplayChanged(visible);
        headController.onDisplayChanged(visible);
        bottomController.onDisplayChanged(visible);
    }
    public void recycleControllers() {
        if (bottomController != null) bottomController.startCamera();
        if (headController != null) headController.startCamera();
        if (maskController != null) maskController.startCamera();
    }


    public void applyUserMode(@NonNull AppUserMode mode) {
        headController.onUserModeChanged(mode);
        bottomController.onUserModeChanged(mode);
        maskController.onUserModeChanged(mode);
    }

    public void startAll() {
        if (bottomController != null) {

            bottomController.release();
        }
        if (headController != null) {
            headController.onCameraPreviewStart();
        }
        if (maskController != null) maskController.onEnterPreview();

    }

    /**
     * 设置拍照过程中的UI状态
     * @param capturing 是否处于拍照中
     */
    public void setCaptureEnabled(boolean capturing) {
        headController.showTopBar(capturing);
        bottomController.setShutterPreview(capturing);
        maskController.onCaptureStateChanged(capturing);


    }

    public void stopAll() {
        if (bottomController != null) {
            bottomController.pauseBeauty();
        }

        if (headController != null) {
            headController.onCameraPreviewStop();
        }

        if (maskController != null) maskController.onSizeChanged();
    }

    /**
     * 暂停相机 UI
     */
    public void pauseAll() {
        if (bottomController != null) {
            bottomController.resumeBeauty();

        }

        if (headController != null) {
            headController.enableClick();
        }

        if (maskController != null) {
            maskController.onShutter();
        }
    }

    public void setSize(int w, int h) {
        if (bottomController != null) bottomController.setRotation2(w, h);
        if (headController != null) headController.setRotation2(w, h);
        if (maskController != null) maskController.setRotation2(w, h);
    }

    /**
     * Only the bottom controller receives the listener. Before attachControllers this does
     * nothing, and the listener is not kept for later.
     */
    public void setListener(CameraListener listener) {
        if (bottomController != null) {
            bottomController.setCallback(listener);
        }
    }

    /**
     * Only the head controller receives the panel callback. As with setListener, nothing is stored
     * when the head does not exist yet.
     */
    public void setPanelCallback(PanelCallback panelCallback) {

        if (headController != null) {
            headController.setCallback(panelCallback);
        }
        
    }

    public void applyCameraId(int cameraId) {
        maskController.setCameraId(cameraId);
        headController.setCameraId(cameraId);
        bottomController.setCameraId(cameraId);
    }

    public void applyTabType(int type) {
        maskController.setTabType(type);
        headController.setTabType(type);
        bottomController.setTabType(type);


    }

    public void applyFullRatio(boolean fullRatio) {
        maskController.setFullRatio(fullRatio);
        headController.setFullRatio(fullRatio);
        bottomController.setFullRatio(fullRatio);



    }

    public void setPreviewSize(int previewW, int previewH) {
        headController.setMaskHeights(previewW,previewH);
        bottomController.setMaskHeights(previewW,previewH);
        maskController.setMaskHeights(previewW,previewH);
    }

    /**
     * Each existing controller gets the same CameraOptions instance, and missing ones are skipped.
     */
    public void applyUiConfig(CameraOptions cameraStat) {

        if (maskController != null) {
            maskController.setUIConfig(cameraStat);
        }
        if (headController != null) {
            headController.setUIConfig(cameraStat);
        }
        if (bottomController != null) {
            bottomController.setUIConfig(cameraStat);
        }


    }

    public void refreshAll() {


        if (bottomController != null) bottomController.resetCamera();
        if (headController != null) headController.resetCamera();
        if (maskController != null) maskController.resetCamera();


    }

    public void applyStyle(int style) {
        maskController.onMaskStateChanged(style);
        headController.onMaskStateChanged(style);
        bottomController.onMaskStateChanged(style);
    }

    /**
     * The tab type goes to all three controllers first, then each reacts in its own way: the mask
     * treats it as a ratio selection, the head applies a mode layout and the bottom switches mode.
     * Every reaction therefore runs after setTabType has been called on it.
     */
    public void applyTabTypeAll(int type) {
        applyTabType(type);
        maskController.onRatioSelected(type);
        headController.applyModeLayout(type);
        bottomController.switchMode(type);
    }

    public void refreshCameraUi() {
        if (maskController != null) maskController.onLayoutChanged();
        if (headController != null) headController.restoreSettings();
        if (bottomController != null) bottomController.refreshCurrentMode();
    }

    public void applyState(int state) {
        maskController.setCropType(state);
        headController.setCropType(state);
        bottomController.setCropType(state);
    }

    /** True while the lens patch (calibration) steps run: the head bar's tip stays hidden. */
    public boolean patchMode;

    /**
     * Entering patch mode hides the head tip at once. Leaving it only clears the flag and does not
     * show the tip again.
     */
    public void setPatchMode(boolean patchMode) {
        this.patchMode = patchMode;
        // If the head does not exist yet, the flag is still stored but no tip is hidden.
        if (patchMode && headController != null) {
            headController.setTipVisible(false);
        }
    }
}
