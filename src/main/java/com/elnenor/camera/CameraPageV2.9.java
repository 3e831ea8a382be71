package com.elnenor.camera;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.annotation.IntRange;
import android.view.View;
import android.widget.ImageView;
import cn.garmevio.resource.BaseRes;
import com.elnenor.beauty.data.BaseShapeArgs;
import com.elnenor.beauty.data.BeautyValueUtils;
import com.elnenor.beauty.data.ShapeData2;
import com.elnenor.beauty.data.SpecialShapeArgs;
import com.elnenor.beauty.data.base.MakeUpsArgs.MakeUpBlusherArgs;
import com.elnenor.beauty.data.base.MakeUpsArgs.MakeUpEyeBrowArgs;
import com.elnenor.beauty.data.base.MakeUpsArgs.MakeUpLipArgs;
import com.elnenor.beauty.data.base.MakeUpsArgs.MakeUpShadowArgs;
import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.filter.FilterHelper;
import com.elnenor.camera.recyclerView.FilterAdapter.ItemInfo;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.widget.BrightnessBar;
import com.elnenor.camera21.R;
import com.elnenor.cameralib.callback.CameraCallback;
import com.elnenor.cameralib.callback.PreviewCallback;
import com.elnenor.cameralib.handler.CameraHandler;
import com.elnenor.cameralib.render.FaceDetectCallback;
import com.elnenor.cameralib.render.RenderCallback;
import com.elnenor.face.IFace;
import com.elnenor.framework.AppContext;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.gldraw.FilterDrawer;
import com.elnenor.render.RenderRunnable;
import com.elnenor.render.RenderThread;
import com.elnenor.render.Renderable;
import com.elnenor.resource.FilterRes2;
import com.elnenor.resource.MusicRes2;
import com.elnenor.resource.ThemeMusicRes;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.statistics.MyBeautyStat.CountdownType;
import com.elnenor.statistics.MyBeautyStat.FaceType;
import com.elnenor.statistics.MyBeautyStat.FlashlightType;
import com.elnenor.statistics.MyBeautyStat.GuidelineMode;
import com.elnenor.statistics.MyBeautyStat.PicRatioType;
import com.elnenor.statistics.MyBeautyStat.ShadowType;
import com.elnenor.utils.LogUtils;
import com.elnenor.utils.ThreadPoolHelper;
import com.elnenor.video.VideoController;
import com.baidu.mobstat.StatService;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Camera page that queues filter, beauty and shape changes as render tasks, drives capture through
 * the camera handler and render thread, and collects per-shot statistics.
 */
@SuppressLint("ViewConstructor")
public class CameraPageV2 extends AbsCameraPage
        implements CameraPageListener, CameraCallback, PreviewCallback, FaceDetectCallback<IFace>, RenderCallback {

    // -------------------- 拍照模式常量 --------------------
    protected static String flashMode = "off";
    protected static int selectedMusicId = -1;
    protected static boolean countDownEnabled;
    // 定时拍照秒数，0 表示关闭
    protected static int countdownMode;
    // 1 表示前置摄像头
    protected static int cameraId = 1;
    // 当前闪光灯模式：off / on / auto / torch
    protected static String flashMode2 = "off";
    /**
     * Values for aspectMode; buildBeautyStat maps them to PicRatioType, and any other value
     * reports a null ratio.
     */
    private static final int RATIO_9_16 = 0;
    private static final int RATIO_3_4 = 1;
    private static final int RATIO_1_1 = 2;

    // ==================== 模式与状态字段 ====================
    // 教学线显示为蒙层（true）或线框（false）
    protected boolean compositionLineVisible;
    protected Bitmap photoBitmap;
    protected VideoController videoController;
    protected ImageView focusImage;
    protected ImageView bottomImage;
    protected BrightnessBar brightnessBar;
    private float protectBeautyLevel;
    private MusicRes2 musicRes;
    private ThemeMusicRes themeMusic;
    protected CameraMaskController maskController;
    protected CameraBottomController bottomController;
    long captureStartTime;
    /**
     * A value of 2 takes the recording-aware countdown branch in updateBottomState; any other
     * value decides by countdownMode alone.
     */
    protected int pageMode = 1;
    private int frameCount = 0;
    private int guidelineY = 0;
    // 比例模式：RATIO_9_16=9:16, RATIO_3_4=3:4, RATIO_1_1=1:1
    protected int aspectMode = RATIO_3_4;
    protected boolean capturing = false;
    protected boolean isCameraReady = false;
    /**
     * Set only after the capture render task has been queued, so on the flash path it stays false
     * during the 550 ms delay.
     */
    protected AtomicBoolean captureRequested = new AtomicBoolean(false);
    protected AtomicBoolean isFinishing = new AtomicBoolean(false);
    protected boolean canCapture = true;
    protected boolean hasTeachLine = false;
    protected boolean isPaused = false;
    protected boolean isStopped = false;
    protected int selectedIndex = -1;
    private boolean countdownDone = false;
    protected int screenOrientation = 0;
    private int recordState = 0;
    private boolean recordStarted = false;
    protected int videoRatio = 1;
    // 当前倒计时数值，-1 表示未在倒计时
    protected int countdownValue = -1;

    /**
     * Base for work run on the render thread. Subclasses cast the renderable to FilterDrawer, so
     * any other type throws ClassCastException; a null renderable is skipped. Order values in use:
     * intensity 2, beauty 3, shape 4, alpha 10.
     */
    private abstract static class RenderTask implements RenderRunnable<FilterDrawer> {
    }

    private static class AlphaTask extends RenderTask {
        public int getRenderOrder() {
            return 10;
        }

        /**
         * Volatile so a value written on another thread is visible when run executes on the render
         * thread.
         */
        public volatile float alpha;

        @Override
        public void run(RenderThread renderThread, Renderable renderable) {
            applyAlpha(renderThread, (FilterDrawer) renderable);
        }

        public void applyAlpha(RenderThread renderThread, FilterDrawer renderable) {
            if (renderable != null) renderable.setAlpha(alpha);
        }
    }

    private static final class BeautyRenderTask extends RenderTask {
        public int getRenderOrder() {
            return 3;
        }

        IBeautyData beautyData;

        @Override
        public void run(RenderThread renderThread, Renderable renderable) {
            applyBeauty(renderThread, (FilterDrawer) renderable);
        }

        public void applyBeauty(RenderThread renderThread, FilterDrawer renderable) {
            if (renderable != null) renderable.setBeautyData(beautyData);
        }
    }

    private static final class ShapeRenderTask extends RenderTask {
        public int getRenderOrder() {
            return 4;
        }

        IShapeData shapeData;

        @Override
        public void run(RenderThread renderThread, Renderable renderable) {
            applyShape(renderThread, (FilterDrawer) renderable);
        }

        public void applyShape(RenderThread renderThread, FilterDrawer renderable) {
            if (renderable != null) renderable.setShapeData(shapeData);
        }
    }

    protected static class IntensityRenderTask extends RenderTask {
        public int getRenderOrder() {
            return 2;
        }

        /**
         * The 0..100 range is a lint annotation only and is not checked at runtime; out-of-range
         * values are passed through unchanged.
         */
        public
        @IntRange(from = 0, to = 100)
        int intensity;

        @Override
        public void run(RenderThread renderThread, Renderable renderable) {
            applyIntensity(renderThread, (FilterDrawer) renderable);
        }

        public void applyIntensity(RenderThread renderThread, FilterDrawer renderable) {
            if (renderable != null) renderable.setIntensity(intensity);
        }
    }

    // 拍照事件
    private void onTakePicture() {
        // Marks the page as finishing and switches the handler to picture state 1;
        // resetCameraShutter puts it back to 0. With no handler, only the time and flag are set.
        LogUtils.log("onTakenPicture");
        captureStartTime = System.currentTimeMillis();
        isFinishing.set(true);
        CameraHandler handler = getCameraHandler();
        if (handler != null) {
            handler.setPictureState(1);
        }
    }

    private void resetCameraShutter() {
        CameraHandler handler = getCameraHandler();
        if (handler != null) {
            handler.setPictureState(0);
        }
    }

    private void takePicture() {
        // Pre-flash is used only on the rear camera and only for "on" or "torch"; "auto" and "off"
        // capture at once.
        boolean flashNeeded = !isFrontCamera && (flashMode2.equals("on") || flashMode2.equals("torch"));
        // 需要闪光时先打开闪光灯，550ms 后再拍照
        if (flashNeeded) {
            setCameraFlashOnPreviewTaken(true);
            // The flash is turned on first and the capture follows 550 ms later. Returning here
            // keeps this path from also queuing an immediate capture.
            postHandlerTask(this::takePictureNoFlash, 550);
            return;
        }
        addRenderTask(CameraPageV2::renderFrameOnce);
        captureRequested.set(true);
    }

    private void takePictureNoFlash() {
        addRenderTask(CameraPageV2::renderSingleFrame);
        captureRequested.set(true);
    }

    private static void renderSingleFrame(RenderThread renderThread, FilterDrawer renderable) {
        renderThread.requestCapture(1);
    }

    /**
     * Uses the same flash rule as takePicture, but always goes through the handler, so even the 0
     * ms case runs on a later handler turn. Capture mode is 4 when secondaryMode is set, otherwise
     * 2.
     */
    private void flashThenCapture(boolean secondaryMode) {
        boolean needFlash = !isFrontCamera && (flashMode2.equals("on") || flashMode2.equals("torch"));
        if (needFlash) setCameraFlashOnPreviewTaken(true);
        postHandlerTask(() -> captureWithMode(secondaryMode), needFlash ? 550 : 0);
    }

    private void captureWithMode(boolean secondaryMode) {
        addRenderTask((renderThread, renderable) ->
                applyCaptureMode(secondaryMode, renderThread, renderable));
    }

    private static void applyCaptureMode(boolean secondaryMode, RenderThread renderThread, FilterDrawer renderable) {
        // With no render thread, the request is dropped and no capture happens.
        if (renderThread == null) return;
        renderThread.requestCapture(secondaryMode ? 4 : 2);
    }

    private static void renderFrameOnce(RenderThread renderThread, FilterDrawer renderable) {
        renderThread.requestCapture(1);
    }

    private void resetFocus() {
        maskController.focusView.playAnimation(-1, 300L, 150L);
    }

    /**
     * The focus image, bottom image and brightness bar are hidden on every call, before any early
     * return.
     */
    private void updateBottomState() {
        focusImage.setVisibility(View.GONE);
        bottomImage.setVisibility(View.GONE);
        brightnessBar.setBarVisibility(View.GONE);

        // 正在倒计时则停止倒计时
        if (countdownValue != -1) {
            stopCountdown();
            return;
        }

        // Capture needs both flags set and no panel or menu open; otherwise the call just hides
        // the views above.
        if (capturing && isCameraReady) {
            boolean isPanelShowing = bottomController.isPanelOpen() || bottomController.isMenuOpen();
            if (isPanelShowing) {
                return;
            }

            if (pageMode == 2) {
                // In page mode 2, the countdown runs only when no recording is in progress or
                // started; otherwise the photo is taken at once.
                if (countDownEnabled && recordState == 0 && !recordStarted) {
                    startCountdown();
                } else {
                    takePhotoAfterCountdown();
                }
            } else {
                if (countdownMode != 0) {
                    startCountdown();
                } else {
                    takePhotoAfterCountdown();
                }
            }
        }
    }

    // ==================== 美颜美型精细化调节 ====================
    // 在线程池中初始化美型数据
    private void runBeautyInitAsync() {
        // A static method reference with the application context, so the pool task holds no
        // reference to this page.
        Runnable beautyShapeInitAndLoadTask = CameraPageV2::initBeautyShape2;
        ThreadPoolHelper.getInstance().execute(beautyShapeInitAndLoadTask);
    }

    private static void initBeautyShape2() {
        BeautyShapeManager.getInstance().init(AppContext.getInstance().getApplicationContext());
    }

    // ==================== 统计（照片） ====================
    // 在线程池中上报美颜、美型与拍摄设置统计
    private void postBeautyStats() {
        // The manager's style id is the fallback when the controller or style view is missing. In
        // that case the face type is still reported.
        int shapFaceId = BeautyShapeManager.getInstance().getShapeStyleId();
        boolean shapFace = true;
        if (bottomController != null && bottomController.shapeStyleView != null) {
            int cFid = bottomController.shapeStyleView.getCurrentStyleId();
            // A view id of -1 means no face style is chosen; activeShapFace becomes false and
            // stat.faceType is left unset.
            if (cFid != -1) {
                shapFaceId = cFid;
            } else {
                shapFace = false;
            }
        }
        float skinValue = 0f;
        if (brightnessBar != null) {
            skinValue = brightnessBar.getProgress();
        }
        final boolean activeShapFace = shapFace;
        final int bshapFaceId = shapFaceId;
        final float beautySkin = skinValue;
        // Only these three values are captured now. buildBeautyStat reads currentFilter,
        // filterItems, flash, countdown and ratio fields on the pool thread when it runs, so it
        // reports their state at that time.
        Runnable statsTask = () -> reportBeautyAsync(activeShapFace, bshapFaceId, beautySkin);
        ThreadPoolHelper.getInstance().execute(statsTask);
    }

    private void reportBeautyAsync(boolean shapFace, int shapFaceId, float skinValue) {
        buildBeautyStat(shapFace, shapFaceId, skinValue);
    }

    private void buildBeautyStat(boolean activeShapFace, int shapFaceId, float beautySkin) {
        System.currentTimeMillis();
        MyBeautyStat.TakePictureStat stat = new MyBeautyStat.TakePictureStat();
        ShapeData2 shapeData = BeautyShapeManager.getInstance().getShapeData();
        // 美型与美妆
        if (shapeData != null) {
            // UI values are scaled by 10 and truncated toward zero, for example 4.37 becomes 43
            // and -0.57 becomes -5.
            stat.shapeValue15 = (int) (shapeData.getArgs_UI_Value(15, 0f) * 10);
            stat.shapeValue17 = (int) (shapeData.getArgs_UI_Value(17, 0f) * 10);
            stat.shapeValue16 = (int) (shapeData.getArgs_UI_Value(16, 0f) * 10);
            stat.shapeValue18 = (int) (shapeData.getArgs_UI_Value(18, 0f) * 10);
            stat.shapeValue19 = (int) (shapeData.getArgs_UI_Value(19, 0f) * 10);
            stat.shapeValue20 = (int) (shapeData.getArgs_UI_Value(20, 0f) * 10);
            stat.shapeValue22 = (int) (shapeData.getArgs_UI_Value(22, 0f) * 10);
            // Makeup strengths are recorded only when the data has the expected args type;
            // otherwise the stat field keeps its default.
            if (shapeData.getLipData() != null && shapeData.getLipData() instanceof MakeUpLipArgs) {
                MakeUpLipArgs lipArgs = (MakeUpLipArgs) shapeData.getLipData();
                stat.lipStrength = (int) (lipArgs.getUI4Value(lipArgs.getStrength()) * 10);
            }
            if (shapeData.getBlusherData() != null && shapeData.getBlusherData() instanceof MakeUpBlusherArgs) {
                MakeUpBlusherArgs blusherArgs = (MakeUpBlusherArgs) shapeData.getBlusherData();
                stat.blusherStrength = (int) (blusherArgs.getUI4Value(blusherArgs.getStrength()) * 10);
            }
            if (shapeData.getEyeBrowData() != null && shapeData.getEyeBrowData() instanceof MakeUpEyeBrowArgs) {
                MakeUpEyeBrowArgs browArgs = (MakeUpEyeBrowArgs) shapeData.getEyeBrowData();
                stat.eyeBrowStrength = (int) (browArgs.getUI4Value(browArgs.getStrength()) * 10);
            }
            if (shapeData.getFaceShowData() != null && shapeData.getFaceShowData() instanceof MakeUpShadowArgs) {
                MakeUpShadowArgs shadowArgs = (MakeUpShadowArgs) shapeData.getFaceShowData();
                int selectId = BeautyShapeManager.getShadowIndex(shadowArgs.getShadowId());
                stat.shadowStrength = (int) (shadowArgs.getUI4Value(shadowArgs.getStrength()) * 10);
                // Shadow indices 30 to 33 map to 阴影1 to 阴影4 and 35 maps to 无; any other index
                // leaves shadowType unset.
                if (selectId == 30) {
                    stat.shadowType = ShadowType.阴影1;
                } else if (selectId == 31) {
                    stat.shadowType = ShadowType.阴影2;
                } else if (selectId == 32) {
                    stat.shadowType = ShadowType.阴影3;
                } else if (selectId == 33) {
                    stat.shadowType = ShadowType.阴影4;
                } else if (selectId == 35) {
                    stat.shadowType = ShadowType.无;
                }
            }
        }
        // 美颜参数
        if (shapeData != null) {
            stat.shapeValue0 = (int) (shapeData.getArgs_UI_Value(0, 0f) * 10);
            stat.shapeValue1 = (int) (shapeData.getArgs_UI_Value(1, 0f) * 10);
            stat.shapeValue2 = (int) (shapeData.getArgs_UI_Value(2, 0f) * 10);
            stat.shapeValue7 = (int) (shapeData.getArgs_UI_Value(7, 0f) * 10);
            stat.shapeValue8 = (int) (shapeData.getArgs_UI_Value(8, 0f) * 10);
            stat.shapeValue3 = (int) (shapeData.getArgs_UI_Value(3, 0f) * 10);
            stat.shapeValue9 = (int) (shapeData.getArgs_UI_Value(9, 0f) * 10);
            stat.shapeValue10 = (int) (shapeData.getArgs_UI_Value(10, 0f) * 10);
            stat.shapeValue4 = (int) (shapeData.getArgs_UI_Value(4, 0f) * 10);
            stat.shapeValue11 = (int) (shapeData.getArgs_UI_Value(11, 0f) * 10);
            stat.shapeValue12 = (int) (shapeData.getArgs_UI_Value(12, 0f) * 10);
            stat.shapeValue5 = (int) (shapeData.getArgs_UI_Value(5, 0f) * 10);
            stat.shapeValue6 = (int) (shapeData.getArgs_UI_Value(6, 0f) * 10);
            stat.shapeValue13 = (int) (shapeData.getArgs_UI_Value(13, 0f) * 10);
            stat.shapeValue25 = (int) (shapeData.getArgs_UI_Value(25, 0f) * 10);
            stat.shapeValue21 = (int) (shapeData.getArgs_UI_Value(21, 0f) * 10);
            stat.shapeValue23 = (int) (shapeData.getArgs_UI_Value(23, 0f) * 10);
            stat.shapeValue24 = (int) (shapeData.getArgs_UI_Value(24, 0f) * 10);
            stat.shapeValue14 = (int) (shapeData.getArgs_UI_Value(14, 0f) * 10);
            stat.shapeValue65 = (int) (shapeData.getArgs_UI_Value(65, 0f) * 10);
            stat.brightness = BeautyValueUtils.toLevel(beautySkin, 1);
            ArrayList<BaseShapeArgs> specials = shapeData.getSpecialData();
            if (specials != null) {
                // Only SpecialShapeArgs with shape type 39 to 44 are recorded, each from UI slot
                // 37. Other types are ignored, and a later entry of the same type overwrites an
                // earlier one.
                for (BaseShapeArgs baseArgs : specials) {
                    if (baseArgs instanceof SpecialShapeArgs) {
                        SpecialShapeArgs sa = (SpecialShapeArgs) baseArgs;
                        int val = (int) (sa.getArgs_UI_Value(37, 0f) * 10);
                        int sid = sa.getShapeType();
                        if (sid == 39) {
                            stat.special39 = val;
                        } else if (sid == 40) {
                            stat.special40 = val;
                        } else if (sid == 41) {
                            stat.special41 = val;
                        } else if (sid == 42) {
                            stat.special42 = val;
                        } else if (sid == 43) {
                            stat.special43 = val;
                        } else if (sid == 44) {
                            stat.special44 = val;
                        }
                    }
                }
            }
        }
        //脸型
        FaceType faceType;
        // Ids 16 to 22 map to face types; any other id reports null.
        if (activeShapFace) {
            if (shapFaceId == 16) {
                faceType = FaceType.无;
            } else if (shapFaceId == 17) {
                faceType = FaceType.自然脸;
            } else if (shapFaceId == 18) {
                faceType = FaceType.圆脸专属;
            } else if (shapFaceId == 19) {
                faceType = FaceType.长脸专属;
            } else if (shapFaceId == 20) {
                faceType = FaceType.心形脸专属;
            } else if (shapFaceId == 21) {
                faceType = FaceType.菱形脸专属;
            } else if (shapFaceId == 22) {
                faceType = FaceType.方形脸专属;
            } else {
                faceType = null;
            }
            stat.faceType = faceType;
        }
        //滤镜选择
        if (currentFilter != null) {
            StatService.onEvent(getContext(), String.valueOf(currentFilter.m_tjId), currentFilter.m_name);
            // 暗角选中
            stat.vignette = currentFilter != null && currentFilter.m_vignette;
            if (stat.vignette) {
                StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_滤镜_暗角)), getResources().getResourceEntryName(R.integer.拍摄_滤镜_暗角));
            }
            // 液化选中
            stat.blur = currentFilter != null && currentFilter.m_blur;
            if (stat.blur) {
                StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_滤镜_液化)), getResources().getResourceEntryName(R.integer.拍摄_滤镜_液化));
            }

            ItemInfo itemInfo = FilterHelper.findItemInfo(getContext(), filterItems, currentFilter.m_id);
            // The group id is "0" when the item is not found or its data is not a BaseRes.
            stat.filterGroupId = Integer.toString(itemInfo != null && itemInfo.data != null && itemInfo.data instanceof BaseRes ? ((BaseRes) itemInfo.data).m_tjId : 0);
            stat.filterId = currentFilter != null ? Integer.toString(currentFilter.m_tjId) : "0";
            stat.filterAlpha = currentFilter != null ? currentFilter.getAlpha() : 0;
        }
        //教学线
        if (hasTeachLine) {
            stat.guidelineMode = compositionLineVisible ? GuidelineMode.蒙层 : GuidelineMode.线框;
            stat.frameCount = Integer.toString(frameCount);
            stat.guidelineY = Integer.toString(guidelineY);
        }
        //拍摄设置
        FlashlightType flashType = FlashlightType.关;
        if (flashMode2.equals("on")) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_闪关灯开启)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_闪关灯开启));
            flashType = FlashlightType.开;
        } else if (flashMode2.equals("auto")) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_闪光灯自动)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_闪光灯自动));
            flashType = FlashlightType.自动;
        } else if (flashMode2.equals("torch")) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_手电筒)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_手电筒));
            flashType = FlashlightType.手电筒;
        } else if (flashMode2.equals("off")) {
            flashType = FlashlightType.关;
        }
        stat.flashlightType = flashType;
        CountdownType cdType = null;
        // Only 0, 1, 2, 3 and 10 seconds are mapped; any other countdownMode leaves countdownType
        // null.
        if (countdownMode == 1) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_定时拍照_1s)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_定时拍照_1s));
            cdType = CountdownType._1s;
        } else if (countdownMode == 2) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_定时拍照_2s)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_定时拍照_2s));
            cdType = CountdownType._2s;
        } else if (countdownMode == 3) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_定时拍照_3s)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_定时拍照_3s));
            cdType = CountdownType._3s;
        } else if (countdownMode == 10) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_定时拍照_10s)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_定时拍照_10s));
            cdType = CountdownType._10s;
        } else if (countdownMode == 0) {
            cdType = CountdownType.关;
        }
        stat.countdownType = cdType;
        stat.touchCapture = isTouchCapture;
        if (isTouchCapture) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_轻触拍照)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_轻触拍照));
        }

        // Only cameraId 1 counts as front; every other id reports the rear camera.
        stat.cameraType = cameraId == 1 ? com.elnenor.statistics.MyBeautyStat.CameraType.前置 : com.elnenor.statistics.MyBeautyStat.CameraType.后置;
        PicRatioType pr = null;
        if (aspectMode == RATIO_9_16) {
            pr = PicRatioType._9_16;
            // 9:16 is reported as full when the page is in full-screen mode.
            if (isFullScreen) {
                pr = PicRatioType.full;
            }
        } else if (aspectMode == RATIO_3_4) {
            pr = PicRatioType._3_4;
        } else if (aspectMode == RATIO_1_1) {
            pr = PicRatioType._1_1;
        }
        stat.picRatioType = pr;

        if (musicRes != null) {
            stat.musicId = Integer.toString(musicRes.m_tjId);
        }
        if (themeMusic != null) {
            stat.themeMusicId = Integer.toString(themeMusic.m_tjId);
        }
        CameraCacheUtils.saveBeautyStat(stat);
    }

    // ==================== 滤镜 ====================
    protected ArrayList<ItemInfo> filterItems;
    protected FilterRes2 currentFilter;

    private interface IndexListener extends CameraEventListener {
        void onIndexChanged(int index);
    }
}
