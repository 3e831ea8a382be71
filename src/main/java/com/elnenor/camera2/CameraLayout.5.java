package com.elnenor.camera2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.annotation.StringRes;

import app.media.camera.callback.PictureCallback;
import app.media.camera.callback.PreviewListener;
import app.media.camera.callback.ValueCallback;
import app.camera.engine.CameraThread;
import app.camera.engine.RenderSource;
import app.media.RecordController;
import app.util.time.TimeFormat;

import cn.garmevio.recycleview.BaseExAdapter;
import cn.garmevio.resource.BaseRes;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera.CameraControllerGroup;
import com.elnenor.camera.CameraLayoutUtils;
import com.elnenor.camera.CameraMaskController;
import com.elnenor.camera.CameraPathView;
import com.elnenor.camera.ImageScaler;
import com.elnenor.camera.LifecycleCallback;
import com.elnenor.camera.OrientationSensor;
import com.elnenor.camera.PanelCallback;
import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.line.TeachLineCache;
import com.elnenor.camera.site.CameraPageDefaultSite;
import com.elnenor.camera.site.CameraPageSite;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.ui.CameraHeadController;
import com.elnenor.camera.widget.BrightnessBar;
import com.elnenor.camera.widget.CameraFilterView;
import com.elnenor.camera.widget.LineProgress;
import com.elnenor.camera2.widget.SlidingTabLayout;
import com.elnenor.camera21.R;
import com.elnenor.cameralib.render.FaceDetectCallback;
import com.elnenor.cameralib.render.ScreenShotCallback;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.framework.PageHost;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.gldraw.MyCameraRenderView;
import com.elnenor.gldraw.RenderManager;
import com.elnenor.render.CameraSurfaceView;
import com.elnenor.render.RenderParams;
import com.elnenor.render.RenderTask;
import com.elnenor.render.RenderThread;
import com.elnenor.resource.FilterRes2;
import com.elnenor.resource.IFilterRes;
import com.elnenor.resource2.TeachLineRes;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.SettingStorage;
import com.elnenor.setting.widget.UserModeDialog;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.AnimatorHelper;
import com.elnenor.utils.AudioRecordPermissionChecker;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.vlog.widget.LoadMode;
import java.util.ArrayList;
import java.util.HashMap;

public class CameraLayout extends FrameLayout implements PictureCallback, PreviewListener, LifecycleCallback, FaceDetectCallback, ScreenShotCallback {
    protected static boolean sStateFlag;
    /**
     * static, so this value is shared by every CameraLayout instance.
     */
    protected static int cameraId = 1;
    protected int previewWidth;
    protected Bitmap cachedBitmap;
    private float lastSwipeX;
    private float lastTouchY;
    protected int previewHeight;
    protected RecordController recorder;
    protected int bottomBarHeight;
    private FrameLayout cameraPreviewContainer;
    protected int bottomMaskHeight;
    private TextView countdownText;
    protected int leftMaskWidth;
    protected int mOrientation;
    private boolean hasAudioPermission;
    private boolean audioPermissionChecked;
    protected FrameLayout mCameraContainer;
    protected MyCameraRenderView renderView;
    protected ImageView flashIcon;
    protected int displayRotation;
    protected ImageView bottomIconView;
    protected BrightnessBar brightnessBar;
    protected CameraControllerGroup cameraController;
    protected CameraMaskController maskController;
    private LineProgress mLineProgress;
    protected CameraHeadController headController;
    private int cameraState;
    protected CameraBottomController bottomController;
    private int bottomHeight;
    protected String beautyTag;
    private float previewRatio;
    private OrientationSensor backgroundTask;
    private GestureDetector gestureDetector;
    private PanelCallback cameraConfig;
    protected String filterTag;
    protected FilterRes2 currentFilter;
    private BeautyListener beautyListener;
    protected boolean lineMaskShown;
    protected boolean filterTipDismissed;
    private View.OnTouchListener touchListener;
    protected int mSiteId;
    private View.OnTouchListener gridTouchListener;
    private CameraPathView.OnPathActionListener mPatchClickListener;
    protected float aspectRatio;
    long startTime;
    public boolean hideFastTaken;
    private int pendingIndex;
    private FloatTask brightnessEffect;
    private TeachLineRes teachLine;
    protected boolean capturing;
    private ValueEffect valueEffect;
    public boolean isCapturing = false;
    public boolean isSaving = false;
    protected boolean beautyEnabled = false;
    protected boolean fastCapture = false;
    protected int cameraMode = 2;
    protected int selectedLineId = -1;
    protected int cameraFacing = 1;
    protected boolean isRecording = false;
    protected boolean exiting = false;
    protected boolean hasPendingAction = false;
    protected boolean faceTrackPaused = false;
    protected int captureState = -1;
    protected HashMap<String, Object> extraParams = new HashMap<>();
    protected int filterAlpha = -1;
    private int filterValue = -1;
    private int mTjId = 0;
    private int bufferIndex = 0;
    /**
     * This holds the exposure compensation minimum and maximum, not a preview size.
     * Integer.MAX_VALUE in either slot means the range has not been read yet.
     */
    @Size(2L)
    private int[] previewSize = {Integer.MAX_VALUE, Integer.MAX_VALUE};
    private boolean isFilterLoading = false;
    /**
     * volatile, so a write on one thread is seen by reads on other threads.
     */
    private volatile boolean isPaused = false;
    private int frameCount = 0;
    private int frameHeight = 0;
    private int lastBottomOffset = 0;
    private boolean isFrontFlash = false;
    private boolean dragHandled = false;
    private boolean isAutoRotate = false;
    boolean isBusyFlag = false;
    private int lastOrientationAngle = 0;
    private boolean forceRefresh = false;
    @NonNull
    private PageHost<CameraPageSite> pageManager;
    private boolean isDestroyed;

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        renderView = new MyCameraRenderView(getContext());
        CameraThread cam = getCameraThread();
        // Preview and picture callbacks are registered only when a camera thread already exists.
        if (cam != null) {
            cam.setPreviewListener(this);
            cam.setPictureCallback(this);
        }
        // The render view is added first, so the preview draws under the control container and the
        // brightness bar added after it.
        LayoutParams rvParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(renderView, rvParams);
        mCameraContainer = new FrameLayout(getContext());
        mCameraContainer.setId(R.id.rl_camera);
        mCameraContainer.setOnTouchListener(touchListener);
        LayoutParams lp = new LayoutParams(-1, -1);
        lp.gravity = Gravity.CENTER;
        addView(mCameraContainer, lp);
        flashIcon = new ImageView(getContext());
        flashIcon.setImageResource(R.drawable.ic_focus);
        flashIcon.setVisibility(INVISIBLE);
        FrameLayout.LayoutParams flashP = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mCameraContainer.addView(flashIcon, flashP);
        bottomIconView = new ImageView(getContext());
        bottomIconView.setImageResource(R.drawable.ic_metering);
        bottomIconView.setVisibility(INVISIBLE);
        FrameLayout.LayoutParams botP = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mCameraContainer.addView(bottomIconView, botP);
        cameraController = new CameraControllerGroup(getContext());
        cameraController.attachControllers(getContext(), mCameraContainer);
        cameraController.setPanelCallback(cameraConfig);
        cameraController.setListener(beautyListener);
        maskController = cameraController.maskController;
        headController = cameraController.headController;
        bottomController = cameraController.bottomController;
        bottomController.shutterView.setOnTouchListener(gridTouchListener);
        bottomController.shutterView.setOnLongClickListener(v -> onShutterLongPress(v));
        int brightW = DimensionScaler.fitHeight1080(350);
        int brightH = DimensionScaler.fitHeight1920Ratio(550);
        brightnessBar = new BrightnessBar(getContext(), brightW, brightH);
        brightnessBar.setVisibility(View.GONE);
        FrameLayout.LayoutParams bbParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bbParams.gravity = Gravity.END | Gravity.TOP;
        // The bar is centred on a 4:3 preview of screen width. With screenWidth 1080 and brightH
        // 550, (1440 - 550) / 2 gives 445, and the top offset for 4:3 is added to that.
        float ratio44 = 4.0f / 3.0f;
        int barTopOffset = (int)((DisplayUtils.screenWidth * ratio44 - brightH) / 2.0f
                + CameraLayoutUtils.computeTopOffsetFor(ratio44));
        bbParams.topMargin = barTopOffset;
        addView(brightnessBar, bbParams);
    }

    private void onPreviewTouch(MotionEvent event, float x, float y) {
        Rect maskRect = maskController.ratioMaskView.getMask();
        int left = maskRect.left;
        int top = maskRect.top;
        int right = maskRect.right;
        int bottom = maskRect.bottom;
        int margin = CameraHeadController.getStatusBarHeight(getContext());
        // A mask top above the status bar is pushed below it, plus the notch height on notched
        // screens, so status bar touches are never taken as preview touches.
        if (top < margin) {
            top = DisplayUtils.hasNotch ? margin + DisplayUtils.notchHeight : margin;
        }
        // When the preview is at least screen height, a strip of fitHeight1920Ratio(480) above the
        // mask bottom is left out of the touch area.
        int bottomCrop = previewHeight >= DisplayUtils.screenHeight ?
                bottom - DimensionScaler.fitHeight1920Ratio(480) : bottom;
        // For touches outside the area, the gesture detector is never fed. Only up, cancel or
        // outside events below the status bar release the touch, but the touch flags are reset in
        // every case.
        if (x < left || x > right || y < top || y > bottomCrop) {
            if (y > margin) {
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    consumeTouch();
                }
            }
            resetTouchFlags();
            return;
        }
        if (gestureDetector == null) {
            initGestureDetector();
        }
        // Events the gesture detector consumes skip the down and up handling below.
        if (gestureDetector.onTouchEvent(event)) return;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            handleTouchDown(x, y);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            finishTouch();
            // A release counts as a swipe only if horizontal travel beats vertical travel, exceeds
            // fitHeight1080(30), and none of the rotate, front flash or drag flags are set. Any
            // other release is treated as a tap.
            boolean scroll = !isAutoRotate
                    && Math.abs(lastSwipeX - x) > Math.abs(lastTouchY - y)
                    && Math.abs(lastSwipeX - x) > DimensionScaler.fitHeight1080(30)
                    && !isFrontFlash && !dragHandled;
            if (scroll) {
                if (flashIcon.getVisibility() == VISIBLE || bottomIconView.getVisibility() == VISIBLE) {
                    flashIcon.setVisibility(GONE);
                    bottomIconView.setVisibility(GONE);
                }
                hideBrightnessBar();
                switchFilterBySwipe(x);
            } else {
                // Taps do not show the brightness bar or the hint icons while the filter or beauty
                // panel is open.
                boolean skip = isBottomBusy();
                if (!skip) {
                    refreshBrightnessBar();
                    animateHintIcons();
                }
            }
        }
    }

    private void dispatchHandlerText(@Nullable RenderSource handler, String text) {
        if (handler == null || TextUtils.isEmpty(text)) return;
        handler.sendText(text);
    }
    private void updateBottomControls(boolean enabled, boolean shown) {
        if (enabled) {
            // Enabling only has an effect in mode 1 with a pending action. Disabling clears the
            // button in every mode.
            if (cameraMode == 1 && hasPendingAction && bottomController != null) {
                lineMaskShown = shown;
                bottomController.updateLineShowButton(true);
                bottomController.setLineShowState(shown);
            }
        } else if (bottomController != null) {
            bottomController.updateLineShowButton(false);
            bottomController.setLineShowState(shown);
        }
    }
    private boolean isSettingBlocking() {
        // Capturing blocks only outside CameraPageDefaultSite. Saving always blocks.
        return (isCapturing && !(pageManager.getSite() instanceof CameraPageDefaultSite)) || isSaving;
    }
    private void refreshFilterItem(int filterIndex) {
        CameraFilterView cf = bottomController.filterView;
        if (cf == null) return;
        BaseExAdapter adapter = cf.filterAdapter;
        if (adapter != null) {
            adapter.clearSelection();
            // The selection is cleared first, so only the expanded item stays selected.
            bottomController.filterView.filterAdapter.expandItemByUriAt(filterIndex, 1);
        }
    }
    private void showToastRes(@StringRes int errorResId) {
        pageManager.getIPageImpl().showToast(errorResId);
    }
    private void setCameraHandlerFlag(String tag, boolean enable) {
        RenderSource handler = getCameraHandler();
        if (handler != null) {
            handler.setFlag(tag, enable);
        }
    }
    private void setLineModeUi(boolean enable) {
        if (enable) {
            if (headController != null) {
                headController.setBtnCameraSizeClickable(false);
            }
            if (bottomController != null) {
                bottomController.updateLineButtonDelayed(true, 11);
            }
            if (lineMaskShown) {
                showLineHint();
            } else {
                showMaskAnimation();
            }
            updateBottomControls(true, lineMaskShown);
        } else {
            if (headController != null) {
                headController.setBtnCameraSizeClickable(true);
            }
            if (bottomController != null) {
                if (cameraMode == 1) {
                    bottomController.updateLineButtonDelayed(true, 3);
                } else {
                    bottomController.updateLineState(false, cameraMode);
                }
            }
            if (maskController != null && maskController.centerImage != null) {
                maskController.centerImage.clearAnimation();
                maskController.centerImage.setImageDrawable(null);
            }
            updateBottomControls(false, false);
        }
    }
    private boolean isUserModeSet() {
        return SettingStorage.hasUserMode();
    }
    private void resetPatchState() {
        headController.hideMenu();
        captureState = 0;
        showPatchView(0);
    }
    private void applyTeachLine(TeachLineRes line, boolean auto) {
        // This does nothing unless a line is given and cameraMode is 1.
        if (line == null || cameraMode != 1) return;
        teachLine = line;
        hasPendingAction = true;
        selectedLineId = line.m_id;
        filterValue = line.getThemeId();
        mTjId = line.m_tjId;
        BaseRes theme = TeachLineCache.getThemeById(filterValue);
        // bufferIndex falls back to 0 when the theme is not in the cache.
        bufferIndex = theme != null ? theme.m_tjId : 0;
        beautyTag = line.getSource();
        filterTag = line.getCover();
        String ratio = line.getRatio();
        // getRatio must not return null, since a switch on a null String throws
        // NullPointerException. "1:1" maps to 2 and "9:16" maps to 0. "3:4" and any unknown ratio
        // map to 1.
        switch (ratio) {
            case "1:1":
                cameraFacing = 2;
                break;
            case "9:16":
                cameraFacing = 0;
                break;
            case "3:4":
            default:
                cameraFacing = 1;
                break;
        }
        updatePreviewLayout();
        setLineModeUi(true);
        // A line id of 0 is not written to the page values.
        if (selectedLineId != 0) {
            pageManager.setPageValue("camera_preview_selected_line_id", selectedLineId);
            pageManager.setPageValue("camera_line_page_result_site_id", mSiteId);
        }
    }
    /**
     * Passing true fades the visible toolbars out and sets them GONE at the end. Passing false
     * fades the hidden bars back in. Only views whose visibility must change are animated.
     */
    private void animateToolbars(boolean show) {
        if (show) {
            bottomController.shutterView.resetState();
            ArrayList<View> animList = new ArrayList<>();
            if (headController.getVisibility() == View.VISIBLE) {
                animList.add(headController);
            }
            if (bottomController.bottomLayout.getVisibility() == View.VISIBLE) {
                animList.add(bottomController.bottomLayout);
            }
            FrameLayout tab = getScrollTabView();
            if (tab != null && tab.getVisibility() == View.VISIBLE) {
                animList.add(tab);
            }
            AnimatorSet set = AnimatorHelper.createAlphaAnimator(
                    animList.toArray(new View[0]), new float[]{1.0f, 0.0f});
            if (set != null) {
                set.setDuration(200L);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        for (View v : animList) {
                            if (v != null) v.setVisibility(View.GONE);
                        }
                    }
                });
                set.start();
            }
            bottomController.updateVlogVisible(false);
            String dur = TimeFormat.formatDuration(0L);
            bottomController.setVlogText(dur);
        } else {
            bottomController.shutterView.prepareState();
            ArrayList<View> animList = new ArrayList<>();
            if (headController.getVisibility() != View.VISIBLE) {
                animList.add(headController);
            }
            if (bottomController.bottomLayout.getVisibility() != View.VISIBLE) {
                animList.add(bottomController.bottomLayout);
            }
            AnimatorSet set = AnimatorHelper.createAlphaAnimator(
                    animList.toArray(new View[0]), new float[]{0.0f, 1.0f});
            if (set != null) {
                set.setDuration(200L);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        for (View v : animList) {
                            if (v != null) v.setVisibility(View.VISIBLE);
                        }
                    }
                });
                set.start();
            }
            bottomController.setVlogText(null);
            bottomController.updateVlogVisible(true);
            updateHeadVisibility(true);
            if (bottomController.hasNewFilterTip()) {
                bottomController.setBottomVisibleNow(true);
            }
        }
    }
    private boolean isFreshState() {
        return captureState == -1 && !faceTrackPaused && !exiting;
    }

    private void handlePictureBytes(byte[] raw) {
        int rotFlag = getPictureDegree();
        Object payload = ImageScaler.encodeScaledJpg(raw, capturing, rotFlag,
                aspectRatio, 0.0f, 1024, 100);
        sendDelayedMessageWithObject(32, 0, 0, payload, 0L);
    }
    private void bindPreviewCallback() {
        queueRenderTask((RenderTask<RenderManager>) (thread, manager) -> applyPreviewTransform(thread, manager));
    }
    private void setHeadControllerState(boolean active) {
        if (active) {
            if (headController != null) {
                headController.setRecordingVisible(true, 11);
            }
        } else if (headController != null) {
            headController.setRecordingVisible(false, 11);
            headController.topBarLayout.setVisibility(View.VISIBLE);
        }
    }
    private boolean isRotated90() {
        // This is true for rotations of 90 and 270 and false for 0 and 180.
        return displayRotation % 180 != 0;
    }
    private void sendFocusCoordinate(float rx, float ry, float fw, float fh) {
        RenderSource handler = getCameraHandler();
        if (handler == null) return;
        float x = rx;
        float y = ry;
        // Previews wider than 16:9 have x pulled toward the centre by scale = 1.7777778 /
        // aspectRatio. With aspectRatio 2.0 and previewWidth 1080, scale is about 0.889, so x 0
        // maps to 60 and x 540 stays 540.
        if (aspectRatio > 1.7777778f) {
            float scale = 1.7777778f / aspectRatio;
            x = x * scale + previewWidth * (1.0f - scale) / 2.0f;
        } else if (beautyEnabled || DisplayUtils.hasNotch) {
            y -= leftMaskWidth;
        }
        RenderParams rp = getRenderHelper();
        if (rp != null) {
            handler.focusAt(x, y, -1.0f, -1.0f, rp.previewTransform);
        }
    }

    // The result is looked up once and then cached, also when the check failed.
    private boolean checkCameraPermission() {
        if (!audioPermissionChecked) {
            try {
                hasAudioPermission = AudioRecordPermissionChecker.hasRecordAudioPermission(getContext());
            } catch (Throwable t) {
                t.printStackTrace();
                // Any Throwable from the check counts as no permission.
                hasAudioPermission = false;
            } finally {
                audioPermissionChecked = true;
            }
        }
        return hasAudioPermission;
    }
    private void initBeautyShape(AppUserMode mode) {
        BeautyShapeManager mgr = BeautyShapeManager.getInstance();
        mgr.attachContext(getContext());
        mgr.clearAll();
        mgr.init(getContext(), mode);
        updateBeautyUi();
    }
    private void sendCameraParams() {
        clearParams();
        // The rotation is (4 - mOrientation) * 90 mod 360. mOrientation 1 gives 270 and 0 or 4
        // gives 0. A value above 4 gives a negative angle, because Java's % keeps the sign of the
        // dividend.
        int rot = 4 - mOrientation;
        rot *= 90;
        rot %= 360;
        putExtra("orientation", rot);
        putExtra("topMask", bottomBarHeight);
        putExtra("bottomMask", bottomMaskHeight);
        putExtra("camera_ratio", cameraFacing);
    }
    private void dismissDialog() {
        ActivityProvider.dismissDialogs(getContext());
    }
    private boolean isSettingShowing() {
        return isCapturing || isSaving;
    }
    private void showErrorRes(@StringRes int errorResId) {
        pageManager.getIPageImpl().showToastCentered(errorResId);
    }
    private void updateSoundState() {
        if (recorder != null) {
            recorder.setMirrored(checkCameraPermission());
        }
    }
    private void removeTeachLineView() {
        if (maskController != null && maskController.maskContainer != null) {
            maskController.maskContainer.removeView(cameraPreviewContainer);
        }
        countdownText = null;
    }
    private boolean isTabScrolling() {
        // This assumes the page implementation is a CameraPageV3. Any other type throws
        // ClassCastException.
        CameraPageV3 pg = (CameraPageV3) pageManager.getIPageImpl();
        SlidingTabLayout tab = pg.getSlidingTabLayout();
        return tab != null && tab.isScrolling();
    }
    private void applyFilterName() {
        if (currentFilter != null) {
            showMaskHint(currentFilter.m_name);
        }
    }

    private void listenPreviewDegree() {
        RenderSource handler = getCameraHandler();
        if (handler == null) return;
        handler.setDegreeListener(new ValueCallback<Integer>() {
            @Override
            public void onValue(Integer deg) {
                frameCount = deg;
            }
        });
    }
    private void bindRenderPass() {
        CameraSurfaceView view = renderView;
        if (view == null) return;
        view.postTask((RenderTask<RenderManager>) (thread, manager) -> bindRecorder(thread, manager));
    }
    private void clearParams() {
        if (extraParams != null) extraParams.clear();
    }
    private void putPageParam(String key, Object value) {
        pageManager.setPageValue(key, value);
    }
    private boolean checkTouchRelease() {
        if (consumeTouch()) return true;
        return false;
    }
    /**
     * This is true while the filter or beauty panel is showing.
     */
    final boolean isBottomBusy() {
        return bottomController.isFilterShowing() || bottomController.isBeautyShowing();
    }
    private void markNeedRefresh() {
        isRecording = true;
    }
    private void postReset() {
        // A 0 ms delay still defers the update to a later pass of the UI loop.
        postDelayedOnUi(this::updateBeautyUi, 0L);
    }
    private void showUserModeDialog() {
        // The dialog cannot be dismissed by back or outside touches, so a user mode must be
        // picked. forceRefresh records whether the dialog was needed.
        if (!isUserModeSet()) {
            forceRefresh = true;
            Activity act = (Activity) getContext();
            UserModeDialog dialog = new UserModeDialog(act, mode -> onUserModeSelected(mode));
            dialog.setOnDismissListener(d -> onTipDismissed(d));
            dialog.setOnShowListener(d -> hidePatchTip(d));
            dialog.setOnCancelListener(d -> CameraPageV3.backPressPending = true);
            dialog.setCancelable(false);
            dialog.show();
        } else {
            forceRefresh = false;
        }
    }
    private void resetCapture() {
        dismissDialog();
        // A paused face track is resumed and keeps the cached bitmap. Otherwise the bitmap and
        // capture state are cleared.
        if (faceTrackPaused) {
            resumeFaceTrack();
        } else {
            cachedBitmap = null;
            captureState = -1;
            cameraController.setVisible(false);
        }
    }
    private boolean canTakePhoto() {
        // fastCapture is honoured only when fast taking is not hidden and no capture is running.
        if (hideFastTaken || isCapturing) return false;
        return fastCapture;
    }
    private void postBeautyInit(@NonNull AppUserMode mode) {
        postRunnable(() -> initBeautyShape(mode));
    }
    private void initBrightnessRange() {
        // The range is read from the camera only once. If no handler or camera thread is available
        // yet, the sentinel stays and the read is retried on the next call.
        if (previewSize[0] == Integer.MAX_VALUE || previewSize[1] == Integer.MAX_VALUE) {
            RenderSource handler = getCameraHandler();
            if (handler != null) {
                CameraThread th = (CameraThread) handler.getCamera();
                if (th != null) {
                    previewSize[0] = th.getMinExposureCompensation();
                    previewSize[1] = th.getMaxExposureCompensation();
                    brightnessBar.setMin(previewSize[0]);
                    brightnessBar.setMax(previewSize[1]);
                }
            }
        }
        brightnessBar.applyVisibility(0);
    }
    private boolean isHeadBusy() {
        // At most one thing is closed per call. If the menu was hidden, the opened panel is left
        // as it is.
        if (headController.hideMenu()) return true;
        if (headController.hideOpenedPanel()) return true;
        return false;
    }
    private void checkPatchReset() {
        removePermissionTip();
        // The patch state is reset only when no capture is in progress, that is, when captureState
        // is -1.
        if ((isFilterLoading || faceTrackPaused) && captureState == -1) {
            isFilterLoading = false;
            resetPatchState();
        }
    }
    private void postLoadMode(LoadMode mode, int idx) {
        postRunnable(() -> applyLoadMode(mode, idx));
    }
    private void showPatchView(int stateType) {
        dismissDialog();
        CameraPathView holder = CameraPathView.create(
                getContext(), stateType, getPatchClickListener());
        if (holder != null) {
            TextView hint;
            if (stateType == 3) {
                hint = (TextView) holder.panelView.findViewById(R.id.tv_delete_tip);
                // cameraId is static, so all instances pick the tip text from the same value.
                if (cameraId == 0) {
                    hint.setText(getContext().getString(R.string.camera_patch_tip_front));
                } else {
                    hint.setText(getContext().getString(R.string.camera_patch_tip_back));
                }
            }
            holder.setClickable(true);
            LayoutParams lp = new LayoutParams(-1, -1);
            ActivityProvider.attachView(getContext(), holder, lp);
            if (holder.panelView != null) {
                AnimUtils.translateAnim(holder.panelView, 200L, 0.0f, 0.0f, 1.0f, 0.0f, false, null);
            }
        }
        // This switch runs even when the panel could not be created. States 0 and 3 need nothing
        // more here.
        switch (stateType) {
            case 0:
                break;
            case 1:
            case 4:
                bottomController.shutterView.setVisibility(View.GONE);
                // States 1 and 4 hide the shutter and snapshot the current preview and picture
                // degrees.
                lastBottomOffset = 0;
                frameCount = getPreviewPatchDegree();
                frameHeight = getPicturePatchDegree();
                break;
            case 2:
            case 5:
                // States 2 and 5 show the cached bitmap, which may be null.
                if (holder != null && holder.patchImage != null) {
                    holder.patchImage.setImageBitmap(cachedBitmap);
                }
                break;
        }
    }
    private void showMaskAnimation() {
        if (!TextUtils.isEmpty(filterTag)
                && maskController != null && maskController.centerImage != null) {
            loadMaskImage(beautyTag);
            maskController.centerImage.setAlpha(1.0f);
            // The alpha is reset to 1 and any running animation is dropped before the new fade
            // starts, so an earlier fade cannot leave the image partly transparent.
            maskController.centerImage.clearAnimation();
            AnimUtils.alphaAnim(maskController.centerImage, 300L, 0L, 0.6f, 1.0f, false, null);
        }
    }
    /**
     * This render task sets the renderer's colour filter and reports effect type 1.
     */
    private static class ColorFilterEffect extends EffectTask {
        public IColorFilterRes colorFilter;

        private ColorFilterEffect() {
            super();
        }

        @Override
        public void apply(RenderThread thread, RenderManager renderer) {
            // The task does nothing when no renderer is passed.
            if (renderer != null) {
                renderer.setColorFilterRes(colorFilter);
                // A null colorFilter fails the instanceof test, so teeth stays disabled. Only
                // IFilterRes filters with blur turn it on.
                renderer.setTeethEnable(colorFilter instanceof IFilterRes
                        && ((IFilterRes) colorFilter).getBlur());
            }
        }

        public int getEffectType() { return 1; }
    }
}
