package com.elnenor.camera2;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.IntRange;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Size;

import app.camera.engine.CameraThread;
import app.camera.engine.RenderSource;
import app.camera.engine.listener.CameraCallback;
import app.camera.engine.listener.PreviewCallback;
import app.media.RecordController;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.album.ui.AlbumTipDialog;
import com.elnenor.camera.BackgroundTask;
import com.elnenor.camera.CameraConfig;
import com.elnenor.camera.CameraControllerGroup;
import com.elnenor.camera.CameraLayoutUtils;
import com.elnenor.camera.CameraListener;
import com.elnenor.camera.CameraMaskController;
import com.elnenor.camera.LifecycleCallback;
import com.elnenor.camera.site.CameraPageSite;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.widget.CameraPermissionTip;
import com.elnenor.camera21.R;
import com.elnenor.cameralib.render.FaceDetectCallback;
import com.elnenor.cameralib.render.ScreenShotCallback;
import com.elnenor.framework.IPageImpl;
import com.elnenor.framework.PageHost;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.gldraw.MyCameraRenderView;
import com.elnenor.gldraw.RenderManager;
import com.elnenor.home.share.HomeConfig;
import com.elnenor.render.RenderTask;
import com.elnenor.render.RenderThread;
import com.elnenor.resource.FilterRes2;
import com.elnenor.resource.IFilterRes;
import com.elnenor.setting.AppUserMode;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraLayout extends FrameLayout implements CameraCallback, PreviewCallback, LifecycleCallback, FaceDetectCallback, ScreenShotCallback {

    protected static int cameraId = 1;
    protected static String flashMode = "off";
    protected static int filterId;
    private float dragOffsetY;
    protected int previewWidth;
    protected Bitmap cachedBitmap;
    private float lastRightY;
    protected int pageHeight;
    protected RecordController recorder;
    protected int topMaskHeight;
    protected int bottomMaskHeight;
    protected int screenHeight;
    protected int mOrientation;
    protected MyCameraRenderView renderView;
    protected int displayRotation;
    protected CameraPermissionTip permissionTip;
    protected CameraControllerGroup cameraController;
    protected CameraMaskController maskController;
    protected CameraBottomController bottomController;
    private BackgroundTask backgroundTask;
    protected ArrayList<FilterAdapter.ItemInfo> filterItems;
    protected FilterRes2 currentFilter;
    private BeautyListener beautyListener;
    protected float aspectRatio;
    public boolean hideAlbumPicker;
    long lastClickTime;
    public boolean hideVideoAdd;
    private int surfaceWidth;
    public boolean hideFastTaken;
    private int surfaceHeight;
    private OnClickBackListener beautyState;
    private int pendingAction;
    public boolean hideRecordScreen;
    private boolean previewStarted;
    protected String videoPath;
    protected boolean capturing;
    private int focusMode;
    protected float previewScale;
    private float lastLeftX;
    private float lastLeftY;
    public int cameraStatus = 0;
    public boolean isCapturing = false;
    public boolean isSaving = false;
    public int cameraType = -1;
    protected boolean isStopped = false;
    protected boolean enableOrientation = true;
    protected boolean fastCapture = false;
    protected int cameraMode = 2;
    protected int lastCameraMode = 2;
    protected int cameraFeatures = 3;
    protected int selectedLineId = -1;
    protected int cameraFacing = 1;
    protected int displayMode = CameraConfig.getDisplayMode();
    protected int cameraRotation = 90;
    protected int defaultCaptureAngle = 90;
    protected float zoomLevel = 0.0F;
    protected boolean isFocusing = false;
    protected boolean isZooming = false;
    protected volatile boolean busy = false;
    protected AtomicBoolean isTakingPicture = new AtomicBoolean(false);
    protected boolean isRecordingVideo = false;
    protected AtomicBoolean readyFlag = new AtomicBoolean(true);
    protected boolean hasMoved = false;
    protected AtomicBoolean isFlashPending = new AtomicBoolean(false);
    protected boolean exiting = false;
    protected boolean isCapturing2 = false;
    protected boolean animating = false;
    protected boolean hasPendingAction = false;
    protected boolean faceTrackPaused = false;
    protected boolean isMusicReady = false;
    protected int captureState = -1;
    protected int lastBeautyId = 0;
    protected int ratioType = 1;
    protected int lastFilterIndex = -1;
    private float[] facePoints = null;
    private int selectedIndex = -1;
    private int offsetX = 0;
    private int offsetY = 0;
    @Size(2L)
    private int[] touchPoint = {Integer.MAX_VALUE, Integer.MAX_VALUE};
    private int retryCount = 0;
    boolean isAnimating = false;
    private boolean isFrontCamera = false;
    private int focusStatus = -1;
    private boolean hasFocusRect = false;
    @NonNull
    private PageHost<CameraPageSite> pageManager;

    @Override
    public void onAttach() {
        // getSite is called twice; the album opens only when a site is present.
        if (pageManager.getSite() != null) {
            HashMap<String, Object> map = new HashMap<>();
            String showUrl = HomeConfig.guidanceUrl;
            try {
                // UTF-8 encoding keeps the fingerprint URL-safe. If it throws, the URL is opened
                // without the fingerprint suffix.
                String encodedFingerprint = URLEncoder.encode(android.os.Build.FINGERPRINT, "UTF-8");
                showUrl += encodedFingerprint;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            map.put("key_show_url", showUrl);
            pageManager.getSite().openAlbumSelect(getContext(), map);
        }

    }

    public void resumeCamera() {
        isAppPaused = false;
        hideBrightnessBar();
        setupAudioFocus();
        if (backgroundTask != null) backgroundTask.resume();
        // compareAndSet clears the pending flag and tests it in one step. Capture is re-enabled
        // once per pending flash, even if two resumes race.
        if (isFlashPending.compareAndSet(true, false)) {
            cameraController.setCaptureEnabled(true);
        }

        // 补丁拍摄中断时，回退到上一步
        if (permissionTip == null && faceTrackPaused && cachedBitmap == null) {
            if (isMusicReady && isCapturing()) {
                // Removing before sending keeps at most one delayed message 18 in the queue, even
                // if resume is called repeatedly.
                removeMessages(18);
                sendDelayedMessage(18, 1000);
            } else if (captureState == 2 || captureState == 5) {
                // Steps back two states, so 2 becomes 0 and 5 becomes 3. Only these two values
                // roll back; other states are left as they are.
                captureState -= 2;
                showPatchView(captureState);
            }
        }

        if (renderView != null) {
            int w = previewWidth;
            int h = pageHeight;
            // Limits the preview to 16:9 when the page is taller than that. For example, a width
            // of 1080 gives a height of 1920 instead of the full page height.
            if (aspectRatio > 1.7777778f) {
                h = Math.round(w * 1.7777778f);
            }
            renderView.setPreviewSize(w, h, displayMode);
            renderView.startPreview();
            CameraThread thread = getCameraThread();
            if (thread != null) {
                thread.setPreviewListener(this);
            }
        }

        RenderSource handler = getCameraHandler();
        if (handler != null) {
            CameraThread thread = (CameraThread) handler.getThread();
            if (thread != null) {
                thread.setPreviewListener(this);
                thread.setPictureCallback(this);
            }
        }

        if (cameraController != null) cameraController.pauseAll();

        applyFiltersToRenderView();
        setFilter(currentFilter, true);
        exiting = false;
        // The camera state is restored 200 after resume, once the preview restart above has been
        // issued.
        postDelayedOnUi(() -> restoreCameraState(), 200);
    }

    @Override
    public void onOrientationChanged(int rawAngle, int degree, float gravityX, float rotation) {
        defaultCaptureAngle = degree;
        // Maps the sensor degree to a quarter index from 0 to 3: 90 gives 0, 0 gives 1, 270 gives
        // 2 and 180 gives 3. Inputs in 0..359 stay in range; 360 lands on the same index as 0.
        int modePatch = ((360 - degree + 90) % 360) / 90;
        mOrientation = modePatch;
        int angle = (int) rotation;
        // Java's % keeps the sign of the dividend, so 360 is added first to keep negative
        // rotations positive: -90 becomes 270. This holds for any rotation of -360 or more.
        displayRotation = angle + 360;
        displayRotation = displayRotation % 360;
        CameraLayoutUtils.setRotation(displayRotation);
        setBtnRotateANM(angle);
        if (hasPendingAction && maskController.centerImage != null) {
            if (cameraFacing == 2) {
                maskController.centerImage.setRotation(displayRotation);
            } else if (cameraFacing == 1) {
                if (isFrontCamera || isRotated90()) {
                    if (isFrontCamera) {
                        // 0 must be tested on its own because 0 % 270 is also 0. Within 0..359,
                        // only 270 falls through to the 180 branch.
                        if (displayRotation == 0 || displayRotation % 270 != 0) {
                            maskController.centerImage.setRotation(0);
                        } else {
                            maskController.centerImage.setRotation(180);
                        }
                    } else {
                        maskController.centerImage.setRotation(0);
                    }
                } else {
                    maskController.centerImage.setRotation(displayRotation);
                }
            }
        }
        if (cameraMode == 2) {
            if (!isAnimating) {
                updatePreviewLayout2();
                setRecordManagerVideoSize(true);
            }
        } else {
            bindPreviewCallback();
        }
    }

    /**
     * volatile because it is written in resumeCamera and may be read from other threads.
     */
    private volatile boolean isAppPaused = false;

    /**
     * 获取拍照补丁旋转角度
     */
    public int getPicturePatchDegree() {
        // Each camera id reads its own stored patch angle. Ids other than 0 and 1 get 0.
        if (cameraId == 0) {
            return CameraConfig.getInt(getContext(), "picturePatch_0");
        } else if (cameraId == 1) {
            return CameraConfig.getInt(getContext(), "picturePatch_1");
        }
        return 0;
    }

    /**
     * 取得底部按钮栏高度
     */
    public int getBottomMaskHeight() {
        return bottomMaskHeight;
    }

    /**
     * 取得顶部按钮栏高度
     */
    public int getTopMaskHeight() {
        return topMaskHeight;
    }

    /**
     * 获取来源页面
     */
    public int getComeFrom() {
        return cameraStatus;
    }

    @Override
    public void onDisplayChanged(boolean displayShow) {
        this.focusStatus = 0;
        if (displayShow) {
            this.hasMoved = false;
        }

    }


    @Override
    public void onStart() {
        cameraRotation = getPreviewPatchDegree();
        // 提交任务到渲染线程（可以直接访问 OpenGL 对象）
        if (renderView != null) {
            renderView.postTask(this::applyMirrorSetting);
        }

        RenderSource handler = getCameraHandler();
        if (handler != null) {
            CameraThread thread = getCameraThread();
            if (thread != null) {
                pendingAction = thread.getPictureRotation();
                thread.setPictureCallback(this);
            }
            handler.setOrientationEnabled(enableOrientation);
            handler.setMirrorEnabled(false);
            handler.setFlipEnabled(false);
            // After 1500, case 34 turns on the configured flash mode, or sends "off" while
            // capturing.
            sendDelayedMessage(34, 1500);
        }
        setupRenderCallback();
        readyFlag.set(true);
        // The delayed messages 19 and 21 are queued only while busy is false. busy is set right
        // after, so later onStart calls skip them until something clears it.
        if (!busy) {
            if (lastBeautyId != 0) {
                // The page id travels in msg.obj; case 19 falls back to lastBeautyId when obj is
                // not an Integer.
                sendDelayedMessageWithObject(19, 0, 0, lastBeautyId, 300);
            }
            sendDelayedMessage(21, 400);
        }
        busy = true;
    }


    public void setCameraMode2(int cameraMode2) {
        // Only 1 and 2 are valid modes; any other value pauses the camera instead.
        if (cameraMode2 == 2 || cameraMode2 == 1) {
            if (isAppPaused) resumeCamera();
            if (applyCameraMode(cameraMode2)) {
                CameraLayoutUtils.setMode(cameraMode2);
                if (cameraController != null) {
                    cameraController.applyCameraId(cameraId);
                    cameraController.applyTabTypeAll(cameraMode2);
                }
                updateBottomPanel();
                // The layout is rebuilt and the flash turned off only when the mode actually
                // differs from the previous one.
                if (lastCameraMode != cameraMode) {
                    if (cameraMode == 2) {
                        updatePreviewLayout2();
                        turnOffFlash();
                    } else if (cameraMode == 1) {
                        updatePreviewLayout();
                        turnOffFlash();
                    }
                }

                if (cameraMode == 2) {
                    initRecorder();
                    updateSoundState();
                    setRecordManagerVideoSize(false);
                }
                // The page title follows the previous mode, while the error resource below follows
                // the new mode.
                if (lastCameraMode == 1) {
                    showPageTitle(R.string.拍照_拍照页_主页面);
                } else if (lastCameraMode == 2) {
                    showPageTitle(R.string.拍照_视频页_主页面);
                }
                if (cameraMode == 1) {
                    showErrorRes(R.string.拍照_拍照页_主页面);
                } else if (cameraMode == 2) {
                    showErrorRes(R.string.拍照_视频页_主页面);
                }
            } else {
                resetPageLayout();
            }
        } else {
            pauseCamera();
        }
    }

    @Override
    public void onDetach() {
        getIPageImpl().onBack();
    }


    protected AlbumTipDialog albumPicker;
    /**
     * 弹出提示框
     */
    protected void showTipDialog() {
        // The dialog is created and given its listeners once, then reused. show is skipped if it
        // is already showing.
        if (albumPicker == null) {
            albumPicker = AlbumTipDialog.obtain(getContext(), 17);
            albumPicker.setListener(new AlbumTipDialog.TipDialogListener() {
                @Override
                public void onConfirm(AlbumTipDialog dialog) {
                    super.onConfirm(dialog);
                    if (bottomController != null) bottomController.dismissVlogTip();
                }
            });
            albumPicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    // Dismissing the dialog by any route marks a pending back press.
                    CameraPageV3.backPressPending = true;
                    if (bottomController != null) bottomController.dismissVlogTip();
                }
            });
        }
        if (!albumPicker.isShowing()) {
            albumPicker.show();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While exiting or during a patch capture, every touch is taken by this layout, so
        // children receive none.
        return exiting || isCapturing2 || super.onInterceptTouchEvent(ev);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void setData(HashMap<String, Object> map) {
        animating = false;

        if (map != null) {
            this.cameraStatus = IPageImpl.getMapValue(map, "key_come_from", cameraStatus, Integer.class);
            this.cameraType = IPageImpl.getMapValue(map, "key_social_camera_mode", cameraType, Integer.class);
            hideAlbumPicker = IPageImpl.getMapValue(map, "key_hide_btn_album_picker", hideAlbumPicker, Boolean.class);
            hideVideoAdd = IPageImpl.getMapValue(map, "key_hide_btn_video_add", hideVideoAdd, Boolean.class);
            hideFastTaken = IPageImpl.getMapValue(map, "key_hide_btn_fast_taken", hideFastTaken, Boolean.class);
            hideRecordScreen = IPageImpl.getMapValue(map, "key_hide_btn_record_screen", hideRecordScreen, Boolean.class);
            this.isSaving = IPageImpl.getMapValue(map, "key_is_third_extend", isSaving, Boolean.class);
            // This is repeated after the null check so that isCapturing is also set when no map is
            // given.
            isCapturing = getComeFrom() == 1;
            Object obj = map.get("key_camera_show_page");
            if (obj instanceof Integer) {
                lastBeautyId = (int) obj;
                // One-shot keys are removed once read, so handing in the same map again does not
                // reapply them. key_setting_to_patch_camera and camera_tab_type_arr are read but
                // kept.
                map.remove("key_camera_show_page");
            }
            obj = map.get("key_camera_filter_id");
            if (obj instanceof Integer) {
                filterId = (int) obj;
                map.remove("key_camera_filter_id");
            }
            obj = map.get("key_camera_style_type");
            if (obj instanceof Integer) {
                // Must stay after the key_camera_show_page read: the style type only forces page 2
                // when no page id was given.
                if (lastBeautyId == 0)
                    lastBeautyId = 2;
                map.remove("key_camera_style_type");
            }

            obj = map.get("key_camera_layout_id");
            if (obj instanceof Integer) {
                selectedLineId = (int) obj;
                map.remove("key_camera_layout_id");
            }
            obj = map.get("key_setting_to_patch_camera");
            if (obj instanceof Boolean) {
                faceTrackPaused = (boolean) obj;
            }
            obj = map.get("camera_tab_type_arr");
            if (obj instanceof Integer) {
                cameraFeatures = (int) obj;
            }
            obj = map.get("camera_tab_type_show");
            if (obj instanceof Integer) {
                cameraMode = (int) obj;
                map.remove("camera_tab_type_show");
                // Syncing lastCameraMode here means the next setCameraMode2 sees no mode change
                // unless a different mode is requested.
                lastCameraMode = cameraMode;
            }
        }
        isCapturing = getComeFrom() == 1;
        restorePreviewState();
        applyCameraConfig();
        refreshCameraConfig();
        applyPageData();
    }

    /**
     * 设置外部传入的监听
     *
     * @param OnClickBackListener 返回监听
     */
    public void setOnClickBackListener(OnClickBackListener OnClickBackListener) {
        this.beautyState = OnClickBackListener;
    }


    private boolean isSupported() {
        return true;
    }

    private void setPanelVisible(boolean visible) {}

    @Override
    public void onFaceResult(ArrayList faces, int width, int height) {}

    @Override
    public void onShutter() {}

    // 音频焦点
    private static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int i) {

        }
    }

    /**
     * 页面切换回调接口
     */
    private interface BeautyListener extends CameraListener {
        /**
         * @param beautyIndex 目标页面索引
         */
        void onBeautyIndexChanged(int beautyIndex);

    }

    private interface BitmapCallback {


        @MainThread
        void prepare();

        /**
         * 主线程 回调
         */
        @MainThread
        void onBitmap(Bitmap bitmap);
    }


    private class LayoutHandler extends Handler {

        public LayoutHandler() {
        }

        /**
         * 刷新底部按钮状态
         */
        private void refreshBottomControls() {
            if (cameraMode == 1) {
                // The line button is only refreshed in mode 1; the bottom visibility is refreshed
                // in every mode.
                bottomController.updateLineButton(bottomController.hasHotLine());
            }
            bottomController.setBottomVisibleNow(bottomController.hasNewFilterTip());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 17: {
                    Window window = DisplayUtils.getActivityWindow(getContext());
                    // The UI flags are reapplied only when the decor view differs from the stored
                    // state, which avoids redundant relayouts.
                    if (window != null && (window.getDecorView().getSystemUiVisibility() != getIPageImpl().uiVisibilityState)) {
                        getIPageImpl().resetUiVisibility();
                        getIPageImpl().applyUiVisibility(View.GONE);
                        postDelayedOnUi(() -> refreshBottomControls(), 200);
                    }
                    break;
                }
                case 19: {
                    int beautyId = lastBeautyId;
                    if (msg.obj instanceof Integer) beautyId = (int) msg.obj;
                    // Clears the reference so the recycled Message does not keep the payload
                    // alive.
                    msg.obj = null;
                    if (beautyId != 0) {
                        // Ids 1, 2 and 16 switch the page index, and 4 reports a photo taken. Any
                        // other non-zero id is ignored.
                        if (beautyId == 1 || beautyId == 2 || beautyId == 16) {
                            if (beautyListener != null) beautyListener.onBeautyIndexChanged(beautyId);
                        } else if (beautyId == 4) {
                            if (beautyListener != null) beautyListener.onPhotoTaken();
                        }
                    }
                    break;
                }
                case 20: {
                    if (msg.obj instanceof Pair) {
                        Pair<AppUserMode, ArrayList<FilterAdapter.ItemInfo>> pair = (Pair<AppUserMode, ArrayList<FilterAdapter.ItemInfo>>) msg.obj;
                        filterItems = pair.second;
                        // Results built for a user mode that is no longer current still replace
                        // filterItems, but they do not change the selected filter.
                        if (pair.first == pageManager.getAppuserMode()) {
                            int filterId = msg.arg1;
                            boolean isMatch = msg.arg2 == 1;
                            currentFilter = resolveFilterRes(filterId);
                            // The static id is taken back from the resolved resource, so it
                            // reflects what resolveFilterRes returned rather than the id that was
                            // requested.
                            CameraLayout.filterId = currentFilter.m_id;
                            updateHeadFilterState();
                            restoreFilterState(isMatch);
                        }
                    }
                    msg.obj = null;
                    break;
                }
                case 23:
                    sendFocusCoordinate(lastLeftX, lastLeftY, dragOffsetY, lastRightY);
                    break;
                case 32:
                    // Patch frames are only accepted while patching or while a patch state is set.
                    // Each frame advances captureState by one, so -1 becomes 0.
                    if (faceTrackPaused || captureState != -1) {
                        isMusicReady = false;
                        Bitmap temp = null;
                        byte[] bytes = (byte[]) msg.obj;
                        // Null bytes, or bytes that fail to decode, leave cachedBitmap null.
                        if (bytes != null) {
                            temp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        }
                        cachedBitmap = temp;
                        captureState++;
                        showPatchView(captureState);
                        isCapturing2 = false;
                    }
                    break;
                case 33:
                    focusStatus = 0;
                    // Focuses on the preview centre: for example, 1080 by 1920 gives 540, 960. -1
                    // marks the second point as unused.
                    sendFocusCoordinate(previewWidth * 1f / 2, pageHeight * 1f / 2, -1f, -1f);
                    break;
                case 34:
                    if (!capturing) {
                        setCameraFlashMode(true);
                    } else {
                        dispatchHandlerText(getCameraHandler(), "off");
                    }
                    break;
                case 38:
                    focusMode = 0;
                    break;
                case 40:
                    focusStatus = 0;
                    break;
                case 39:
                    RectF rec = (RectF) msg.obj;
                    if (rec != null) {
                        // In focus status 2 the full rect is used. Otherwise, without a focus
                        // rect, left and top are sent as -1.
                        if (focusStatus == 2) {
                            triggerFocusAt(true, rec.left, rec.top, rec.right, rec.bottom);
                        } else {
                            triggerFocusAt(hasFocusRect, hasFocusRect ? rec.left : -1f, hasFocusRect ? rec.top : -1f, rec.right, rec.bottom);
                        }
                    }
                    // Message 40 resets focusStatus to 0 five seconds after each focus request.
                    sendEmptyMessageDelayed(40, 5000);
                    break;
                case 41:
                    // Reposts itself every 30 while arg1 is 1 and a recorder exists. The shutter
                    // becomes clickable once the duration passes 500.
                    if (msg.arg1 == 1 && recorder != null) {
                        long duration = recorder.getDuration();
                        if (duration > 500 && bottomController != null && bottomController.shutterView != null) {
                            bottomController.shutterView.setClickEnable(true);
                        }
                        setRecordProgress(duration);
                        sendDelayedMessageWithObject(41, 1, 0, null, 30);
                    }
                    break;
                case 18:
                    if (getCameraHandler() != null) {
                        // Patch mode 0 is used while capturing or in fast capture; otherwise it is
                        // 1.
                        if (isCapturing()) {
                            getCameraHandler().setPatchMode(0);
                        } else {
                            if (fastCapture) {
                                getCameraHandler().setPatchMode(0);
                            } else {
                                getCameraHandler().setPatchMode(1);
                            }
                        }
                    }
                    break;
                case 21:
                    if (!isUserModeSet()) {
                        showUserModeDialog();
                    }
                    break;
            }
        }
    }

    /**
     * Render tasks are applied with the render thread's manager. A null manager makes each one a
     * no-op.
     */
    private static abstract class EffectTask implements RenderTask<RenderManager> {
    }

    /**
     * 类型 2：滤镜强度
     */
    protected static class IntensityEffect extends EffectTask {
        /**
         * Filter alpha, from 0 to 100.
         */
        @IntRange(from = 0, to = 100)
        public int level;

        @Override
        public void apply(RenderThread renderer, RenderManager manager) {
            if (manager != null) {
                manager.setFilterResAlpha(level);
            }
        }

        public int getFilterType() {
            return 2;
        }
    }

    /**
     * 类型 1：颜色滤镜切换
     */
    private static class ColorFilterEffect extends EffectTask {
        public IColorFilterRes colorFilter;

        @Override
        public void apply(RenderThread renderer, RenderManager manager) {
            if (manager != null) {
                manager.setColorFilterRes(colorFilter);
                // Teeth processing is on only for IFilterRes resources with blur set. A null
                // filter fails instanceof, so teeth processing is off.
                manager.setTeethEnable(colorFilter instanceof IFilterRes && ((IFilterRes) colorFilter).getBlur());
            }

        }

        public int getEffectType() {
            return 1;
        }
    }

    /**
     * 类型 3：美颜数据
     */
    private static final class BeautyDataApplier extends EffectTask {
        IBeautyData beautyData;

        @Override
        public void apply(RenderThread renderer, RenderManager manager) {
            if (manager != null) {
                manager.setBeautyData(beautyData);
            }
        }

        public int getFilterType() {
            return 3;
        }
    }

    /**
     * 类型 4：整形数据
     */
    private static final class ShapeDataOp extends EffectTask {
        IShapeData shapeData;

        @Override
        public void apply(RenderThread renderer, RenderManager manager) {
            if (manager != null) {
                manager.setShapeData2(shapeData);
            }
        }

        public int getLayer() {
            return 4;
        }
    }


    /**
     * 类型 10：磨皮级别更新
     */
    private static class FloatTask extends EffectTask {
        /**
         * volatile because the value can be written off the render thread and read when the task
         * is applied.
         */
        public volatile float strength;

        @Override
        public void apply(RenderThread renderer, RenderManager manager) {
            if (manager != null) {
                manager.setSkinLevel(strength);
            }
        }

        public int getFilterType() {
            return 10;
        }
    }




}
