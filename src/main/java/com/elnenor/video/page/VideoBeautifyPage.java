/*
 * Hosts the edit screen for one imported or recorded video: a GLVideoView preview, a bottom panel
 * with face, filter and canvas sub-modes, and a VideoSelectedLayout range picker. onEnter reads
 * the VideoBean and the VideoInfo list, builds the views and sets the clip limits. Once the GL
 * surface exists, the player loops the chosen range through playRunnable and pauseRunnable on a
 * Handler, while progressAnimator tracks the position so playback can resume. Beauty and filter
 * choices arrive as PageHandler messages and range edits through selectedCallback. Confirming runs
 * a VideoClipTask, and on success the clip path, effects and render matrices go into the VideoBean
 * passed to the site's onNext.
 */
package com.elnenor.video.page;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.album.ui.AlbumDialog;
import com.elnenor.camera21.R;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.resource.FilterRes2;
import com.elnenor.resource.ResType;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.theme.ThemeColors;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.DrawableUtils;
import com.elnenor.utils.DimenUtils;
import com.elnenor.utils.PathUtils;
import com.elnenor.utils.ThreadUtils;
import com.elnenor.utils.ToastUtils;
import com.elnenor.utils.TouchListener;
import com.elnenor.video.bean.VideoBean;
import com.elnenor.video.process.VideoClipTask;
import com.elnenor.video.process.VideoProcessCallback;
import com.elnenor.video.process.VideoProcessor;
import com.elnenor.video.site.VideoSite;
import com.elnenor.video.screen.VideoScreenHelper;
import com.elnenor.video.render.GLVideoView;
import com.elnenor.video.render.PlayerEvents;
import com.elnenor.video.render.RenderInfo;
import com.elnenor.video.sequenceMosaics.VideoInfo;
import com.elnenor.video.videoFeature.layout.VideoSelectedLayout;
import com.elnenor.video.videoFeature.view.FrameNinePalacesView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * State is split between this page and VideoPlayController. The controller holds the player view,
 * process mode, modified flag and current video. This class keeps the selected range as fractions
 * of the first VideoInfo's mDuration.
 */
public class VideoBeautifyPage extends IPage {
    protected VideoSite site;
    /**
     * Copied from controller.surfaceHeight in initState. It is used as the preview's layout height
     * and in the vertical centring of the preview and play icon.
     */
    protected int surfaceHeight;
    protected BottomView bottomView;
    protected GLVideoView videoView;
    protected ImageView playIcon;
    FrameLayout.LayoutParams ninePalacesParams;
    private VideoPlayController controller = new VideoPlayController();
    /**
     * Runs playRunnable and pauseRunnable. cancelPlayback and onPageClose remove both, so no
     * scheduled pass outlives a stop or the page.
     */
    private Handler handler = new Handler();
    /**
     * Set from VideoBean.isFromCamera in onEnter. It selects the clip limits there, how
     * playDuration is rounded, and whether canvas mode hides the picture menu row.
     */
    private boolean fromCamera = false;
    private AudioManager audioManager;
    private AudioFocusListener audioFocusListener;
    /**
     * Records whether music was active at the last requestAudioFocus. abandonAudioFocus releases
     * focus only when this is true, which keeps the two calls paired.
     */
    private boolean musicActive;
    /**
     * Supplied under key_video_info_list, and only the first entry is edited. It must be non-null
     * once onEnter has run, because getFirstVideoInfo calls size() on it.
     */
    private ArrayList<VideoInfo> videoInfos;
    private VideoBean videoBean;
    private IBeautyData beautyData;
    private FilterRes2 filterRes;
    /**
     * Animates from playStartProgress to rightProgress over the remaining play time and is started
     * only in animateProgress. cancelPlayback copies its current value back into playStartProgress
     * so a later resume continues from the point reached.
     */
    private ValueAnimator progressAnimator = new ValueAnimator();
    /**
     * Left and right ends of the selected range as fractions of the first video's mDuration. For
     * example, 0.25 of a 60000 ms video is 15000 ms.
     */
    private float leftProgress;
    private float rightProgress;
    /**
     * Fraction where the current play pass began. playRunnable resets it to leftProgress, and
     * cancelPlayback moves it to the animator's position.
     */
    private float playStartProgress;
    /**
     * Frame ratio code, -1 until onEnter copies VideoBean.video_ratio. The frame buttons use 4, 1,
     * 3 and 2.
     */
    private int videoRatio = -1;
    /**
     * Milliseconds from playStartProgress to rightProgress. It is the delay before the next loop
     * runnable fires.
     */
    private long playDuration;
    private VideoSelectedLayout clipLayout;
    private ImageView randomButton;
    /**
     * Guards applyKeepScreenOn so the window flag is added or cleared only when its state actually
     * changes.
     */
    private boolean screenOnApplied;
    /**
     * Set in the surface-created callback. Until then the confirm button shows no loading mask and
     * starts no edit.
     */
    private boolean surfaceReady;
    /**
     * Player callbacks that drive the range loop. A running progressAnimator means a resume timer
     * is already counting, so start and resume skip arming a second loop.
     */
    private PlayerEvents.PlayStateListener playListener = new PlayerEvents.PlayStateListener() {
        @Override
        public void onPlayStart() {
            controller.prepared = true;
            controller.onPlayStarted();
            controller.started = true;
            if (!progressAnimator.isRunning()) {
                Log.i("VideoBeautifyPage", "onStart: startPlay");
                // Seeks to leftProgress, plays, and schedules pauseRunnable after the range
                // length.
                startPlayback();
            }
        }

        @Override
        public void onPlayResume() {
            controller.onPlayStarted();
            if (!progressAnimator.isRunning()) {
                // Continues the rest of the range from the saved position instead of restarting at
                // the left edge.
                resumePlayback();
            }
        }

        @Override
        public void onPlayStop() {
            // Pending runnables are removed before the controller hears of the stop, so no
            // scheduled pass restarts playback.
            cancelPlayback();
            controller.onPlayStopped();
        }
    };
    /**
     * Only a press-up on the random button is acted on; it asks the bottom panel for a random
     * filter.
     */
    TouchListener touchListener = new TouchListener() {
        @Override
        public void onPressUp(View v, MotionEvent event) {
            if (v == randomButton) {
                randomizeFilter();
            }
        }

        @Override
        public void onPressDown(View v, MotionEvent event) {

        }

        @Override
        public void onMove(View v, MotionEvent event) {

        }

        @Override
        public void onCancel(View v, MotionEvent event) {

        }
    };
    /**
     * A tap on the preview toggles play and pause and logs the matching stat event.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == videoView) {
                if (controller.isPlaying()) {
                    controller.pause();
                    MyBeautyStat.onClickByRes(R.string.导入视频编辑页_主页面_点击暂停);
                } else {
                    controller.play(false);
                    MyBeautyStat.onClickByRes(R.string.导入视频编辑页_主页面_点击播放);
                }
            }
        }
    };
    /**
     * Routes each press-up on the bottom panel by comparing the view with the panel's getters. The
     * checks are independent ifs, so every press is tested against all of them.
     */
    BottomView.ManTouchListener bottomListener = new BottomView.ManTouchListener() {
        @Override
        public void onPressUp(View v, MotionEvent event) {
            //确定
            if (v == bottomView.getTv_confirm()) {
                // The loading mask appears and the edit runs only once the surface has been
                // created.
                if (surfaceReady) {
                    showLoading(true);
                    MyBeautyStat.onClickByRes(R.string.导入视频编辑页_主页面_确认下一步);
                    controller.pause();
                    confirmEdit();
                }
            }
            //取消返回
            if (v == bottomView.getIv_return() || v == bottomView.getTv_cancel()) {
                if (v == bottomView.getTv_cancel()) {
                    MyBeautyStat.onClickByRes(R.string.导入视频编辑页_主页面_取消导入);
                } else {
                    // In a sub-mode, the return arrow logs a stat for that mode (0, 1 or 2).
                    // onBack then returns to the main mode instead of leaving the page.
                    if (bottomView != null && bottomView.mode != -1) {
                        switch (bottomView.mode) {
                            case 0:
                                MyBeautyStat.onClickByRes(R.string.导入视频编辑页_人像列表_返回上一级);
                                break;
                            case 1:
                                MyBeautyStat.onClickByRes(R.string.导入视频编辑页_滤镜列表页_返回上一级);
                                break;
                            case 2:
                                MyBeautyStat.onClickByRes(R.string.导入视频编辑页_调整画面页_返回上一级);
                                break;
                        }
                    }
                }
                onBack();
            }
            //人像
            if (v == bottomView.getIv_faceclean()) {
                MyBeautyStat.onClickByRes(R.string.导入视频编辑页_主页面_打开人像列表);
                // Modes 0, 1 and 2 open the sub-panels. setMode switches the header and moves the
                // range picker, and applyModeUi shows the panel and detaches the progress
                // listener.
                setMode(0);
            }
            //滤镜
            if (v == bottomView.getIv_filter()) {
                MyBeautyStat.onClickByRes(R.string.导入视频编辑页_主页面_打开滤镜列表);
                setMode(1);
            }
            //调整画面
            if (v == bottomView.getIv_canvas()) {
                MyBeautyStat.onClickByRes(R.string.导入视频编辑页_主页面_打开修改画面);
                setMode(2);
            }
            // These menu rows are handed back to the panel, which switches its own content. The
            // cast requires each row to be a ViewGroup.
            if (v == bottomView.getLl_skincolor()) {
                bottomView.onMenuClick((ViewGroup) v);
            }
            if (v == bottomView.getLl_cleanface()) {
                bottomView.onMenuClick((ViewGroup) v);
            }
            if (v == bottomView.getLl_picture()) {
                bottomView.onMenuClick((ViewGroup) v);
            }
            // The frame buttons map to ratio codes 4, 1, 3 and 2, and a button whose code is
            // already current is ignored. Otherwise the edit is marked modified, the video is
            // shrunk to fit, the shrink icon is shown, the ratio is applied and canvas editing
            // starts again.
            if (v == bottomView.getFrame1_1() && videoRatio != 4) {
                controller.modified = true;
                videoView.shrinkVideo();
                bottomView.getIv_skincolor().setImageResource(R.drawable.ic_shrink_video);
                setFrame(4);
                videoView.startCanvasEdit();
            }
            if (v == bottomView.getFrame9_16() && videoRatio != 1) {
                controller.modified = true;
                videoView.shrinkVideo();
                bottomView.getIv_skincolor().setImageResource(R.drawable.ic_shrink_video);
                setFrame(1);
                videoView.startCanvasEdit();
            }
            if (v == bottomView.getFrame235_1() && videoRatio != 3) {
                controller.modified = true;
                videoView.shrinkVideo();
                bottomView.getIv_skincolor().setImageResource(R.drawable.ic_shrink_video);
                setFrame(3);
                videoView.startCanvasEdit();
            }
            if (v == bottomView.getFrame16_9() && videoRatio != 2) {
                controller.modified = true;
                videoView.shrinkVideo();
                bottomView.getIv_skincolor().setImageResource(R.drawable.ic_shrink_video);
                setFrame(2);
                videoView.startCanvasEdit();
            }
        }

        // Restarting alphaAnimator flashes the grid from 0 to 1 to 0 over 1000 ms. alphaAnimator
        // is created in initNinePalaces, so canvas mode must have been opened before this runs.
        @Override
        public void rotatePicture() {
            alphaAnimator.cancel();
            alphaAnimator.start();
            videoView.rotate(false);
            // When rotation leaves the first video's curScale different from fitScale, the fit
            // button shows the shrink icon.
            if (videoView.getVideoInfos().get(0).curScale != videoView.getVideoInfos().get(0).fitScale) {
                bottomView.getIv_skincolor().setImageResource(R.drawable.ic_shrink_video);
            }
        }

        @Override
        public void fitPicture() {
            alphaAnimator.cancel();
            alphaAnimator.start();
            // Toggles the fit. Above fitScale the video is centred and the icon becomes
            // ic_center_video; otherwise it is shrunk and the icon becomes ic_shrink_video.
            if (videoView.getVideoInfos().get(0).curScale > videoView.getVideoInfos().get(0).fitScale) {
                videoView.centerVideo();
                bottomView.getIv_skincolor().setImageResource(R.drawable.ic_center_video);
            } else {
                videoView.shrinkVideo();
                bottomView.getIv_skincolor().setImageResource(R.drawable.ic_shrink_video);
            }
        }

        @Override
        public void onPressDown(View v, MotionEvent event) {

        }

    };
    /**
     * The same instance is added and removed, so removeOnProgressListener can match it.
     */
    private PlayerEvents.ProgressListener progressListener = (progress, fromUser) -> onProgressFrame(progress, fromUser);
    /**
     * Plays one pass of the range loop: restart at leftProgress, seek there, play, then schedule
     * pauseRunnable after the range length so the pass repeats.
     */
    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            playStartProgress = leftProgress;
            VideoInfo info = videoInfos.get(0);
            long videoTime = info.getVideoTime(controller.getProcessMode());
            // The two formulas truncate differently. If rightProgress*videoTime is 5000.2 and
            // playStartProgress*videoTime is 2000.8, the first gives (long) 2999.4 = 2999 ms and
            // the second gives 5000 - 2000 = 3000 ms.
            if (fromCamera) {
                playDuration = (long) ((rightProgress - playStartProgress) * videoTime);
            } else {
                playDuration = (long) (rightProgress * videoTime) - (long) (playStartProgress * videoTime);
            }

            controller.seekTo((long) (videoTime * leftProgress), true);
            controller.play(false);
            // After playDuration ms, pauseRunnable starts the next pass if the player is still
            // playing.
            handler.postDelayed(pauseRunnable, playDuration);
        }
    };
    /**
     * Loops the range only while the player is playing. A paused player is left where it stopped.
     */
    private Runnable pauseRunnable = new Runnable() {
        @Override
        public void run() {
            if (controller.isPlaying()) {
                startPlayback();
            }
        }
    };
    private PageHandler messageHandler;
    private boolean isLoading;
    /**
     * Cap on the total length of the videos in use: (3 * 60 - 1) * 1000 = 179000 ms. canExtend and
     * clampRightProgress both measure against it.
     */
    private long maxDurationMs = (3 * 60 - 1) * 1_000;
    /**
     * Receives range and seek gestures from the VideoSelectedLayout. Moves cancel the loop and
     * mark the controller as seeking; onRangeConfirmed clears seeking and restarts the loop.
     */
    private VideoSelectedLayout.VideoSelectedCallback selectedCallback = new VideoSelectedLayout.VideoSelectedCallback() {
        // Left-edge move: stores both ends, refreshes the shown length if asked, and seeks to left
        // * mDuration so the preview shows the start of the range. For example, 0.25 of 60000 ms
        // seeks to 15000 ms.
        @Override
        public void onRangeChangedByUser(float left, float right, boolean needRefresh) {
            VideoInfo info = getFirstVideoInfo();
            if (info == null) {
                return;
            }

            controller.setSeeking(true);
            cancelPlayback();
            leftProgress = left;
            rightProgress = right;
            if (needRefresh) {
                float progressDuration = rightProgress - leftProgress;
                clipLayout.updateClipRange(progressDuration, info.mDuration);
            }
            long seekMs = (long) ((left) * info.mDuration);
            if (controller.isPlaying()) {
                controller.pause();
            }
            controller.seekTo(seekMs);
        }

        // Behaves like the user variant, but it always refreshes the length and seeks to the right
        // end.
        @Override
        public void onRangeChanged(float left, float right) {
            VideoInfo info = getFirstVideoInfo();
            if (info == null) {
                return;
            }
            controller.setSeeking(true);
            cancelPlayback();
            leftProgress = left;
            rightProgress = right;
            float progressDuration = rightProgress - leftProgress;
            clipLayout.updateClipRange(progressDuration, info.mDuration);
            // Saved in ms for onDragProgress, which adds it to the drag position to place the
            // right edge.
            clipEndTime = (long) (right * info.mDuration);
            if (controller.isPlaying()) {
                controller.pause();
            }
            controller.seekTo(clipEndTime);
        }

        @Override
        public void onRangeConfirmed(float left, float right) {
            // Only playStartProgress and rightProgress change here. leftProgress keeps its value
            // from the earlier move or from onDragEnd.
            playStartProgress = left;
            rightProgress = right;
            // The cap of 1 comes first, then clampRightProgress may lower the value further to
            // keep the total within maxDurationMs.
            rightProgress = rightProgress > 1 ? 1f : rightProgress;
            clampRightProgress();
            controller.setSeeking(false);
            // startPlayback resets playStartProgress to leftProgress, so the loop restarts at the
            // left edge.
            startPlayback();
        }

        // Both handles are enabled only while the total length stays within the cap.
        @Override
        public boolean isLeftHandleEnabled() {
            return canExtend();
        }

        @Override
        public boolean isRightHandleEnabled() {
            return canExtend();
        }

        @Override
        public void onProgressChanged(float progress) {
            if (!controller.isPlaying()) {
                controller.pause();
            }
            // Maps the fraction to the current video's time under SEGENTATION mode before seeking.
            long seek = (long) (progress * controller.currentVideo.getVideoTime(ProcessMode.SEGENTATION));
            controller.seekTo(seek);
        }


        @Override
        public void onSeekStart(float progress) {
            controller.setSeeking(true);
            controller.pause();

        }

        @Override
        public void onSeekStop(float progress) {
            controller.setSeeking(false);
            controller.play(false);
        }

        // Moves a fixed-length window. The seek is progress times the selected length, and
        // rightProgress becomes that position plus the window length, capped at 1. The window
        // length is clipEndTime, or leftDuration when the video is no longer than leftDuration.
        @Override
        public void onDragProgress(float progress) {
            controller.setSeeking(true);
            cancelPlayback();
            // If mSelectEndTime and mSelectStartTime are whole-number types, dividing by 100 and
            // multiplying back floors the length to a multiple of 100 ms; 12345 becomes 12300.
            long seek = (long) (((controller.currentVideo.mSelectEndTime - controller.currentVideo.mSelectStartTime) / 100 * 100) * progress);
            controller.seekTo(seek);
            VideoInfo info = getFirstVideoInfo();
            if (info != null) {
                if (info.mDuration > videoBean.leftDuration) {
                    // For example, seek 5000 ms, clipEndTime 10000 ms and mDuration 60000 ms give
                    // (5000 + 10000) / 60000 = 0.25.
                    rightProgress = ((float) (seek + clipEndTime) * 1f) / info.mDuration * 1f;
                } else {
                    rightProgress = ((float) (seek + videoBean.leftDuration) * 1f) / info.mDuration * 1f;
                }
                rightProgress = rightProgress > 1 ? 1f : rightProgress;
                if (controller.isPlaying()) {
                    controller.pause();
                }
            }
        }

        // Ends a window drag by fixing the left edge at progress and the right edge one clip time
        // later. With mDuration 60000, clip time 10000 and progress 0.25, cur is 25000, so the
        // right edge is about 0.417.
        @Override
        public void onDragEnd(float progress) {
            leftProgress = progress;
            VideoInfo info = getFirstVideoInfo();
            if (info != null) {
                float cur = leftProgress * info.mDuration + info.GetClipTime();
                onRangeConfirmed(progress, (cur * 1f) / info.mDuration * 1f);
            }
        }
    };
    /**
     * A null message does nothing. msg.obj must be an Integer id, because the cast to int throws
     * ClassCastException for any other type.
     */
    private void openThemeArt(Message msg) {
        if (msg != null) {
            int id = (int) msg.obj;

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("key_theme_art_id", id);
            site.openThemeArt(getContext(), params);
        }
    }

    /**
     * Opens the filter manager showing only the FILTER resource type.
     */
    private void openFilterList() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("key_res_type", ResType.FILTER);
        params.put("is_show_only_type", true);
        site.openFilterManage(getContext(), params);
    }

    /**
     * Swaps the first video's current clip time for the new range length in the total, then checks
     * the total against the cap. With used 60000, clip time 10000 and a 20000 ms range, 179000 -
     * (60000 - 10000 + 20000) = 109000, so extending is allowed.
     */
    public boolean canExtend() {
        VideoInfo info = getFirstVideoInfo();
        if (info == null) {
            return false;
        }
        long used = controller.getUsedDuration();
        long dis = (long) ((rightProgress - leftProgress) * info.mDuration);
        return (maxDurationMs - (used - info.GetClipTime() + dis)) >= 0;
    }

    /**
     * Receives the result of the VideoClipTask queued in startClip.
     */
    private VideoProcessCallback processCallback = new VideoProcessCallback() {
        @Override
        public void onSuccess() {
            VideoInfo info = getFirstVideoInfo();
            if (info == null) {
                return;
            }
            // The clipped file replaces the source. mDuration becomes the length selected in
            // startClip; for example, 26000 to 36000 gives 10000 ms.
            info.mClipPath = outputPath;
            info.mDuration = info.mSelectEndTime - info.mSelectStartTime;
            videoBean.path = outputPath;
            videoBean.duration = info.mDuration;
            // Filter and beauty fields are overwritten only when a choice was made on this page;
            // otherwise the bean keeps what it already held.
            if (filterRes != null) {
                videoBean.filterRes = filterRes;
                videoBean.filterID = filterRes.m_id;
                videoBean.alpha = filterRes.getAlpha();
            }
            if (beautyData != null) {
                videoBean.mBeautyData = beautyData;
            }
            videoBean.mvpMatrix = videoView.mvpMatrix;
            // The next page opens only when the view returns a RenderInfo. Without one, the bean
            // is filled but nothing navigates.
            RenderInfo renderInfo = videoView.getOutputParams().getRenderInfo();
            if (renderInfo != null) {
                videoBean.texMatrix = renderInfo.texMatrix;
                videoBean.curScale = renderInfo.curScale;
                videoBean.data = renderInfo.data;
                videoBean.data.duration = videoBean.duration;
                videoBean.video_ratio = videoRatio;
                videoBean.isFinish = false;

                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("key_video_bean", videoBean);
                site.onNext(getContext(), params, fromCamera);
            }
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFail(String error) {
            // Clears the loading state so touches and the back key work again, then reports the
            // failure.
            isLoading = false;
            showLoading(false);
            ToastUtils.show(getContext(), R.string.video_modify_failed);
        }
    };

    private long startTimeMillis;
    private long clipEndTime;
    private String outputPath;

    /**
     * The site must be a VideoSite, because the cast throws for any other BaseSite.
     */
    public VideoBeautifyPage(Context context, BaseSite site) {
        super(context, site);
        this.site = (VideoSite) site;
        initState();
        setBackgroundColor(ThemeColors.getBackgroundColor());
    }

    /**
     * While a clip is processing, every touch is taken here so no child view reacts to it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (isLoading) {
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    /**
     * Runs in the constructor, before any view exists. The no-argument Handler in PageHandler
     * binds to the constructing thread's Looper.
     */
    private void initState() {
        surfaceHeight = controller.surfaceHeight;
        controller.videoInfoList = new ArrayList<>();
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        audioFocusListener = new AudioFocusListener();
        messageHandler = new PageHandler();
    }

    /**
     * 初始化视图
     */
    FrameLayout loadingMask;
    ImageView loadingIcon;
    private ObjectAnimator loadingAnimator;
    /**
     * Builds the preview, random button, play icon, bottom panel and range picker, and hooks the
     * surface callback that starts playback. onEnter calls it before the controller receives the
     * video list.
     */
    protected void initViews() {
        MyBeautyStat.onPageStartByRes(R.string.拍照_导入视频编辑页_主页面);
        setBackgroundColor(0xfff0f0f0);
        videoView = new GLVideoView(getContext(),false);
        videoView.setSurfaceSize(ShareData.m_screenRealWidth, surfaceHeight);
        videoView.setBackgroundColor(0xfff0f0f0);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, //
                surfaceHeight);
        // Centres the preview in the height left above the bottom panel. With a notch, the status
        // bar is taken out first and added back as an offset. For example, screen 2000, surface
        // 1000 and a 700 px panel give (2000 - 1000 - 700) / 2 = 150.
        if (ShareData.m_HasNotch) {
            params.topMargin = ShareData.m_realStatusBarHeight + (ShareData.m_screenRealHeight - ShareData.m_realStatusBarHeight - surfaceHeight - DimenUtils.scaleHeight(707)) / 2;
        } else {
            params.topMargin = (ShareData.m_screenRealHeight - surfaceHeight - DimenUtils.scaleHeight(707)) / 2;
        }

        addView(videoView, params);
        videoView.setOnClickListener(clickListener);

        FrameLayout.LayoutParams randomButtonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        randomButtonParams.gravity = Gravity.BOTTOM | Gravity.END;
        randomButtonParams.rightMargin = DimenUtils.scaleWidth(36);
        // Places the button above the bottom panel by the panel height plus a scaled gap.
        randomButtonParams.bottomMargin = DimenUtils.scaleHeight(707) + DimenUtils.scaleHeight(44);
        randomButton = new ImageView(getContext());
        randomButton.setImageResource(R.drawable.ic_random);
        randomButton.setOnTouchListener(touchListener);
        randomButton.setVisibility(GONE);
        addView(randomButton, randomButtonParams);

        // Runs once after the first layout pass, since it removes itself. It rebinds the player
        // views and lets the controller react to the laid-out size.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                bindPlayer();
                if (controller != null) {
                    controller.onLayoutReady(getContext());
                }
            }
        });

        playIcon = new ImageView(getContext());
        playIcon.setImageResource(R.drawable.ic_video_play);
        FrameLayout.LayoutParams playIconParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        if (ShareData.m_HasNotch) {
            playIconParams.topMargin = ShareData.m_realStatusBarHeight + (ShareData.m_screenRealHeight - ShareData.m_realStatusBarHeight - surfaceHeight - DimenUtils.scaleHeight(707)) / 2;
        } else {
            playIconParams.topMargin = (ShareData.m_screenRealHeight - surfaceHeight - DimenUtils.scaleHeight(707)) / 2;
        }
        // Starts at the preview's top and moves down by half the surface height, less half of
        // scaleWidth(150), to sit near the preview's vertical middle.
        playIconParams.topMargin += surfaceHeight / 2 - DimenUtils.scaleWidth(150) / 2;
        addView(playIcon, playIconParams);
        playIcon.setVisibility(INVISIBLE);

        FrameLayout.LayoutParams ninePalacesParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        ninePalacesParams.topMargin = controller.surfaceTop + controller.surfaceHeight - ShareData.PxToDpi_xhdpi(60);
        // Wires the range picker and progress listener. Then, on the UI thread, it selects the
        // controller's first video, switches to CLIP mode with looping, reads the picker's range
        // and adds playListener. The range loop cannot start before this point.
        videoView.setonCreateSurfaceListener(new GLVideoView.SurfaceCreatedListener() {
            @Override
            public void onSurfaceCreated() {
                surfaceReady = true;
                clipLayout.setVideoSelectedCallback(selectedCallback);
                controller.playerView.addOnProgressListener(progressListener);
                ThreadUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // controller.videoInfoList must hold at least one entry here, because
                        // get(0) throws on an empty list.
                        controller.currentVideo = controller.videoInfoList.get(0);
                        clipLayout.setFeature(ProcessMode.CLIP);
                        controller.setProcessMode(ProcessMode.CLIP);
                        controller.playerView.setPlayIndex(0);
                        controller.playerView.setLooping(true);
                        clipLayout.setVideoInfoWithList(false, getFirstVideoInfo(), ProcessMode.CLIP);
                        leftProgress = clipLayout.getLeftProgress();
                        rightProgress = clipLayout.getRightProgress();
                        controller.playerView.addOnPlayListener(playListener);
                    }
                });
            }
        });
        // Binds right away as well, so controller.playerView is set before initPlayer runs below.
        bindPlayer();

        bottomView = new BottomView(getContext(), messageHandler);
        bottomView.initFilterPanel();
        bottomView.setBackgroundColor(ThemeColors.getBackgroundColor());
        bottomView.setGravity(Gravity.BOTTOM);
        FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, //
                DimenUtils.scaleHeight(707),//
                Gravity.BOTTOM | Gravity.LEFT);
        addView(bottomView, bottomParams);
        bottomView.setManTouchListener(bottomListener);

        RelativeLayout.LayoutParams clipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        clipParams.topMargin = DimenUtils.scaleHeight(175);
        clipLayout = new VideoSelectedLayout(getContext());
        clipLayout.setLayoutParams(clipParams);
        // The range picker is a child of the bottom panel, so it moves and hides with the panel.
        bottomView.addView(clipLayout);

        RelativeLayout.LayoutParams bottomLeftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomLeftParams.topMargin = DimenUtils.scaleHeight(274);
        //设置监听
        bottomView.setManTouchListener(bottomListener);

        controller.initPlayer(getContext());
    }

    /**
     * Gives the controller the GLVideoView and play icon this page created.
     */
    private void bindPlayer() {
        if (controller != null) {
            controller.playerView = videoView;
            controller.playIcon = playIcon;
        }
    }

    /**
     * Accepts key_video_bean as one VideoBean, or as an ArrayList whose first entry is used, plus
     * key_video_info_list. Views are built only when params is non-null.
     */
    @Override
    public void onEnter(HashMap<String, Object> params) {
        VideoScreenHelper.enterFullScreen(getContext());
        if (params != null) {
            if (params.containsKey("key_video_bean")) {
                Object result = params.get("key_video_bean");
                if (result instanceof VideoBean) {
                    VideoBean bean = (VideoBean) result;
                    fromCamera = bean.isFromCamera;
                    videoBean = bean;
                    videoRatio = bean.video_ratio;
                } else if (result instanceof ArrayList) {
                    videoBean = ((ArrayList<VideoBean>) result).get(0);
                    videoRatio = ((ArrayList<VideoBean>) result).get(0).video_ratio;
                    fromCamera = ((ArrayList<VideoBean>) result).get(0).isFromCamera;
                }
                Object object = params.get("key_video_info_list");
                if (object instanceof ArrayList) {
                    videoInfos = (ArrayList<VideoInfo>) object;
                }
            }
            // Audio focus and views come before the controller receives the videos. setFrame needs
            // bottomView, videoView and videoBean to exist already.
            requestAudioFocus();
            initViews();
            controller.setVideoInfos(videoInfos, videoRatio);
            controller.setVideoBean(videoBean);
            setFrame(videoRatio);
        }
        applyKeepScreenOn(true);

        if (params != null) {
            params.clear();
        }

        VideoInfo info = getFirstVideoInfo();
        // Without a first video, the page leaves at once.
        if (info == null) {
            onBack();
            return;
        }
        clipLayout.setVideoInfo(info, ProcessMode.Edit);

        // For recorded videos, leftDuration fixes the range. When videoSection is not 1, the
        // minimum and maximum match and the window is frozen. Section 1 only caps the maximum,
        // centres the window and disables dragging.
        if (fromCamera) {
            if (videoBean.videoSection != 1) {
                info.setMaxClipTime(videoBean.leftDuration);
                clipLayout.setMinClipTime(videoBean.leftDuration);
                clipLayout.setMode(VideoSelectedLayout.Mode.Freeze);
            } else {
                info.setMaxClipTime(videoBean.leftDuration);
                clipLayout.setMode(VideoSelectedLayout.Mode.alignCenter);
                clipLayout.setCanDrag(false);
            }
            leftProgress = 0;
        } else {

            // Album videos over 30 s get a 30000 ms cap, which also becomes leftDuration and so
            // clipEndTime. Shorter ones start from a 10000 ms default aligned left.
            if (info.mDuration > 30 * 1000) {
                info.setMaxClipTime(30 * 1000);
                videoBean.leftDuration = 30 * 1000;
                clipLayout.setMode(VideoSelectedLayout.Mode.alignCenter);
                clipLayout.setCanDrag(false);

            } else {
                //从相册来的视频，默认时间
                info.setDefaultTime(10 * 1000);
                clipLayout.setMode(VideoSelectedLayout.Mode.alignLeft);
                clipLayout.setCanDrag(false);
            }
        }

        // The picker computes the starting fractions from the limits set above.
        leftProgress = clipLayout.getLeftProgress();
        rightProgress = clipLayout.getRightProgress();
        clipLayout.setFeature(ProcessMode.Edit);
        clipEndTime = videoBean.leftDuration;
    }

    /**
     * The Context must be an Activity. Because of the flag guard, repeated calls with the same
     * value do nothing.
     */
    private void applyKeepScreenOn(boolean keepScreenOn) {
        if (keepScreenOn && !screenOnApplied) {
            ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            screenOnApplied = true;
        } else if (!keepScreenOn && screenOnApplied) {
            ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            screenOnApplied = false;
        }
    }

    @Override
    public void onPageResume() {
        requestAudioFocus();
        applyKeepScreenOn(true);
    }

    /**
     * A back press in a sub-mode returns to the main mode and is consumed. handleBack runs only in
     * the main mode.
     */
    @Override
    public void onBack() {
        if (bottomView != null && bottomView.mode != -1) {
            setMode(-1);
            bottomView.mode = -1;
            return;
        }

        handleBack();
    }

    private void handleBack() {
        // modified is set by frame, beauty and filter changes and by confirmEdit. Any of these
        // makes back pause playback and ask for confirmation instead of leaving.
        if (controller.modified) {
            controller.pause();
            showAbandonDialog();
        } else if (site != null) {
            site.onBack(getContext());
        }
    }

    /**
     * PageHandler also calls this before opening another page, so audio focus, playback and the
     * screen flag are released while that page is shown.
     */
    @Override
    public void onPagePause() {
        abandonAudioFocus();
        controller.onPause();
        applyKeepScreenOn(false);
    }

    /**
     * Tears down in order. The play listener and runnables go first so no callback restarts
     * playback. Then come the controller, the timeline and queued processing tasks, and finally
     * the view and panel resources. Clearing the message handler drops queued panel messages.
     */
    @Override
    public void onPageClose() {
        VideoScreenHelper.exitFullScreen(getContext());
        applyKeepScreenOn(false);
        controller.playerView.removeOnPlayListener(playListener);
        handler.removeCallbacks(playRunnable);
        handler.removeCallbacks(pauseRunnable);
        stopLoadingAnimator();
        controller.release();
        clipLayout.resetTimeLine();
        VideoProcessor.getInstance().cancelAll();
        abandonAudioFocus();
        if (videoView != null) {
            videoView.release();
        }
        if (bottomView != null) {
            bottomView.releaseRandomPicker();
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        clickListener = null;
        MyBeautyStat.onPageEndByRes(R.string.拍照_导入视频编辑页_主页面);
    }

    /**
     * Results 73 and 74 may carry need_refresh and key_theme_art_id. A refresh reloads the filter
     * list and, when an id came back, reselects it after 200 ms. Any notification resumes audio
     * focus and the screen flag if playback is stopped.
     */
    @Override
    public void onNotify(int resultId, HashMap<String, Object> params) {
        boolean needRefresh = false;
        int filterUri = -1;
        if (resultId == 74 || resultId == 73) {
            if (params != null) {

                Object needObj = params.get("need_refresh");
                if (needObj instanceof Boolean) {
                    needRefresh = (boolean) needObj;
                }

                Object filterObj = params.get("key_theme_art_id");
                if (filterObj instanceof Integer) {
                    filterUri = (int) filterObj;
                }
            }

            if (needRefresh && bottomView != null) {
                bottomView.refreshFilters();
                if (filterUri != -1) {
                    int finalFilterUri = filterUri;
                    postDelayed(() -> {
                        restoreMode(finalFilterUri);
                    }, 200);
                }
            }
        }
        if (!controller.isPlaying()) {
            onPageResume();
        }
    }

    /**
     * Clears the current selection before selecting the filter by uri, so only one filter ends up
     * selected.
     */
    private void restoreMode(int filterUri) {
        if (bottomView != null) {
            bottomView.cancelFilterSelect();
            bottomView.selectFilterByUri(filterUri, 1);
        }
    }

    /**
     * Focus is requested only when music is already active, and only as a transient gain.
     */
    private void requestAudioFocus() {
        musicActive = audioManager.isMusicActive();
        if (musicActive) {
            audioManager.requestAudioFocus(audioFocusListener, //
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    private void abandonAudioFocus() {
        if (musicActive) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    private AlbumDialog confirmDialog;

    private void showAbandonDialog() {
        // Built once and reused for later back presses. Confirming leaves through the site; the
        // cancel callback does nothing.
        if (confirmDialog == null) {
            confirmDialog = AlbumDialog.create(getContext(), 1);
            confirmDialog.setMessage(getContext().getString(R.string.make_sure_abandon_edit_pic));
            confirmDialog.setListener(new AlbumDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm(AlbumDialog dialog) {
                    if (site != null) {
                        site.onBack(getContext());
                    }
                }

                @Override
                public void onCancel(AlbumDialog dialog) {

                }
            });
        }
        confirmDialog.show();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Hides the status and navigation bars on every visibility change, whatever the new
        // visibility is.
        setStatusBarVisible(View.GONE);
    }

    private void setStatusBarVisible(int visibility) {
        ShareData.showOrHideStatusAndNavigation(getContext(), visibility == View.VISIBLE, -1, visibility == View.VISIBLE, ShareData.m_HasNotch);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            VideoScreenHelper.enterFullScreen(getContext());
        }
    }

    /**
     * Applies a ratio code. A new code resets rotateAngle and updates the panel and view. Either
     * way, the frame is refreshed, playback resumes and the grid is padded to the surface insets.
     * onEnter passes the code it just stored, so only the second part runs there.
     */
    private void setFrame(int ratio) {
        bottomView.clearFrameSelection();
        if (videoRatio != ratio) {
            videoRatio = ratio;
            videoBean.rotateAngle = 0;
            bottomView.setSelectFrame(ratio);
            videoView.setPlayRatio(ratio);
        }
        videoView.refreshFrame();
        if (!controller.isPlaying()) {
            controller.play(false);
        }
        if (ninePalacesView != null) {
            ninePalacesView.setPadding(videoView.getSurfaceLeft(), videoView.getSurfaceTop(), videoView.getSurfaceLeft(), videoView.getSurfaceTop());
        }
    }

    private void randomizeFilter() {
        if (bottomView != null) {
            bottomView.randomFilter();
        }
    }

    /**
     * bottomView.mode is set first because onBack and the return-arrow stats read it. Modes 0 to 2
     * hide cancel and confirm, show the title and return arrow, and move the range picker; -1
     * restores the main header.
     */
    public void setMode(int mode) {
        bottomView.mode = mode;
        switch (mode) {
            case -1:
                bottomView.getTv_title().setVisibility(GONE);
                bottomView.getIv_return().setVisibility(View.GONE);
                bottomView.getTv_cancel().setVisibility(VISIBLE);
                bottomView.getTv_confirm().setVisibility(VISIBLE);
                randomButton.setVisibility(View.GONE);
                applyModeUi(mode);
                break;
            case 0:
                bottomView.getTv_title().setVisibility(View.VISIBLE);
                bottomView.getTv_title().setText(R.string.edit_face);
                bottomView.getIv_return().setVisibility(View.VISIBLE);
                bottomView.getTv_cancel().setVisibility(GONE);
                bottomView.getTv_confirm().setVisibility(GONE);
                AnimUtils.animate(clipLayout, 150, 0, 1, 0, DimenUtils.scaleHeight(800), null);
                applyModeUi(mode);
                break;
            case 1:
                // The random-filter button is shown in mode 1, and only mode -1 hides it again.
                randomButton.setVisibility(View.VISIBLE);
                bottomView.getTv_title().setVisibility(View.VISIBLE);
                bottomView.getTv_title().setText(R.string.filter);
                bottomView.getIv_return().setVisibility(View.VISIBLE);
                bottomView.getTv_cancel().setVisibility(GONE);
                bottomView.getTv_confirm().setVisibility(GONE);
                AnimUtils.animate(clipLayout, 150, 0, 1, 0, DimenUtils.scaleHeight(800), null);
                applyModeUi(mode);
                break;
            case 2:
                bottomView.getTv_title().setVisibility(View.VISIBLE);
                bottomView.getTv_title().setText(R.string.canvasAdjust);
                bottomView.getIv_return().setVisibility(View.VISIBLE);
                bottomView.getTv_cancel().setVisibility(GONE);
                bottomView.getTv_confirm().setVisibility(GONE);
                applyModeUi(mode);
                // Canvas editing starts before the grid exists, and initNinePalaces then pads the
                // grid from the surface insets.
                videoView.startCanvasEdit();
                AnimUtils.animate(clipLayout, 150, 0, 1, 0, DimenUtils.scaleHeight(800), null);
                initNinePalaces();
                break;
        }

    }

    /*调整画面*/
    private FrameNinePalacesView ninePalacesView;
    private ObjectAnimator alphaAnimator;

    /**
     * Creates the drag and scale grid over the preview on first use, and on later calls only shows
     * it again. Grid gestures move and scale the video. alphaAnimator is rebuilt on every call so
     * it targets the grid and fades it 0, 1, 0 over 1000 ms.
     */
    private void initNinePalaces() {

        if (ninePalacesView == null) {
            ninePalacesView = new FrameNinePalacesView(getContext());
            ninePalacesView.setAlpha(0f);
            ninePalacesView.setPadding(videoView.getSurfaceLeft(), videoView.getSurfaceTop(), videoView.getSurfaceLeft(), videoView.getSurfaceTop());
            ninePalacesParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ninePalacesParams.gravity = Gravity.CENTER_HORIZONTAL;
            videoView.addView(ninePalacesView, ninePalacesParams);

            ninePalacesView.setOnViewDragListener(new FrameNinePalacesView.ViewDragListener() {
                @Override
                public void onDrag(float distanceX, float distanceY) {
                    // During a drag the grid stays fully visible; the fade restarts when the drag
                    // ends.
                    videoView.translate(distanceX, distanceY);
                    alphaAnimator.cancel();
                    ninePalacesView.setAlpha(1f);
                }

                @Override
                public void onScale(float scale, float focusX, float focusY) {
                    videoView.scale(focusX, focusY, scale);
                    alphaAnimator.cancel();
                    ninePalacesView.setAlpha(1f);
                    if (videoView.getVideoInfos().get(0).curScale != videoView.getVideoInfos().get(0).fitScale) {
                        bottomView.getIv_skincolor().setImageResource(R.drawable.ic_shrink_video);
                    }
                }

                @Override
                public void onScaleEnd() {
                    videoView.onScaleFinished();
                    MyBeautyStat.onClickByRes(R.string.导入视频编辑页_调整画面页_双指缩放画面);
                }

                @Override
                public void onDragEnd(float distanceX, float distanceY) {
                    videoView.endTranslate(distanceX, distanceY);
                    alphaAnimator.cancel();
                    alphaAnimator.start();
                }

                // A tap hides the grid and toggles playback, as a tap on the preview does.
                @Override
                public void onTap() {
                    ninePalacesView.setAlpha(0f);
                    if (controller.isPlaying()) {
                        controller.pause();
                    } else {
                        controller.play(false);
                    }
                }

                @Override
                public void onRelease() {
                    ninePalacesView.setAlpha(0f);
                }
            });
        } else {
            ninePalacesView.setVisibility(VISIBLE);
        }
        alphaAnimator = ObjectAnimator.ofFloat(ninePalacesView, View.ALPHA, 0, 1, 0);
        alphaAnimator.setDuration(1000);
    }

    /**
     * Mode -1 reverses the picker animation, hides the panel and grid, ends canvas editing and
     * reattaches the progress listener. Modes 0 to 2 show the panel and detach it. Both paths
     * cancel the range loop and call play(true).
     */
    private void applyModeUi(int mode) {
        switch (mode) {
            case -1:
                AnimUtils.animate(clipLayout, 150, 0, 1, DimenUtils.scaleHeight(500), 0, null);
                bottomView.setPanelVisible(false);
                if (ninePalacesView != null && ninePalacesView.getVisibility() == VISIBLE) {
                    ninePalacesView.setVisibility(GONE);
                }
                videoView.endCanvasEdit();
                attachProgressListener();
                break;
            case 0:
                detachProgressListener();
                bottomView.setPanelVisible(true);
                break;
            case 1:
                detachProgressListener();
                bottomView.setPanelVisible(true);
                break;
            case 2:
                bottomView.setPanelVisible(true);
                if (fromCamera) {
                    // Recorded videos hide the picture menu row in canvas mode.
                    bottomView.getLl_picture().setVisibility(INVISIBLE);
                }
                bottomView.setSelectFrame(videoRatio);
                detachProgressListener();
                break;
        }
    }

    public void detachProgressListener() {
        controller.playerView.removeOnProgressListener(progressListener);
        cancelPlayback();
        controller.play(true);
    }

    public void attachProgressListener() {
        controller.playerView.addOnProgressListener(progressListener);
        cancelPlayback();
        controller.play(true);
    }

    /**
     * Stops the range loop. If the animator is mid-run, its value is saved into playStartProgress
     * first, and its listeners are removed so cancel() notifies none. The runnables are then
     * removed; the final cancel() has no effect when the animator was not running.
     */
    private void cancelPlayback() {
        if (progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.removeAllListeners();
            playStartProgress = (float) progressAnimator.getAnimatedValue();
            progressAnimator.cancel();
        }
        handler.removeCallbacks(playRunnable);
        handler.removeCallbacks(pauseRunnable);
        progressAnimator.cancel();
    }

    /**
     * Computes playDuration with the same two roundings as playRunnable. It then restarts the
     * animator linearly from playStartProgress to rightProgress.
     */
    private void animateProgress(int totalDuration) {
        if (fromCamera) {
            playDuration = (long) ((rightProgress - playStartProgress) * totalDuration);
        } else {
            playDuration = (long) (rightProgress * totalDuration) - (long) (playStartProgress * totalDuration);
        }
        // ValueAnimator.setDuration throws IllegalArgumentException for a negative duration, which
        // a right edge left of the start would produce.
        playDuration = Math.abs(playDuration);

        progressAnimator.cancel();
        progressAnimator.setFloatValues(playStartProgress, rightProgress);
        progressAnimator.setDuration(playDuration);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.removeAllUpdateListeners();
        progressAnimator.removeAllListeners();
        progressAnimator.start();
    }

    /**
     * Caps rightProgress so the range uses no more than the time left under maxDurationMs,
     * counting the first video's current clip time as free. With used 60000, clip time 10000 and
     * mDuration 200000, the cap is leftProgress + 129000 / 200000 = leftProgress + 0.645.
     */
    public void clampRightProgress() {
        VideoInfo videoInfo = getFirstVideoInfo();
        if (videoInfo == null) {
            return;
        }

        long usedDuration = controller.getUsedDuration();
        long clipDuration = videoInfo.GetClipTime();
        float max = leftProgress
                + (float) (maxDurationMs - usedDuration + clipDuration) / videoInfos.get(0).mDuration;
        if (rightProgress >= max) {
            rightProgress = max;
        }
    }

    /**
     * Runs playRunnable directly on the calling thread, not through the handler.
     */
    private void startPlayback() {
        startTimeMillis = System.currentTimeMillis();
        playRunnable.run();
    }

    /**
     * Continues from playStartProgress. The animator covers the remaining fraction, and
     * playRunnable is posted after that time to restart at the left edge. playDuration is
     * recomputed without truncating each term; for example, start 0.5, right 0.75 and 8000 ms give
     * 2000 ms.
     */
    private void resumePlayback() {
        VideoInfo info = getFirstVideoInfo();
        if (info == null) {
            return;
        }
        long totalDuration = info.getVideoTime(controller.getProcessMode());
        animateProgress((int) totalDuration);
        playDuration = (long) (rightProgress * totalDuration - playStartProgress * totalDuration);
        handler.removeCallbacks(playRunnable);
        handler.removeCallbacks(pauseRunnable);
        handler.postDelayed(playRunnable, playDuration);
    }

    /**
     * Returns null when the list is empty; the list itself must be set.
     */
    @Nullable
    private VideoInfo getFirstVideoInfo() {
        return videoInfos.size() > 0 ? videoInfos.get(0) : null;
    }

    /**
     * Without a process mode the page backs out. Otherwise the edit is marked modified, and work
     * starts only in CLIP mode.
     */
    private void confirmEdit() {
        if (controller.getProcessMode() == null) {
            onBack();
            return;
        }

        controller.modified = true;
        switch (controller.getProcessMode()) {
            case CLIP:

                startClip();
                break;
        }
    }

    /**
     * Turns the fractions into milliseconds, then moves the start left so the range is at least
     * the video's clip time.
     */
    private void startClip() {
        VideoInfo info = getFirstVideoInfo();
        if (info == null) {
            return;
        }

        long start = 0;
        long end = 0;
        if (!fromCamera) {
            start = (long) (leftProgress * info.mDuration);
            end = (long) (rightProgress * info.mDuration);
            if (start > end) {
                end = start + end;
            }
        } else {
            start = (long) (leftProgress * info.mDuration);
            end = (long) (rightProgress * info.mDuration);
            if (start > end) {
                end = start + end;
            }
        }

        // For example, mDuration 60000, left 0.5 and right 0.6 give 30000 to 36000. With a clip
        // time of 10000, 40000 > 36000, so the start moves to 26000.
        if (start + info.GetClipTime() > end) {
            start = end - info.GetClipTime();
        }

        controller.pause();
        // The name is a random UUID followed by the current epoch milliseconds, so repeated
        // confirms write to different files.
        outputPath = PathUtils.getVideoDir() + File.separator + UUID.randomUUID() + (new Date().getTime()) + ".mp4";

        // Stored on the VideoInfo so onSuccess can derive the new mDuration from them.
        info.mSelectStartTime = start;
        info.mSelectEndTime = end;
        // The source path comes from controller.currentVideo, while the start and end times come
        // from getFirstVideoInfo.
        VideoClipTask task = new VideoClipTask(getContext(), controller.currentVideo.mClipPath, outputPath, start, end);

        task.setOnProcessListener(processCallback);
        // VideoProcessor runs the task and reports to processCallback; onPageClose cancels all its
        // tasks.
        VideoProcessor.getInstance().addTask(task);
    }

    private static void onProgressFrame(float progress, boolean fromUser) {

    }

    /** Stops the loading icon's spin, if one runs. */
    private void stopLoadingAnimator() {
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
            loadingAnimator = null;
        }
    }

    /**
     * Showing sets isLoading, builds the mask on first use (a centred rounded box with a spinner
     * and a label) and starts an endless 500 ms rotation. Hiding stops the spin, hides the mask,
     * resets the icon and leaves isLoading to the caller. Because loadingIcon is then null, the
     * next show builds a new mask.
     */
    private void showLoading(boolean show) {
        if (show) {
            isLoading = true;
            if (loadingIcon==null) {
                loadingMask=new FrameLayout(getContext());
                loadingMask.setBackground(DrawableUtils.createRoundRect(getResources().getColor(R.color.black_70),DimenUtils.scaleWidth(15)));
                FrameLayout.LayoutParams loadingParams=new FrameLayout.LayoutParams(DimenUtils.scaleWidth(370),DimenUtils.scaleHeight(210));
                loadingParams.gravity=Gravity.CENTER;
                addView(loadingMask,loadingParams);
                loadingIcon = new ImageView(getContext());
                loadingIcon.setImageResource(R.drawable.ic_circle_loading_edit);

                FrameLayout.LayoutParams loadingIconParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                loadingIconParams.gravity=Gravity.CENTER_HORIZONTAL;
                loadingIconParams.topMargin=DimenUtils.scaleHeight(40);
                loadingMask.addView(loadingIcon,loadingIconParams);

                TextView tv=new TextView(getContext());
                tv.setText(R.string.video_processing);
                tv.setTextColor(getResources().getColor(com.elnenor.certify.R.color.white));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
                FrameLayout.LayoutParams loadingTvParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                loadingTvParams.gravity=Gravity.CENTER_HORIZONTAL;
                loadingTvParams.topMargin=DimenUtils.scaleHeight(124);
                loadingMask.addView(tv,loadingTvParams);
            }
            // Any earlier rotation is cancelled first, so only one animator spins the icon.
            stopLoadingAnimator();
            ObjectAnimator animator = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0f, 360f);
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.setDuration(500);
            animator.start();
            loadingAnimator = animator;
        } else {
            stopLoadingAnimator();
            if (loadingMask!=null) {
                loadingMask.setVisibility(GONE);
                loadingIcon.clearAnimation();
                loadingIcon.setRotation(0);
                loadingIcon = null;
            }
        }
    }

    /**
     * Back is always consumed. While loading it is ignored, so the page stays open during
     * processing.
     */
    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(!isLoading){
                    onBack();
                }
                return true;
        }
        return super.onPageKeyDown(keyCode, event);
    }

    private static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    }

    /**
     * Handles panel messages: 1 sets beauty data, 2 sets a FilterRes2 filter, and 3 and 4 pause
     * this page before opening theme art or the filter list. Beauty and filter changes reach the
     * preview, and mark the edit modified, only when videoView exists.
     */
    private class PageHandler extends Handler {

        public PageHandler() {

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The cast has no type check, so message 1 must carry an IBeautyData or null;
                    // any other type throws ClassCastException.
                    beautyData = (IBeautyData) msg.obj;
                    if (videoView != null) {
                        controller.modified = true;
                        videoView.setBeautyData(beautyData);
                    }
                    break;
                case 2:
                    if (msg.obj instanceof FilterRes2) {
                        filterRes = (FilterRes2) msg.obj;
                        if (videoView != null) {
                            controller.modified = true;
                            videoView.setFilter(filterRes);
                        }
                    }
                    break;
                case 3:
                    onPagePause();
                    openThemeArt(msg);
                    break;
                case 4:
                    onPagePause();
                    openFilterList();
                    break;
            }
        }
    }

}
