package com.elnenor.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.IntRange;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.image.PocoFace;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.CommonUtils;

import com.elnenor.album.ui.CommonDialog;
import com.elnenor.beauty.data.BeautyData;
import com.elnenor.beauty.data.BeautyShapeData;
import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.beautyShape.BeautyShapeView2;
import com.elnenor.camera.filter.FilterResLoader;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.recyclerView.FilterSorter;
import com.elnenor.camera.widget.CameraPermissionTip;
import com.elnenor.camera21.R;
import com.elnenor.cameralib.callback.CameraAllCallback;
import com.elnenor.cameralib.callback.CameraCallback;
import com.elnenor.cameralib.render.DetectFaceCallback;
import com.elnenor.cameralib.render.ScreenShotCallback;
import com.elnenor.framework.SiteNavigator;
import com.elnenor.gldraw.MyCameraRenderView;
import com.elnenor.gldraw.MyRenderManager;
import com.elnenor.home.share.HomeShareConfig;
import com.elnenor.record.ScreenRecordManager;
import com.elnenor.render.RenderHelper;
import com.elnenor.render.RenderRunnable;
import com.elnenor.render.RenderThread;
import com.elnenor.resource.FilterResource;
import com.elnenor.share.UnlockShareView;
import com.elnenor.specialActivity.bean.SpecialDetailBean;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.BrightnessController;
import com.elnenor.utils.ScreenUtils;
import com.baidu.mobstat.StatService;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ViewConstructor")
public class CameraPage extends AbsCameraPage implements
        PermissionCallback,
        CameraUiCallback,
        TeachLineListener,
        CameraAllCallback,
        CameraCallback,
        DetectFaceCallback<PocoFace>,
        ScreenShotCallback {

    /**
     * Shared by every CameraPage instance, so the value outlives a single page and is what the
     * patch flow passes to toggleCamera().
     */
    private static int cameraFacing = 1;

    /**
     * Carries the shape data to the render thread; if no manager is supplied the run does nothing
     * and the data is dropped.
     */
    private static final class BeautyShapeRenderRunnable implements RenderRunnable<MyRenderManager> {
        BeautyShapeData beautyShapeData;

        @Override
        public void run(RenderThread thread, MyRenderManager manager) {
            if (manager != null) {
                manager.setBeautyShapeData(beautyShapeData);
            }
        }
    }

    /**
     * A null filter is passed through to setColorRes() and also turns liquefying off; otherwise
     * liquefying follows the filter's m_blur flag.
     */
    private static class ColorFilterRunnable implements RenderRunnable<MyRenderManager> {
        public FilterResource filter;

        @Override
        public void run(RenderThread thread, MyRenderManager manager) {
            if (manager != null) {
                manager.setColorRes(filter);
                manager.setLiquefyingEnable(filter != null && filter.m_blur);
            }
        }
    }

    /**
     * Alpha is kept in 0..100 as annotated and forwarded unchanged to the manager.
     */
    private static class ColorAlphaRunnable implements RenderRunnable<MyRenderManager> {
        @IntRange(from = 0, to = 100)
        public int alpha;

        @Override
        public void run(RenderThread thread, MyRenderManager manager) {
            if (manager != null) {
                manager.setColorResAlpha(alpha);
            }
        }
    }

    /**
     * Same pattern as the shape runnable: data is applied only when a manager is supplied.
     */
    private static final class BeautyDataRunnable implements RenderRunnable<MyRenderManager> {
        BeautyData beautyData;

        @Override
        public void run(RenderThread thread, MyRenderManager manager) {
            if (manager != null) {
                manager.setBeautyData(beautyData);
            }
        }
    }

    private int previewMode;
    private boolean requestDialogDismissed;
    private int previewWidth;
    private int previewHeight;
    private int bottomSpace;
    private boolean isPreviewing;
    private AnimatorSet rotateAnimatorSet;
    private float targetRotation;
    private ImageView backgroundView;
    private ImageView deleteView;
    private boolean captureEnabled;
    private Bitmap patchBitmap;
    private boolean isCapturing;
    private float mBrightness;
    private RelativeLayout menuLayout;
    private ImageView actionButton;
    private ImageView rotateIcon;
    private CameraPermissionTip permissionTip;
    private LinearLayout bottomBar;
    private MyCameraRenderView renderView;
    private UiHandler uiHandler;
    private boolean isDragging;

    private boolean beautyDismissed = false;

    private int beautyStyleId = -1; // 美妆Id
    private int layoutId = -1;
    private int pageType = 0;
    private int lastOrientation = -1;
    private int currentOrientation = -1;
    private int captureState = -1;
    private CommonDialog mRatioHelper;
    private int dialogState = -1;

    /**
     * Drives the patch-capture flow, where index is the step of the path view and captureState
     * advances with each confirm.
     */
    private CameraPathView.PathClickListener pathListener = new CameraPathView.PathClickListener() {

        @Override
        public void onClick(CameraPathView view, View child, int index) {
            if (index == 0) {
                if (child.getId() == R.id.tv_cancel_delete) {
                    cancelPatch();
                } else if (child.getId() == R.id.tv_confirm_delete) {
                    // Dims the bottom bar, menu and action button to 30% and blocks their clicks
                    // while patching, before moving to state 1.
                    bottomBar.setClickable(false);
                    bottomBar.setAlpha(0.3f);
                    menuLayout.setClickable(false);
                    menuLayout.setAlpha(0.3f);
                    actionButton.setClickable(false);
                    actionButton.setAlpha(0.3f);
                    deleteView.setVisibility(View.GONE);
                    captureState = 1;
                    showPatchView(captureState);
                }
            } else if (index == 1 || index == 4) {
                if (child.getId() == R.id.tv_patch_rotate) {
                    requestPatchDegree();
                } else if (child.getId() == R.id.tv_patch_ok) {
                    clearTopViews();
                    actionButton.setVisibility(View.VISIBLE);
                    isCapturing = true;
                    uiHandler.sendEmptyMessage(18);
                }
            } else if (index == 2 || index == 5) {
                if (child.getId() == R.id.tv_cancel_delete) {
                    if (view.preview != null) {
                        // Each cancel tap turns the preview a quarter turn; 270 wraps to 0.
                        patchRotation = (patchRotation + 90) % 360;
                        view.preview.setRotation(patchRotation);
                    }
                } else if (child.getId() == R.id.tv_confirm_delete) {
                    if (index == 2) {
                        // Folds in the picture degree and wraps, e.g. 270 + 180 = 450 gives 90;
                        // the result is saved before the state advances.
                        patchRotation = (patchRotation + getPicturePatchDegree()) % 360;
                        savedPatchDegree = patchRotation;
                        savePatchDegrees();
                        clearTopViews();
                        // Only step 2 switches camera before advancing; step 5 advances without
                        // switching.
                        toggleCamera(cameraFacing);
                        captureState += 1;
                        showPatchView(captureState);
                    } else {
                        patchRotation = (patchRotation + getPicturePatchDegree()) % 360;
                        savedPatchDegree = patchRotation;
                        savePatchDegrees();
                        captureState += 1;
                        showPatchView(captureState);
                    }
                }

            } else if (index == 3) {
                if (child.getId() == R.id.tv_cancel_delete) {
                    cancelPatch();
                } else if (child.getId() == R.id.tv_confirm_delete) {
                    // Drops the patch bitmap so the flow continues without it.
                    patchBitmap = null;
                    captureState += 1;
                    showPatchView(captureState);
                }
            } else if (index == 6) {
                cancelPatch();
            }
        }
    };

    //进入分支页面数据
    private SpecialDetailBean.DataBean.ResultBean.DetailBean detailBean;
    private SpecialDetailBean.DataBean.ResultBean.ArticleListBean pkArticle;


    /* 开启人像美化 */
    private BeautyShapeView2 beautyShapeView;

    private UnlockShareView unlockShareView;

    private float mScaleX;
    private boolean lineViewShown = false;
    private boolean lineViewAnimating = false;
    private int baseDegree = 90;
    private int countdownRemaining = -1;

    /* 拍摄完成后图片旋转角度 */
    public int mCurrentPictureDegree = 90;
    private int savedPatchDegree = 0;
    private int patchRotation = 0;

    private int defaultRotation = 90;

    private GyroscopeSensor gyroscopeSensor;
    private boolean focusEnabled;

    private int heightPercent;
    private BrightnessController brightnessController;//屏幕亮度控制

    private boolean firstResume = true;
    private boolean firstFrame = true;

    private int mPendingCount = 0;
    private boolean clickEnabled = true;
    private boolean isRotateAnimating = false;

    /**
     * Both callbacks clear isRotateAnimating so a cancelled rotation does not block the next one.
     */
    private Animator.AnimatorListener rotateAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationCancel(Animator animator) {
            isRotateAnimating = false;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            isRotateAnimating = false;
            // 动画结束时若目标角度已变化，再转一次
            if (targetRotation != rotateIcon.getRotation()
                    && targetRotation + 360.0f != rotateIcon.getRotation()) {
                setViewRotateANM(targetRotation);
            }
        }
    };

    private FilterResource currentFilter; //当前滤镜资源
    private boolean blurEnabled;
    private boolean filterDarked;
    private int filterId;

    private final int captureModeOne = 1;
    private final int captureModeTwo = 2;
    private final int captureModeThree = 3;

    private int initialRatio = -1;
    private int cameraPreviewRatio = 1;

    private boolean lineModeChanged = false;
    boolean isReady = false;
    private boolean lineTipShown = false;
    private int lineId = -1;
    private String lineSource = "";
    private String lineCover = "";
    private boolean lineDownloaded = false;


    private ArrayList<FilterAdapter.ItemInfo> filterItems;
    private FilterSorter filterAdapter;
    private String cameraLineTipState = "on";
    private int filterAlpha = -1;
    private boolean filterListLoaded = false;
    private ArrayList<Integer> selectedLineIds = new ArrayList<>();
    private boolean isLineMode = false;
    private ScreenRecordManager.PageRecordListener recordListener;

    public CameraPage(Context context, BaseSite site) {
        super(context, site);
        // Record events close or restore the head view and cancel any countdown; stopping a record
        // leaves line mode, which onBack checks.
        recordListener = new ScreenRecordManager.PageRecordListener() {
            @Override
            public void onStopRecord() {
                isLineMode = false;
            }

            @Override
            public void onBeforeShowAnim() {
                closeHeadView();
            }

            @Override
            public void onAfterHideAnim() {
                updateHeadView(false);
            }

            @Override
            public void onShowRequestDialog() {
                cancelCountdown();
            }

            @Override
            public void onDismissRequestDialog() {
                requestDialogDismissed = true;
            }

            @Override
            public void onStartRecord() {}
        };
        StatService.onPageStart(getContext(), getResources().getResourceEntryName(R.integer.拍摄页));//百度统计
        setStatusBarVisibility(View.GONE);
        MyBeautyStat.onPageStartByRes(R.string.拍照_拍照页_主页面);

        brightnessController = BrightnessController.getInstance(getContext());
        if (brightnessController != null) {
            brightnessController.registerBrightnessObserver();
            brightnessController.setBrightnessToMax();
        }

        // The saved filter tag is reset when the version tag check passes or the stored value is
        // below 2; the app version code is written afterwards either way.
        boolean isVersion = TagMgr.CheckTag(getContext(), "camera_page_version");
        if (isVersion || TagMgr.GetTagIntValue(getContext(), "camera_page_version") < 2) {
            TagMgr.ResetTag(getContext(), "camera_filter");
        }
        TagMgr.SetTagValue(getContext(), "camera_page_version", Integer.toString(CommonUtils.GetAppVerCode(getContext())));

        heightPercent = ScreenUtils.HeightPxxToPercent(678);
        initCameraData();
        ScreenRecordManager.addPageRecordListener(recordListener);
        // Focus requests are debounced: every trigger drops the pending message, so focus runs
        // once, 1.5 s after the last trigger.
        gyroscopeSensor = new GyroscopeSensor(context) {
            @Override
            public void triggerDoFocus() {
                if (focusEnabled && !isDragging) {
                    if (RenderHelper.sCameraThread != null) {
                        // 仅后置摄像头
                        if (RenderHelper.sCameraThread.getCurrentCameraId() == 0) {
                            uiHandler.removeMessages(33);
                            uiHandler.sendEmptyMessageDelayed(33, 1500L);
                        }
                    }
                }
            }
        };
    }

    @Override
    public void SetData(HashMap<String, Object> params) {
        super.SetData(params);
        // Every parameter below is optional; missing keys or keys of the wrong type leave the
        // current value.
        HomeShareConfig.mNeedToShowShareDialog = true;
        if (params != null) {
            Object pageIdObj = params.get("key_camera_show_page");
            if (pageIdObj != null && pageIdObj instanceof Integer) {
                pageType = (int) pageIdObj;
                // Consumed keys are removed so a later SetData with the same map does not apply
                // them again.
                params.remove("key_camera_show_page");
            }
            Object filterObj = params.get("key_camera_filter_id");
            if (filterObj != null && filterObj instanceof Integer) {
                filterId = (int) filterObj;
                currentFilter = resolveFilterRes(filterId);
                // An unknown id falls back to the original filter with id 0; otherwise the id is
                // taken from the resolved resource.
                if (currentFilter == null) {
                    currentFilter = FilterResLoader.GetOriginalFilterRes();
                    filterId = 0;
                } else {
                    filterId = currentFilter.m_id;
                }
                params.remove("key_camera_filter_id");
            }
            Object styleObj = params.get("key_camera_style_type");
            if (styleObj != null && styleObj instanceof Integer) {
                int type = (int) styleObj;
                // Only the listed single-bit values set a style; any other value leaves
                // beautyStyleId as it was.
                switch (type) {
                    case 1:
                        beautyStyleId = 288;
                        break;
                    case 2:
                        beautyStyleId = 1;
                        break;
                    case 4:
                        beautyStyleId = 2;
                        break;
                    case 8:
                        beautyStyleId = 3;
                        break;
                    case 32:
                        beautyStyleId = 4;
                        break;
                    case 256:
                        beautyStyleId = 8;
                        break;
                    case 128:
                        beautyStyleId = 5;
                        break;
                    case 64:
                        beautyStyleId = 6;
                        break;
                    case 16:
                        beautyStyleId = 7;
                        break;
                }
                params.remove("key_camera_style_type");
            }
            Object lineObj = params.get("key_camera_layout_id");
            if (lineObj != null && lineObj instanceof Integer) {
                lineId = (int) lineObj;
                layoutId = lineId;
                params.remove("key_camera_layout_id");
            }
            Object captureObj = params.get("key_setting_to_patch_camera");
            if (captureObj != null && captureObj instanceof Boolean) {
                captureEnabled = (boolean) captureObj;
                params.remove("key_setting_to_patch_camera");
            }
            Object takeFlagObj = params.get("struct_id");
            if (takeFlagObj != null && takeFlagObj instanceof String) {
                String lineIdStr = (String) takeFlagObj;
                // A string that fails to parse leaves lineId and layoutId unchanged.
                try {
                    lineId = Integer.parseInt(lineIdStr);
                    layoutId = lineId;
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
            Object structFlagObj = params.get("is_struct");
            if (structFlagObj != null && structFlagObj instanceof String) {
                params.remove("is_struct");
            }
            Object filterIdObj = params.get("filter_id");
            if (filterIdObj != null && filterIdObj instanceof String) {
                String id = (String) filterIdObj;
                // If parsing fails the previous filterId is still resolved, so a bad string keeps
                // the earlier filter or falls back to the original.
                try {
                    filterId = Integer.parseInt(id);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                currentFilter = resolveFilterRes(filterId);
                if (currentFilter == null) {
                    currentFilter = FilterResLoader.GetOriginalFilterRes();
                    filterId = 0;
                } else {
                    filterId = currentFilter.m_id;
                }
            }
            Object specialBeanObj = params.get("activity_data");
            if (specialBeanObj != null && specialBeanObj instanceof SpecialDetailBean.DataBean.ResultBean.DetailBean) {
                detailBean = (SpecialDetailBean.DataBean.ResultBean.DetailBean) specialBeanObj;
            }
            Object specialArticleObj = params.get("pk_data");
            if (specialArticleObj != null && specialArticleObj instanceof SpecialDetailBean.DataBean.ResultBean.ArticleListBean) {
                pkArticle = (SpecialDetailBean.DataBean.ResultBean.ArticleListBean) specialArticleObj;
            }
        }
        // These values are applied only when camera_preview_back is true; each one is removed once
        // taken.
        if (mSite != null && mSite.m_myParams != null) {
            Object flagBackObj = mSite.m_myParams.get("camera_preview_back");
            boolean flagBack = false;
            if (flagBackObj != null && flagBackObj instanceof Boolean) {
                flagBack = (boolean) flagBackObj;
            }
            Object alphaObj = mSite.m_myParams.get("camera_preview_back_filter_alpha");
            if (flagBack && alphaObj != null && alphaObj instanceof Integer) {
                mSite.m_myParams.remove("camera_preview_back_filter_alpha");
                filterAlpha = (int) alphaObj;
            }
            Object blurObj = mSite.m_myParams.get("camera_preview_back_filter_isBlur");
            if (flagBack && blurObj != null && blurObj instanceof Boolean) {
                blurEnabled = (boolean) blurObj;
                mSite.m_myParams.remove("camera_preview_back_filter_isBlur");
            }
            Object darkObj = mSite.m_myParams.get("camera_preview_back_filter_isDark");
            if (flagBack && darkObj != null && darkObj instanceof Boolean) {
                filterDarked = (boolean) darkObj;
                mSite.m_myParams.remove("camera_preview_back_filter_isDark");
            }
            Object shapeStyleObj = mSite.m_myParams.get("camera_preview_temp_data_style");
            if (flagBack && shapeStyleObj != null && shapeStyleObj instanceof Integer) {
                BeautyShapeManager.getInstance().setCurrentSelStyleId((int) shapeStyleObj);
                mSite.m_myParams.remove("camera_preview_temp_data_style");
            }
            Object shapeDataObj = mSite.m_myParams.get("camera_preview_temp_shape_data");
            if (flagBack && shapeDataObj != null && shapeDataObj instanceof BeautyShapeData) {
                BeautyShapeManager.getInstance().setCurrentTempShapeData((BeautyShapeData) shapeDataObj);
                mSite.m_myParams.remove("camera_preview_temp_shape_data");
            }
            Object beautyDataObj = mSite.m_myParams.get("camera_preview_temp_beauty_data");
            if (flagBack && beautyDataObj != null && beautyDataObj instanceof BeautyData) {
                BeautyShapeManager.getInstance().setCurrentTempBeautyData((BeautyData) beautyDataObj);
                mSite.m_myParams.remove("camera_preview_temp_beauty_data");
            }
            Object nonBeautyDataObj = mSite.m_myParams.get("camera_preview_temp_beauty_data_non");
            if (flagBack && nonBeautyDataObj != null && nonBeautyDataObj instanceof BeautyData) {
                BeautyShapeManager.getInstance().setCurrentTempNonBeautyData((BeautyData) nonBeautyDataObj);
                mSite.m_myParams.remove("camera_preview_temp_beauty_data_non");
            }
            Object beautyStyleObj = mSite.m_myParams.get("camera_preview_temp_beauty_style");
            if (flagBack && beautyStyleObj != null && beautyStyleObj instanceof Integer) {
                // Read after the style flag, so a returning style overrides key_camera_style_type.
                beautyStyleId = (int) beautyStyleObj;
                mSite.m_myParams.remove("camera_preview_temp_beauty_style");
            }
            Object lineObj = mSite.m_myParams.get("camera_preview_selected_line_id");
            if (flagBack && lineObj != null && lineObj instanceof Integer) {
                int id = (int) lineObj;
                // Zero or negative ids are ignored so an earlier line id is kept.
                if (id > 0) {
                    lineId = id;
                    layoutId = id;
                }
            }
        }
        //滤镜列表首项 当前选中的情况处理
        if (filterItems != null && filterItems.size() > 0) {
            // Only an original-filter first item gets the blur and dark selection restored.
            FilterAdapter.ItemInfo item = filterItems.get(0);
            if (item != null && item instanceof FilterAdapter.OriginalFilterItem) {
                FilterAdapter.OriginalFilterItem originalItem = (FilterAdapter.OriginalFilterItem) item;
                originalItem.isSelectBlur = blurEnabled;
                originalItem.isSelectDark = filterDarked;
            }
        }
        if (isHideBtnFastTaken) {
            isFastTaken = false;
        }
        // The layout is built before the toast and the line toggle, which act on the page's views.
        initLayout();
        if (pkArticle != null && pkArticle.getComposition_line() == null) {
            showToast("TA的照片未识别到构图线");
        }
        if (pageType == 8) {
            toggleCameraLine();
        }
    }

    @Override
    public void onBack() {
        super.onBack();
        // Back closes the unlock share view first, then any overlay, and only then considers
        // leaving.
        if (unlockShareView != null && unlockShareView.isShowing()) {
            onDismissUnlockShareView();
            return;
        }
        if (collapseOverlays()) {
            return;
        }
        // Back never leaves the page in line mode; dialogState 0 keeps repeated presses from
        // showing the dialog again.
        if (isLineMode) {
            if (dialogState != 0) {
                dialogState = 0;
                showRecordScreenDialog();
            }
            return;
        }
        StatService.onEvent(getContext(),
                String.valueOf(getResources().getInteger(R.integer.拍摄_返回)),
                getResources().getResourceEntryName(R.integer.拍摄_返回));
        MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_退出拍照页);
        exitPage();
    }

    private void exitPage() {
        // Set before navigation so the flag is already true while the site handles the back.
        beautyDismissed = true;
        mSite.onBack(getContext(), null);
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelCountdown();
        screenOn(false);
        isPreviewing = false;
        if (gyroscopeSensor != null) {
            // Disabling focus and dropping the queued focus message keeps a debounced focus from
            // firing while paused.
            focusEnabled = false;
            if (uiHandler != null) {
                uiHandler.removeMessages(33);
            }
            gyroscopeSensor.onPause();
        }
        if (renderView != null) {
            renderView.onPause();
        }
        if (beautyShapeView != null) {
            beautyShapeView.onPause();
        }
        if (mRatioHelper != null && mRatioHelper.isShowing()) {
            mRatioHelper.dismiss();
            // Resetting the state lets onBack show the dialog again after the page returns.
            dialogState = -1;
        }
        backgroundView.setBackgroundColor(getResources().getColor(R.color.black));
        setStatusBarVisibility(View.VISIBLE);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the camera line is showing, resume stops here: screen-on, the sensor, the preview
        // and the render tasks are not restored.
        if (isCameraLineShowing()) {
            return;
        }
        super.onResume();
        screenOn(true);
        if (gyroscopeSensor != null) {
            gyroscopeSensor.onResume();
        }
        hideBrightnessBar();
        // The status bar is hidden again only outside the patch flow and only when this page is on
        // top.
        if (captureState == -1) {
            if (SiteNavigator.GetTopPage(getContext()) instanceof CameraPage) {
                setStatusBarVisibility(View.GONE);
            }
        }
        if (permissionTip == null) {
            if (captureEnabled && patchBitmap == null) {
                // A pending message 18 is removed before it is sent again, so one delayed send
                // remains.
                if (isCapturing && (captureState == 1 || captureState == 4)) {
                    uiHandler.removeMessages(18);
                    uiHandler.sendEmptyMessageDelayed(18, 1000);
                } else if (captureState == 2 || captureState == 5) {
                    // Steps 2 and 5 fall back two steps, e.g. 5 becomes 3, and that step is shown
                    // again.
                    captureState -= 2;
                    showPatchView(captureState);
                }
            }
        }
        if (renderView != null) {
            // 比例超过16:9时按16:9设置预览高度
            if (mBrightness > 1.7777778f) {
                // For a 1080 px width this gives a 1920 px preview height.
                renderView.setPreviewSize(previewWidth, (int) (previewWidth * 1.7777778f), bottomSpace);
            } else {
                renderView.setPreviewSize(previewWidth, previewHeight, bottomSpace);
            }
            renderView.onResume();
            if (RenderHelper.sCameraThread != null) {
                RenderHelper.sCameraThread.setCameraCallback(this);
            }
        }
        if (beautyShapeView != null) {
            beautyShapeView.onResume();
        }
        // Render tasks and filter settings are queued after the render view has resumed.
        queueRenderTasks();
        applyFilterSettings(true);
        loadAlbumThumb();
        // Cleared on every full resume so the flag only reflects an exit made since.
        beautyDismissed = false;
    }

}
