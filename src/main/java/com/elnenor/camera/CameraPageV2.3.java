package com.elnenor.camera;

import android.annotation.SuppressLint;
import android.support.annotation.IntRange;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.ShareData;
import com.elnenor.beauty.data.IBeautyShapeDataImpl;
import com.elnenor.beauty.data.MakeupData;
import com.elnenor.beauty.data.ShapeData2;
import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.ui.CameraHeadController;
import com.elnenor.camera.widget.BrightnessBar;
import com.elnenor.camera.widget.MusicView;
import com.elnenor.cameralib.callback.CameraCallback;
import com.elnenor.cameralib.callback.CameraStateCallback;
import com.elnenor.cameralib.camera.CameraHandler;
import com.elnenor.cameralib.camera.CameraThread;
import com.elnenor.cameralib.render.FaceDetectCallback;
import com.elnenor.cameralib.render.TouchedCallback;
import com.elnenor.face.IFace;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.gldraw.CameraDrawer;
import com.elnenor.gldraw.MyCameraRenderView;
import com.elnenor.render.RenderHelper;
import com.elnenor.render.RenderRunnable;
import com.elnenor.resource.MusicRes2;
import com.elnenor.resource.MusicResManager;
import com.elnenor.resource.TeachLineRes2;
import com.elnenor.resource.TeachLineResManager;
import com.elnenor.resource.ThemeMusicRes;
import com.elnenor.specialActivity.bean.SpecialDetailBean;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.DimenUtils;
import com.elnenor.video.bean.VideoBean;
import com.baidu.mobstat.StatService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

@SuppressLint("ViewConstructor")
public class CameraPageV2 extends AbsCameraPage
        implements CameraPageListener, CameraCallback, CameraStateCallback,
        FaceDetectCallback<IFace>, TouchedCallback {

    protected int captureRotation = 90;
    protected int pageMode = 1;
    protected int lastCameraMode = 1;
    protected int tabTypeFlags = 3;

    // Per-device scale factors for the preview width; some models also get an adjusted aspect ratio.
    private int[] calculatePreviewSize(float ratio) {
        // The width is checked against the 1080, 720 and 600 thresholds. In most branches a screen
        // 600 wide or narrower keeps widthScale 1.0 and its ratio unchanged.
        int screenWidth = ShareData.getScreenW();
        boolean longScreen = this.isLongScreen;
        float widthScale = 1.0f;
        if (!longScreen) {
            // Ratios are matched by exact float equality. A ratio that is not one of the listed
            // constants keeps widthScale 1.0 and passes through unchanged.
            if (ratio != 0.42553192f) {
                if (ratio == 0.5625f) {
                    if (screenWidth <= 1080) {
                        if (screenWidth > 720) {
                            if ("REDMI NOTE 4".equals(deviceModel)) {
                                widthScale = 0.68148f;
                            } else {
                                widthScale = 0.68519f;
                            }
                        } else if (screenWidth > 600) {
                            if ("1501_M02".equals(deviceModel)) {
                                ratio = 0.55882f;
                                widthScale = 0.75555f;
                            } else {
                                widthScale = 0.75f;
                            }
                        }
                    } else {
                        widthScale = 0.71111f;
                    }
                } else if (ratio != 1.0f) {
                    if (ratio == 1.3333334f) {
                        if (screenWidth > 1080) {
                            widthScale = 0.66666f;
                        } else if (screenWidth > 720) {
                            widthScale = 0.62222f;
                        } else if (screenWidth > 600) {
                            widthScale = 0.66666f;
                        }
                    } else if (ratio == 1.7777778f) {
                        if (screenWidth > 1080) {
                            widthScale = 0.7f;
                        } else if (screenWidth > 720) {
                            widthScale = 0.66666f;
                        } else if (screenWidth > 600) {
                            if ("1501_M02".equals(deviceModel)) {
                                ratio = 1.7647f;
                                widthScale = 0.75555f;
                            } else {
                                widthScale = 0.75f;
                            }
                        }
                    }
                } else if (screenWidth <= 1080) {
                    // Both tests together reduce to width > 600, so widths in (600, 1080] get 0.8
                    // and narrower ones keep 1.0.
                    if (screenWidth > 720 || screenWidth > 600) {
                        widthScale = 0.8f;
                    }
                } else {
                    widthScale = 0.71111f;
                }
            } else if (screenWidth > 1080) {
                ratio = 0.42623f;
                widthScale = 0.67777f;
            } else if (screenWidth <= 720) {
                if (screenWidth > 600) {
                    if (!"1501_M02".equals(deviceModel)) {
                        ratio = 0.425f;
                    } else {
                        ratio = 0.42222f;
                    }
                }
            } else {
                ratio = 0.42593f;
                widthScale = 0.8f;
            }
        } else if (ratio != 0.42553192f) {
            if (ratio == 0.5625f) {
                if (screenWidth > 1080) {
                    widthScale = 0.75f;
                } else if (screenWidth > 720) {
                    if ("REDMI NOTE 4".equals(deviceModel)) {
                        widthScale = 0.68148f;
                    } else {
                        widthScale = 0.68519f;
                    }
                } else if (screenWidth > 600) {
                    if ("1501_M02".equals(deviceModel)) {
                        ratio = 0.55882f;
                        widthScale = 0.75555f;
                    } else {
                        widthScale = 0.75f;
                    }
                }
            } else if (ratio == 1.0f) {
                // Any width above 600 gets 0.88888 here; 600 or less keeps 1.0.
                if (screenWidth > 1080 || screenWidth > 720 || screenWidth > 600) {
                    widthScale = 0.88888f;
                }
            } else if (ratio == 1.3333334f) {
                if (screenWidth > 1080) {
                    widthScale = 0.75f;
                } else if (screenWidth > 720) {
                    widthScale = 0.66666f;
                }
            } else if (ratio == 1.7777778f) {
                if (screenWidth <= 1080) {
                    if (screenWidth > 720) {
                        widthScale = 0.66666f;
                    } else if (screenWidth > 600) {
                        if ("1501_M02".equals(deviceModel)) {
                            ratio = 1.7647f;
                            widthScale = 0.75555f;
                        } else {
                            widthScale = 0.75f;
                        }
                    }
                } else {
                    widthScale = 0.75f;
                }
            }
        } else if (screenWidth <= 1080) {
            if (screenWidth > 720) {
                ratio = 0.42593f;
            } else if (screenWidth > 600) {
                if ("1501_M02".equals(deviceModel)) {
                    ratio = 0.42222f;
                } else {
                    ratio = 0.425f;
                }
            }
        } else {
            ratio = 0.425f;
        }

        // Worked example: width 1080, not long, ratio 0.5625, another model. widthScale is
        // 0.68519, so 1080 * 0.68519 = 740.0052, which rounds to 740. The height is round(740 *
        // 0.5625) = 416.
        int cameraWidth = Math.round(screenWidth * widthScale);
        // Returns {width, height}. The height uses the already rounded width and the possibly
        // adjusted ratio, so rounding happens twice.
        return new int[]{cameraWidth, Math.round(cameraWidth * ratio)};
    }

    /**
     * These statics are shared by every page instance and outlive any single page. Music is loaded
     * only when selectedMusicId is above 0, so -1 means none.
     */
    protected static int selectedMusicId = -1;
    protected static int defaultFilterId = 50445;
    protected static int cameraFacing = 1;

    protected int cameraState;

    protected FrameLayout rootLayout;
    protected CameraMaskController maskController;
    protected CameraHeadController headController;
    protected CameraBottomController bottomController;
    protected CameraBottomHelper cameraBottomHelper;

    protected ImageView focusImage;
    protected ImageView meteringImage;
    protected MyCameraRenderView renderView;
    protected BrightnessBar brightnessBar;
    protected boolean compositionLineVisible;
    protected MainHandler uiHandler;
    protected Timer countdownTimer;
    private int touchedViewId;
    /**
     * Each subclass casts the drawer to CameraDrawer. Posting one to a thread whose drawer is
     * another type throws ClassCastException.
     */
    private abstract static class RenderTask implements RenderRunnable<CameraDrawer> {
    }

    /**
     * Intensity is annotated 0..100. A null drawer is skipped without error.
     */
    protected static class IntensityRenderTask extends RenderTask {
        @IntRange(from = 0, to = 100)
        public int intensity;

        @Override
        public void run(com.elnenor.render.RenderThread ctx, com.elnenor.render.BaseDrawer drawer) {
            applyIntensity(ctx, (CameraDrawer) drawer);
        }

        public void applyIntensity(com.elnenor.render.RenderThread ctx, CameraDrawer drawer) {
            if (drawer != null) {
                drawer.setIntensity(intensity);
            }
        }

        /**
         * Order values per task type are intensity 2, beauty 3, shape 4 and adjust 10.
         */
        public int getRenderOrder() {
            return 2;
        }
    }

    private static final class BeautyRenderTask extends RenderTask {
        IBeautyData beautyData;

        @Override
        public void run(com.elnenor.render.RenderThread ctx, com.elnenor.render.BaseDrawer drawer) {
            applyBeauty(ctx, (CameraDrawer) drawer);
        }

        public void applyBeauty(com.elnenor.render.RenderThread ctx, CameraDrawer drawer) {
            if (drawer != null) {
                drawer.setBeautyData(beautyData);
            }
        }

        public int getRenderOrder() {
            return 3;
        }
    }

    private static final class ShapeRenderTask extends RenderTask {
        IShapeData shapeData;

        @Override
        public void run(com.elnenor.render.RenderThread ctx, com.elnenor.render.BaseDrawer drawer) {
            applyShape(ctx, (CameraDrawer) drawer);
        }

        public void applyShape(com.elnenor.render.RenderThread ctx, CameraDrawer drawer) {
            if (drawer != null) {
                drawer.setShapeData(shapeData);
            }
        }

        public int getRenderOrder() {
            return 4;
        }
    }

    private static class AdjustRenderTask extends RenderTask {
        /**
         * volatile so that a write from another thread is visible when the render thread reads the
         * value.
         */
        public volatile float value;

        @Override
        public void run(com.elnenor.render.RenderThread ctx, com.elnenor.render.BaseDrawer drawer) {
            applyValue(ctx, (CameraDrawer) drawer);
        }

        public void applyValue(com.elnenor.render.RenderThread ctx, CameraDrawer drawer) {
            if (drawer != null) {
                drawer.setAdjustValue(value);
            }
        }

        public int getRenderOrder() {
            return 10;
        }
    }

    protected IntensityRenderTask intensityTask;
    protected FilterRenderTask filterTask;

    protected boolean filterDark;

    protected boolean blurEnabled;

    protected int beautyStyle = -1;
    protected int showTab = -1;
    protected int lastShapeIndex = -1;

    private CameraHelper cameraHelper;

    private float[] beautyUiValues = null;

    private int beautyShapeState = -1;

    protected int teachLineId = -1;

    private TeachLineRes2 teachLine;
    private MusicView musicView;
    private MusicRes2 musicRes;
    private ThemeMusicRes themeMusic;

    protected int displayRotation = 90;
    /**
     * volatile because the flag is read and written across threads.
     */
    protected volatile boolean isCapturing = false;
    protected int lineSiteId;
    protected boolean exiting = false;
    protected boolean backPending = false;
    protected boolean dataReady = false;
    protected boolean hasTeachLine = false;
    protected boolean fromPatchSetting = false;
    private SpecialDetailBean.DataBean.ResultBean.DetailBean activityData;
    private SpecialDetailBean.DataBean.ResultBean.ArticleListBean articleBean;
    private boolean autoPatch = false;
    private float mTouchDownX;

    private boolean longPressShutter = false;
    private CameraEventListener controlListener;
    private View.OnTouchListener focusTouchListener;
    private View.OnTouchListener shutterTouchListener;

    protected int cameraIndex = 0;

    /**
     * onBack ignores the back key while this is not 0.
     */
    private int recordState = 0;
    private ArrayList<VideoBean> videoBeans = new ArrayList<>();
    private int currentVideoIndex = -1;
    protected int videoRatio = 1;
    private int lastRotation = -1;
    protected int maxRecordSeconds = 10;
    protected int videoSection = 4;

    /**
     * -1 until onBack sets 0 or 6. handleBackTarget runs only when the value actually changes, so
     * a repeated back does not re-trigger it.
     */
    protected int backTarget = -1;

    protected HashMap<String, Object> cachedParams = new HashMap<>();

    protected int filterAlphaValue = -1;

    private int minDuration = 500;

    /**
     * The render view is added first so it sits beneath rootLayout and its overlays, because
     * FrameLayout draws children in the order they were added. focusTouchListener and
     * shutterTouchListener are read here, so they must be assigned before this runs.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initPreviewViews() {
        renderView = new MyCameraRenderView(getContext());
        FrameLayout.LayoutParams renderLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        addView(renderView, renderLp);

        rootLayout = new FrameLayout(getContext());
        rootLayout.setId(com.elnenor.camera21.R.id.rl_camera);
        rootLayout.setOnTouchListener(focusTouchListener);
        FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        rootLp.gravity = Gravity.CENTER;
        addView(rootLayout, rootLp);

        focusImage = new ImageView(getContext());
        focusImage.setImageResource(com.elnenor.camera21.R.drawable.ic_focus);
        focusImage.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams focusLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(focusImage, focusLp);

        meteringImage = new ImageView(getContext());
        meteringImage.setImageResource(com.elnenor.camera21.R.drawable.ic_metering);
        meteringImage.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams meterLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(meteringImage, meterLp);

        cameraBottomHelper = new CameraBottomHelper(getContext());
        cameraBottomHelper.init(getContext(), rootLayout);
        cameraBottomHelper.setCameraHelper(cameraHelper);
        cameraBottomHelper.setCameraEventListener(controlListener);
        this.maskController = cameraBottomHelper.maskController;
        this.headController = cameraBottomHelper.headController;
        this.bottomController = cameraBottomHelper.bottomController;
        CameraBottomController bottomCtrl = this.bottomController;
        // The shutter's minimum recording time comes from minDuration, which is 500.
        bottomCtrl.shutterButton.setMinRecordTime(this.minDuration);
        bottomCtrl.shutterButton.setOnTouchListener(shutterTouchListener);
        CameraPageV2 page = this;
        // onShutterLongClick always returns false, so a long press is never reported as consumed.
        bottomCtrl.shutterButton.setOnLongClickListener(v -> page.onShutterLongClick(v));

        int brightnessHeight = DimenUtils.scaleHeight(550);
        int brightnessWidth = DimenUtils.scaleWidth(350);
        this.brightnessBar = new BrightnessBar(getContext(), brightnessWidth, brightnessHeight);
        this.brightnessBar.setVisibility(View.GONE);
        FrameLayout.LayoutParams brightnessLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        brightnessLp.gravity = Gravity.RIGHT | Gravity.TOP;
        // This centres the bar vertically in a 4:3 preview whose height is 1.3333334 times the
        // real screen width, offset by the preview top. With width 1080 the preview is 1440 tall;
        // if the scaled bar height were 550, the margin would be previewTop + (1440 - 550) / 2 =
        // previewTop + 445.
        int topMargin = (int) (CameraPreviewUtils.getPreviewTop(1.3333334f)
                + (1.3333334f * (float) ShareData.m_screenRealWidth - (float) brightnessHeight) / 2.0f);
        brightnessLp.topMargin = topMargin;
        addView(this.brightnessBar, brightnessLp);
    }

    /**
     * Recording starts only in video mode (pageMode 2) with one section, when the last touched
     * view was the shutter and the shutter is not locked. longPressShutter is set before recording
     * begins.
     */
    private boolean onShutterLongClick(View v) {
        if (pageMode == 2 && touchedViewId == com.elnenor.camera21.R.id.iv_shutter) {
            if (videoSection == 1) {
                if (bottomController.isShutterLocked()) {
                    return false;
                }
                longPressShutter = true;
                startLongPressRecord();
            }
        }
        return false;
    }

    private RenderHelper getRenderHelper() {
        return renderView != null ? renderView.getRenderHelper() : null;
    }

    /**
     * These getters return null until the render view exists or when it has no helper, so callers
     * must check for null.
     */
    private CameraThread getCameraThread() {
        RenderHelper helper = getRenderHelper();
        return helper != null ? helper.getCameraThread() : null;
    }

    private CameraHandler getCameraHandler() {
        RenderHelper helper = getRenderHelper();
        return helper != null ? helper.getCameraHandler() : null;
    }

    private com.elnenor.render.RenderThread getRenderThread() {
        RenderHelper helper = getRenderHelper();
        return helper != null ? helper.getRenderThread() : null;
    }

    @Override
    public void SetData(HashMap<String, Object> params) {
        super.SetData(params);
        // dataReady is reset on every SetData call.
        dataReady = false;
        if (params != null) {
            Object showPage = params.get("key_camera_show_page");
            if (showPage instanceof Integer) {
                cameraIndex = (Integer) showPage;
                // Keys consumed here are removed so they are not applied again on a later call.
                // key_setting_to_patch_camera, camera_tab_type_arr, activity_data and pk_data stay
                // in params and are re-read each time.
                params.remove("key_camera_show_page");
            }
            Object filterId = params.get("key_camera_filter_id");
            if (filterId instanceof Integer) {
                defaultFilterId = (Integer) filterId;
                params.remove("key_camera_filter_id");
            }
            Object styleType = params.get("key_camera_style_type");
            if (styleType instanceof Integer) {
                // This runs after key_camera_show_page, so a non-zero index passed there wins over
                // the style-type default of 2.
                if (cameraIndex == 0) {
                    cameraIndex = 2;
                }
                params.remove("key_camera_style_type");
            }
            Object layoutId = params.get("key_camera_layout_id");
            if (layoutId instanceof Integer) {
                teachLineId = (Integer) layoutId;
                params.remove("key_camera_layout_id");
            }
            Object patchMode = params.get("key_setting_to_patch_camera");
            if (patchMode instanceof Boolean) {
                fromPatchSetting = (Boolean) patchMode;
            }
            Object tabType = params.get("camera_tab_type_arr");
            if (tabType instanceof Integer) {
                tabTypeFlags = (Integer) tabType;
            }
            Object tabShow = params.get("camera_tab_type_show");
            if (tabShow instanceof Integer) {
                params.remove("camera_tab_type_show");
                pageMode = (Integer) tabShow;
                // lastCameraMode follows the requested mode so the two start equal.
                lastCameraMode = pageMode;
            }
            Object activity = params.get("activity_data");
            if (activity instanceof SpecialDetailBean.DataBean.ResultBean.DetailBean) {
                activityData = (SpecialDetailBean.DataBean.ResultBean.DetailBean) activity;
            }
            Object article = params.get("pk_data");
            if (article instanceof SpecialDetailBean.DataBean.ResultBean.ArticleListBean) {
                articleBean = (SpecialDetailBean.DataBean.ResultBean.ArticleListBean) article;
            }
            if (articleBean != null && articleBean.getComposition_line() == null) {
                CameraPageV2 page = this;
                // An article without a composition line shows a toast after 1000 ms.
                postHandlerTask(() -> page.showArticleUnreadTip(), 1000L);
            }
        }

        // Order matters here. Preview-back state, the cameraIndex 8 override and the record
        // settings must be in place before applyConfig, initConfigUi and initModeState read
        // pageMode, cameraIndex and the record limits.
        applyPreviewBackParams(params);

        applyConfig();
        initConfigUi();
        initModeState();
    }

    private void showArticleUnreadTip() {
        showToast(getResources().getString(com.elnenor.camera21.R.string.camera_page_article_unread_camera_line));
    }

    /**
     * Cached state is restored only when the site params carry camera_preview_back = true. Each
     * restored entry is removed so a later return does not reapply it.
     * camera_preview_selected_line_id and camera_line_page_result_site_id are read but left
     * cached.
     */
    private void applyPreviewBackParams(HashMap<String, Object> params) {
        if (site != null && site.m_myParams != null) {
            Object backFlag = site.m_myParams.get("camera_preview_back");
            boolean isPreviewBack = false;
            if (backFlag instanceof Boolean) {
                isPreviewBack = (boolean) backFlag;
            }
            if (isPreviewBack) {
                Object alpha = getCachedParam("camera_preview_back_filter_alpha");
                if (alpha instanceof Integer) {
                    removeCachedParam("camera_preview_back_filter_alpha");
                    filterAlphaValue = (Integer) alpha;
                }
                Object blur = getCachedParam("camera_preview_back_filter_isBlur");
                if (blur instanceof Boolean) {
                    blurEnabled = (Boolean) blur;
                    removeCachedParam("camera_preview_back_filter_isBlur");
                }
                Object dark = getCachedParam("camera_preview_back_filter_isDark");
                if (dark instanceof Boolean) {
                    filterDark = (Boolean) dark;
                    removeCachedParam("camera_preview_back_filter_isDark");
                }
                Object style = getCachedParam("camera_preview_temp_data_style");
                if (style instanceof Integer) {
                    BeautyShapeManager.getInstance().setDataStyle((Integer) style);
                    removeCachedParam("camera_preview_temp_data_style");
                }
                Object shapeData = getCachedParam("camera_preview_temp_shape_data");
                if (shapeData instanceof ShapeData2) {
                    BeautyShapeManager.getInstance().setShapeData((IBeautyShapeDataImpl) shapeData);
                    removeCachedParam("camera_preview_temp_shape_data");
                }
                Object beauty = getCachedParam("camera_preview_temp_beauty_style");
                if (beauty instanceof Integer) {
                    beautyStyle = (Integer) beauty;
                    removeCachedParam("camera_preview_temp_beauty_style");
                }
                Object tab = getCachedParam("camera_preview_temp_show_tab");
                if (tab instanceof Integer) {
                    showTab = (Integer) tab;
                    removeCachedParam("camera_preview_temp_show_tab");
                }
                Object shape = getCachedParam("camera_preview_temp_show_shape_type");
                if (shape instanceof Integer) {
                    lastShapeIndex = (Integer) shape;
                    removeCachedParam("camera_preview_temp_show_shape_type");
                }
                Object uiValues = getCachedParam("camera_preview_temp_beauty_style_ui_values");
                if (uiValues instanceof float[]) {
                    beautyUiValues = (float[]) uiValues;
                    removeCachedParam("camera_preview_temp_beauty_style_ui_values");
                }
                Object makeups = getCachedParam("camera_preview_temp_makeups");
                if (makeups instanceof MakeupData) {
                    BeautyShapeManager.getInstance().setMakeups((MakeupData) makeups);
                    removeCachedParam("camera_preview_temp_makeups");
                }
                Object shadowStyle = getCachedParam("camera_preview_temp_makeups_shadow_style");
                if (shadowStyle instanceof Integer) {
                    BeautyShapeManager.getInstance().setShadowStyle((Integer) shadowStyle);
                    removeCachedParam("camera_preview_temp_makeups_shadow_style");
                }
                Object lineId = getCachedParam("camera_preview_selected_line_id");
                if (lineId instanceof Integer) {
                    teachLineId = (Integer) lineId;
                    // teachLine is cleared so it is reloaded from the new id further down.
                    teachLine = null;
                }
                Object musicId = getCachedParam("camera_preview_select_music_id");
                if (musicId instanceof Integer) {
                    removeCachedParam("camera_preview_select_music_id");
                    // The cached id is used only when no music is already selected. The entry is
                    // removed either way.
                    if (selectedMusicId <= 0) {
                        selectedMusicId = (Integer) musicId;
                    }
                }
                Object siteId = getCachedParam("camera_line_page_result_site_id");
                if (siteId instanceof Integer) {
                    lineSiteId = (Integer) siteId;
                }
                Object lineVisible = getCachedParam("camera_line_mask_is_show");
                if (lineVisible instanceof Boolean) {
                    compositionLineVisible = (Boolean) lineVisible;
                    removeCachedParam("camera_line_mask_is_show");
                }
            }
        }

        // cameraIndex 8 forces photo mode. If bit 1 is missing from tabTypeFlags, the flags are
        // replaced by 1 outright and any other bits are dropped.
        if (cameraIndex == 8) {
            pageMode = 1;
            lastCameraMode = pageMode;
            if ((tabTypeFlags & 1) == 0) {
                tabTypeFlags = 1;
            }
            cameraFacing = PatchPrefs.getInt(getContext(), "lastCameraId");
        }

        // Within an activity callback, recordMode 1 gives 5 s in 2 sections and recordMode 2 gives
        // 10 s in 4 sections. Other modes leave the current limits unchanged.
        if (activityCallback) {
            if (recordMode == 1) {
                lastCameraMode = pageMode;
                cameraFacing = 1;
                maxRecordSeconds = 5;
                videoSection = 2;
                videoRatio = 1;
            } else if (recordMode == 2) {
                lastCameraMode = pageMode;
                cameraFacing = 1;
                maxRecordSeconds = 10;
                videoSection = 4;
                videoRatio = 1;
            }
        }

        // Music is resolved only outside an activity callback. themeMusic is looked up only when
        // the music resource is found.
        if (!activityCallback && selectedMusicId > 0) {
            musicRes = MusicResManager.getInstance().getMusicRes(getContext(), selectedMusicId);
            if (musicRes != null) {
                themeMusic = MusicResManager.getInstance().getThemeMusicRes(getContext(), musicRes.getThemeId());
            }
        }

        // With an article, id -1 builds the line from the article and a positive id loads the
        // resource. Without an article, only a positive id loads anything. In every other case
        // teachLine keeps its value.
        if (articleBean != null) {
            if (teachLineId == -1) {
                teachLine = buildTeachLine();
            } else if (teachLineId > 0) {
                teachLine = TeachLineResManager.getInstance().getTeachLineRes(getContext(), teachLineId);
            }
        } else if (teachLineId > 0) {
            teachLine = TeachLineResManager.getInstance().getTeachLineRes(getContext(), teachLineId);
        }

        // This runs last, after every field above has been settled.
        startSwitchThread(true);
    }

    private void initModeState() {
        if (pageMode == 2) {
            initMediaPlayer();
            initVideoRecorder();
            prepareVideoSize();
            // The duration is passed in milliseconds: 10 s becomes 10000.
            setRecordManagerDuration(maxRecordSeconds * 1000);
            if (videoBeans != null && videoBeans.size() > 0) {
                currentVideoIndex = getVideoIndexByList();
                if (currentVideoIndex > -1) {
                    // The rotation comes from the first clip in the list.
                    VideoBean lastBean = videoBeans.get(0);
                    if (lastBean != null && lastBean.data != null) {
                        lastRotation = lastBean.data.rotation;
                    }
                }
                refreshVideoProgress();
            }
        } else if (pageMode == 1) {
            if (!TextUtils.isEmpty(deviceModel) && deviceModel.equals("NEXUS 6P")
                    && TagMgr.CheckTag(getContext(), "camera_page_auto_patch_flag") && cameraIndex != 8) {
                autoPatch = true;
                // The tag is set and saved right after the check, so later checks see it already
                // set.
                TagMgr.SetTag(getContext(), "camera_page_auto_patch_flag");
                TagMgr.getInstance().Save(getContext());
            }

            if (cameraIndex == 8) {
                openShapeThemePage();
            }
        }
    }

    @Override
    public void onBackResult(int requestCode, HashMap<String, Object> result) {
        super.onBackResult(requestCode, result);
        if (result != null) {
            Object videos = result.get("camera_preview_temp_video_list");
            if (videos != null && videos instanceof ArrayList) {
                // Elements are taken to be VideoBean without checking them. A list of another type
                // fails only when an element is read.
                videoBeans = (ArrayList<VideoBean>) videos;
            }
        }
    }

    /**
     * Each step that handles back returns at once, so the earlier checks take priority. Overlays
     * and panels come first, then a pending back, then a recording in progress. After those come
     * the teach-line exit and the statistics. With recorded clips the page never exits directly:
     * the back either stops the countdown or routes to target 6.
     */
    @Override
    public void onBack() {
        if (dismissTopLayer()) {
            return;
        }
        if (isHeadPanelShown()) {
            return;
        }
        if (musicView != null && musicView.getVisibility() == View.VISIBLE) {
            hideMusicPanel();
            return;
        }
        if (backPending) {
            if (backTarget != 0) {
                backTarget = 0;
                handleBackTarget();
            }
            return;
        }
        if (recordState != 0) {
            return;
        }
        if (hasTeachLine && articleBean == null) {
            if (pageMode == 1) {
                // For site ids 44 and 45 the matching page is opened and the method returns before
                // the statistics and exit below.
                if (lineSiteId == 44) {
                    openShapeThemePage();
                    exitTeachLine();
                    return;
                }
                if (lineSiteId == 45) {
                    openTeachLinePage();
                    exitTeachLine();
                    return;
                }
            }
            exitTeachLine();
        }
        StatService.onEvent(getContext(),
                String.valueOf(getResources().getInteger(com.elnenor.camera21.R.integer.拍摄_返回)),
                getResources().getResourceEntryName(com.elnenor.camera21.R.integer.拍摄_返回));
        if (pageMode == 1) {
            MyBeautyStat.trackEvent(com.elnenor.camera21.R.string.拍照页_拍照页_退出拍照页);
        } else if (pageMode == 2) {
            if (hasRecordedClips()) {
                MyBeautyStat.trackEvent(com.elnenor.camera21.R.string.视频拍摄中页_主页面_退出拍视频页);
            } else {
                MyBeautyStat.trackEvent(com.elnenor.camera21.R.string.拍视频页_主页面_退出拍视频页);
            }
        }
        if (videoBeans != null && videoBeans.size() > 0) {
            if (countdownTimer != null) {
                stopCountdown();
                return;
            }
            if (backTarget != 6) {
                backTarget = 6;
                handleBackTarget();
            }
            return;
        }
        super.onBack();
        exitCamera2();
    }

    private void exitCamera2() {
        // exiting is set before site.onBack so that code running during the exit can already see
        // it. The result map is always empty.
        exiting = true;
        HashMap<String, Object> resultData = new HashMap<>();
        site.onBack(getContext(), resultData);
    }

}
