package com.elnenor.camera;
import android.annotation.SuppressLint;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import cn.garmevio.tianutils.ShareData;
import com.elnenor.album.ui.AlbumDialog;
import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.config.CameraConfig;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.widget.BrightnessBar;
import com.elnenor.camera21.R;
import com.elnenor.cameralib.callback.CameraCallback;
import com.elnenor.cameralib.callback.CameraStateCallback;
import com.elnenor.cameralib.camera.CameraHandler;
import com.elnenor.cameralib.camera.CameraThread;
import com.elnenor.cameralib.render.FaceCallback;
import com.elnenor.cameralib.render.RenderCallback;
import com.elnenor.face.IFace;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.gldraw.FilterDrawer;
import com.elnenor.gldraw.MyCameraRenderView;
import com.elnenor.record.RecordManager;
import com.elnenor.render.RenderContext;
import com.elnenor.render.RenderRunnable;
import com.elnenor.render.RenderTarget;
import com.elnenor.resource.FilterRes2;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.AnimUtils;

/**
 * The static fields keep flash modes, the last filter, the countdown and the camera facing across
 * page instances.
 */
@SuppressLint("ViewConstructor")
public class CameraPageV2 extends AbsCameraPage implements CameraPageListener, CameraCallback, CameraStateCallback,
        FaceCallback<IFace>, RenderCallback {

    ///////////////////////////// --闪光灯模式-- /////////////////////////////
    /**
     * 录像模式的闪光灯模式
     */
    protected static String flashMode = "off";
    /**
     * 最后使用的滤镜id
     */
    protected static int lastFilterId = 50445;
    protected static boolean globalFlag;
    protected static int countdownMode;
    /**
     * 摄像头id，0 后置，1 前置
     */
    protected static int cameraFacing = 1;
    /**
     * 拍照模式的闪光灯模式
     */
    protected static String flashMode2 = "off";
    /**
     * 预览宽度
     */
    protected int previewWidth;
    protected int previewHeight;
    protected int previewWidth2;
    /**
     * 按画面比例计算出的可见高度
     */
    protected int mViewHeight;
    /**
     * 可见画面在预览中的纵向偏移
     */
    protected int bottomOffset;
    protected int layoutTop;
    protected int layoutBottom;
    protected int topOffset;
    protected int layoutState;
    protected boolean compositionLineVisible;
    protected int savedMaxRecordSeconds;
    protected int savedVideoSection;
    protected AlbumDialog albumDialog;
    protected MyCameraRenderView renderView;
    protected ImageView focusImage;
    protected ImageView bottomImage;
    protected BrightnessBar brightnessBar;
    protected float aspectRatio;
    private float floatState;
    protected CameraBottomHelper cameraBottomHelper;
    protected CameraMaskController maskController;
    protected CameraBottomController bottomController;
    protected FilterRes2 currentFilter;
    protected boolean vignetteEnabled;
    /**
     * 模糊是否启用
     */
    protected boolean blurEnabled;
    private RecordScreenDialogListener recordHandler;
    /**
     * 手势监听器--点击后的对焦 | 移动的亮度控制条
     */
    private GestureDetector gestureDetector;
    protected int captureRotation = 90;
    /**
     * 当前页模式，1 拍照，2 录像
     */
    protected int pageMode = 1;
    protected int lastCameraMode = 1;
    /**
     * 支持的模式，bit 1 拍照，bit 2 录像
     */
    protected int supportedModes = 3;
    protected int beautyStyle = -1;
    protected int aspectMode = 1;
    protected int cameraIndex2 = PatchPrefs.getCameraIndex();
    protected int defaultOrientation = PatchPrefs.getDefaultOrientation();
    protected float brightnessAlpha = 0.0F;
    /**
     * 相机亮度调节的最小值与最大值
     */
    @Size(2L)
    private int[] exposureRange = {Integer.MAX_VALUE, Integer.MAX_VALUE};
    protected boolean hasMusic = false;
    private boolean brightnessAdjusted = false;
    protected int videoRatio = 1;
    protected int maxRecordSeconds = 10;
    protected int videoSection = 4;
    protected int captureMode = 1;
    /**
     * 0，首页；1，相册；2，集片布局；3，视频；4,5，滤镜；6，录制退出
     */
    protected int backTarget = -1;
    protected int filterAlphaValue = -1;

    //渲染线程
    private abstract static class RenderTask implements RenderRunnable<FilterDrawer> {}

    //美型数据
    private static final class ShapeRenderTask extends RenderTask {
        IShapeData shapeData;

        private ShapeRenderTask() {
            super();
        }

        @Override
        public void run(RenderContext renderContext, RenderTarget target) {
            // The target must be a FilterDrawer; any other type fails the cast. A null drawer is
            // skipped.
            applyShape(renderContext, (FilterDrawer) target);
        }

        public void applyShape(RenderContext renderContext, FilterDrawer drawer) {
            if (drawer != null) {
                drawer.setShapeData(shapeData);
            }
        }

        public int getRenderOrder() {
            // Order keys used by these tasks are intensity 2, beauty 3, shape 4 and alpha 10.
            return 4;
        }
    }

    //美颜数据
    private static final class BeautyRenderTask extends RenderTask {
        IBeautyData beautyData;

        private BeautyRenderTask() {
            super();
        }

        @Override
        public void run(RenderContext renderContext, RenderTarget target) {
            applyBeauty(renderContext, (FilterDrawer) target);
        }

        public void applyBeauty(RenderContext renderContext, FilterDrawer drawer) {
            if (drawer != null) {
                drawer.setBeautyData(beautyData);
            }
        }

        public int getRenderOrder() {
            return 3;
        }
    }

    //滤镜浓度
    protected static class IntensityRenderTask extends RenderTask {
        /**
         * Intensity is kept in the range 0 to 100.
         */
        @IntRange(from = 0L, to = 100L)
        public int intensity;

        protected IntensityRenderTask() {
            super();
        }

        @Override
        public void run(RenderContext renderContext, RenderTarget target) {
            applyIntensity(renderContext, (FilterDrawer) target);
        }

        public void applyIntensity(RenderContext renderContext, FilterDrawer drawer) {
            if (drawer != null) {
                drawer.setFilterIntensity(intensity);
            }
        }

        public int getRenderOrder() {
            return 2;
        }
    }

    //调整透明度
    private static class AlphaTask extends RenderTask {
        /**
         * The field is volatile so that a value written on one thread is seen by the thread
         * running the task.
         */
        public volatile float alpha;

        private AlphaTask() {
            super();
        }

        @Override
        public void run(RenderContext renderContext, RenderTarget target) {
            applyAlpha(renderContext, (FilterDrawer) target);
        }

        public void applyAlpha(RenderContext renderContext, FilterDrawer drawer) {
            if (drawer != null) {
                drawer.setAlpha(alpha);
            }
        }

        public int getRenderOrder() {
            return 10;
        }
    }

    /**
     * 设置滤镜
     */
    private void applyFilterRes(FilterRes2 overlay, boolean hintEnable) {
        // A null filter is ignored, and all state is left unchanged.
        if (overlay == null) return;
        // Theme 0 stands for no previous filter. The contrast tip is only shown in photo mode,
        // when the theme changes, and only after 300 ms.
        int last_theme = 0;
        if (currentFilter != null) last_theme = currentFilter.getThemeId();

        currentFilter = overlay;
        filterAlphaValue = overlay.getAlpha();
        blurEnabled = overlay.m_blur;
        vignetteEnabled = overlay.m_vignette;
        lastFilterId = overlay.m_id;

        if (hintEnable && !TextUtils.isEmpty(overlay.m_name)) {
            showFocusHint(overlay.m_name);
            if (pageMode == 1 && overlay.m_has_tips) {
                if (last_theme != overlay.getThemeId())
                    postHandlerTask(this::showFilterContrastTips, 300L);
            }
        }

        setFilter(overlay);
    }

    private void showFilterContrastTips() {
        showToast(getResources().getString(R.string.page_camera_filter_user_contrast_tips));
    }

    /**
     * 离开页面前保存当前状态
     */
    private void savePreviewState() {
        // The fast-taken preference is only stored while the option is allowed, so a value forced
        // off by limited mode does not overwrite it.
        if (!fastTakenDisabled) PatchPrefs.putBoolean(getContext(), "cameraFastTaken", fastTaken);

        PatchPrefs.putInt(getContext(), "previewRatio", aspectMode);
        PatchPrefs.putBoolean(getContext(), "cameraTouchTakenPic", touchTakePic);
        // The first-patch flag is cleared on the first exit, so it is stored as false from then
        // on.
        if (firstPatch) firstPatch = false;
        PatchPrefs.putBoolean(getContext(), "cameraIsFirstPatch", firstPatch);

        if (!limitedMode) {
            // In capture modes 2 and 3, the saved duration and section replace the values in use
            // before they are persisted.
            if (captureMode == 2 || captureMode == 3) {
                maxRecordSeconds = savedMaxRecordSeconds;
                videoSection = savedVideoSection;
            }
            PatchPrefs.putInt(getContext(), "videoDurationType", maxRecordSeconds);
            PatchPrefs.putInt(getContext(), "videoSectionType", videoSection);
            PatchPrefs.putInt(getContext(), "videoRatioType", videoRatio);
        }

        /** 存储拍照页还是视频页 */
        if (!limitedMode) PatchPrefs.putInt(getContext(), "cameraTabType", pageMode);

        // The camera facing is stored separately for photo and video mode.
        if (pageMode == 1) {//偏好设置存储摄像头的类型 前置、后置
            PatchPrefs.putInt(getContext(), "lastCameraId", cameraFacing);
        } else if (pageMode == 2) {
            PatchPrefs.putInt(getContext(), "video_lastCameraId", cameraFacing);
        }
        PatchPrefs.getConfig().Save(getContext());

        putPageParam("camera_preview_back", true);
        // The current filter's alpha is used when there is a filter; otherwise the last known
        // filterAlphaValue is used.
        putPageParam("camera_preview_back_filter_alpha", currentFilter != null ? currentFilter.getAlpha() : filterAlphaValue);
        putPageParam("camera_preview_back_filter_isDark", currentFilter != null && currentFilter.m_vignette);
        putPageParam("camera_preview_back_filter_isBlur", currentFilter != null && currentFilter.m_blur);
        /* 保存美型的状态 **/
        putPageParam("camera_preview_temp_data_style", BeautyShapeManager.getInstance().getDataStyle());
        putPageParam("camera_preview_temp_shape_data", BeautyShapeManager.getInstance().getShapeData());
        putPageParam("camera_preview_temp_makeups", BeautyShapeManager.getInstance().getMakeups());
        putPageParam("camera_preview_temp_makeups_shadow_style", BeautyShapeManager.getInstance().getShadowStyle());
        putPageParam("camera_line_mask_is_show", compositionLineVisible);


        if (bottomController != null && bottomController.beautyPanel != null) {
            int currentTabUIType = bottomController.beautyPanel.getCurrentTabUIType();
            putPageParam("camera_preview_temp_show_tab", currentTabUIType);

            int currentSelShapeType = bottomController.beautyPanel.getCurrentSelShapeType();
            putPageParam("camera_preview_temp_show_shape_type", currentSelShapeType);


            int currentStyleSel = bottomController.beautyPanel.getCurrentStyleSel();
            // -1 means no style is selected; in that case no slider values are stored.
            if (currentStyleSel == -1) {
                putPageParam("camera_preview_temp_beauty_style", -1);
            } else {
                int styleId = bottomController.beautyPanel.getCurrentStyleId();
                putPageParam("camera_preview_temp_beauty_style", styleId);

                //保存美妆百分比
                float[] valueUIes = bottomController.beautyPanel.getCurrentStyleFrameSeekBarUI();
                if (valueUIes != null) putPageParam("camera_preview_temp_beauty_style_ui_values", valueUIes);

            }
        } else {
            // Without the beauty panel, the field value is stored instead.
            putPageParam("camera_preview_temp_beauty_style", beautyStyle);
        }


    }

    /**
     * All three param helpers do nothing when there is no page param map; getPageParam then
     * returns null.
     */
    private void putPageParam(String key, Object value) {
        if (pageParams != null && pageParams.m_myParams != null) {
            pageParams.m_myParams.put(key, value);
        }
    }

    @Nullable
    private Object getPageParam(String key) {
        if (pageParams != null && pageParams.m_myParams != null) {
            return pageParams.m_myParams.get(key);
        }
        return null;
    }

    private void removePageParam(String key) {
        if (pageParams != null && pageParams.m_myParams != null) {
            pageParams.m_myParams.remove(key);
        }
    }

    /**
     * 配置底部控制器
     */
    private void updateBottomControls() {
        if (hasMusic) {
            if (bottomController != null) {
                bottomController.setSupportShowNewLine(false);
                bottomController.setSupportShowNewMusic(false);
                bottomController.setSupportShowShutterTips(false);
            }
        } else {
            boolean isOpenFromOuter = false;
            if (pageParams != null && pageParams.m_myParams != null) {
                Object isBack = pageParams.m_myParams.get("camera_preview_back");
                if (isBack instanceof Boolean) isOpenFromOuter = (boolean) isBack;
            }
            // Shutter tips are hidden when coming back to this page, which savePreviewState marks
            // with "camera_preview_back".
            boolean showTips = !shutterTipsDisabled && !isOpenFromOuter;
            if (bottomController != null) bottomController.setSupportShowShutterTips(showTips);
        }

        // These overrides must run before the config is built below. Limited mode always ends with
        // fast taking off and disabled.
        if (fastTakenDisabled) fastTaken = false;
        if (shouldDisableFastTaken()) {
            fastTaken = false;
            fastTakenDisabled = true;
        }
        if (limitedMode) {
            fastTakenDisabled = true;
            fastTaken = false;
        }

        /** 拍照模式或视频模式 */
        CameraConfig config;

        CameraConfig configBuilder = new CameraConfig(getContext());
        int modes = 0;
        if (((supportedModes & 1) != 0)) modes |= 1;
        if (((supportedModes & 2) != 0)) modes |= 2;

        // pageMode 1 and 2 double as bit flags. If the current mode is unsupported, the other mode
        // is used when available. If neither is supported, pageMode stays as it is, but
        // lastCameraMode is still updated.
        if ((pageMode & modes) == 0) {//当前模式不在支持范围内时，以支持的模式为准
            if (pageMode == 1 && (modes & 2) != 0) {
                pageMode = 2;
            } else if (pageMode == 2 && (modes & 1) != 0) {
                pageMode = 1;
            }
            lastCameraMode = pageMode;
        }
        // Only bits 1 and 2 survive; any other bits in supportedModes are dropped here.
        supportedModes = modes;
        configBuilder.setSupportedModes(modes);
        configBuilder.setPageMode(pageMode);
        configBuilder.setFirstPatch(firstPatch);
        configBuilder.setFastTakenSupported(!fastTakenDisabled);
        configBuilder.setFastTaken(fastTaken);
        configBuilder.setTouchTakePic(touchTakePic);
        configBuilder.setOptionEnabled(!optionDisabled);
        configBuilder.setCountdown(countdownMode);
        configBuilder.setFlashMode(1, flashMode2);
        configBuilder.setFlashMode(2, flashMode);
        // This writes the field, so filters stay disabled after limited mode has been applied
        // once.
        if (limitedMode) filterDisabled = true;
        configBuilder.setFilterEnabled(!filterDisabled);
        configBuilder.setFullMode(!limitedMode);
        configBuilder.setBeautyEnabled(!beautyDisabled);
        configBuilder.setVideoDuration(maxRecordSeconds);
        configBuilder.setVideoRatio(videoRatio);
        configBuilder.setVideoSection(videoSection);
        configBuilder.setLimitedMode(limitedMode);
        configBuilder.setLaunchFlag(launchFlag);
        config = configBuilder.build(getContext());

        cameraBottomHelper.setHasTopBar(hasTopBar);
        cameraBottomHelper.setCameraId(cameraFacing);//前置 、 后置
        cameraBottomHelper.setPageMode(pageMode);//当前模式
        cameraBottomHelper.setConfig(config);//设置配置
        cameraBottomHelper.resume();

        refreshMusicState();//音乐状态的显示

        if (pageMode == 1) {
            //埋点
            MyBeautyStat.trackPage(R.string.拍照_拍照页_主页面);
        } else if (pageMode == 2) {
            //埋点
            MyBeautyStat.trackPage(R.string.拍照_视频页_主页面);
        }
    }

    /**
     * 注册滑动拖动监听
     */
    private void bindProgressListener() {
        if (brightnessBar != null) {
            brightnessBar.setOnProgressListener(this::onBrightnessProgress);
        }
    }

    /**
     * 亮度调节
     */
    private void onBrightnessProgress(int value, int maxValue) {
        if (brightnessBar != null) {
            // The alpha is derived from the bar's own maximum, not the maxValue argument, and is
            // capped at 0.4. With value 50 and a maximum of 100 it is 0.2.
            brightnessAlpha = (((float) value) / brightnessBar.getMaxValue()) * 0.4F;
            applyAlpha(brightnessAlpha);
        }
    }

    /**
     * 隐藏亮度条
     */
    private void hideBrightnessBar() {
        if (brightnessBar != null && isBrightnessBarShown()) brightnessBar.setBarVisibility(View.GONE);
    }

    /**
     * 是否显示亮度条
     */
    public boolean isBrightnessBarShown() {
        return brightnessBar != null && brightnessBar.getVisibility() == View.VISIBLE;
    }

    private void dismissBrightnessBar() {
        if (isBrightnessBarShown()) brightnessBar.hideDelayed();
    }

    private void showBrightnessBar(float dy) {
        // Dragging only adjusts brightness when the bar is already visible. The drag distance is
        // applied with its sign flipped.
        if (!isBrightnessBarShown()) return;
        prepareBrightnessBar();
        brightnessBar.beginDrag();
        brightnessBar.setDy(-dy);
        // The focus images are hidden while brightness is being dragged.
        focusImage.setVisibility(View.GONE);
        bottomImage.setVisibility(View.GONE);
        brightnessAdjusted = true;

    }

    private void prepareBrightnessBar() {
        // Integer.MAX_VALUE marks a bound not yet read. The range is fetched from the camera on
        // first use and cached. If there is no camera yet, the bar keeps its old bounds and the
        // read is retried next time.
        if (exposureRange[0] == Integer.MAX_VALUE || exposureRange[1] == Integer.MAX_VALUE) {
            CameraHandler handler;
            handler = getCameraHandler();
            if (handler != null) {
                CameraThread camera = handler.getCamera();
                if (camera != null) {
                    exposureRange[0] = camera.getMinExposure();
                    exposureRange[1] = camera.getMaxExposure();
                    brightnessBar.setMin(exposureRange[0]);
                    brightnessBar.setMax(exposureRange[1]);
                }
            }
        }
        if (pageMode == 1) {
            MyBeautyStat.trackClick(R.string.拍照页_拍照页_调整镜头亮度);
        } else if (pageMode == 2) {
            if (isRecording()) MyBeautyStat.trackClick(R.string.视频拍摄中页_主页面_调整镜头亮度);
            else  //埋点
                MyBeautyStat.trackClick(R.string.拍视频页_主页面_调整镜头亮度);
        }
        brightnessBar.setBarVisibility(View.VISIBLE);
    }

    /**
     * 移动相机的焦点，坐标换算到相机预览上
     */
    private void moveCameraFocus(float xx, float yy, float sizeX, float sizeY) {
        CameraHandler handler = getCameraHandler();
        if (handler != null) {
            float x = xx;
            float y = yy;
            // Previews wider than 16:9 are shown cropped horizontally, so x is squeezed toward the
            // centre to match the camera frame. With aspectRatio 2.0 and previewWidth 1080, scale
            // is 0.889: a tap at x=0 maps to 60 and x=540 stays at 540. For 16:9 or shorter, only
            // y is shifted, by the top bar and notch offset.
            if (aspectRatio > 1.7777778F) {
                float scale = 1.7777778F / aspectRatio;
                x = x * scale + previewWidth * (1.0F - scale) / 2.0F;
            } else if (hasTopBar || ShareData.m_HasNotch) {
                y -= (float) topOffset;
            }
            handler.focusAt(x, y, -1.0F, -1.0F, getRenderHelper().viewport);
        }
    }

    private void initGestureDetector() {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // A tap is handled only once it is confirmed not to be a double tap.
                    onTouchUp(e.getX(), e.getY());
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    onTouchMove(e2.getX(), e2.getY(), distanceX, distanceY);
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Double taps are consumed and do nothing.
                    return true;
                }
            });

        }
    }


    /**
     * 应用比例，并调整布局
     */
    private void applyModeLayout() {
        // Orientation and camera index are re-read from preferences each time the layout is
        // applied.
        defaultOrientation = PatchPrefs.getOrientation();
        cameraIndex2 = PatchPrefs.getCameraIndex();
        if (pageMode == 1) {
            layoutCameraMode();
        } else if (pageMode == 2) {
            // Video mode fixes the layout at 16:9, and the bottom controls are padded by the
            // remaining space.
            ratioLayout.setRatio(1.7777778F);
            int bottomHeight = ratioLayout.getBottomPadding(1.7777778F);

            bottomController.setPadding(0, 0, 0, bottomHeight);
            layoutVideoMode();
        }
        bindProgressListener();//设置SeekBar监听

        if (RecordManager.hasRecordData()) setTeachLineShown(true);
    }

    /**
     * 预览补丁的角度
     */
    private int getPreviewPatchDegree() {
        // For any facing other than 0 or 1, this returns 90; getPicturePatchDegree returns 0 in
        // that case.
        if (cameraFacing == 0)
            return PatchPrefs.getInt(getContext(), "previewPatch_0");
        else if (cameraFacing == 1)
            return PatchPrefs.getInt(getContext(), "previewPatch_1");
        return 90;
    }

    /**
     * 拍照成片的补丁角度
     */
    public int getPicturePatchDegree() {
        if (cameraFacing == 0)
            return PatchPrefs.getInt(getContext(), "picturePatch_0");
        else if (cameraFacing == 1)
            return PatchPrefs.getInt(getContext(), "picturePatch_1");
        return 0;
    }

    /**
     * 计算生成图片的旋转角度
     */
    private int getPictureDegree() {
        int rotation = captureRotation;
        int patchDegree = getPicturePatchDegree();//图片补丁
        if (isFrontCamera) {//前置摄像头
            // The front camera mirrors the rotation, then subtracts the patch; the back camera
            // adds it. With captureRotation 90 and patch 90, the front camera gives (360-90)=270
            // and then (360+270-90)%360=180. The back camera gives (90+90)%360=180.
            rotation = (360 - rotation) % 360;
            if (patchDegree != 0) {
                rotation = (360 + rotation - patchDegree) % 360;
            }
        } else {//后置摄像头
            if (patchDegree != 0) {
                rotation = (rotation + patchDegree) % 360;
            }
        }
        return rotation;
    }

    /**
     * 在画面中间显示滤镜名提示
     *
     * @param hint 滤镜的描述
     */
    private void showFocusHint(String hint) {
        // The hint is skipped when the mask or its name view is absent.
        if (maskController == null || maskController.filterNameView == null) return;
        maskController.filterNameView.setText(hint);
        maskController.filterNameView.setVisibility(View.VISIBLE);
        AnimUtils.scaleInFadeOut(maskController.filterNameView, 150L, 1.3f, 1f, 250, 1000L, 1f, 0f, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (maskController.filterNameView != null) maskController.filterNameView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (maskController.filterNameView != null) maskController.filterNameView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    ///////////////////////////// --退出【录屏】-- /////////////////////////////
    private void showRecordScreenDialog() {
        albumDialog = AlbumDialog.create(getContext(), 1);
        if (backTarget == 0) {//退回首页
            albumDialog.setMessage(getResources().getString(R.string.camera_recordScreen_home_tip));
        } else if (backTarget == 1) {
            albumDialog.setMessage(getResources().getString(R.string.camera_recordScreen_album_tip));
        } else if (backTarget == 2) {
            albumDialog.setMessage(getResources().getString(R.string.camera_recordScreen_line_tip));
        } else if (backTarget == 3) {
            albumDialog.setMessage(getResources().getString(R.string.camera_recordScreen_video_tip));
        } else if (backTarget == 4 || backTarget == 5) {
            albumDialog.setMessage(getContext().getString(R.string.camera_recordScreen_filter_tip));
        } else if (backTarget == 6) {
            albumDialog.setMessage(getContext().getString(R.string.camera_record_back_tip));
            MyBeautyStat.trackPage(R.string.拍照_视频拍摄中页_退出弹框);

        }
        // The same listener instance handles both confirm and dismiss; it is created once and
        // reused by every dialog.
        albumDialog.setConfirmListener(getRecordScreenDialogListener());
        albumDialog.setOnDismissListener(getRecordScreenDialogListener());
        albumDialog.show();
    }


    private RecordScreenDialogListener getRecordScreenDialogListener() {
        if (recordHandler == null) {
            recordHandler = new RecordScreenDialogListener();
        }
        return recordHandler;
    }

    /**
     * 按比例设置预览view的尺寸，比例或镜头有变化时重新配置相机
     *
     * @return 是否重新配置了相机
     */
    private boolean resizePreview(float scale, float viewRatio) {
        boolean recreated;

        // The view is only re-laid out when the ratio differs exactly from the last one. The top
        // offset applies only to ratios up to 16:9; taller ratios start at the top of the screen.
        if (aspectRatio != scale) {
            previewWidth = ShareData.m_screenRealWidth;
            previewHeight = Math.round(previewWidth * scale);//视图的高度，由比例决定

            aspectRatio = scale;
            topOffset = 0;
            if (scale <= 1.7777778F) {
                // The top bar adds 100 xhdpi units, scaled to the screen, and a notch adds the
                // status bar height.
                if (hasTopBar) topOffset = ShareData.PxToDpi_xhdpi(100);
                if (ShareData.m_HasNotch) topOffset += ShareData.m_realStatusBarHeight;
            }

            // The focus view is reset whenever the ratio changes.
            maskController.focusView.reset();

            if (renderView != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) renderView.getLayoutParams();
                params.width = previewWidth;
                params.height = previewHeight;
                params.topMargin = topOffset;
                renderView.setLayoutParams(params);
                // A reconfigure for a ratio change is only requested when the render view exists.
                recreated = true;
            } else {
                recreated = false;
            }
        } else {
            recreated = false;
        }
        // Even with an unchanged ratio, the camera is reconfigured when the open camera's id
        // differs from cameraFacing.
        if (!recreated) {//比例没变，判断是否切换了镜头
            CameraHandler called = getCameraHandler();
            if (called != null && called.getCamera().getCameraId() != cameraFacing) recreated = true;
        }

        if (recreated) {
            int width = previewWidth;
            int height = previewHeight;
            // For screens taller than 16:9, the camera size stays at 16:9 while the view keeps the
            // taller height. With width 1080 and scale 2.0, the view is 2160 high but the camera
            // is asked for 1920.
            if (scale > 1.7777778F) height = Math.round(width * 1.7777778F);

            CameraThread camera = getCameraThread();
            if (camera != null) {
                // Callbacks are attached before the camera is switched or opened, so the state and
                // frame events of that open reach this page.
                camera.setStateCallback((CameraStateCallback) this);
                camera.setCameraCallback((CameraCallback) this);
            }

            CameraHandler called = getCameraHandler();
            if (called != null) {
                // The orientation is set before the preview and picture sizes.
                getRenderHelper().orientation = defaultOrientation;

                called.setPreviewSize(width, height, cameraIndex2);
                called.setPictureSize(width, height, defaultOrientation);

                // isFrontCamera must be set before the camera opens, because getPictureDegree
                // reads it.
                isFrontCamera = cameraFacing == 1;
                if (called.getCamera() != null && called.getCamera().getCameraId() != cameraFacing) {
                    called.switchCamera(cameraFacing);
                } else {
                    called.openCamera();
                }
            }
        }


        previewWidth2 = previewWidth;
        mViewHeight = Math.round(previewWidth2 * viewRatio);

        // This is the vertical offset of the visible area inside the preview. A 1080x1920 preview
        // with viewRatio 1.0 shows 1080 rows, giving an offset of 420. layoutVideoMode overwrites
        // this value from ratioLayout.
        bottomOffset = (previewHeight - mViewHeight) / 2;
        return recreated;
    }

    //单独针对视频页的调整
    private void layoutVideoMode() {
        float viewRatio;
        // videoRatio gives the visible height as a fraction of the width: 2 gives 0.5625, 3 gives
        // 1/2.35 (1080 wide is about 460 high), 4 is square, and any other value gives 16:9.
        if (videoRatio == 2) {
            viewRatio = 0.5625F;
        } else if (videoRatio == 3) {
            viewRatio = 0.42553192F;
        } else if (videoRatio == 4) {
            viewRatio = 1.0F;
        } else {
            viewRatio = 1.7777778F;
        }

        float ratioTmp = 1.7777778F;

        // Video always runs a 16:9 preview; only the visible window changes with videoRatio.
        resizePreview(ratioTmp, viewRatio);
        //计算偏移
        ratioLayout.setRatio(ratioTmp);
        bottomOffset = ratioLayout.getViewOffset(viewRatio);

        setPreviewRatio(ratioTmp, viewRatio);

        updatePreviewLayout();
        // These are the mask bounds in screen pixels. For example, topOffset 0, bottomOffset 420,
        // mViewHeight 1080 and screen height 2340 give a top of 420 and a bottom of 840.
        layoutTop = topOffset + bottomOffset;
        layoutBottom = ShareData.m_screenRealHeight - layoutTop - mViewHeight;

        FrameLayout.LayoutParams bp = (FrameLayout.LayoutParams) cameraBottomHelper.layout.previewFrame.getLayoutParams();
        if (bp != null) {
            bp.width = previewWidth2;
            bp.height = mViewHeight;
            bp.topMargin = layoutTop;
            cameraBottomHelper.layout.previewFrame.requestLayout();
            maskController.maskView.requestLayout();
        }
        //遮罩的尺寸重设
        cameraBottomHelper.setMaskBounds(layoutTop, layoutBottom);
        cameraBottomHelper.setVideoRatio(videoRatio);

        updateBottomTabIndex(aspectMode);

        onVideoRatioChanged(videoRatio);
    }


}
