/*
 * Full-screen video player view, built in code, that shows a cover image and then plays the video
 * on a TextureView through VideoPlayer. setVideoInfo sizes the cover and texture to the screen
 * width, loads the cover with Glide and reveals the texture. Once the texture's surface exists, a
 * looping player is prepared; its first playing callback fades the cover out, binds the seek bar
 * and sets the buttons to the playing state. Taps on the view toggle a control panel that hides
 * itself after three seconds, and its buttons pause or play, mute and close. Closing either
 * finishes the activity at once or, when exitAnimated is set, first animates the cover toward
 * targetX, targetY and targetScale.
 */
package com.elnenor.socialitylib.opusbrowser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.res.AnimRes2;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;
import app.video.player.VideoPlayer;
import app.video.player.listener.CompleteListener;
import app.video.player.listener.ErrorListener;
import app.video.player.listener.PlayStateListener;

import com.elnenor.socialitylib.configure.ActivityStack;
import com.elnenor.socialitylib.configure.PathConfig;
import com.elnenor.socialitylib.ui.widget.videoplay.VideoPlayInfo;
import com.elnenor.socialitylib.ui.widget.videoplay.VideoSeekBar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackException;

/**
 * Serves as the click listener for every button and as the TextureView's surface listener, so
 * onClick tells the buttons apart by comparing the clicked view with each field.
 */
public class OpusBrowserVideoView extends RelativeLayout implements View.OnClickListener, TextureView.SurfaceTextureListener {

    //controlPanel上下两个按钮，
    // 上是关闭
    // 下是播放暂停按钮
    private ImageView closeButton, controlPlayButton;
    private ImageView voiceButton;  //开关声音按钮
    private LinearLayout voiceContainer;
    private TextureView textureView;
    private ImageView firstFrameView;//第一帧,也是封面
    private RelativeLayout controlPanel, bottomBar;//控制面板-----

    /**
     * Wraps the TextureView's SurfaceTexture. It is created in onSurfaceTextureAvailable, handed
     * to each new player, and released and nulled when the texture is destroyed.
     */
    private Surface surface;
    private RelativeLayout videoContainer;
    private VideoSeekBar seekBar;//进度条
    private ImageView centerPlayButton, loadingIcon;//点击暂停后中央的"暂停符号(>)"和loading图标
    /**
     * Set by setVideoInfo. resizeVideoViews swaps its width and height in place for 90 or 270
     * degree rotation, so after that the fields hold display orientation.
     */
    private VideoPlayInfo videoInfo;
    private Context context;
    /**
     * Null until a surface and video info are both present, and null again after either release
     * path; the click, pause and resume paths check it before use.
     */
    private VideoPlayer player;
    private ProgressBar loadingBar;//横向的进度条
    /**
     * Package-visible end translation and scale for the cover in exitWithAnimation.
     */
    float targetX;
    float targetY;
    float targetScale;

    /**
     * Raw screen coordinates of the last ACTION_DOWN, used to tell a tap from a drag.
     */
    float downX;
    float downY;
    /**
     * Scratch layout params shared by every layout step; each use reassigns them before touching
     * any field, so no value carries over between steps.
     */
    private RelativeLayout.LayoutParams relativeParams;
    private LinearLayout.LayoutParams linearParams;
    private LayoutInflater inflater;

    /**
     * Keeps startLoadingAnimation from restarting the spin when loading is reported more than
     * once.
     */
    boolean loadingSpinning = false;

    /**
     * True from ACTION_DOWN until the finger moves more than 10 px on either axis; ACTION_UP
     * counts as a tap only while it still holds.
     */
    boolean tapPending = false;
    private int matchSize = LayoutParams.MATCH_PARENT;
    private int wrapSize = LayoutParams.WRAP_CONTENT;
    /**
     * Height given to the cover and texture in resizeVideoViews.
     */
    private int displayHeight;
    /**
     * Bound to the looper of the thread that builds the view, so the auto-hide task runs on that
     * thread.
     */
    private Handler handler = new Handler();//主要用于倒计时发现动画
    /**
     * Logical panel state; hideControls clears it before the fade-out finishes, so it can be false
     * while the panel is still fading.
     */
    private boolean controlsShown = false;

    //状态标志
    private boolean prepared = false;//播放器要先准备
    /**
     * Toggled only by voiceButton; resetPlayerControls and resumePlayer apply it to the player.
     */
    private boolean soundOn = true;//声音开关
    /**
     * Chooses between the animated exit and an immediate finish in closeOrExit; false unless
     * changed from outside this class.
     */
    private boolean exitAnimated = false;//退出需要有个动画
    /**
     * Lets exitWithAnimation run only once and stops hideFirstFrame from hiding the cover during
     * the exit.
     */
    private boolean exiting = false;//正在退出
    /**
     * Set by the complete listener and cleared when the surface is destroyed; once set, onPlaying
     * no longer fades the cover or binds the seek bar.
     */
    private boolean playCompleted = false;//播放完成

    /**
     * Builds the whole view tree at once. setVideoInfo must follow before anything plays, because
     * the surface callback prepares a player only when videoInfo is set.
     */
    public OpusBrowserVideoView(Context context) {
        super(context);
        this.context = context;

        initViews();
    }

    /**
     * Resulting z-order from bottom to top: the TextureView inserted at index 0, videoContainer
     * (voice button, thin bar, cover, spinner), the bottom-aligned background image, the control
     * panel, and the centre play button.
     */
    private void initViews() {
        setBackgroundColor(Color.BLACK);
        // The touch listener consumes every event on this view, so a tap anywhere that no child
        // button handles toggles the controls.
        setOnTouchListener(touchListener);

        inflater = LayoutInflater.from(context);

        //================videoContainer===============
        videoContainer = new RelativeLayout(context);
        linearParams = new LinearLayout.LayoutParams(matchSize, matchSize);
        addView(videoContainer, linearParams);

        //================textureView===============
        //专门给videoPlayer使用的view
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        relativeParams = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
        textureView.setVisibility(View.GONE);
        // Index 0 keeps the video surface beneath the cover and every overlay; it stays GONE until
        // setVideoInfo has sized it.
        addView(textureView, 0, relativeParams);

        //================背景===============
        ImageView backgourndView = new ImageView(context);
        relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(ALIGN_PARENT_BOTTOM);
        backgourndView.setImageResource(DrawableIds.videoBackground);
        backgourndView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(backgourndView, relativeParams);

        //====================voiceContainer=====================
        //可以看到它的父容器时videoContainer
        voiceContainer = new LinearLayout(context);
        voiceContainer.setVisibility(View.INVISIBLE);
        relativeParams = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
        videoContainer.addView(voiceContainer, relativeParams);
        //================voiceContainer::voiceButton===============
        voiceButton = new ImageView(context);
        linearParams = new LinearLayout.LayoutParams(wrapSize, wrapSize);
        linearParams.leftMargin = ViewUtils.dpToPx(10);
        voiceButton.setBackgroundResource(DrawableIds.voiceOnIcon);
        voiceButton.setOnClickListener(this);
        voiceContainer.addView(voiceButton, linearParams);

        //====================loadingBar=====================
        loadingBar = (ProgressBar) inflater.inflate(ResourceIds.progressBarLayout, null);
        // A 4 dp bar; positionLoadingViews later pins its bottom to the cover.
        relativeParams = new RelativeLayout.LayoutParams(matchSize, ViewUtils.dpToPx(4));
        relativeParams.addRule(CENTER_HORIZONTAL);
        loadingBar.setVisibility(View.GONE);
        videoContainer.addView(loadingBar, relativeParams);

        //====================firstFrameView=====================
        firstFrameView = new ImageView(context);
        // positionLoadingViews aligns the spinner and the thin bar to this ID, which works because
        // all three share videoContainer as their parent.
        firstFrameView.setId(IdRes2.videoImageId);//静态的ID
        firstFrameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        relativeParams = new RelativeLayout.LayoutParams(matchSize, matchSize);
        relativeParams.addRule(CENTER_IN_PARENT);
        videoContainer.addView(firstFrameView, relativeParams);

        //====================loadingIcon=====================
        loadingIcon = new ImageView(context);
        loadingIcon.setVisibility(View.INVISIBLE);
        loadingIcon.setImageResource(DrawableIds.loadingIcon);
        relativeParams = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
        videoContainer.addView(loadingIcon, relativeParams);

        //====================controlPanel=====================
        controlPanel = new RelativeLayout(context);
        controlPanel.setBackgroundColor(0x26000000);
        // Hidden until the first tap calls showControls.
        controlPanel.setVisibility(View.GONE);
        relativeParams = new RelativeLayout.LayoutParams(matchSize, matchSize);
        addView(controlPanel, relativeParams);

        //====================controlPanel::closeButton=====================
        closeButton = new ImageView(context);
        closeButton.setImageResource(DrawableIds.closeIcon);
        closeButton.setOnClickListener(this);
        closeButton.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));
        relativeParams = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
        controlPanel.addView(closeButton, relativeParams);

        //====================controlPanel::bottomBar=====================
        bottomBar = new RelativeLayout(context);
        bottomBar.setBackgroundResource(DrawableIds.bottomBarBg);
        relativeParams = new RelativeLayout.LayoutParams(matchSize, ViewUtils.dpToPxHeight(140));
        relativeParams.addRule(ALIGN_PARENT_BOTTOM);
        controlPanel.addView(bottomBar, relativeParams);

        //播放 暂停 按钮
        controlPlayButton = new ImageView(context);
        // The seek bar's RIGHT_OF rule below refers to this ID.
        controlPlayButton.setId(IdRes2.playButtonId);
        controlPlayButton.setImageResource(DrawableIds.playIcon);
        controlPlayButton.setOnClickListener(this);
        controlPlayButton.setOnTouchListener(ViewUtils.createDefaultPressListener());
        relativeParams = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
        relativeParams.addRule(ALIGN_PARENT_BOTTOM);
        bottomBar.addView(controlPlayButton, relativeParams);

        //====================controlPanel::seekBar=====================
        seekBar = new VideoSeekBar(context);
        relativeParams = new RelativeLayout.LayoutParams(matchSize, wrapSize);
        relativeParams.addRule(RIGHT_OF, IdRes2.playButtonId);
        relativeParams.addRule(ALIGN_PARENT_BOTTOM);
        relativeParams.bottomMargin = ViewUtils.dpToPx(0);
        bottomBar.addView(seekBar, relativeParams);
        // Any seek restarts the three-second hide countdown, so the panel stays up while the user
        // drags.
        seekBar.setOnSeekListener(new VideoSeekBar.OnSeekListener() {
            @Override
            public void onSeek(int p) {
                scheduleHideControls();
            }
        });

        //中央的播放按钮
        centerPlayButton = new ImageView(context);
        // Starts disabled with no image; showControls or a pause gives it the play icon and
        // enables it.
        centerPlayButton.setEnabled(false);
        centerPlayButton.setOnClickListener(this);
        centerPlayButton.setOnTouchListener(ViewUtils.createDefaultPressListener());
        relativeParams = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
        relativeParams.addRule(CENTER_IN_PARENT);
        addView(centerPlayButton, relativeParams);
    }


    /**
     * 调整 ProgressBar 和 loadingIcon图标的位置
     */
    private void positionLoadingViews() {
        //设置loadingIcon图标在右上角
        relativeParams = (RelativeLayout.LayoutParams) loadingIcon.getLayoutParams();
        // Both rules refer to the cover's ID, so the spinner sits 10 dp inside the cover's
        // top-right corner however the cover is sized.
        relativeParams.addRule(ALIGN_RIGHT, IdRes2.videoImageId);
        relativeParams.addRule(ALIGN_TOP, IdRes2.videoImageId);
        relativeParams.topMargin = ViewUtils.dpToPx(10);
        relativeParams.rightMargin = ViewUtils.dpToPx(10);
        loadingIcon.setLayoutParams(relativeParams);

        relativeParams = (RelativeLayout.LayoutParams) loadingBar.getLayoutParams();
        relativeParams.addRule(ALIGN_BOTTOM, IdRes2.videoImageId);
        // With ALIGN_BOTTOM, a -1 px bottom margin pushes the bar one pixel past the cover's
        // bottom edge.
        relativeParams.bottomMargin = -1;
        loadingBar.setLayoutParams(relativeParams);
    }

    /**
     * 直接让firstFrameView或textureView缩放，而不是通过VideoPlayer
     */
    private void resizeVideoViews() {
        // 旋转90/270度时交换宽高
        int co_wi;
        int co_he;
        if ((videoInfo.mVideoRotation == 90) || (videoInfo.mVideoRotation == 270)) {
            co_wi = videoInfo.mVideoWidth;
            videoInfo.mVideoWidth = videoInfo.mVideoHeight;
            videoInfo.mVideoHeight = co_wi;
        }
        co_wi = videoInfo.mVideoWidth;
        co_he = videoInfo.mVideoHeight;
        //按照宽度为准进行的缩放 (固定video_width)
        float ratio = (1.0f * co_he) / co_wi;
        relativeParams = (RelativeLayout.LayoutParams) firstFrameView.getLayoutParams();
        co_wi = ViewUtils.screenWidth;
        relativeParams.height = (int) (co_wi * ratio);
        if (relativeParams.height > ViewUtils.getScreenHeight() +
                ViewUtils.getStatusBarHeight(context)) {
            relativeParams.height = ViewUtils.getScreenHeight() +
                    ViewUtils.getStatusBarHeight(context);
            co_wi = (int) (relativeParams.height / ratio);
        }
        displayHeight = relativeParams.height;  //直接赋值给displayHeight
        relativeParams.width = co_wi;
        firstFrameView.setLayoutParams(relativeParams);
        // The texture gets the same params object as the cover, size and CENTER_IN_PARENT rule
        // included, so both are centred at the same size.
        textureView.setLayoutParams(relativeParams);

        // 设置横向进度条宽度
        relativeParams = (RelativeLayout.LayoutParams) loadingBar.getLayoutParams();
        // Only the field changes here; positionLoadingViews, which setVideoInfo calls next,
        // re-applies these params, and that makes the new width take effect.
        relativeParams.width = co_wi;
    }

    /**
     * Public exit entry, also reached from closeButton.
     */
    public void closeOrExit() {
        if (exitAnimated) {
            exitWithAnimation();
        } else {
            finishWithResult();
        }
    }

    /**
     * Reports RESULT_OK only if playback has started at least once, then finishes with the exit
     * animation and no enter animation. The context must be an Activity, or the casts throw
     * ClassCastException.
     */
    private void finishWithResult() {
        if (isPrepared()) {
            ((Activity) context).setResult(Activity.RESULT_OK);
        } else {
            ((Activity) context).setResult(Activity.RESULT_CANCELED);
        }
        ((Activity) context).finish();
        ((Activity) context).overridePendingTransition(0, AnimRes2.exitAnim);
    }

    /**
     * Order matters: the views are sized before positionLoadingViews anchors to the cover, and the
     * texture is made visible last, so only then can its surface become available and a player be
     * prepared.
     */
    public void setVideoInfo(VideoPlayInfo videoInfo) {
        this.videoInfo = videoInfo;

        resizeVideoViews();
        positionLoadingViews();
        setFirstFrame(videoInfo.mFirstFramePath);
        setVoiceVisible(videoInfo.mVoiceVisible);
        textureView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the thin progress bar in place of the panel and fades the panel out over 150 ms; it
     * becomes GONE only when the fade ends, and showControls clears any running fade before
     * showing it again.
     */
    public void hideControls() {
        controlsShown = false;
        loadingBar.setVisibility(View.VISIBLE);
        controlPanel.clearAnimation();
        AlphaAnimation aa = new AlphaAnimation(1, 0);
        aa.setDuration(150);
        aa.setFillAfter(true);
        aa.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation a) {
            }

            public void onAnimationRepeat(Animation a) {
            }

            public void onAnimationEnd(Animation a) {
                controlPanel.clearAnimation();
                controlPanel.setVisibility(View.GONE);
            }
        });
        controlPanel.startAnimation(aa);
    }

    /**
     * A press that stays within 10 raw pixels on both axes until release toggles the panel; a 12
     * px sideways drag, for example, cancels it. Hiding by tap also cancels the pending auto-hide.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    tapPending = true;
                    downX = event.getRawX();
                    downY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float xMove = event.getRawX() - downX;
                    float yMove = event.getRawY() - downY;
                    if (Math.abs(xMove) > 10 || Math.abs(yMove) > 10) {
                        tapPending = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (tapPending) {
                        if (!controlsShown) {
                            showControls();
                        } else {
                            handler.removeCallbacks(hideControlsTask);
                            hideControls();
                        }
                    }
                    break;
            }
            return true;
        }
    };

    private Runnable hideControlsTask = new Runnable() {
        public void run() {
            hideControls();
        }
    };

    /**
     * The container becomes INVISIBLE and keeps its space, while the button itself becomes GONE.
     */
    private void setVoiceVisible(boolean visibility) {
        voiceContainer.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        voiceButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * 加载并且设置视频的第一帧
     *
     * @param picURL 第一帧的图片URL
     */
    private void setFirstFrame(String picURL) {
        // A null or empty path leaves the cover blank, and no spinner starts from this path.
        if (TextUtils.isEmpty(picURL)) {
            return;
        }

        Glide.with(context).load(picURL)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // firstFrameView can be null if the image arrives after releasePlayer. The
                        // spinner starts only if nothing is playing yet, so a fast start skips it.
                        if (resource != null && firstFrameView != null) {
                            firstFrameView.setImageDrawable(resource);
                            if (player == null || !player.isPlaying()) {
                                startLoadingAnimation();
                            }
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    /**
     * 一个简单的开始退出的动画
     */
    private void exitWithAnimation() {
        // Detaches the player's listeners so that no playing callback fades the cover or rebinds
        // the seek bar during the exit; the player is not paused or released here.
        if (exiting) {
            return;
        }
        exiting = true;
        textureView.setVisibility(GONE);
        textureView.setSurfaceTextureListener(null);

        if (player != null) {
            player.setOnPlayStateListener(null);
            player.setOnCompleteListener(null);
            player.setOnErrorListener(null);
        }
        // Clearing the animation drops the cover's fill-after fade, and VISIBLE undoes
        // hideFirstFrame's INVISIBLE, so the cover is drawn for the exit animation.
        firstFrameView.clearAnimation();
        firstFrameView.setVisibility(View.VISIBLE);

        controlPanel.setVisibility(View.GONE);
        centerPlayButton.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);

        // Moves and scales the cover from its current transform to the targets over 250 ms.
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(250);
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator translationX = ObjectAnimator.ofFloat(firstFrameView, "translationX",
                firstFrameView.getTranslationX(), targetX);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(firstFrameView, "translationY",
                firstFrameView.getTranslationY(), targetY);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(firstFrameView, "scaleX",
                firstFrameView.getScaleX(), targetScale);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(firstFrameView, "scaleY",
                firstFrameView.getScaleY(), targetScale);
        animSet.playTogether(translationX, translationY, scaleX, scaleY);
        animSet.start();
        // The listener is added after start but still fires, because the animation ends on a later
        // frame.
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                finishWithResult();
            }
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Builds a looping player on the current surface with a cache directory, then attaches
     * listeners once prepare returns; exceptions are only printed.
     */
    private void preparePlayer(String videoPath) {
        try {
            player = new VideoPlayer(getContext(), videoPath);
            player.setSurface(surface);
            player.setLooping(true);
            player.setCacheDirectory(PathConfig.localPageVideoCachePath);
            player.prepare();
            setPlayerListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setPlayerListeners() {
        player.setOnPlayStateListener(new PlayStateListener() {
            @Override
            public void onPlaying() {
                // The stored mute preference is applied first; resetPlayerControls at the end of
                // this callback then sets the volume again from soundOn.
                if (!UserPrefs.isVideoMute(context)) {
                    player.setVolume(1.0f);
                } else {
                    player.setVolume(0.0f);
                }
                prepared = true;//同时标志着播放器已经准备好了
                stopLoadingAnimation();

                // Only in a run that has not completed, and within the first 1000 ms, does this
                // show or hide the thin bar, fade the cover and bind the seek bar. A later
                // onPlaying, for example at 4000 ms after buffering or a pause, skips it.
                if (!playCompleted && player.getCurrentPosition() < 1000) {
                    // The thin bar is shown only while the panel is hidden, matching showControls
                    // and hideControls.
                    if (controlsShown) {
                        loadingBar.setVisibility(GONE);
                    } else {
                        loadingBar.setVisibility(VISIBLE);
                    }
                    //隐藏图片，显示video
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideFirstFrame();
                        }
                    }, 50);
                    seekBar.bindPlayer(player, loadingBar);
                }
                // Each onPlaying ends by calling play and putting the buttons back into the
                // playing state.
                resetPlayerControls();
            }

            @Override
            public void onLoading() {
                startLoadingAnimation();
            }

            @Override
            public void onPrepare() {
            }

            @Override
            public void onStop() {
            }
        });
        player.setOnCompleteListener(new CompleteListener() {
            @Override
            public void onComplete() {
                playCompleted = true;
            }
        });
        player.setOnErrorListener(new ErrorListener() {
            @Override
            public void onError(PlaybackException exception) {
                // Exception type 0 (source) gives the network message, 1 (renderer) the rendering
                // message and 2 (unexpected) the unknown-error message. Anything else gets the
                // generic cannot-play text.
                int error = exception instanceof ExoPlaybackException ? ((ExoPlaybackException) exception).type : -1;
                ToastUtils.show(getContext(), error == 0 ? "网络不给力，请检查您的网络连接" :
                        error == 1 ? "视频渲染失败" :
                                error == 2 ? "发生未知错误" : "无法播放该视频", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 重置
     */
    private void resetPlayerControls() {
        // In this class playIcon on the bottom button marks playing and pauseIcon marks paused, so
        // this sets the playing state: an empty, disabled centre button and playIcon below.
        if (player != null) {
            player.play();
            centerPlayButton.setImageResource(0);
            centerPlayButton.setEnabled(false);
            controlPlayButton.setImageResource(DrawableIds.playIcon);
        }
        if (soundOn) {
            player.setVolume(1.0f);
        } else {
            player.setVolume(0.0f);
        }
    }

    // 淡出第一帧，露出视频画面
    private void hideFirstFrame() {
        // Skipped during the exit, because exitWithAnimation needs the cover visible.
        if (exiting) {
            return;
        }

        // A 30 ms fade with fill-after, then INVISIBLE, so the cover stops drawing over the
        // texture beneath it.
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(30);
        anim.setFillAfter(true);
        firstFrameView.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                firstFrameView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Tears down the player, seek bar and cover. Glide's memory cache is cleared for the whole
     * app, not just for this cover.
     */
    public void releasePlayer() {
        try {
            if (player != null) {
                player.release();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (seekBar != null) {
            seekBar.release();
            seekBar = null;
        }

        Glide.get(getContext()).clearMemory();
        if (firstFrameView != null) {
            firstFrameView.setImageBitmap(null);
            firstFrameView = null;
        }
        // A null token removes every pending callback and message on this handler, the auto-hide
        // included.
        handler.removeCallbacksAndMessages(null);
        hideControlsTask = null;
    }

    /**
     * Pauses and mutes; resumePlayer restores the volume from soundOn.
     */
    public void pausePlayer() {
        try {
            if (player != null) {
                player.pause();
                if (player != null) {
                    player.setVolume(0f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If there is no player but a surface and video info exist, for example because
     * onSurfaceTextureAvailable skipped preparing when ActivityStack did not report the context as
     * active, a fresh player is prepared instead.
     */
    public void resumePlayer() {
        try {
            if (player != null) {
                player.play();
                if (player != null) {
                    if (soundOn) {
                        player.setVolume(1f);
                    } else {
                        player.setVolume(0f);
                    }
                }
            } else if (surface != null && videoInfo != null) {
                preparePlayer(videoInfo.mVideoPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the auto-hide countdown, swaps the thin bar for the panel, and gives the centre
     * button the play icon only when nothing is playing.
     */
    public void showControls() {
        controlsShown = true;
        scheduleHideControls();
        loadingBar.setVisibility(View.GONE);
        controlPanel.clearAnimation();
        controlPanel.setVisibility(View.VISIBLE);
        if (player != null && player.isPlaying()) {
            centerPlayButton.setImageResource(0);
            centerPlayButton.setEnabled(false);
        } else {
            centerPlayButton.setImageResource(DrawableIds.centerPlayIcon);
            centerPlayButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            closeOrExit();
        } else if (v == controlPlayButton) {//底部的暂停or播放按钮
            // Both play buttons run the same toggle: pausing gives the centre button its play icon
            // and the bottom button pauseIcon, and playing clears the centre button. Either one
            // restarts the auto-hide.
            scheduleHideControls();
            if (player != null && player.isPlaying()) {
                player.pause();
                centerPlayButton.setImageResource(DrawableIds.centerPlayIcon);
                centerPlayButton.setEnabled(true);
                controlPlayButton.setImageResource(DrawableIds.pauseIcon);
            } else if (player != null) {
                player.play();
                centerPlayButton.setImageResource(0);
                centerPlayButton.setEnabled(false);
                controlPlayButton.setImageResource(DrawableIds.playIcon);
            }
        } else if (v == centerPlayButton) {//垂直居中的暂停or播放按钮
            scheduleHideControls();
            if (player != null && player.isPlaying()) {
                player.pause();
                centerPlayButton.setImageResource(DrawableIds.centerPlayIcon);
                centerPlayButton.setEnabled(true);
                controlPlayButton.setImageResource(DrawableIds.pauseIcon);
            } else if (player != null) {
                player.play();
                centerPlayButton.setImageResource(0);
                centerPlayButton.setEnabled(false);
                controlPlayButton.setImageResource(DrawableIds.playIcon);
            }
        } else if (v == voiceButton) {//开关声音
            // soundOn flips only after the icon and volume change, so the branch reads the old
            // state; with no player, only the icon and the flag change.
            if (soundOn) {
                voiceButton.setBackgroundResource(DrawableIds.voiceOffIcon);
                if (player != null) {
                    player.setVolume(0);
                }
            } else {
                voiceButton.setBackgroundResource(DrawableIds.voiceOnIcon);
                if (player != null) {
                    player.setVolume(1);
                }
            }
            soundOn = !soundOn;
        }
    }

    private void stopLoadingAnimation() {
        loadingSpinning = false;
        loadingIcon.setVisibility(View.GONE);
        loadingIcon.clearAnimation();
    }

    /**
     * Spins the icon once per second around its centre, without end; the flag makes repeated calls
     * do nothing until stopLoadingAnimation runs.
     */
    private void startLoadingAnimation() {
        if (!loadingSpinning) {
            loadingSpinning = true;
            loadingIcon.setVisibility(View.VISIBLE);
            RotateAnimation a = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            a.setDuration(1000);
            a.setRepeatCount(Animation.INFINITE);//无数次
            a.setInterpolator(new LinearInterpolator());
            loadingIcon.startAnimation(a);
        }
    }

    /**
     * Prepares a player only if ActivityStack reports the context as active and setVideoInfo has
     * run; otherwise resumePlayer can prepare one later on this surface.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        this.surface = new Surface(surface);
        if (ActivityStack.isActiveActivity(getContext())) {
            if (videoInfo != null) {
                preparePlayer(videoInfo.mVideoPath);
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Releases the player before the Surface it renders into, and resets playCompleted so the next
     * player starts fresh. Returning true lets the TextureView release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Surface oldSurface = this.surface;
        this.surface = null;
        try {
            playCompleted = false;
            if (player != null) {
                player.release();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (oldSurface != null) {
            oldSurface.release();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Removing first keeps at most one pending hide, so each call restarts a full 3000 ms
     * countdown.
     */
    void scheduleHideControls() {
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, 3000);
    }

}
