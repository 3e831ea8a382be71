/*
 * Hosts a square OpenGL preview that plays a list of clips as one sequence, with optional
 * background music kept in step through the player's start, end and seek callbacks. setVideoBeens
 * must run first: it builds the title and video view and wires the player. The progress bar, save
 * tip and play button exist only after the first global layout pass. Touches are ignored until the
 * GL surface exists. After that, a horizontal drag pauses both video and music, seeks by distance,
 * and resumes on release only if the preview was playing. A tap inside the video area toggles play
 * and pause. The progress bar fades in on pause or drag and hides itself 1.5 s later.
 */
package com.elnenor.video.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.album.ui.GradientProgressBar;
import com.elnenor.camera21.R;
import com.elnenor.theme.ThemeColors;
import com.elnenor.utils.DimenUtils;
import com.elnenor.video.bean.VideoBean;
import com.elnenor.video.render.GLVideoView;
import com.elnenor.video.render.PlayerEvents;
import com.elnenor.video.render.RenderInfo;
import com.elnenor.video.save.SaveParams;

import java.io.IOException;
import java.util.List;

public class VideoPreviewContainer extends RelativeLayout implements View.OnClickListener {
    /**
     * Width and height both start at the screen width, so the video view and its tap rectangle are
     * square.
     */
    private int videoWidth = ShareData.m_screenWidth;
    private int videoHeight = ShareData.m_screenWidth;

    private Handler handler;
    private GLVideoView videoView;
    private List<VideoBean> videoBeans;
    private int touchSlop;
    private int downX;
    private int downY;
    private int lastX;
    private int lastY;

    private TextView title;
    private GradientProgressBar progressBar;
    private ObjectAnimator alphaAnimator;
    private ImageView playButton;
    private TextView saveTip;

    private boolean dragged;
    private RectF playRect = new RectF();
    /**
     * Starts true because the video view is set to autoplay. It is the user-facing play state that
     * a drag restores on release, separate from whether the video view is playing right now.
     */
    private boolean playing = true;
    private long totalDuration;
    private VideoBean videoBean;
    /**
     * Set to true by the surface-created callback. Until then both touch handlers fall through to
     * RelativeLayout.
     */
    private boolean uiEnabled;
    /**
     * Mirrors the progress bar's current alpha so that each new fade starts from where the last
     * one stopped.
     */
    private float alpha = 0.0f;
    private boolean animating;
    /**
     * Set just before a running fade is cancelled, so that its onAnimationEnd does not schedule an
     * auto-hide.
     */
    private boolean animationCancelled;

    private MediaPlayer mediaPlayer;
    private String musicPath;
    private int videoDuration;
    /**
     * Makes onVideoStart start the music only once. Later clip starts leave the music to the seek
     * and end callbacks.
     */
    private boolean started;

    private VideoPreviewListener listener;

    public VideoPreviewContainer(@NonNull Context context) {
        this(context, null);
    }

    public VideoPreviewContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPreviewContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setClickable(true);
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Message 1 is sent by scheduleHide. While a drag is in progress the bar stays
                // visible, and the drag's release fades it out instead.
                if (msg.what == 1) {
                    if (!dragged) fadeProgressBar(false);
                }
                return true;
            }
        });
    }

    public void setVideoBeens(List<VideoBean> list) {
        // A null or empty list is ignored. Only the first bean's music is used, and a zero
        // musicDuration counts as no music.
        if (list != null && list.size() > 0) {
            videoBeans = list;
            videoBean = list.get(0);
            // 设置音乐
            if (!TextUtils.isEmpty(videoBean.musicPath) && videoBean.musicDuration != 0) {
                musicPath = videoBean.musicPath;
            }
            initViews();
            setupPlayer();
        }
    }

    /**
     * Builds the player and its listeners once, then loads musicPath synchronously. videoDuration
     * holds the music length in ms and is later used to clamp seeks.
     */
    private void prepareMusic() {
        if (TextUtils.isEmpty(musicPath)) return;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setVolume(1.0f, 1.0f);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When the music runs out before the video, it rewinds and is left paused at
                    // the start. onVideoEnd or onSeekComplete can start it again.
                    mp.seekTo(0);
                    if (!mp.isPlaying()) {
                        mp.start();
                        mp.pause();
                    }
                }
            });
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    // A seek made while the preview is paused or being dragged must not start the
                    // music.
                    if (playing && !dragged) {
                        if (!mediaPlayer.isPlaying()) mediaPlayer.start();
                    }
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoDuration = mp.getDuration();
                }
            });
        }
        try {
            // reset() lets the same player take a new path on every call. On IOException the
            // trace is printed and the player is released.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(musicPath);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void pauseMusic() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.pause();
        }
    }

    private void resumeMusic() {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) mediaPlayer.start();
        }
    }

    public void setTitleTip(String tip) {
        title.setText(tip);
    }

    private void pauseVideo() {
        if (videoView == null) return;
        if (videoView.isVideoPlaying()) videoView.pausePlay();
    }

    private void resumeVideo() {
        if (videoView == null) return;
        if (!videoView.isVideoPlaying()) videoView.startPlay();
    }

    public SaveParams getSaveParams() {
        return videoView != null ? videoView.getOutputParams() : null;
    }

    public float getLeftRatio() {
        return videoView != null ? videoView.getLeftRatio() : 0;
    }

    public float getTopRatio() {
        return videoView != null ? videoView.getTopRatio() : 0;
    }

    public Bitmap getCurFrame() {
        return videoView != null ? videoView.getFrame() : null;
    }

    public void pausePlayback() {
        if (playing) {
            playing = false;
            if (playButton != null && playButton.getVisibility() != VISIBLE) playButton.setVisibility(VISIBLE);
            if (progressBar != null) fadeProgressBar(true);
            pauseMusic();
            // 控制videoView停止播放
            pauseVideo();
        }
    }

    public void resumePlayback() {
        if (!playing) {
            playing = true;
            if (playButton != null && playButton.getVisibility() != GONE) playButton.setVisibility(GONE);
            if (progressBar != null) fadeProgressBar(false);
            resumeMusic();
            // 控制videoView继续播放
            resumeVideo();
        }
    }

    public void setSaveTipVisibility(boolean visible) {
        if (visible) {
            saveTip.setVisibility(VISIBLE);
        } else {
            saveTip.setVisibility(GONE);
        }
    }

    private void setupPlayer() {
        if (videoBeans == null || videoBeans.size() <= 0) return;
        videoView.setPlayCallBack(new GLVideoView.PlayCallback() {
            @Override
            public void onVideoStart(int curId) {
                // 音乐开始播放
                if (curId >= 0 && curId < videoBeans.size()) {
                    // Music is started here only when the reported clip index is valid and the
                    // music has not been started before.
                    if (mediaPlayer != null && !started) {
                        started = true;
                        mediaPlayer.start();
                    }
                }
            }

            @Override
            public void onVideoEnd(int lastId) {
                // Only the end of the last clip restarts the music from 0, so the track lines up
                // with the loop of the whole sequence. Ends of earlier clips leave it running.
                if (lastId == videoBeans.size() - 1) {
                    if (mediaPlayer != null) {
                        if (!mediaPlayer.isPlaying()) mediaPlayer.start();
                        mediaPlayer.seekTo(0);
                    }
                }
            }

            @Override
            public void onSeek(int index, long timeInIndex) {
                if (index >= 0 && index < videoBeans.size()) {
                    if (mediaPlayer != null) {
                        // The time within the current clip is used directly as the music position,
                        // clamped to the music length. For example, with 10000 ms of music, 12000
                        // becomes 9998 and -50 becomes 0.
                        if (timeInIndex > videoDuration) {
                            mediaPlayer.seekTo(videoDuration - 2);
                        } else if (timeInIndex < 0) {
                            mediaPlayer.seekTo(0);
                        } else {
                            mediaPlayer.seekTo((int) timeInIndex);
                        }
                    }
                }
            }
        });
        // The ratio of the first bean applies to the whole sequence.
        videoView.setPlayRatio(videoBeans.get(0).video_ratio);
        videoView.setAutoPlay(true);
        videoView.setVideoInfoList(videoBeans.toArray(new VideoBean[videoBeans.size()]));
        List<RenderInfo> infos = videoView.getVideoInfos();
        // The render info list is indexed in step with videoBeans, so entry i takes bean i's
        // matrices. Filter and beauty data are copied only for beans whose isFinish is false.
        for (int i = 0; i < videoBeans.size(); i++) {
            final VideoBean bean = videoBeans.get(i);
            if (bean.texMatrix != null) {
                infos.get(i).texMatrix = bean.texMatrix;
            }
            if (bean.mvpMatrix != null) {
                infos.get(i).mvpMatrix = bean.mvpMatrix;
            }
            if (!bean.isFinish) {
                infos.get(i).filterRes = bean.filterRes;
                infos.get(i).beautyData = bean.mBeautyData;
            }
        }
        videoView.addOnProgressListener(new PlayerEvents.ProgressListener() {
            @Override
            public void onChanged(float ratio, boolean fromUser) {
                progressBar.setRate(ratio);
                if (listener != null) listener.onProgress(ratio);
            }
        });
        // Enabling touch only here keeps drags and taps away from a player whose surface does not
        // exist yet.
        videoView.setonCreateSurfaceListener(new GLVideoView.SurfaceCreatedListener() {
            @Override
            public void onSurfaceCreated() {
                uiEnabled = true;
            }
        });
        if (!TextUtils.isEmpty(musicPath)) {
            prepareMusic();
        }
    }

    private void initViews() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // 标题
        title = new TextView(getContext());
        title.setId(R.id.video_preview_title);
        title.setText(R.string.video_preview_title);
        title.setTextColor(ThemeColors.getTextColor());
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        LayoutParams lpTitle = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpTitle.setMargins(0, DimenUtils.toPx(64), 0, 0);
        lpTitle.addRule(CENTER_HORIZONTAL);
        addView(title, lpTitle);

        videoView = new GLVideoView(getContext(), true);
        videoView.setBackgroundColor(ThemeColors.getBackgroundColor());
        videoView.setVideoSize(videoWidth, videoHeight);
        LayoutParams lpVideo = new LayoutParams(videoWidth, videoHeight);
        lpVideo.addRule(CENTER_HORIZONTAL);
        lpVideo.addRule(BELOW, R.id.video_preview_title);
        lpVideo.topMargin = DimenUtils.toPx(80);
        addView(videoView, lpVideo);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so that this block runs once. The bar, tip and
                // button positions depend on the video view's measured top and surface geometry.
                // The same block reads totalDuration, which seekByRatio needs, and sets playRect
                // to a videoWidth-sized square starting at the video view's top.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // 进度条控件
                progressBar = new GradientProgressBar(getContext());
                LayoutParams lpBar = new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.toPx(6));
                // Places the bar just under the visible surface in this container's coordinates.
                // For example, top 300, surfaceTop 0 and surfaceHeight 1080 give a margin of 1380.
                lpBar.topMargin = videoView.getSurfaceTop() + videoView.getSurfaceHeight() + videoView.getTop();
                progressBar.setAlpha(0.0f);
                addView(progressBar, lpBar);
                // 保存提示
                saveTip = new TextView(getContext());
                saveTip.setText(R.string.video_preview_save_tip);
                saveTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                saveTip.setTextColor(getResources().getColor(R.color.page_video_preview_333333));
                LayoutParams lpSave = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lpSave.addRule(CENTER_HORIZONTAL);
                lpSave.topMargin = videoView.getBottom() + DimenUtils.toPx(60);
                addView(saveTip, lpSave);
                saveTip.setVisibility(GONE);
                // 播放按钮
                playButton = new ImageView(getContext());
                final Bitmap playBit = BitmapFactory.decodeResource(getResources(), R.drawable.ic_video_play);
                playButton.setImageBitmap(playBit);
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        togglePlayback();
                    }
                });
                LayoutParams lpPlay = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lpPlay.addRule(CENTER_HORIZONTAL);
                // Centres the icon vertically on the surface. For example, 300 + 0 + 1080/2 -
                // 120/2 gives 780 for a 120 px tall icon.
                lpPlay.topMargin = videoView.getTop() + videoView.getSurfaceTop() + videoView.getSurfaceHeight() / 2 - playBit.getHeight() / 2;
                addView(playButton, lpPlay);
                playButton.setVisibility(GONE);
                // 总时长
                totalDuration = videoView.getTotalDuration();
                // 控件矩形区域
                playRect.set(0, videoView.getTop(),videoWidth, videoView.getTop() + videoWidth);
            }
        });
    }

    public void setUIEnable(boolean enable) {
        uiEnabled = enable;
    }

    /**
     * The music player is stopped and reset only while it is playing, but it is always released.
     * Clearing listener stops callbacks from reaching the owner after release.
     */
    public void release() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (videoView != null) {
            videoView.stopPlay();
            videoView.release();
            videoView = null;
        }
        listener = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (uiEnabled) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) ev.getX();
                    lastX = downX;
                    downY = (int) ev.getY();
                    lastY = downY;
                    dragged = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int x = (int) ev.getX();
                    int y = (int) ev.getY();
                    // Here the distance is measured from the down point, so slow movement that
                    // adds up past the slop also counts as a drag.
                    if (Math.abs(x - downX) > touchSlop) {
                        dragged = true;
                        videoView.pausePlay();
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
                        if (listener != null) listener.onDragStateChanged(false);
                    }
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                    lastX = 0;
                    downX = 0;
                    lastY = 0;
                    downY = 0;
                    dragged = false;
                    if (listener != null) listener.onDragStateChanged(true);
                    break;
            }
            // Returning true while dragged takes the gesture from the children.
            return dragged || super.onInterceptTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (uiEnabled) {
            boolean consumed = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getX();
                    lastX = downX;
                    downY = (int) event.getY();
                    lastY = downY;
                    dragged = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    int deltaX = x - lastX;
                    // This compares against lastX, so each move is tested on its own step, while
                    // the intercept path compares against downX. Once dragged is set it stays set
                    // until ACTION_UP or ACTION_CANCEL.
                    if (Math.abs(deltaX) > touchSlop) {
                        dragged = true;
                        videoView.pausePlay();
                        if (progressBar != null) fadeProgressBar(true);
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
                        if (listener != null) listener.onDragStateChanged(false);
                    }
                    if (dragged) {
                        // A move across half the view's width seeks through the whole sequence.
                        // For example, with a width of 1080, a 54 px step gives 54 / 540 = 0.1 of
                        // the total duration. A negative step seeks backwards.
                        seekByRatio(deltaX * 1.0f / (getWidth() / 2));
                    }
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!dragged) {
                        // A cancel that was not a drag does nothing. Only a real ACTION_UP inside
                        // playRect toggles playback.
                        if (event.getAction() == MotionEvent.ACTION_UP && playRect.contains(event.getX(), event.getY())) {
                            togglePlayback();
                        }
                    } else {
                        // A drag made while paused leaves both video and music paused at the new
                        // position.
                        if (playing) {
                            //让视频从拖动结束的地方开始播放
                            if (!videoView.isVideoPlaying()) {
                                videoView.startPlay();
                            }
                            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                                mediaPlayer.start();
                            }
                        }
                        fadeProgressBar(false);
                    }
                    if (listener != null) listener.onDragStateChanged(true);
                    lastX = 0;
                    downX = 0;
                    lastY = 0;
                    downY = 0;
                    dragged = false;
                    break;
            }
            // By this point ACTION_UP and ACTION_CANCEL have cleared dragged, so the gesture's end
            // is passed to RelativeLayout.
            consumed = dragged || super.onTouchEvent(event);
            return consumed;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The listener can veto the toggle. If it allows it, the listener is told the new state after
     * the change.
     */
    private void togglePlayback() {
        if (listener != null) {
            boolean can = listener.canToggle();
            if (!can) return;
        }
        if (playing) {
            pausePlayback();
        } else {
            resumePlayback();
        }
        if (listener != null) listener.onPlayStateChanged(playing);
    }

    private void seekByRatio(float delta) {
        // The offset is added to the current position and clamped to [0, totalDuration]. For
        // example, with a total of 30000 ms, a position of 12000 and a delta of 0.1, the seek goes
        // to 15000. With a delta of -0.5 the target is 0.
        long timeOffset = (long) (delta * totalDuration);
        long targetTime = videoView.getCurrentPosition() + timeOffset;
        if (targetTime < 0) {
            targetTime = 0;
        } else if (targetTime > totalDuration) {
            targetTime = totalDuration;
        }
        videoView.seekTo(targetTime);
        // The bar is updated straight away from the target rather than waiting for the player's
        // progress callback.
        progressBar.setRate(targetTime * 1.0f / totalDuration);
    }

    private void fadeProgressBar(final boolean show) {
        // Cancelling calls onAnimationEnd at once, while animationCancelled is set, so no hide is
        // scheduled. Any pending hide message is also dropped before the new fade starts.
        if (animating && alphaAnimator != null) {
            animationCancelled = true;
            alphaAnimator.cancel();
            cancelAnimator();
            cancelHide();
        }
        if (show) {
            // Showing takes 200 ms and hiding takes 350 ms, both starting from the current alpha.
            // For example, a hide at alpha 0.4 fades from 0.4 to 0.
            alphaAnimator = ObjectAnimator.ofFloat(progressBar, "alpha", alpha, 1.0f);
            alphaAnimator.setDuration(200);
        } else {
            alphaAnimator = ObjectAnimator.ofFloat(progressBar, "alpha", alpha, 0.0f);
            alphaAnimator.setDuration(350);
        }
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = (float) animation.getAnimatedValue();
                progressBar.setAlpha(alpha);
            }
        });
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                cancelAnimator();
                // Only a show that completed while not dragging schedules the 1500 ms auto-hide.
                if (show) {
                    if (!dragged && !animationCancelled) {
                        scheduleHide();
                    }
                }
                // The flag is reset here because each cancelled animation consumes it in its own
                // end callback.
                animationCancelled = false;
            }
        });
        alphaAnimator.start();
    }

    /**
     * Removes the listeners before dropping the reference, so that a stale animator cannot write
     * alpha or schedule a hide.
     */
    private void cancelAnimator() {
        if (alphaAnimator != null) {
            alphaAnimator.removeAllListeners();
            alphaAnimator.removeAllUpdateListeners();
            alphaAnimator = null;
        }
        animating = false;
    }

    private void scheduleHide() {
        // Uses message 1, which is the code that init's handler and cancelHide both act on.
        handler.sendEmptyMessageDelayed(1, 1500);
    }

    private void cancelHide() {
        handler.removeMessages(1);
    }

    public void setVideoContainerListener(VideoPreviewListener l) {
        listener = l;
    }

    /**
     * onDragStateChanged gets false when a drag starts and true on release. canToggle can refuse a
     * tap toggle. onPlayStateChanged reports the state after a toggle that went ahead.
     */
    public interface VideoPreviewListener {
        void onProgress(float ratio);

        void onDragStateChanged(boolean ended);

        boolean canToggle();

        void onPlayStateChanged(boolean playing);
    }
}
