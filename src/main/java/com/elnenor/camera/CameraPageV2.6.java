package com.elnenor.camera;
import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.media.AudioManager;
import android.support.annotation.IntRange;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.beauty.data.IBeautyDataImpl;
import com.elnenor.beauty.data.ShapeData2;
import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.filter.FilterHelper;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.ui.CameraHeadController;
import com.elnenor.camera.widget.LineProgress;
import com.elnenor.cameralib.handler.CameraHandler;
import com.elnenor.cameralib.listener.CameraPreviewListener;
import com.elnenor.cameralib.listener.CameraStateListener;
import com.elnenor.cameralib.render.FaceDetectListener;
import com.elnenor.cameralib.render.FrameRenderListener;
import com.elnenor.face.IFace;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.gldraw.CameraDrawer;
import com.elnenor.gldraw.MyCameraRenderView;
import com.elnenor.render.BaseDrawer;
import com.elnenor.render.GLRunnable;
import com.elnenor.render.RenderContext;
import com.elnenor.resource.FilterRes2;
import com.elnenor.resource.IFilterRes;
import com.elnenor.resource.MusicRes2;
import com.elnenor.resource.TeachLineRes2;
import com.elnenor.resource.ThemeMusicRes;
import com.elnenor.specialActivity.bean.SpecialDetailBean;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.DeviceUtils;
import com.elnenor.utils.DimenUtils;
import com.elnenor.video.MusicPlayer;
import com.elnenor.video.OnRecordListener;
import com.elnenor.video.RecordManager;
import com.elnenor.video.bean.VideoBean;
import com.elnenor.video.record.RecordSegment;
import com.elnenor.video.util.TimeUtils;
import com.baidu.mobstat.StatService;
import com.tencent.bugly.crashreport.CrashReport;
import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class CameraPageV2 extends AbsCameraPage implements CameraPageListener, CameraPreviewListener, CameraStateListener, FaceDetectListener<IFace>, FrameRenderListener {
    protected int captureRotation = 90;
    protected static int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    protected int layoutBottom;
    protected int layoutTop;
    protected int mPreviewState;
    protected int mViewHeight;
    protected int pageMode = 1;
    protected int pageIndex;
    protected int lastCameraMode = 1;
    protected ImageView focusImage;
    protected ImageView bottomImage;
    protected int bottomMaskHeight;
    protected int previewWidth;
    protected int bottomOffset;
    protected int previewWidth2;
    protected int previewOffsetX;
    protected int previewHeight;
    protected int defaultPreviewZoom = 3;
    protected CameraBottomHelper cameraBottomHelper;
    protected CameraHeadController headController;
    protected CameraBottomController bottomController;
    protected MyCameraRenderView renderView;
    protected int beautyStyle = -1;
    protected int lastBeautyIndex = -1;
    protected int lastShapeIndex = -1;
    private int beautyShapeState = -1;
    protected int lastMusicIndex = -1;
    private boolean hasSubtitle;
    protected BeautyRenderTask beautyTask;
    protected ShapeRenderTask shapeTask;
    private SpecialDetailBean.DataBean.ResultBean.DetailBean activityData;
    protected int aspectMode = 1;
    protected int displayRotation = 90;
    protected boolean capturing = false;
    protected boolean exiting = false;
    protected boolean backPending = false;
    protected String recordPath;
    protected String coverUrl;
    protected boolean pageReady;
    protected boolean hasTeachLine = false;
    protected boolean hasMusic = false;
    protected RecordManager videoRecorder;
    protected boolean isTakingPhoto = false;//相机抓图标识
    protected int lastPendingMode = -1;
    protected CameraMaskController maskController;
    private float previewScale;
    private TeachLineRes2 teachLine;
    private MusicRes2 musicRes; //拍摄页背景音乐
    private ThemeMusicRes themeMusic;
    private int musicOffset;//音乐播放起始位置
    private MusicPlayer musicPlayer;

    protected MainHandler uiHandler;

    /**
     * A non-default aspect (activity data present with aspectMode 0) is forced back to 1. Default
     * ratio is 4:3. Mode 0 uses the real screen ratio or 16:9, e.g. 2340 / 1080 = 2.1666667. Mode
     * 2 keeps a 1.0 mask over the preview.
     */
    private void layoutPreview() {
        if (!isDefaultAspect()) {
            aspectMode = 1;
        }
        float previewRatio = 1.3333334F;
        float maskRatio = 1.0F;
        if (aspectMode == 0) {
            if (useFullScreenRatio) {
                previewRatio = 1F * (ShareData.m_screenRealHeight) / ShareData.m_screenRealWidth;
            } else {
                previewRatio = 1.7777778F;
            }
        }
        if (aspectMode != 2) {
            maskRatio = previewRatio;
        }
        applyPreviewSize(previewRatio, maskRatio);
        setPreviewRatio(previewRatio, maskRatio);
        // The GL runnable reads previewWidth2, mViewHeight, previewOffsetX and bottomOffset when
        // it runs, so the size must be applied before it is queued.
        bindRenderCallback();
        // Preview top is pageIndex + bottomOffset. The bottom margin is whatever screen height
        // remains below the preview.
        int camera_top = pageIndex + bottomOffset;
        int camera_bottom = ShareData.m_screenRealHeight - camera_top - mViewHeight;
        FrameLayout.LayoutParams previewEtParams = (FrameLayout.LayoutParams) cameraBottomHelper.views.previewContainer.getLayoutParams();
        if (previewEtParams != null) {
            previewEtParams.width = previewWidth2;
            previewEtParams.height = mViewHeight;
            previewEtParams.topMargin = camera_top;
            cameraBottomHelper.views.previewContainer.requestLayout();
            maskController.maskView.requestLayout();
        }
        cameraBottomHelper.setPreviewMargins(camera_top, camera_bottom);
        cameraBottomHelper.setAspect(aspectMode);
        mPreviewState = camera_top;
        bottomMaskHeight = camera_bottom;
        layoutTop = camera_top;
        layoutBottom = camera_bottom;
        updateBottomTabIndex(aspectMode);
    }

    private void bindRenderCallback() {
        runOnGLThread((GLRunnable<CameraDrawer>) (pLAS, pImage) -> applyPreviewTransform(pLAS, pImage));
    }

    private void applyPreviewTransform(RenderContext pLAS, CameraDrawer pImage) {
        if (pImage != null) {
            // mViewHeight must be non-zero: float division by zero yields Infinity or NaN here,
            // not an exception.
            float ratio = previewWidth2 * 1.0f / mViewHeight;
            pImage.setPreviewLayout(ratio, previewOffsetX, bottomOffset);
            // Video mode gives the recorder the preview ratio and photo mode clears it with 0.
            // Other modes leave the last value.
            if (pageMode == 2) {
                pImage.setVideoRatio(ratio);
            } else if (pageMode == 1) {
                pImage.setVideoRatio(0f);
            }
        }
    }

    /**
     * Photo mode uses aspectMode as the tab index. Video mode maps videoRatio 1 → 0, 4 → 2 and
     * anything else → 1.
     */
    private void updateBottomTabIndex(int aspectMode) {
        if (bottomController != null) {
            int index = aspectMode;
            if (pageMode == 2) {
                if (videoRatio == 1) {
                    index = 0;
                } else if (videoRatio == 4) {
                    index = 2;
                } else {
                    index = 1;
                }
            }
            bottomController.setRatioIndex(index);
        }
    }

    private boolean isDefaultAspect() {
        return activityData == null || aspectMode != 0;
    }

    /**
     * The shutter is blocked while a mode change is pending, music is set, or the page is exiting.
     */
    private boolean isShutterAvailable() {
        return lastPendingMode == -1 && !hasMusic && !exiting;
    }

    private void setPreviewRatio(float videoRatio, float photoRatio) {
        maskController.previewMask.setViewRatio(videoRatio);
        maskController.previewMask.setMaskRatio(photoRatio);
    }

    /**
     * The camera is closed before cameraFacing is flipped. The flip, mask reset and statistics
     * happen only when a handler exists, but the bottom and head controllers are refreshed either
     * way.
     */
    private void switchCamera() {
        StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(com.elnenor.camera21.R.integer.拍摄_镜头切换)), getResources().getResourceEntryName(com.elnenor.camera21.R.integer.拍摄_镜头切换));
        focusImage.setVisibility(GONE);
        bottomImage.setVisibility(GONE);
        CameraHandler cameraHandler = getCameraHandler();
        if (cameraHandler != null) {
            cameraHandler.closeCamera();
            maskController.previewMask.reset();
            // cameraFacing is static, so the chosen side carries over to later page instances.
            cameraFacing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ?
                    Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            // shareClickListener is true exactly when the front camera is now selected.
            shareClickListener = cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            capturing = false;
            if (pageMode == 1) {
                if (shareClickListener) {
                    MyBeautyStat.onClickByRes(com.elnenor.camera21.R.string.拍照页_拍照页_切换至前置);
                }
            } else if (pageMode == 2) {
                if (hasRecordedClips()) {
                    if (shareClickListener) {
                        MyBeautyStat.onClickByRes(com.elnenor.camera21.R.string.视频拍摄中页_主页面_使用前置镜头);
                    } else {
                        MyBeautyStat.onClickByRes(com.elnenor.camera21.R.string.视频拍摄中页_主页面_使用后置镜头);
                    }
                } else {
                    if (shareClickListener) {
                        MyBeautyStat.onClickByRes(com.elnenor.camera21.R.string.拍视频页_主页面_使用前置镜头);

                    } else {
                        MyBeautyStat.onClickByRes(com.elnenor.camera21.R.string.拍视频页_主页面_使用后置镜头);
                    }
                }
            }
        }
        cameraBottomHelper.setCameraFacing(cameraFacing);
        headController.refreshCameraState(true, pageMode);
    }

    /**
     * The tag is set unconditionally after being checked, so later calls see it set.
     */
    private void initBeautyShape() {
        if (TagMgr.CheckTag(getContext(), "camera_makeups_init_click")) {
            beautyShapeState = 36;
            BeautyShapeManager.getInstance().selectItem(35);
            BeautyShapeManager.getInstance().applyDefault();
        } else {
            if (BeautyShapeManager.getInstance().hasCustomShape())
                beautyShapeState = 36;
        }
        TagMgr.SetTag(getContext(), "camera_makeups_init_click");//保存开启美形美肤的记录
        ShapeData2 result = BeautyShapeManager.getInstance().getShapeData();
        setShapeData(result);
        // The cast requires the shape data to also be an IBeautyDataImpl; otherwise it throws
        // ClassCastException.
        applyBeautyData((IBeautyDataImpl) result);
    }

    /**
     * Each task is registered under its own render order key: beauty 3, shape 4.
     */
    private void updateRenderTasks() {
        if (beautyTask != null) {
            if (renderView != null) {
                renderView.putRenderTask(beautyTask.getRenderOrder(), beautyTask);
            }
        }
        if (shapeTask != null) {
            if (renderView != null) {
                renderView.putRenderTask(shapeTask.getRenderOrder(), shapeTask);
            }
        }
    }

    protected ArrayList<FilterAdapter.ItemInfo> filterItems;
    protected int filterAlphaValue = -1;//滤镜透明度 -1表示没调整过
    protected FilterRes2 currentFilter;
    protected boolean flagFlipped;
    protected boolean blurEnabled;

    /**
     * filterAlphaValue -1 means the user never adjusted it, so the resource keeps its own alpha.
     * setFilter is called even when no filter is selected.
     */
    private void applyFilter() {
        if (filterAlphaValue != -1 && currentFilter != null)
            currentFilter.setAlpha(filterAlphaValue);
        if (currentFilter != null) {
            currentFilter.m_blur = blurEnabled;
            currentFilter.m_vignette = flagFlipped;
            if (currentFilter.m_has_tips && pageMode == 1) {
                // The high-contrast tip is only shown in photo mode, 300 ms after the filter is
                // applied.
                postHandlerTask(() -> showContrastTips(), 300);//发出提示
            }
        }
        setFilter(currentFilter);
    }

    private void showContrastTips() {
        showToast(getResources().getString(com.elnenor.camera21.R.string.page_camera_filter_user_contrast_tips));//提示开启高对比
    }

    /**
     * Any lookup miss, including a missing item list, falls back to the default filter.
     */
    private FilterRes2 loadFilterRes(int filterID) {
        FilterRes2 res = null;
        if (filterItems != null) {
            res = FilterHelper.findFilterById(getContext(), filterItems, filterID);
            if (res == null && filterID == 0) {
                res = FilterHelper.getDefaultFilter();
            }
        }
        if (res == null) {
            res = FilterHelper.getDefaultFilter();
        }
        return res;
    }

    private void bindFilterRenderTask() {
        runOnGLThread((GLRunnable<CameraDrawer>) (pLAS, pImage) -> registerRenderListeners(pLAS, pImage));
        bindRenderCallback();
    }

    private void registerRenderListeners(RenderContext pLAS, CameraDrawer pImage) {
        if (pLAS != null) {
            pLAS.setFaceDetectListener((FaceDetectListener) CameraPageV2.this);
            pLAS.setFrameRenderListener((FrameRenderListener) CameraPageV2.this);
        }
        if (pImage != null)
            pImage.setMirror(false);
    }

    //-------------------------拍摄切换-----------

    private void updateSpeedLabel() {
        if (bottomController != null) {
            bottomController.setSectionCount(getSectionCount(videoSection));
        }
    }

    /**
     * Returns false when the mode is unchanged or the switch to video is refused. Popups and the
     * countdown are dismissed even then. When refused, the bottom tab is reselected to the current
     * pageMode so the UI snaps back.
     */
    public boolean setCaptureMode(int captureModule) {
        headController.dismissPopups();
        stopCountdown();
        if (pageMode == captureModule)
            return false;
        if (captureModule == 2) {
            // While a back action is pending, video is refused and the back target is redirected
            // to 3, updating only if it changed.
            if (backPending) {
                if (backTarget != 3) {
                    backTarget = 3;
                    updateBackTarget();
                }
                bottomController.selectTab(pageMode);
                return false;
            }
            if (isTakingPhoto || lastPendingMode != -1) {
                bottomController.selectTab(pageMode);
                return false;
            }
            showTabTitle(getResources().getString(com.elnenor.camera21.R.string.camera_page_tab_tape_video));// 切换到拍视频页面
        } else if (captureModule == 1) {
            showTabTitle(getResources().getString(com.elnenor.camera21.R.string.camera_page_tab_tape_photo));//切换至拍照页
            if (bottomController != null) {
                bottomController.setTipsVisible(false);
            }
        }
        boolean isFromBackground = false;
        if (activityCallback) {
            if (lastCameraMode == pageMode) {
                isFromBackground = true;
            }
        }
        // This order is required: isFromBackground compares against the previous lastCameraMode,
        // so it must be computed before lastCameraMode and pageMode are overwritten.
        lastCameraMode = pageMode;
        pageMode = captureModule;
        // Save the facing under the key of the mode being left, then load the facing stored for
        // the mode being entered. Returning from background forces the front camera.
        if (lastCameraMode == 2) {
            PatchPrefs.putInt(getContext(), "video_lastCameraId", cameraFacing);
        } else if (lastCameraMode == 1) {
            PatchPrefs.putInt(getContext(), "lastCameraId", cameraFacing);
        }
        if (pageMode == 2) {
            cameraFacing = PatchPrefs.getInt(getContext(), "video_lastCameraId");
            if (isFromBackground) {
                cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
        } else if (pageMode == 1) {
            cameraFacing = PatchPrefs.getInt(getContext(), "lastCameraId");
            if (isFromBackground) {
                cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
        }
        return true;
    }

    /**
     * Photo mode restores the teaching line or shows panel 3. Video mode hides the teaching line
     * and restores the music state or shows panel 4.
     */
    private void refreshMusicState() {
        //拍摄切换到拍照时
        if (pageMode == 1) {
            if (hasSubtitle) {
                updateBottomPanel(false);
            }
            if (hasTeachLine && teachLine != null) {
                setTeachLineMode(true);//显示教学线
            } else if (!hasTeachLine && teachLine != null) {
                applyTeachLine(teachLine, false);
            } else {
                if (bottomController != null) {
                    bottomController.setPanelVisible(true, 3);
                }
            }
            //拍摄切换到拍视频
        } else if (pageMode == 2) {
            if (hasTeachLine) {
                setTeachLineMode(false);//隐藏教学线
            }
            if (hasSubtitle && musicRes != null) {
                updateBottomPanel(true);
            } else if (!hasSubtitle && musicRes != null) {
                applyMusicSilently(musicRes, themeMusic);
            } else {
                if (bottomController != null) {
                    bottomController.setPanelVisible(true, 4);
                }
            }
        }
    }

    //------------------------视频相关--------------------------

    protected int captureMode = 1;
    protected int backTarget = -1;
    private int recordState = 0; //录像状态
    private int recordWidth;//录像宽度
    private int recordHeight;//录像高度
    private int minDuration = 500;
    private ArrayList<VideoBean> videoBeans = new ArrayList<>();
    private int currentVideoIndex = -1;
    private boolean countdownDone = false;
    protected int videoRatio = 1;//视频比例
    protected int maxRecordSeconds = 10;//拍摄视频时长
    protected int videoSection = 4;// 视频录制段落数
    private boolean autoAdvance;
    private boolean supportFlag;
    private boolean supportChecked;

    /**
     * The recorder and its listener are created once. Support is re-evaluated on every call. The
     * max duration is in ms, e.g. 10 s → 10000.
     */
    private void initRecordManager() {
        if (videoRecorder == null) {
            videoRecorder = new RecordManager(getContext());
            videoRecorder.init();
            videoRecorder.setMinDuration(minDuration);
            videoRecorder.setMaxDuration((long) (maxRecordSeconds * 1000));
            videoRecorder.setHandler(uiHandler);
            videoRecorder.setOnRecordListener(new OnRecordListener() {
                @Override
                public void onPrepare(RecordSegment segment) {
                    resetRender();
                }

                @Override
                public void onReady() {
                    // Recording is started through the page handler rather than directly inside
                    // the callback.
                    postHandlerTask(() -> handleReady(), 0L);
                }

                private void handleReady() {
                    startRecording();
                }

                @Override
                public void onStart(RecordSegment segment) {
                    // Recording states used here: 3 started, 7 completed, 0 stopped or failed.
                    recordState = 3;
                    if (videoRecorder != null) {
                        videoRecorder.setOffsetY(bottomOffset);
                        videoRecorder.setRecordState(3);
                    }
                }

                @Override
                public void onProgress(float progress) {
                    if (bottomController != null && bottomController.recordProgress != null) {
                        // Remaining seconds shown as (1 - progress) * duration / 1000. For
                        // example, progress 0.25 with a 10000 ms duration shows 7.5 s. This reads
                        // videoRecorder without a null check.
                        String time = TimeUtils.formatTime((1.0F - progress) * videoRecorder.getDuration() / 1000.0F);
                        if (videoSection == 1) {
                            // In single-section mode, progress is rescaled against the full
                            // maximum. For example, 0.5 of a 5000 ms segment with maxRecordSeconds
                            // 10 gives 2500 / 10000 = 0.25 of the bar.
                            float sectionProgress = progress * videoRecorder.getDuration() / (maxRecordSeconds * 1000);
                            bottomController.setRecordTime(time);
                            bottomController.recordProgress.setProgress(currentVideoIndex + 1, 2, sectionProgress, true);
                        } else {
                            bottomController.setRecordTime(time);
                            bottomController.recordProgress.setProgress(-1, 3, progress, true);
                        }
                    }
                }

                @Override
                public void onComplete(boolean success, long duration, String path) {
                    recordState = 7;
                    updateRecordButtons(true, true);
                    if (success) {
                        onVideoRecorded(duration, path, false);
                    } else {
                        // A failed recording is reported as zero duration with no path, the same
                        // as onError.
                        onVideoRecorded(0L, null, false);
                    }
                    countdownDone = false;
                }

                @Override
                public void onStop(long duration, String path) {
                    recordState = 0;
                    countdownDone = false;
                    if (autoAdvance) {
                        onRecordStopped(false);
                    }
                }

                @Override
                public void onError() {
                    recordState = 0;
                    onVideoRecorded(0L, null, false);
                }

                @Override
                public void onRelease() {
                }
            });
        }
        videoRecorder.setVideoSupported(isVideoSupported());
    }

    //是否支持视频拍摄 看机型
    private boolean isVideoSupported() {
        if ((captureMode == 2 || captureMode == 3)) {
            return false;
        } else {
            if (!supportChecked) {
                try {
                    supportFlag = DeviceUtils.isVideoSupported(getContext());
                } catch (Throwable e) {
                    e.printStackTrace();
                    supportFlag = false;
                } finally {
                    supportChecked = true;
                }
            }
            return supportFlag;
        }
    }

    /**
     * The size is computed once and reused while both sides are non-zero, so changing videoRatio
     * later has no effect until recordWidth or recordHeight is reset to 0. Mapping: 1 → 1.7777778,
     * 2 → 0.5625, 3 → 0.42553192, 4 → 1.0.
     */
    private void updateRecordSize() {
        if (recordWidth == 0 || recordHeight == 0) {
            int[] size = null;
            if (videoRatio == 1) {
                size = calculatePreviewSize(1.7777778F);
            } else if (videoRatio == 2) {
                size = calculatePreviewSize(0.5625F);
            } else if (videoRatio == 3) {
                size = calculatePreviewSize(0.42553192F);
            } else if (videoRatio == 4) {
                size = calculatePreviewSize(1.0F);
            }
            // An unknown videoRatio leaves the size unset and returns before the recorder is told
            // any size.
            if (size == null) {
                return;
            }
            recordWidth = size[0];
            recordHeight = size[1];
        }
        if (videoRecorder != null) {
            videoRecorder.setVideoSize(recordWidth, recordHeight);
        }
    }

    private void refreshRecordSupport() {
        if (videoRecorder != null) {
            videoRecorder.setVideoSupported(isVideoSupported());
        }
    }

    /**
     * captureMode 2 uses the whole duration. captureMode 1 or 3 splits it evenly across 2, 4 or 6
     * sections, with integer division truncating, or uses it whole for 1 section. Any other
     * combination leaves the recorder's maximum unchanged.
     */
    private void setRecordManagerDuration(long duration) {
        if (videoRecorder != null) {
            if (captureMode != 3 && captureMode != 1) {
                if (captureMode == 2) {
                    videoRecorder.setMaxDuration(duration);
                }
            } else if (videoSection != 2 && videoSection != 4 && videoSection != 6) {
                if (videoSection == 1) {
                    videoRecorder.setMaxDuration(duration);
                }
            } else {
                // 分段拍摄时按段数平分时长
                videoRecorder.setMaxDuration(duration / getSectionCount(videoSection));
            }
        }
    }
    //------------------------ Audio -----------------------------------------------

    private AudioManager audioManager;
    private boolean musicActive;
    private AudioFocusListener audioFocusListener;
    private LineProgress lineProgress;

    private void initAudioManager() {
        if (audioManager == null) {
            // "audio" is the AUDIO_SERVICE name.
            audioManager = (AudioManager) getContext().getSystemService("audio");
            audioFocusListener = new AudioFocusListener();
        }
    }

    /**
     * Focus is taken only if other music is already playing. 3 is STREAM_MUSIC and 2 is
     * AUDIOFOCUS_GAIN_TRANSIENT. musicActive remembers this so abandoning matches the request.
     */
    private void requestAudioFocus() {
        initAudioManager();
        musicActive = audioManager.isMusicActive();
        if (musicActive) {
            audioManager.requestAudioFocus(audioFocusListener, 3, 2);
        }
    }

    private void abandonAudioFocus() {
        if (audioManager != null && musicActive) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    /**
     * Focus is abandoned first because abandonAudioFocus needs audioManager still set.
     */
    private void releaseAudio() {
        abandonAudioFocus();
        if (audioManager != null) {
            audioManager = null;
        }
    }

    /**
     * Needs audioManager already created; it is dereferenced without a check. An existing bar is
     * re-added if it is no longer the last child, so it draws above later views.
     */
    private void showVolumeProgress() {
        if (lineProgress == null) {
            lineProgress = new LineProgress(getContext(), DimenUtils.scaleWidth(1036), DimenUtils.scaleHeight(4));
            // -2 is WRAP_CONTENT and gravity 1 centres horizontally. On notched screens the status
            // bar height is added to the top margin.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
            params.gravity = 1;
            params.topMargin = DimenUtils.scaleHeight(14) + (ShareData.m_HasNotch ? ShareData.m_realStatusBarHeight : 0);
            addView(lineProgress, params);
            lineProgress.setMax(audioManager.getStreamMaxVolume(3));
            lineProgress.setProgress(audioManager.getStreamVolume(3), false);
        } else {
            if (!(getChildAt(getChildCount() - 1) instanceof LineProgress)) {
                removeView(lineProgress);
                addView(lineProgress);
            }
            lineProgress.setProgress(audioManager.getStreamVolume(3), true);
        }
        // Fades from alpha 1 to 0 and hides the bar when the animation ends.
        AnimUtils.fadeView(lineProgress, 500L, 1500L, 1.0F, 0.0F, false, new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                lineProgress.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Audio focus is requested before the capturing check, so it is also taken when this returns
     * early.
     */
    private void beginVideoRecord() {
        requestAudioFocus();
        if (!capturing) {
            return;
        }
        if (videoRecorder != null) {
            // A failure here is reported and swallowed. The statistics and afterRecordStart below
            // still run after a failed start.
            try {
                animateSubtitleLayout(false);
                setRecordingMode(true);
                updateRecordSize();
                if (musicPlayer == null) {
                    initMediaPlayer();
                }
                // Music playback starts before the recorder so the track is already running from
                // musicOffset when recording begins.
                musicPlayer.playFrom(musicOffset);
                videoRecorder.start();
            } catch (Throwable e) {
                CrashReport.postCatchedException(e);
                e.printStackTrace();
            }
        }
        if (hasRecordedClips()) {
            MyBeautyStat.onClickByRes(com.elnenor.camera21.R.string.视频拍摄中页_主页面_开始拍视频);
        } else {
            MyBeautyStat.onClickByRes(com.elnenor.camera21.R.string.拍视频页_主页面_开始拍视频);
        }
        // With no theme or music resource selected, the statistic receives an empty id.
        String themeMusicId = themeMusic != null ? Integer.toString(themeMusic.m_tjId) : "";
        String musicId = musicRes != null ? Integer.toString(musicRes.m_tjId) : "";
        MyBeautyStat.onUseMaterial(MyBeautyStat.MaterialType.音乐, themeMusicId, musicId);
        afterRecordStart();
    }

    private boolean hasRecordedClips() {
        return videoBeans != null && videoBeans.size() > 0;
    }

    /**
     * Pause only while in state 5, actually recording, and with a segment at index
     * videoBeans.size(). Music pauses only for captureMode 3 with a single section.
     */
    private void pauseVideoRecord() {
        if (recordState == 5 && videoRecorder.isRecording() && videoRecorder.hasSegment(videoBeans.size())) {
            countdownDone = false;
            videoRecorder.pause();
            if (musicPlayer != null && captureMode == 3 && videoSection == 1) {
                musicPlayer.pause();
            }
            MyBeautyStat.onClickByRes(com.elnenor.camera21.R.string.视频拍摄中页_主页面_暂停拍视频);
        }
    }

    private void resetRender() {
        if (renderView != null) {
            renderView.queueRenderTask((GLRunnable<CameraDrawer>) (pLAS, pImage) -> resetRenderPipeline(pLAS, pImage));
        }
    }

    /**
     * Focus changes are ignored. One instance is kept because abandoning focus must pass the same
     * listener that requested it.
     */
    private static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    }

    private interface IndexListener extends CameraEventListener {
        void onIndexChanged(int pPosition);
    }

    private static abstract class RenderTask implements GLRunnable<CameraDrawer> {
    }

    private static class FilterRenderTask extends RenderTask {
        public IColorFilterRes colorFilter;

        @Override
        public void run(final RenderContext pLAS, final BaseDrawer pDrawer) {
            applyFilter(pLAS, (CameraDrawer) pDrawer);
        }

        public void applyFilter(final RenderContext pLAS, final CameraDrawer pDrawer) {
            if (pDrawer != null) {
                pDrawer.setColorFilter(colorFilter);
                // Blur comes only from IFilterRes resources. A null or other filter turns blur
                // off.
                pDrawer.setBlurEnabled(colorFilter instanceof IFilterRes ? ((IFilterRes) colorFilter).getBlur() : false);
            }
        }

        public int getRenderOrder() {
            return 1;
        }
    }

    private static class AlphaTask extends RenderTask {
        /**
         * volatile so a value written off the GL thread is seen when the task runs there.
         */
        public volatile float alpha;

        @Override
        public void run(final RenderContext pLAS, final BaseDrawer pDrawer) {
            applyAlpha(pLAS, (CameraDrawer) pDrawer);

        }

        public void applyAlpha(final RenderContext pLAS, final CameraDrawer pDrawer) {
            if (pDrawer != null) {
                pDrawer.setFilterAlpha(alpha);
            }
        }

        public int getRenderOrder() {
            return 10;
        }
    }

    private static final class BeautyRenderTask extends RenderTask {
        IBeautyData beautyData;

        @Override
        public void run(final RenderContext pLAS, final BaseDrawer pDrawer) {
            applyBeauty(pLAS, (CameraDrawer) pDrawer);
        }

        public void applyBeauty(final RenderContext pLAS, final CameraDrawer pDrawer) {
            if (pDrawer != null) {
                pDrawer.setBeautyData(beautyData);
            }
        }

        public int getRenderOrder() {
            return 3;
        }
    }

    private static final class ShapeRenderTask extends RenderTask {
        IShapeData shapeData;

        @Override
        public void run(final RenderContext pLAS, final BaseDrawer pDrawer) {
            applyShape(pLAS, (CameraDrawer) pDrawer);
        }

        public void applyShape(final RenderContext pLAS, final CameraDrawer pDrawer) {
            if (pDrawer != null) {
                pDrawer.setShapeData(shapeData);
            }
        }

        public int getRenderOrder() {
            return 4;
        }
    }

    protected static class IntensityRenderTask extends RenderTask {
        /**
         * The 0..100 range is a lint annotation and is not checked at runtime.
         */
        @IntRange(from = 0, to = 100)
        public int intensity;

        @Override
        public void run(final RenderContext pLAS, final BaseDrawer pDrawer) {
            applyIntensity(pLAS, (CameraDrawer) pDrawer);
        }

        public void applyIntensity(final RenderContext pLAS, final CameraDrawer pDrawer) {
            if (pDrawer != null) {
                pDrawer.setIntensity(intensity);
            }
        }

        public int getRenderOrder() {
            return 2;
        }
    }
}
