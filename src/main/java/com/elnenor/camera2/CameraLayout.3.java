package com.elnenor.camera2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.IntRange;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import common.app.beauty.style.model.StyleGroup;
import common.app.beauty.style.model.StyleItem;
import common.app.camera.callback.CameraEventListener;
import common.app.camera.callback.ViewStateListener;
import app.media.RecordController;
import cn.garmevio.tianutils.DisplayUtils;
import com.elnenor.beauty.data.BeautyUtils;
import com.elnenor.beauty.data.IBeautyShapeDataImpl;
import com.elnenor.booting.SocialLaunchHelper;
import com.elnenor.camera.CameraListener;
import com.elnenor.camera.LifecycleCallback;
import com.elnenor.camera.PanelCallback;
import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.beautyShape.BeautyShapeView2;
import com.elnenor.camera.beautyShape.StylePagerInfo;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.site.CameraPageSite;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.ui.CameraHeadController;
import com.elnenor.camera.widget.CameraFilterView;
import com.elnenor.camera21.R;
import com.elnenor.cameralib.render.FaceDetectCallback;
import com.elnenor.cameralib.render.ScreenShotCallback;
import com.elnenor.framework.PageHost;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.gldraw.MyCameraRenderView;
import com.elnenor.gldraw.RenderManager;
import com.elnenor.render.RenderThread;
import com.elnenor.resource.FilterRes2;
import com.elnenor.resource2.TeachLineRes;
import com.elnenor.setting.AppUserMode;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.ToastUtils;
import com.elnenor.video.bean.VideoBean;
import com.elnenor.vlog.album.VLogMediaActivity;
import com.elnenor.vlog.widget.MediaHandleDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraLayout extends FrameLayout implements CameraEventListener, ViewStateListener, LifecycleCallback, FaceDetectCallback, ScreenShotCallback {
    /**
     * These statics are shared by every CameraLayout instance and keep their values when the
     * layout is recreated.
     */
    protected static boolean captureOnShutter;
    protected static int cameraModeIndex;
    protected static String flashMode = "off";
    protected static String flashModeFront = "off";
    protected static int filterId;
    protected int previewWidth;
    protected int pageHeight;
    private float lastSwipeX;
    protected int previewHeight;
    private float lastTouchY;
    private int activeViewId;
    protected int displayRotation;
    protected RecordController recorder;
    protected int mOrientation;
    protected int cameraFeatures;
    protected int leftMaskWidth;
    protected int bottomMaskHeight;
    protected int bottomBarHeight;
    protected int captureMode;
    protected int currentFilterIndex;
    protected MyCameraRenderView renderView;
    protected int captureDelay;
    private boolean fullscreenDisabled;
    protected CameraHeadController headController;
    protected CameraBottomController bottomController;
    protected String filterTag;
    protected BeautyDataApplier beautyFilterItem;
    protected ShapeDataOp shapeFilterItem;
    protected ArrayList<FilterAdapter.ItemInfo> filterItems;
    private PanelCallback panelCallback;
    protected String beautyTag;
    protected FilterRes2 currentFilter;
    private BeautyListener beautyListener;
    protected boolean flashLightOn;
    protected boolean lineMaskShown;
    private OnTouchListener touchListener;
    protected boolean blurEnabled;
    private OnTouchListener gridTouchListener;
    protected float aspectRatio;
    protected int beautyLevel;
    long startTime;
    private int cameraState;
    private BeautyState beautyState;
    public boolean capturing;
    private TeachLineRes teachLine;
    private MediaHandleDialog vlogWidget;
    private ProgressDialog progressDialog;
    @Nullable
    private HashMap<String, Object> pendingParams;
    private boolean hasPendingParams;
    protected String cameraTag;
    protected String cameraSceneName;
    protected boolean vignetteEnabled;
    protected float zoomRatio;
    private float lastLeftX;
    private float lastLeftY;
    public int cameraType = -1;
    protected boolean hasMoved = false;
    protected boolean autoSave = true;
    protected boolean isPreviewReady = true;
    protected boolean enableOrientation = true;
    protected boolean isTouchLocked = false;
    protected boolean fastCapture = false;
    protected boolean firstPatch = true;
    protected boolean autoFocusEnabled = false;
    protected boolean flashEnabled = true;
    protected int captureAngle = 90;
    protected int cameraMode = 2;
    protected int lastCameraMode = 2;
    protected int captureQuality = 3;
    protected int beautyShapeType = -1;
    protected int beautyShapeIndex = -1;
    protected int selectedLineId = -1;
    protected int cameraFacing = 1;
    protected int defaultCaptureAngle = 90;
    protected boolean captureEnabled = false;
    protected volatile boolean busy = false;
    protected boolean cameraReady = false;
    protected AtomicBoolean readyFlag = new AtomicBoolean(true);
    protected boolean isRecordPending = false;
    protected AtomicBoolean isFlashPending = new AtomicBoolean(false);
    protected boolean exiting = false;
    protected boolean beautyEnabled = false;
    protected boolean hasPendingAction = false;
    protected int videoRatioType = 1;
    protected int countdownSeconds = -1;
    protected HashMap<String, Object> extraParams = new HashMap<>();
    protected int filterAlpha = -1;
    private float[] transformMatrix = null;
    private int beautyShapeValue = -1;
    private int filterValue = -1;
    private boolean isFilterLoading = false;
    private int frameCount = 0;
    private int frameHeight = 0;
    private boolean isAutoRotate = false;
    private boolean isLongPress = false;
    private int recordState = 0;
    ArrayList<VideoBean> tempVideoList = new ArrayList<>();
    boolean isRecording = false;
    boolean isAnimating = false;
    private boolean forceRefresh = false;
    @NonNull
    private PageHost<CameraPageSite> pageManager;

    /**
     * The render task reads shapeData when it runs, not when it is posted, so the field must be
     * set before posting. Nothing happens without a manager. Layer 4 sits above beauty (3) and
     * filter alpha (2).
     */
    private static final class ShapeDataOp extends RenderTask {
        IShapeData shapeData;

        private ShapeDataOp() {
            super();
        }

        @Override
        public void apply(RenderThread thread, RenderManager manager) {
            if (manager != null) {
                manager.setShapeData(shapeData);
            }
        }

        public int getLayer() {
            return 4;
        }
    }

    /**
     * beautyData is read when the task runs; nothing happens without a manager. Layer 3.
     */
    private static final class BeautyDataApplier extends RenderTask {
        IBeautyData beautyData;

        private BeautyDataApplier() {
            super();
        }

        @Override
        public void apply(RenderThread thread, RenderManager manager) {
            if (manager != null) {
                manager.setBeautyData(beautyData);
            }
        }

        public int getLayer() {
            return 3;
        }
    }

    /**
     * alpha is expected in 0..100 and is read when the task runs. Layer 2.
     */
    protected static class FilterAlphaOp extends RenderTask {
        @IntRange(from = 0L, to = 100L)
        public int alpha;

        protected FilterAlphaOp() {
            super();
        }

        @Override
        public void apply(RenderThread thread, RenderManager manager) {
            if (manager != null) {
                manager.setFilterAlpha(alpha);
            }
        }

        public int getLayer() {
            return 2;
        }
    }

    /**
     * Both callbacks are expected on the main thread.
     */
    private interface PreviewCaptureCallback {
        @MainThread
        void onCaptured(Bitmap bitmap);

        @MainThread
        void prepare();
    }

    /**
     * Adds a beauty index change callback to CameraListener.
     */
    private interface BeautyListener extends CameraListener {
        void onBeautyIndexChanged(int index);
    }

    /**
     * Each listener is created only once; later calls keep the existing instances.
     */
    private void initListeners() {
            if(panelCallback == null){
                panelCallback = new PanelCallback() {
                    @Override
                    public boolean tryToggle(boolean b) {
                        hideTipViews();
                        // This flips the shared static flag and always reports false to the
                        // caller.
                        captureOnShutter = !captureOnShutter;
                        showMaskHint(getResources().getString(captureOnShutter ?
                                R.string.camera_record_countDown_on : R.string.camera_record_countDown_off));
                        return false;
                    }

                    @Override
                    public void setIndex(int index) {
                        hideTipViews();
                        cameraModeIndex = index;
                        // Only indexes 0, 1, 2, 3 and 10 show a hint; any other index is stored
                        // silently.
                        switch (index) {
                            case 0:
                                showMaskHint(getContext().getString(R.string.camera_time_off_tip));
                                break;
                            case 1:
                                showMaskHint(getContext().getString(R.string.camera_time_1_tip));
                                break;
                            case 2:
                                showMaskHint(getContext().getString(R.string.camera_time_2_tip));
                                break;
                            case 3:
                                showMaskHint(getContext().getString(R.string.camera_time_3_tip));
                                break;
                            case 10:
                                showMaskHint(getContext().getString(R.string.camera_time_10_tip));
                                break;
                        }
                    }

                    @Override
                    public boolean isCountdownOn() {
                        return captureOnShutter;
                    }

                    @Override
                    public void setRecording(boolean b) {

                        // cameraMode 1 uses the photo-page text and 2 the video-page text; other
                        // modes show nothing.
                        if (cameraMode == 1) {
                            if (b) {
                                showErrorRes(R.string.拍照_拍照页_镜头设置);
                            } else {
                                showPageTitle(R.string.拍照_拍照页_镜头设置);
                            }

                        } else {
                            if (cameraMode == 2) {
                                if (b) {
                                    showErrorRes(R.string.拍照_视频页_镜头设置);
                                } else {
                                    showPageTitle(R.string.拍照_视频页_镜头设置);
                                }
                            }
                        }

                    }

                    @Override
                    public void onCancel() {
                        hideTipViews();
                        showMoreSettings();

                    }

                    @Override
                    public void onSelect(int id) {
                        hideTipViews();
                        // The preview layout is updated with the new facing before the change is
                        // announced and the settings are saved.
                        cameraFacing = id;
                        updatePreviewLayout();
                        onCameraFacingChanged();
                        saveCameraSettings();
                    }

                    @Override
                    public void onReset() {

                    }

                    @Override
                    public void showMessage(String text, boolean hasText) {
                        // A false hasText updates the static rear flashMode; a true one updates
                        // flashModeFront. needFlush is computed before the assignment, so it is
                        // true only when the mode actually changes.
                        if (!hasText) {
                            boolean needFlush = !flashMode.equals(text);
                            flashMode = text;
                            // An empty rear mode is stored but neither hinted nor applied. A
                            // non-empty unknown mode string is applied without a hint.
                            if (!TextUtils.isEmpty(text)) {
                                if ("auto".equals(flashMode)) {
                                    showMaskHint(getContext().getString(R.string.camera_flash_auto));
                                } else if ("on".equals(flashMode)) {
                                    showMaskHint(getContext().getString(R.string.camera_flash_on));
                                } else if ("off".equals(flashMode)) {
                                    showMaskHint(getContext().getString(R.string.camera_flash_off));
                                } else if ("torch".equals(flashMode)) {
                                    showMaskHint(getContext().getString(R.string.camera_flash_torch));
                                }
                                setCameraFlashMode(needFlush);
                            }
                        } else {
                            // The front branch has no emptiness check and shows no hint.
                            boolean needFlush = !flashModeFront.equals(text);
                            flashModeFront = text;
                            setCameraFlashMode(needFlush);

                        }
                    }

                    @Override
                    public boolean isReady() {
                        return captureEnabled;
                    }

                    @Override
                    public int getCount() {
                        return cameraFacing;
                    }

                    @Override
                    public int getCurrentIndex() {
                        return videoRatioType;
                    }

                    @Override
                    public void onShutterReady() {
                        if (beautyState != null) {
                            beautyState.reset();
                        }
                    }

                    @Override
                    public boolean isPanelOpen() {
                        hideTipViews();
                        return !isTabScrolling() && isFreshState();
                    }

                    @Override
                    public void onPanelReset() {
                        // When checkTouchRelease reports true, nothing is reset.
                        if (checkTouchRelease()) {
                            return;
                        }
                        if (hasPendingAction) {
                            resetSelectedLine();
                        }
                        resetPatchState();
                    }

                    @Override
                    public void onPanelShow() {
                        onSettingPanelShown();
                    }

                    @Override
                    public boolean isLocked() {
                        return !checkTouchRelease();
                    }

                    @Override
                    public void setPanelHeight(int h) {
                        // The ratio type is stored first. Persistence runs last, after the
                        // preview, record frame and recorder video size have been updated.
                        setVideoRatioType(h);
                        relayoutPreview();
                        updateRecordFrame();
                        setRecordManagerVideoSize(true);
                        onVideoRatioChanged();
                        saveCameraSettings();
                    }

                    @Override
                    public void onFocusChanged(View v, boolean hasFocus) {
                        // activeViewId holds the one view that owns the current press, with 0
                        // meaning none. It is only claimed while free and only released by its
                        // owner.
                        if (hasFocus && activeViewId == 0) {
                            activeViewId = v.getId();
                        } else if (!hasFocus && v.getId() == activeViewId) {
                            activeViewId = 0;
                        }

                    }

                    @Override
                    public void setLocked(boolean lock) {
                        fastCapture = lock;
                        refreshState();
                        saveCameraSettings();
                    }

                    @Override
                    public boolean isEnabled() {
                        return !checkTouchRelease();
                    }

                    @Override
                    public void onUserModeChanged(@NonNull AppUserMode mode) {
                        hideTipViews();
                        getIPageImpl().reloadPage();
                    }

                    @Override
                    public void setMirror(boolean locked) {
                        isTouchLocked = locked;
                        showMaskHint(getContext().getString(isTouchLocked ?
                                R.string.camera_touch_take_on : R.string.camera_touch_take_off));
                        onTouchCaptureChanged();
                        saveCameraSettings();
                    }

                    @Override
                    public void onClose() {
                        headController.closeMorePanel();
                    }
                };
            }

        if (beautyListener == null) {
            beautyListener = new BeautyListener() {
                @Override
                public void onMakeUpChanged(boolean b) {
                    hideTipViews();
                }

                // recordState 5 or 1 blocks opening the panel. When a beautyShapeView already
                // exists and its user mode matches the page's, it is reused; otherwise it is
                // released and rebuilt with a fresh StylePagerInfo.
                @Override
                public void onBeautyIndexChanged(int index) {
                    hideTipViews();
                    if ((recordState == 5) || (recordState == 1)) {
                        return;
                    }
                    if (bottomController != null) {
                        if (cameraMode == 2) {
                            showToastRes(R.string.拍摄页_拍视频主页面_打开美颜风格);
                        } else if (cameraMode == 1) {
                            showToastRes(R.string.拍摄页_拍照页_打开美颜风格);
                        }
                        isHeadBusy();
                        BeautyShapeView2 beautyShapeView = bottomController.beautyShapeView;
                        if (beautyShapeView == null ||
                                beautyShapeView.getTabUIConfig().getUserMode() != pageManager.getAppuserMode()) {

                            bottomController.releaseBeauty();

                            AppUserMode appuserMode = pageManager.getAppuserMode();
                            StylePagerInfo.PagerBuilder builder = new StylePagerInfo.PagerBuilder();
                            // Male mode gets tab flags 1 and 2; every other mode gets 1, 4 and 2,
                            // in that order.
                            if (appuserMode == AppUserMode.male) {
                                builder.addTabFlag(1);
                                builder.addTabFlag(2);
                            } else {
                                builder.addTabFlag(1);
                                builder.addTabFlag(4);
                                builder.addTabFlag(2);

                            }
                            // a stored shape type makes the pager open on tab 2
                            if (beautyShapeType != -1) {
                                index = 2;
                            }
                            builder.setIndex(beautyShapeType);
                            if (transformMatrix != null) {
                                builder.setValues(transformMatrix);
                            }
                            builder.setCount(beautyShapeIndex);


                            StylePagerInfo info;
                            // The make-up style id and the stored frame value are only passed for
                            // female mode; a frame value of -1 means none is stored and is not
                            // set.
                            if (appuserMode == AppUserMode.female) {
                                int makeUpsType = BeautyShapeManager.getInstance().getMakeUpsType();
                                builder.setStyleId(makeUpsType);
                                if (beautyShapeValue != -1) {
                                    builder.setFrameId(beautyShapeValue);
                                }
                            }
                            // Only index 1, 2, and 16 (16 only for female mode) pick a starting
                            // selection; any other value leaves the builder's selection unset. For
                            // example, onSwitchCamera passes 0, which selects tab 2 only when a
                            // shape type is stored.
                            if (index == 1) {
                                builder.setSelection(1);
                            } else if (index == 16 && appuserMode == AppUserMode.female) {
                                builder.setSelection(4);
                            } else if (index == 2) {
                                builder.setSelection(2);
                            }
                            info = builder.build(getContext(), pageManager.getAppuserMode());
                            bottomController.initBeautyView(info);
                        }

                        if (bottomController.beautyShapeView != null) {
                            bottomController.showBeauty();
                        }
                    }

                    // The bottom panel is marked open even when bottomController is null or
                    // recordState did not block the call.
                    setBottomPanelOpen(true);

                }

                @Override
                public void onResetState() {
                    hideTipViews();
                    resetSelectedLine();
                }

                @Override
                public void onReady() {
                    if (recordState != 5 && recordState != 1) {
                        isHeadBusy();
                        openTemplatePanel();
                    }
                }

                @Override
                public void onRandomFilter() {
                    if (bottomController != null) {
                        CameraFilterView filterView = bottomController.filterView;
                        if (filterView != null) {
                            filterView.selectRandomFilter();
                        }
                    }
                }

                @Override
                public void onSeekChanged(StyleItem item, float progress, boolean fromUser, boolean isZip) {
                    hideTipViews();
                }

                @Override
                public void onSeekValueChanged(StyleItem item, float value, boolean fromUser, boolean isZip) {

                }

                @Override
                public void onItemSelected(StyleItem item, int groupIndex, int itemIndex) {
                    if (item != null) {
                        int index = item.index;
                    }
                }

                @Override
                public void onStyleSelected(StyleItem item, int position) {
                    hideTipViews();
                }

                @Override
                public boolean isBusy() {
                    return !isTabScrolling() && isFreshState();
                }

                @Override
                public void onBeautyShapeReset() {
                    showMaskHint(getResources().getString(R.string.camera_page_reset_beauty_shape_data));
                }

                @Override
                public void onPrepare() {
                    // Sets the shared CameraPageV3 flag, and hides the guide if it is showing.
                    CameraPageV3.beautyTouched = true;
                    hideTipViews();
                    if (getIPageImpl().isGuideShowing()) {
                        getIPageImpl().hideGuide();
                        getIPageImpl().setGuideVisibility(View.GONE);
                    }
                }

                @Override
                public void setEnabledState(boolean enabled) {
                    beautyEnabled = enabled;
                    hideTipViews();
                    if (renderView != null) {
                        // Enabling posts new tasks whose data fields are left null. Disabling
                        // re-posts the stored beautyFilterItem and shapeFilterItem at their own
                        // layers, so both must already exist.
                        if (enabled) {
                            renderView.postTask(new BeautyDataApplier());
                            renderView.postTask(new ShapeDataOp());
                        } else {
                            renderView.postTaskAt(beautyFilterItem.getLayer(), beautyFilterItem);
                            renderView.postTaskAt(shapeFilterItem.getLayer(), shapeFilterItem);
                        }
                    }
                }

                @Override
                public void onAlphaChanged(int alpha) {
                    // The same alpha is stored, forwarded to the current filter if there is one,
                    // and used as the beauty level.
                    filterAlpha = alpha;
                    if (currentFilter != null) {
                        currentFilter.setAlpha(alpha);
                    }
                    applyBeautyLevel(alpha);
                }

                @Override
                public void onPhotoTaken() {
                    hideTipViews();
                    if ((recordState == 5) || (recordState == 1)) {
                        return;
                    }
                    // No filter view can be built until the filter items have loaded; the user
                    // gets a loading toast instead.
                    if (bottomController == null || filterItems == null) {
                        ToastUtils.show(getContext(), R.string.page_camera_loading_filter_resource);
                        return;
                    }

                    if (cameraMode == 2) {
                        showToastRes(R.string.拍摄页_拍视频主页面_打开滤镜选择);
                    } else if (cameraMode == 1) {
                        showToastRes(R.string.拍摄页_拍照页_打开滤镜选择);
                    }
                    if (headController != null) {
                        headController.hideTopPopup();
                    }

                    if (bottomController != null) {
                        bottomController.hideShutterBar();
                    }
                    CameraFilterView filterView = bottomController.filterView;
                    // The filter view is rebuilt when it is missing, or when its adapter's user
                    // mode differs from the page's. A view without an adapter is kept as it is.
                    if (filterView == null || (filterView.filterAdapter != null
                            && filterView.filterAdapter.uiConfig.getUserMode() != pageManager.getAppuserMode())) {
                        bottomController.releaseFilter();
                        bottomController.initFilterView(pageManager.getAppuserMode());
                        bottomController.setFilterData(filterItems, blurEnabled, lineMaskShown);
                        // After a rebuild, the selection is restored from the static filterId, and
                        // the bottom bar is matched to the current camera facing.
                        bottomController.filterView.restoreSelection(filterId);
                        updateBottomBarMode(cameraFacing);
                    }
                    if (bottomController.filterView != null) {
                        bottomController.showFilter();
                    }

                    setBottomPanelOpen(true);
                }

                @Override
                public void onUserModeChanged(@NonNull AppUserMode mode) {
                    getIPageImpl().reloadPage();
                }

                @Override
                public void onInit() {
                    CameraPageV3.beautyTouched = true;
                    hideTipViews();
                }

                @Override
                public void onThemeSelected(int id) {
                    hideTipViews();
                    // The map is cleared so only the theme id reaches openThemeArt.
                    if (extraParams != null) {
                        extraParams.clear();
                        extraParams.put("key_theme_art_id", id);
                    }
                    openThemeArt();
                }

                @Override
                public void onSwitchChanged(boolean isOn) {
                    hideTipViews();

                }

                @Override
                public void onCaptureStart() {
                    // Ignored while an animation runs, so completeRecording is not triggered
                    // mid-animation.
                    if (!isAnimating) {
                        hideTipViews();
                        completeRecording();
                        showToastRes(R.string.拍摄页_拍视频主页面_拍好了);
                    }

                }

                @Override
                public int getTabType() {
                    // Reports the number of temporary video clips, 0 when the list is null.
                    return tempVideoList != null ? tempVideoList.size() : 0;
                }

                @Override
                public void onDestroyView() {
                    // Only recordState 5 blocks this; unlike the other panel openers, state 1 does
                    // not.
                    if (recordState == 5) {
                        return;
                    }
                    isHeadBusy();
                    if (bottomController != null) {
                        bottomController.hideAllPanels();
                    }
                    hideTipViews();
                    openVideoGuide();
                }

                @Override
                public void onFilterSiteOpen() {
                    hideTipViews();
                    openFilterSite();
                }

                @Override
                public void onStyleItemClicked(StyleGroup styleGroup, int src, int dest) {

                }

                @Override
                public void onStyleValueChanged(StyleGroup styleGroup, float value, boolean fromUser) {

                }

                @Override
                public void onFocusChanged(View v, boolean hasFocus) {

                    if (hasFocus && activeViewId == 0) {
                        activeViewId = v.getId();
                    } else if (!hasFocus && v.getId() == activeViewId) {
                        activeViewId = 0;
                    }
                }

                @Override
                public Object queryData(int path, String arg1, String arg2, boolean pathState) {
                    return null;
                }


                @Override
                public void onSwitchCamera() {
                    onBeautyIndexChanged(0);
                }

                @Override
                public void applyFilter(FilterRes2 res, boolean capture) {

                    hideTipViews();
                    setFilter(res, capture);
                }

                @Override
                @Nullable
                public View getTabView() {
                    return getScrollTabView();
                }

                @Override
                public void setFlashEnabled(boolean close) {
                    // Only photo mode (1) reacts. A true argument turns the light on and false
                    // turns it off.
                    if (cameraMode == 1) {
                        flashLightOn = close;
                        if (close) {
                            turnFlashLightOn();
                        } else {
                            turnFlashLightOff();
                        }
                    }
                }

                @Override
                public void onBackPressed() {
                    if (!isAnimating) {
                        hideTipViews();
                        isHeadBusy();
                        Context context = getContext();
                        // The media picker is started only from an Activity context, because the
                        // slide-in transition needs the Activity.
                        if (context instanceof Activity) {
                            Intent intent = new Intent(context, VLogMediaActivity.class);
                            SocialLaunchHelper.fillLaunchExtras(context, intent);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.animated_slide_bottom_in, 0);
                            showToastRes(R.string.拍摄页_拍视频主页面_Vlog素材库);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    showTipDialog();
                    showToastRes(R.string.拍摄页_拍视频主页面_问号提醒);
                }

                @Override
                public void onSelectionChanged(int selection) {
                    hideTipViews();
                }

                @Override
                public void onDataLoaded(int type, @Nullable IBeautyShapeDataImpl data) {
                    // Type -1 applies both beauty and shape data. Special-feature and make-up
                    // types always apply beauty data, and make-up types also apply shape data once
                    // pageManager is ready. All other types apply shape data only. data may be
                    // null and is passed on as is.
                    if (type == -1) {
                        applyBeautyData(data);
                        applyShapeData(data);
                    } else {
                        if (BeautyUtils.isSpecialFeature(type) || BeautyUtils.isMakeUpStyle(type)) {
                            if (pageManager.isReady() && BeautyUtils.isMakeUpStyle(type)) {
                                applyShapeData(data);
                            }
                            applyBeautyData(data);
                        } else {
                            applyShapeData(data);
                        }
                    }
                }


            };
        }

        if (gridTouchListener == null) {
            gridTouchListener = new OnTouchListener() {

                // true re-enables tab scrolling and the head and bottom buttons; false blocks
                // them.
                private void setTouchState(boolean canMove) {
                    setScrollTabViewEnable(canMove);
                    bottomController.setBtnIsClick(canMove);
                    headController.setBtnIsClick(canMove);
                }

                private void touchCloseState(boolean isDelayed) {
                    if (isDelayed) {
                        postDelayedOnUi(() -> setTouchState(true), 300L);
                    } else {
                        setTouchState(true);
                    }
                }

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While the bottom bar is mirrored or tabs are scrolling, every event is
                    // passed through untouched; only the shutter's running animation is cleared.
                    if (bottomController.isMirrored() || isTabScrolling()) {
                        if (v == bottomController.shutterView) {
                            v.clearAnimation();
                        }
                        return false;
                    }
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Returning true consumes the down, so the view's own touch handling
                            // does not run while capture is disabled or the page is exiting.
                            if (!captureEnabled || exiting) {
                                return true;
                            }
                            if (activeViewId == 0) {
                                activeViewId = v.getId();
                                // In photo mode the pressed view shrinks toward 0.85 scale about
                                // its centre, with the pivot shifted by its Y translation.
                                if (cameraMode == 1) {
                                    v.clearAnimation();
                                    AnimUtils.scale(v, 1f, 0.85f, v.getWidth() / 2f, v.getHeight() / 2f + v.getTranslationY(), 80, true, null);
                                }
                                // Tab scrolling and the head and bottom buttons stay disabled
                                // until this press ends.
                                setTouchState(false);
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            // startTime is taken on every up, including ups from views that do not
                            // own the press.
                            startTime = System.currentTimeMillis();
                            v.clearAnimation();
                            if (v.getId() == activeViewId) {
                                if (cameraMode == 1) {
                                    showToastRes(R.string.拍摄页_拍照页_点击拍照按钮);
                                }
                                // The long-press flag is cleared before finishLongPress, so the
                                // next release is treated as a normal shutter click unless the
                                // flag is set again.
                                if (isLongPress) {
                                    isLongPress = false;
                                    finishLongPress();
                                } else {
                                    onShutterClick();
                                }

                                activeViewId = 0;
                                // After a real release, the other controls come back after 300 ms.
                                // A cancel or outside event re-enables them at once, even when the
                                // view did not own the press.
                                touchCloseState(true);
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:

                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:

                            v.clearAnimation();
                            if (v.getId() == activeViewId) {
                                activeViewId = 0;
                            }
                            touchCloseState(false);
                            break;
                    }
                    // Returning false lets the view's own touch handling run after this listener.
                    return false;

                }
            };
        }

        if (touchListener == null) {
            touchListener = new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    final float x = motionEvent.getX();
                    final float y = motionEvent.getY();

                    // For ratios above 1.34, touches below bottomMaskHeight + 0.75 * pageHeight
                    // are swallowed. For example, a pageHeight of 1920 with no mask swallows y >
                    // 1440.
                    if (aspectRatio > 1.34f && y > bottomMaskHeight + (pageHeight) * 0.75f) {
                        return true;
                    }
                    // Above 1.78, the top strip of scaledPx(120) is also swallowed, widened by the
                    // status bar height when the display reports a status bar offset.
                    if (aspectRatio > 1.78f) {
                        float h = DisplayUtils.scaledPx(120);
                        if (DisplayUtils.hasStatusBarOffset) {
                            h += DisplayUtils.statusBarHeight;
                        }
                        if (y < h) {

                            return true;
                        }
                    } else if (y > bottomMaskHeight + (pageHeight) * 0.75f && aspectRatio > 1.34f) {
                        return true;
                    }
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // The swipe origin is recorded only on down; move and up events rely
                            // on it staying from that down.
                            lastSwipeX = x;
                            lastTouchY = y;
                            onPreviewTouch(motionEvent, x, y);
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_OUTSIDE:
                        case MotionEvent.ACTION_CANCEL: {
                            onPreviewTouch(motionEvent, x, y);
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {

                            onPreviewTouch(motionEvent, x, y);
                            break;
                        }
                    }

                    // The preview always consumes the event, including swallowed regions, so
                    // nothing beneath it receives the touch.
                    return true;
                }
            };
        }
    }
}
