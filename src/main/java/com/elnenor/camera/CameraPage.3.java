package com.elnenor.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.support.annotation.IntRange;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.garmevio.image.PocoFace;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.beauty.data.BeautyData;
import com.elnenor.beauty.data.BeautyShapeData;
import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.beautyShape.BeautyShapeView2;
import com.elnenor.camera.filter.FilterResLoader;
import com.elnenor.camera.line.LineDataHolder;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.recyclerView.FilterSorter;
import com.elnenor.camera.widget.CameraFilterView;
import com.elnenor.camera.widget.CameraLineView;
import com.elnenor.camera.widget.CameraPermissionTip;
import com.elnenor.camera21.R;
import com.elnenor.cameralib.callback.CameraAllCallback;
import com.elnenor.cameralib.callback.CameraCallback;
import com.elnenor.cameralib.callback.ResultCallback;
import com.elnenor.cameralib.render.DetectFaceCallback;
import com.elnenor.cameralib.render.ScreenShotCallback;
import com.elnenor.cameralib.v2.CameraHandler;
import com.elnenor.edit.widget.face.FaceDataManager;
import com.elnenor.framework.SiteNavigator;
import com.elnenor.gldraw.MyCameraRenderView;
import com.elnenor.gldraw.MyRenderManager;
import com.elnenor.record.ScreenRecordManager;
import com.elnenor.render.RenderHelper;
import com.elnenor.render.RenderRunnable;
import com.elnenor.render.RenderThread;
import com.elnenor.resource.FilterResMgr;
import com.elnenor.resource.FilterResource;
import com.elnenor.share.UnlockShareView;
import com.elnenor.specialActivity.bean.SpecialDetailBean;
import com.elnenor.utils.AnimaUtils;
import com.elnenor.utils.BrightnessController;
import com.elnenor.utils.ScreenUtils;
import com.elnenor.utils.TaskExecutor;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ViewConstructor")
public class CameraPage extends AbsCameraPage implements PermissionCallback, CameraUiCallback, TeachLineListener,
        CameraAllCallback, CameraCallback, DetectFaceCallback<PocoFace>, ScreenShotCallback {
    /**
     * 1 means front-facing, as used for isFront.
     */
    private static int cameraFacing = 1;

    private int mPreviewWidth;
    private int bottomMaskHeight;
    private float startX;
    private boolean beautyDismissed;
    private RelativeLayout rootLayout;
    private RelativeLayout contentLayout;
    private RelativeLayout cameraLayout;//camera布局
    private ImageView flashIcon;
    private ImageView cameraLineButton;
    private TextView filterNameText;
    private int previewWidth;
    private int previewHeight;
    //摄像头目前状态
    private boolean isPreviewing;
    //当前横竖屏
    private int screenOrientation;
    private ImageView deleteView;
    //覆盖层 上下偏移距离 - 相对于Camera播放器
    private int cameraRealHeadMaskH;
    private boolean captureEnabled;
    private Bitmap patchBitmap;
    private FilterSorter filterSorter;
    private float mDownX;
    private MyCameraRenderView renderView;
    private boolean brightnessVisible;
    private RelativeLayout bottomBar;
    private ImageView mIvShutter;
    private CameraPermissionTip permissionTip;
    private CameraLineView cameraLineView;
    private LinearLayout headPanel;
    private ImageView bottomImage;
    private CameraFilterView filterView;
    private ArrayList<FilterAdapter.ItemInfo> filterItems;
    private FilterResource currentFilter;
    private int filterId;//当前选中的Id
    private BeautyShapeView2 beautyShapeView;
    private UnlockShareView unlockShareView;
    private SpecialDetailBean.DataBean.ResultBean.DetailBean detailBean;
    private SpecialDetailBean.DataBean.ResultBean.ArticleListBean pkArticle;
    private float mScaleX;
    private float bottomPercent;
    private MessageHandler uiHandler;
    private HandlerThread handlerThread;
    private BeautyHandler beautyHandler;
    private HashMap<String, Object> extras = new HashMap<>();
    private boolean canTakePicture = false;
    private int beautyStyleId = -1;
    private boolean hasShown = false;
    private int modeIndex = 0;
    private int selectedPosition = -1;
    private boolean capturing = false;
    /**
     * 0 equals View.VISIBLE.
     */
    private int cameraLineVisibility = 0;
    private boolean isOpeningPreview = false;
    /**
     * -1 means not yet captured.
     */
    private int lastRatioMode = -1;
    /**
     * -1 forces the first setStatusBarVisibility call to apply.
     */
    private int lastVisibility = -1;
    /**
     * -1 means no patch flow. 0 to 5 are patch view states.
     */
    private int captureState = -1;
    private int flashIndex = 0;
    private int picturePatchDegree = 0;
    private int patchDegreeOffset = 0;
    private int initialRatio;
    private int cameraPreviewRatio;
    private boolean isLineShown;
    boolean isReady;
    private int lineId;
    private String cameraLineTipState;
    private int filterAlpha;
    private ScreenRecordManager.PageRecordListener recordListener;
    private BrightnessController brightnessController;
    private GyroscopeSensor gyroscopeSensor;//陀螺仪感应器

    private static class ColorAlphaRunnable implements RenderRunnable<MyRenderManager> {
        /**
         * Range 0 to 100.
         */
        @IntRange(from = 0, to = 100)
        public int alpha;

        @Override
        public void run(RenderThread thread, MyRenderManager manager) {
            // A null manager, such as after the renderer is gone, makes the runnable do nothing.
            if (manager != null) {
                manager.setColorResAlpha(alpha);
            }
        }

    }

    private static final class BeautyShapeRenderRunnable implements RenderRunnable<MyRenderManager> {
        BeautyShapeData beautyShapeData;

        @Override
        public void run(RenderThread thread, MyRenderManager manager) {
            if (manager != null) {
                manager.setBeautyShapeData(beautyShapeData);
            }

        }
    }

    private static final class BeautyDataRunnable implements RenderRunnable<MyRenderManager> {
        BeautyData beautyData;

        @Override
        public void run(RenderThread thread, MyRenderManager manager) {
            if (manager != null) {
                manager.setBeautyData(beautyData);
            }

        }
    }

    @Override
    public void onClose() {
        // Teardown order: sensors, then window flags, then tags are saved while filter and beauty
        // state still exist, then rendering and callbacks.
        super.onClose();
        if (gyroscopeSensor != null) {
            gyroscopeSensor.onDestroy();
            gyroscopeSensor = null;
        }
        screenOn(false);
        if (!isOpeningPreview) {
            setStatusBarVisibility(View.VISIBLE);
            ((Activity) getContext()).getWindow().getDecorView()
                    .setSystemUiVisibility(0);
            ShareData.setStatusBarColor(getContext(), 0);
        }
        StatService.onPageEnd(getContext(), getResources().getResourceEntryName(R.integer.拍摄页));
        cancelShutterProgress();
        cancelCountdown();
        saveCameraTags();

        if (brightnessController != null) {
            brightnessController.resetToDefault();
            brightnessController.unregisterBrightnessObserver();
            brightnessController.destroy();
        }
        if (renderView != null) {
            // Pauses before destroying so rendering stops first.
            renderView.onPause();
            renderView.onDestroy();
        }
        if (permissionTip != null) {
            // Dropping callbacks keeps child views from calling into a closed page.
            permissionTip.setCameraPermissionCallback(null);
        }
        if (cameraLineView != null) {
            cameraLineView.setCameraUICallback(null);
        }
        if (filterView != null) {
            filterView.setCameraUICallback(null);
        }
        if (beautyShapeView != null) {
            beautyShapeView.onClose();
        }
        if (handlerThread != null) {
            // Stops the looper. Pending messages are discarded and the reference is cleared so a
            // second close does nothing.
            handlerThread.quit();
            handlerThread.interrupt();
            handlerThread = null;
        }
        if (beautyHandler != null) {
            beautyHandler.clear();
            beautyHandler = null;
        }
        BeautyShapeManager.getInstance().clear();

        Glide.get(getContext()).clearMemory();
        ScreenRecordManager.removePageRecordListener(recordListener);


    }

    private void saveCameraTags() {
        TagMgr.SetTagValue(getContext(), "camera_filter", Integer.toString(filterId));
        if (isFirstPatch) {
            isFirstPatch = false;
            // isFirstPatch is already false at this point, so the tag is stored as "1".
            TagMgr.SetTagValue(getContext(), "camera_isfirst_patch", isFirstPatch ? "0" : "1");
        }
        // The fast-take tag is only written while its button is shown.
        if (!isHideBtnFastTaken) {
            TagMgr.SetTagValue(getContext(), "camera_fastaken", Integer.toString(isFastTaken ? 1 : 0));
        }
        TagMgr.SetTagValue(getContext(), "camera_visibleratio", Integer.toString(cameraPreviewRatio));
        TagMgr.SetTagValue(getContext(), "camera_touch_takepic", Integer.toString(isTouchToTaken ? 1 : 0));

        if (this.mSite != null && this.mSite.m_myParams != null) {
            this.mSite.m_myParams.put("camera_preview_back", true);//从拍摄返回预览
            // Without a current filter, the last filterAlpha is passed back instead.
            this.mSite.m_myParams.put("camera_preview_back_filter_alpha", currentFilter != null ? currentFilter.m_alpha : filterAlpha);//滤镜透明度
            this.mSite.m_myParams.put("camera_preview_back_filter_isDark", currentFilter != null && currentFilter.m_vignette);//暗角的效果
            this.mSite.m_myParams.put("camera_preview_back_filter_isBlur", currentFilter != null && currentFilter.m_blur);//模糊的效果
            this.mSite.m_myParams.put("camera_preview_temp_data_style", BeautyShapeManager.getInstance().getCurrentSelStyleId());
            this.mSite.m_myParams.put("camera_preview_temp_shape_data", BeautyShapeManager.getInstance().getCurrentShowTempShapeData());//保存美型数据
            this.mSite.m_myParams.put("camera_preview_temp_beauty_data", BeautyShapeManager.getInstance().getCurrentTempBeautyData());//保存美颜数据
            this.mSite.m_myParams.put("camera_preview_temp_beauty_data_non", BeautyShapeManager.getInstance().getCurrentTempNonBeautyData());
            if (beautyShapeView != null) {
                // No style selection (-1) is stored as -2.
                if (beautyShapeView.getCurrentStyleSel() == -1) {
                    this.mSite.m_myParams.put("camera_preview_temp_beauty_style", -2);
                } else {
                    this.mSite.m_myParams.put("camera_preview_temp_beauty_style", beautyShapeView.getCurrentStyleId());
                }
            } else {
                this.mSite.m_myParams.put("camera_preview_temp_beauty_style", beautyStyleId);
            }
        }

        TagMgr.getInstance().Save(getContext());
    }

    /**
     * 保存照片
     **/
    private void saveCapturedPicture(byte[] imgBytes) {
        CameraCaptureData data = new CameraCaptureData();
        data.setImgData(imgBytes);
        // Passes the preview size with the mask height and orientation, so the saver can map the
        // preview onto the image.
        data.setCameraViewWH(new int[]{previewWidth, previewHeight});
        data.setCameraRealHeadMaskH(cameraRealHeadMaskH);
        data.setDegree(getPictureDegree());
        data.setScreenOrientation(screenOrientation);
        data.setFront(isFront);
        data.setFullRatio(isFullRatio);
        data.setSelfMirror(isSelfMirror);
        data.setCameraPreviewRatio(cameraPreviewRatio);

        CaptureResult captureResult = new CaptureResult();

        captureResult.cameraCaptureData = data;
        captureResult.beautyData = BeautyShapeManager.getInstance().getCurrentShowTempBeautyData();
        captureResult.shapeData = BeautyShapeManager.getInstance().getCurrentShowTempShapeData();
        captureResult.filterRes = currentFilter;
        // With no filter, the saved alpha defaults to 80.
        captureResult.filterAlpha = currentFilter != null ? currentFilter.m_alpha : 80;
        captureResult.isBlur = currentFilter != null && currentFilter.m_blur;
        captureResult.isDark = currentFilter != null && currentFilter.m_vignette;
        // Original and beauty images are not cached. The picture is saved with a watermark.
        captureResult.isCacheOrgImg = false;
        captureResult.isCacheBeautyImg = false;
        captureResult.isDealSave = true;
        captureResult.isDrawWaterMark = true;
        PictureSaveTask saveTask = new PictureSaveTask(getContext());
        saveTask.setBeautyMsg(captureResult);
        TaskExecutor.getInstance().addExecuteTask(saveTask);
    }


    /**
     * True only when comeFrom is 1.
     */
    private boolean getSaveBeautyGLImgPath() {
        return this.getComeFrom() == 1;
    }


    /**
     * 打开预览页面
     **/
    private void openPreviewPage(Object publicPhoto) {
        // Stays true only when comeFrom is not 1. onClose then leaves the status bar and system UI
        // flags alone for the preview page.
        this.isOpeningPreview = true;
        if (this.getComeFrom() == 1) {
            this.isOpeningPreview = false;
        }
        Object obj = extras.get("camera_preview_selected_line_id");
        if (obj != null && obj instanceof Integer && mSite != null && mSite.m_myParams != null) {
            mSite.m_myParams.put("camera_preview_selected_line_id", obj);
        }
        // Converts the quarter-turn index into degrees. The product is taken before the modulo, so
        // 0 gives 360 % 360 = 0, 1 gives 270, 2 gives 180 and 3 gives 90.
        int orientation = (4 - screenOrientation) * 90 % 360;
        Object orientRoot = extras.get("camera_preview_orientation");
        if (orientRoot != null && orientRoot instanceof Integer) {
            orientation = (Integer) orientRoot;
        }
        // Defaults come from the live layout, and values backed up in extras take precedence.
        int topMaskH = mPreviewWidth;
        Object topMaskRoot = extras.get("camera_preview_top_mask_h");
        if (topMaskRoot != null && topMaskRoot instanceof Integer) {
            topMaskH = (Integer) topMaskRoot;
        }
        int bottomMaskH = bottomMaskHeight;
        Object bottomMaskRoot = extras.get("camera_preview_bottom_mask_h");
        if (bottomMaskRoot != null && bottomMaskRoot instanceof Integer) {
            bottomMaskH = (Integer) bottomMaskRoot;
        }
        // Backed-up values are consumed by one page open only. A later open falls back to the live
        // fields unless savePreviewParams runs again.
        extras.clear();
        HashMap<String, Object> params = new HashMap<>();
        params.put("camera_ratio", cameraPreviewRatio);

        //待处理图片只有一个
        if (publicPhoto != null) {
            if (publicPhoto instanceof Bitmap) {
                params.put("final_beauty_bmp", publicPhoto);
            } else if (publicPhoto instanceof String) {
                params.put("final_beauty_path", publicPhoto);//待编辑的图
            }
        }
        params.put("orientation", orientation);
        params.put("topMask", topMaskH);//顶部蒙层
        params.put("bottomMask", bottomMaskH);//底部蒙层

        params.put("from_camera", true);//来源

        mSite.onOpenPreviewPage(getContext(), params);
    }

    /**
     * 备份预览页面参数
     **/
    private void savePreviewParams() {
        if (extras == null) {
            extras = new HashMap<>();
        }
        // Uses the same formula as openPreviewPage. openPreviewPage reads these keys back in place
        // of its own computed defaults, so both places must stay in sync.
        extras.put("camera_preview_orientation", (4 - screenOrientation) * 90 % 360);
        extras.put("camera_preview_top_mask_h", mPreviewWidth);
        extras.put("camera_preview_bottom_mask_h", bottomMaskHeight);
    }

    private void openEditPage(String picturePath) {
        Object obj = extras.get("camera_preview_selected_line_id");
        if (obj != null && obj instanceof Integer && mSite != null && mSite.m_myParams != null) {
            mSite.m_myParams.put("camera_preview_selected_line_id", obj);
        }
        extras.clear();
        HashMap<String, Object> params = new HashMap<>();
        if (detailBean != null) {
            params.put("activity_data", detailBean);
        }
        if (pkArticle != null) {
            params.put("pk_data", pkArticle);
        }
        params.put("key_from_preview_page", true);
        params.put("key_picture_list_from", "only_one_picture");
        params.put("key_current_show_picture_path", picturePath);
        mSite.onOpenEditPage(getContext(), params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a countdown runs or the brightness bar is visible, children get no touch events.
        if (canTakePicture || brightnessVisible) {

            return true;
        }
        return super.onInterceptTouchEvent(ev);

    }


    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // Results are handled here only when this page is on top. Otherwise they go straight to
        // the base class.
        if (!(SiteNavigator.GetTopPage(getContext()) instanceof CameraPage)) {
            return super.onActivityResult_2(requestCode, resultCode, data);
        }
        // 录屏授权请求的返回
        if (requestCode == 65285) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    ScreenRecordManager.setData(resultCode, data);
                    if (cameraLineView != null) {
                        // Set before the countdown starts. While true, every touch is intercepted,
                        // the back key is swallowed and the shutter keys are ignored.
                        canTakePicture = true;
                        cameraLineView.countDownToCamera();
                    }
                    setRecordingUi(true);
                } catch (Throwable e) {
                    e.printStackTrace();
                    setRecordingUi(false);
                    ScreenRecordManager.clearRecordElement();
                }
            } else {
                setRecordingUi(false);
                if (cameraLineView != null) {
                    cameraLineView.toUseLine();
                }
            }
        }
        // Receives every result, including the screen-recording one handled above.
        if (unlockShareView != null) {

            unlockShareView.onActivityResult(requestCode, resultCode, data);
        }
        return super.onActivityResult_2(requestCode, resultCode, data);
    }


    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is swallowed while a patch state is active, unless a permission tip
                // exists.
                if (captureState != -1 && permissionTip == null) {
                    return true;
                }
                if (cameraLineView != null && cameraLineView.getVisibility() == View.VISIBLE) {
                    hideCameraLine();
                } else if (!canTakePicture) {
                    onBack();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_CAMERA:
                // Shutter keys fire only when the camera is idle and previewing, no overlay is
                // showing and no patch state is active. Otherwise the event falls through to the
                // base class, so volume keys keep their normal effect.
                if (!capturing && isPreviewing && (cameraLineView == null || cameraLineView.getVisibility() != View.VISIBLE)
                        && (unlockShareView == null || !unlockShareView.isShowing()) && renderView != null
                        && !canTakePicture && captureState == -1) {
                    hideBasicSettings();
                    onShutterClick();
                    return true;
                }
                break;
        }
        return super.onActivityKeyDown(keyCode, event);
    }


    @Override
    public void onPageResult(int siteId, HashMap<String, Object> params) {
        super.onPageResult(siteId, params);

        // Returning from another page resumes the camera, then reloads the filter list so
        // filterItems matches the view.
        onResume();

        if (filterView != null) {
            filterView.reSetData();
            filterItems = filterView.mListInfos;
        }
    }



    private void initCameraData() {
        FaceDataManager.ResetData();
        BeautyShapeManager.getInstance().Init(getContext());

        // Stores the pixel heights 330 and 170 as screen-height percentages. Notched screens add
        // another 20.
        mScaleX = ScreenUtils.HeightPxxToPercent(330);
        bottomPercent = ScreenUtils.HeightPxxToPercent(170);
        if (ShareData.m_HasNotch) {
            bottomPercent += ScreenUtils.HeightPxxToPercent(20);//带刘海的手机, 多加上刘海的高度
        }

        uiHandler = new MessageHandler();
        screenOn(true);

        if (filterItems == null) {
            filterItems = FilterResLoader.GetFilterRes(getContext(), true, true);
        }
        LineDataHolder.RefreshData(getContext());

        // CheckTag true means the defaults are used: ratio 1 here and filter 0 below.
        if (TagMgr.CheckTag(getContext(), "camera_visibleratio")) {
            cameraPreviewRatio = 1;
        } else {
            cameraPreviewRatio = TagMgr.GetTagIntValue(getContext(), "camera_visibleratio");
        }
        initialRatio = cameraPreviewRatio;
        if (TagMgr.CheckTag(getContext(), "camera_filter")) {
            filterId = 0;
        } else {
            filterId = TagMgr.GetTagIntValue(getContext(), "camera_filter");
        }

        currentFilter = FilterResLoader.GetFilterResById(getContext(), filterItems, filterId);
        if (currentFilter == null) {
            if (filterId == 0) {
                currentFilter = FilterResLoader.GetOriginalFilterRes();
            } else {
                currentFilter = FilterResMgr.getInstance().GetFilter(getContext(), filterId);
            }
        }
        // currentFilter can still be null past this point. saveCameraTags and saveCapturedPicture
        // fall back to filterAlpha or 80, with blur and vignette off.
        if (currentFilter == null) {
            filterId = 0;
            FilterResLoader.GetOriginalFilterRes();
        }

        cameraLineTipState = TagMgr.GetTagValue(getContext(), "camera_line_tip");
        // A missing tip tag is treated as "on".
        if (cameraLineTipState == null) {
            cameraLineTipState = "on";
        }
    }

    /**
     * Returns true while the patch flow is in state 1 or 4. The beautyDismissed flag is consumed
     * by whichever window callback checks it first, so it triggers at most once per dismissal.
     */
    private boolean isFirstShowPending() {
        if (captureState == 1 || captureState == 4) {
            return true;
        }
        if (beautyDismissed) {
            beautyDismissed = false;
            return true;
        }
        return false;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (isFirstShowPending()) {
            setStatusBarVisibility(visibility == View.GONE ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus && isFirstShowPending()) {
            // Clears the cached value so the next call is not skipped by the duplicate check in
            // setStatusBarVisibility.
            lastVisibility = -1;
            setStatusBarVisibility(View.GONE);
        }
    }

    private void setStatusBarVisibility(int visibility) {
        if (visibility == lastVisibility) {
            return;
        }
        int mode = ShareData.showOrHideStatusAndNavigation(getContext(), visibility == View.VISIBLE, lastRatioMode, visibility == View.VISIBLE, ShareData.m_HasNotch);
        // The mode is captured only on the first hide and then passed back into every later show
        // or hide call.
        if (lastRatioMode == -1 && visibility == View.GONE) {
            lastRatioMode = mode;
        }
        lastVisibility = visibility;
    }

    private void initLayout() {
        contentLayout = new RelativeLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP;

        // contentLayout is added first, so the inflated page draws above it. The inflated view has
        // no parent, which is why explicit MATCH_PARENT params are given.
        addView(contentLayout, params);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.page_camera, null);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rl_camera_page);
        addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        initHeadViews();
        initBottomViews();
        initCameraViews();
        // Restores the recording UI when a recording is already running as the page is built.
        if (ScreenRecordManager.isRecording()) {
            setRecordingUi(true);
        }
    }

    private void initCameraViews() {
        cameraLayout = (RelativeLayout) rootLayout.findViewById(R.id.rl_camera);
        // The camera container always spans the real screen size, whatever the preview ratio.
        cameraLayout.getLayoutParams().width = ShareData.m_screenRealWidth;
        cameraLayout.getLayoutParams().height = ShareData.m_screenRealHeight;
        initMaskViews();
        //初始化拍摄模板
        if (lineId <= 0 && pkArticle == null) {
            applySizeMode(false);
        } else if (lineId > 0) {
            if (cameraLineVisibility != View.GONE) {
                setCameraLineById(lineId);
            } else {
                applySizeMode(false);
            }
        } else {
            setCameraLineById(lineId);
        }
        // cameraFacing is static, so the facing survives across page instances. It must be
        // resolved before setupPreview.
        isFront = cameraFacing == 1;
        setupPreview();
        cameraLayout.setOnTouchListener(mOnTouchListener);
        flashIcon = (ImageView) cameraLayout.findViewById(R.id.iv_focus);
        cameraLineButton = (ImageView) cameraLayout.findViewById(R.id.iv_metering);
        initBrightnessBar();
        filterNameText = (TextView) rootLayout.findViewById(R.id.tv_filter_name);//滤镜的名字
    }

    private void showPatchView(int state) {
        clearTopViews();
        CameraPathView patchView = CameraPathView.CreatePatchView(getContext(), state, patchCallback);
        if (patchView != null) {
            if (state == 3) {
                TextView tv = (TextView) patchView.rootView.findViewById(R.id.tv_delete_tip);
                if (cameraFacing == 0) {
                    tv.setText(getContext().getString(R.string.camera_patch_tip_front));
                } else {
                    tv.setText(getContext().getString(R.string.camera_patch_tip_back));
                }
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            SiteNavigator.AddTopView(getContext(), patchView, params);
            if (patchView.rootView != null) {
                // Slides the patch view's Y value from 1.0 to 0.0 over 200 ms.
                AnimaUtils.translateANIM(patchView.rootView, 200L, 0.0f, 0.0f, 1.0f, 0.0f, false, null);
            }
        }
        switch (state) {
            // States 1 and 4 hide the shutter and recompute both patch degrees from a zero offset.
            // The preview degree is then pushed to the renderer.
            case 1:
            case 4:
                mIvShutter.setVisibility(View.GONE);
                patchDegreeOffset = 0;
                flashIndex = getPreviewPatchDegree();
                picturePatchDegree = getPicturePatchDegree();
                if (renderView != null) {
                    // The render manager is touched only through the render handler. The runnable
                    // reads flashIndex when it runs, not when it is posted.
                    renderView.runOnRenderHandler(new RenderRunnable<MyRenderManager>() {
                        @Override
                        public void run(RenderThread thread, MyRenderManager manager) {
                            if (manager != null) {
                                manager.setPreviewDegree(flashIndex, isFront);
                            }
                        }
                    });
                }
                break;
            // States 2 and 5 show the captured patchBitmap, which can be null after cancelPatch.
            case 2:
            case 5:
                if (patchView != null && patchView.preview != null) {
                    patchView.preview.setImageBitmap(patchBitmap);
                }
                break;
            default:
                break;
        }
    }

    private void cancelPatch() {
        clearTopViews();
        // When captureEnabled is set, cancelling leaves the page. Otherwise the head panel, bottom
        // bar and shutter are restored, and captureState returns to -1.
        if (captureEnabled) {

            exitPage();
        } else {
            patchBitmap = null;
            captureState = -1;
            headPanel.setClickable(true);
            headPanel.setAlpha(1);
            bottomBar.setClickable(true);
            bottomBar.setAlpha(1);
            mIvShutter.setClickable(true);
            mIvShutter.setAlpha(1);
            deleteView.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    private void clearTopViews() {
        SiteNavigator.ClearTopView(getContext());
    }

    private void enterPatchMode() {
        // The line overlay is closed before patch mode starts at state 0.
        if (isLineShown) {
            toggleCameraLine();
        }
        hidePatchTip();
        hideBasicSettings();
        captureState = 0;
        showPatchView(captureState);
    }

    private void requestPatchDegree() {
        CameraHandler handler = RenderHelper.getCameraHandler();
        if (handler != null) {
            // The degree returned by the camera handler replaces flashIndex and is forwarded to
            // the render thread.
            handler.patchPreviewDegree(new ResultCallback<Integer>() {
                @Override
                public void onCallback(Integer data) {
                    flashIndex = data;
                    if (renderView != null) {
                        renderView.runOnRenderHandler(new RenderRunnable<MyRenderManager>() {
                            @Override
                            public void run(RenderThread thread, MyRenderManager manager) {
                                if (manager != null) {
                                    manager.setPreviewDegree(flashIndex, isFront);
                                }
                            }
                        });
                    }
                }
            });
        }
    }
}
