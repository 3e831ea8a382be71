/*
 * Shows a full-screen video that zooms in from a thumbnail's on-screen rectangle, plays into a
 * TextureView, and shrinks back to that rectangle before finishing the hosting Activity.
 * setVideoInfo sizes the cover image and texture from the video's aspect ratio, loads the first
 * frame with Glide and starts the entry animation. The player is built only when the TextureView's
 * surface becomes available, or on resume if a surface already exists. Player callbacks drive the
 * spinner, the cover fade-out and seek-bar binding. Touches toggle an auto-hiding control overlay,
 * seek by horizontal drag, or drag the video away to dismiss it; these paths share flags such as
 * controlsVisible, isClosing, playStarted and soundOn.
 */
package com.elnenor.socialitylib.ui.widget.videoplay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackException;

/**
 * 自动播放视频控件
 */

public class AutoPlayVideoView extends RelativeLayout implements View.OnClickListener, TextureView.SurfaceTextureListener {
    /**
     * Created in initPlayer once a surface exists; released and set to null when the surface is
     * destroyed or release() runs, so it is null before playback setup and after teardown.
     */
    private VideoPlayer player;
    /**
     * Created without a Looper argument, so it posts to the thread that built the view; it carries
     * only the delayed hide-controls task.
     */
    private final Handler handler = new Handler();

    private TextureView textureView;
    private ImageView coverImage;
    private ImageView voiceButton;
    /**
     * Rotating spinner shown while the player reports loading or the first frame arrives before
     * playback.
     */
    private ImageView loadingView;
    private ImageView closeButton;
    /**
     * Bottom-bar toggle; it shares its pause/play logic with centerPlayButton in onClick.
     */
    private ImageView playPauseButton;
    /**
     * Centered button; it gets an icon and is enabled only while paused, and has no image
     * (resource 0) while playing.
     */
    private ImageView centerPlayButton;
    private VideoSeekBar seekBar;
    /**
     * Thin progress strip, shown while the control overlay is hidden and hidden while it is shown
     * or a drag is in progress.
     */
    private ProgressBar progressBar;

    private RelativeLayout controlOverlay;
    private RelativeLayout controlBar;
    private RelativeLayout contentLayout;

    /**
     * Scratch field reused by many steps; each step assigns it before use, so its value between
     * methods is just whatever the last step left there.
     */
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Also reused: first as the MATCH_PARENT params for contentLayout, then as the voice button's
     * params.
     */
    private LinearLayout.LayoutParams voiceLayoutParams;
    private LinearLayout voiceLayout;
    private LayoutInflater layoutInflater;

    /**
     * Keeps showLoading from stacking a second rotation on a spinner that is already running;
     * hideLoading clears it.
     */
    private boolean loadingShown = false;
    /**
     * True from ACTION_DOWN until the finger moves more than 10 px, so ACTION_UP can tell a tap
     * from a drag.
     */
    private boolean isTapping = false;
    private boolean controlsVisible = false;
    /**
     * Set on the first onPlaying callback; finishActivity uses it to pick the result code.
     */
    private boolean playStarted = false;
    /**
     * Flipped by the voice button; resetPlayer and resume read it to set the volume.
     */
    private boolean soundOn = true;
    /**
     * Records whether the cover could be placed at the thumbnail, which decides if close()
     * animates back or finishes at once.
     */
    private boolean hasThumbnailLocation = false;
    /**
     * Set once the exit animation starts; it blocks a second exit and stops a late fadeOutCover
     * from hiding the cover during the exit.
     */
    private boolean isClosing = false;
    /**
     * Set by the completion listener; from then on onPlaying skips the progress strip, cover fade
     * and seek-bar binding.
     */
    private boolean playbackCompleted = false;
    /**
     * When true, a horizontal drag seeks instead of dragging the video to dismiss it.
     */
    private boolean slideSeekEnabled = false;

    private Surface surface;
    private VideoPlayInfo videoInfo;
    /**
     * Taken from the measure spec in onMeasure; measuredWidth is the divisor that turns a finger
     * movement into a seek ratio, and it is 0 before the first measure.
     */
    private int measuredWidth;
    private int measuredHeight;
    /**
     * Cover height computed for the current screen in updateCoverSize, restored by
     * changeOrientation(1).
     */
    private int portraitHeight;

    /**
     * Raw screen coordinates at ACTION_DOWN, used for the total displacement of the gesture.
     */
    private float touchDownRawX;
    private float touchDownRawY;
    /**
     * Local x of the previous event, so each move seeks only by the distance since the last one.
     */
    private float lastTouchX;

    /**
     * Transform that maps the full-size cover onto the thumbnail; the enter animation starts from
     * it and the exit animation returns to it.
     */
    private float startTranslationX;
    private float startTranslationY;
    private float startScale;

    /**
     * Only builds the view tree; playback needs setVideoInfo as well, and the player starts only
     * if the info is set by the time the surface becomes available, or later through resume.
     */
    public AutoPlayVideoView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Returns false when no thumbnail location is given. Otherwise it moves the cover's center
     * onto the thumbnail's center and scales by width. Example: a 200x150 thumbnail at (100, 400)
     * on a 1080x2280 screen with a 60 px status bar gives centers (200, 475) and (540, 1170), so
     * the translation is (-340, -695). With a 1080 px cover the scale is 200/1080 ≈ 0.185. The
     * cover width must already be in pixels, which updateCoverSize sets.
     */
    private boolean positionCoverAtThumbnail() {
        if (videoInfo.mViewLocation == null) {
            return false;
        }
        int x = videoInfo.mViewLocation[0];
        int y = videoInfo.mViewLocation[1];

        float centerX = ((float) x) + (videoInfo.mViewWidth / 2.0f);
        float centerY = ((float) y) + (videoInfo.mViewHeight / 2.0f);

        float screenCenterX = ((float) ViewUtils.getScreenWidth()) / 2.0f;
        // Status bar height is added here just as in updateCoverSize's height cap, so the vertical
        // center matches the area the cover is sized against.
        float screenCenterY = (((float) ViewUtils.getScreenHeight()) + ((float) ViewUtils.getStatusBarHeight(getContext()))) / 2.0f;

        this.startTranslationX = centerX - screenCenterX;
        this.startTranslationY = centerY - screenCenterY;

        // One uniform scale from the widths keeps the cover's aspect ratio, so its scaled height
        // can differ from the thumbnail's height.
        this.startScale = ((float) videoInfo.mViewWidth) * 1.0f / ((float) coverImage.getLayoutParams().width);

        coverImage.setTranslationX(this.startTranslationX);
        coverImage.setTranslationY(this.startTranslationY);
        coverImage.setScaleX(this.startScale);
        coverImage.setScaleY(this.startScale);
        return true;
    }

    /**
     * Animates the cover from the thumbnail transform to identity over 200 ms. The TextureView
     * becomes visible only when the animation ends, so the video never shows during the zoom.
     */
    private void animateCoverIn() {
        if (videoInfo.mViewLocation == null) {
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200L);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(coverImage, "translationX", this.startTranslationX, 0.0f),
                ObjectAnimator.ofFloat(coverImage, "translationY", this.startTranslationY, 0.0f),
                ObjectAnimator.ofFloat(coverImage, "scaleX", this.startScale, 1.0f),
                ObjectAnimator.ofFloat(coverImage, "scaleY", this.startScale, 1.0f)
        );
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                textureView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Runs at most once because of isClosing. It hides the video and detaches the texture and
     * player listeners so later callbacks cannot change the views. It then animates the cover from
     * its current transform, which may be a drag position, back to the thumbnail transform over
     * 250 ms and finishes the Activity at the end.
     */
    private void animateCoverOut() {
        if (isClosing) {
            return;
        }
        this.isClosing = true;
        textureView.setVisibility(View.GONE);
        textureView.setSurfaceTextureListener(null);
        if (player != null) {
            player.setOnPlayStateListener(null);
            player.setOnCompleteListener(null);
            player.setOnErrorListener(null);
        }
        // Clears fadeOutCover's fill-after alpha so the cover is really visible again before it
        // animates out.
        coverImage.clearAnimation();
        coverImage.setVisibility(View.VISIBLE);
        controlOverlay.setVisibility(View.GONE);
        centerPlayButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(250L);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(coverImage, "translationX", coverImage.getTranslationX(), this.startTranslationX),
                ObjectAnimator.ofFloat(coverImage, "translationY", coverImage.getTranslationY(), this.startTranslationY),
                ObjectAnimator.ofFloat(coverImage, "scaleX", coverImage.getScaleX(), this.startScale),
                ObjectAnimator.ofFloat(coverImage, "scaleY", coverImage.getScaleY(), this.startScale)
        );
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                finishActivity();
            }
        });
    }

    /**
     * Springs a dragged view back to its untranslated, unscaled state over 200 ms, then shows the
     * progress strip again, which dragView hid.
     */
    private void resetViewPosition(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(view, "translationX", view.getTranslationX(), 0.0f);
        ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), 0.0f);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", view.getScaleX(), 1.0f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", view.getScaleY(), 1.0f);
        animatorSet.play(translationXAnim).with(translationYAnim).with(scaleXAnim).with(scaleYAnim);
        animatorSet.setDuration(200L);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Skipped while closing. The cover sits in contentLayout above the TextureView, so fading it
     * over 30 ms and then making it INVISIBLE reveals the video underneath.
     */
    private void fadeOutCover() {
        if (isClosing) {
            return;
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(30L);
        alphaAnimation.setFillAfter(true);
        coverImage.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                coverImage.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Clearing the flag lets a later onLoading start the spinner again.
     */
    private void hideLoading() {
        loadingShown = false;
        loadingView.setVisibility(View.GONE);
        loadingView.clearAnimation();
    }

    /**
     * Listeners are attached after prepare(), from initPlayer.
     */
    private void setPlayerListeners() {
        player.setOnPlayStateListener(new PlayStateListener() {
            @Override
            public void onPrepare() {

            }

            @Override
            public void onPlaying() {
                // Applies the stored mute preference first; resetPlayer below sets the volume
                // again from soundOn, so that flag decides the final volume.
                if (!UserPrefs.isVideoMute(AutoPlayVideoView.this.getContext())) {
                    player.setVolume(1.0f);
                } else {
                    player.setVolume(0.0f);
                }
                playStarted = true;
                hideLoading();
                // After completion this block is skipped, so a looped restart does not re-run the
                // fade or rebind the seek bar.
                if (!playbackCompleted) {
                    if (controlsVisible) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    // The 50 ms delay before hiding the cover gives the TextureView time to draw a
                    // frame, so the screen does not show a blank area between cover and video.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fadeOutCover();
                        }
                    }, 50L);
                    // The seek bar gets both the player and the progress strip.
                    seekBar.bind(player, progressBar);
                }
                resetPlayer();
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onLoading() {
                // Buffering shows the spinner; the next onPlaying hides it.
                showLoading();
            }
        });
        player.setOnCompleteListener(new CompleteListener() {
            @Override
            public void onComplete() {
                playbackCompleted = true;
            }
        });

        player.setOnErrorListener(new ErrorListener() {
            @Override
            public void onError(PlaybackException playbackException) {
                // Exception types 0, 1 and 2 (source, renderer, unexpected) get their own
                // messages; anything else gets a generic one.
                int errorCode = playbackException instanceof ExoPlaybackException
                        ? ((ExoPlaybackException) playbackException).type : -1;
                // Only a short toast is shown; playback state and the views are left as they are.
                // An exception that is not an ExoPlaybackException maps to -1 and gets the default
                // message.
                String message;
                switch (errorCode) {
                    case 0:
                        message = "网络不给力，请检查您的网络连接";
                        break;
                    case 1:
                        message = "视频渲染失败";
                        break;
                    case 2:
                        message = "发生未知错误";
                        break;
                    default:
                        message = "无法播放该视频";
                        break;
                }
                ToastUtils.show(AutoPlayVideoView.this.getContext(), message, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Creates a looping player for the path that renders into the current surface and caches to
     * the configured directory, then prepares it and attaches listeners. Any exception is printed
     * and swallowed, so a setup failure shows nothing to the user.
     */
    private void initPlayer(String videoPath) {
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

    /**
     * Starts playback, sets the play-state icons (center button blank and disabled) and applies
     * the volume from soundOn.
     */
    private void resetPlayer() {
        if (player != null) {
            player.play();
            centerPlayButton.setImageResource(0);
            centerPlayButton.setEnabled(false);
            playPauseButton.setImageResource(DrawableIds.playIcon);
        }
        if (soundOn) {
            player.setVolume(1.0f);
        } else {
            player.setVolume(0.0f);
        }
    }

    /**
     * Views stack in the order they are added. The TextureView goes at index 0, under
     * contentLayout, which holds the voice layout, progress strip, cover and spinner. Above those
     * come controlOverlay (close button and bottom bar with play/pause and seek bar) and, on top,
     * the center play button.
     */
    private void initViews() {
        setOnTouchListener(this.videoTouchListener);
        this.layoutInflater = LayoutInflater.from(getContext());
        this.contentLayout = new RelativeLayout(getContext());
        this.voiceLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // contentLayout fills the view; LinearLayout params work here because
        // LinearLayout.LayoutParams extends MarginLayoutParams, which RelativeLayout accepts and
        // converts.
        addView(this.contentLayout, this.voiceLayoutParams);
        this.textureView = new TextureView(getContext());
        this.textureView.setSurfaceTextureListener(this);
        this.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.textureView.setVisibility(View.GONE);
        // Index 0 keeps the video below the cover, and GONE keeps it hidden until the entry
        // animation ends or setVideoInfo shows it.
        addView(this.textureView, 0, this.layoutParams);
        this.voiceLayout = new LinearLayout(getContext());
        // The layout starts INVISIBLE; setVoiceVisible changes only the button inside it, not this
        // layout.
        this.voiceLayout.setVisibility(View.INVISIBLE);
        this.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.contentLayout.addView(this.voiceLayout, this.layoutParams);
        this.voiceButton = new ImageView(getContext());
        this.voiceLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.voiceLayoutParams.leftMargin = ViewUtils.scaleToScreenWidth(10);
        this.voiceButton.setBackgroundResource(DrawableIds.soundOnIcon);
        this.voiceButton.setOnClickListener(this);
        this.voiceLayout.addView(this.voiceButton, this.voiceLayoutParams);

        // Inflated without a parent; its size comes from the params given to addView.
        this.progressBar = (ProgressBar) this.layoutInflater.inflate(ResourceIds.progressBarLayout, null);
        this.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(4));
        this.layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.progressBar.setVisibility(View.GONE);
        this.contentLayout.addView(this.progressBar, this.layoutParams);

        this.coverImage = new ImageView(getContext());
        // This id is the anchor for the spinner and progress strip rules in updateOverlayLayout.
        this.coverImage.setId(IdRes2.coverImage);
        this.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // MATCH_PARENT is replaced by a pixel size in updateCoverSize; positionCoverAtThumbnail
        // depends on that replacement.
        this.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.contentLayout.addView(this.coverImage, this.layoutParams);

        this.loadingView = new ImageView(getContext());
        this.loadingView.setVisibility(View.INVISIBLE);
        this.loadingView.setImageResource(DrawableIds.loadingIcon);
        this.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.contentLayout.addView(this.loadingView, this.layoutParams);

        this.controlOverlay = new RelativeLayout(getContext());
        this.controlOverlay.setBackgroundColor(637534208);
        // Starts hidden; showControls shows it and hideControls fades it out.
        this.controlOverlay.setVisibility(View.GONE);
        this.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(this.controlOverlay, this.layoutParams);

        this.closeButton = new ImageView(getContext());
        this.closeButton.setImageResource(DrawableIds.closeIcon);
        this.closeButton.setOnClickListener(this);
        this.closeButton.setOnTouchListener(ViewUtils.scaleTouchListener(0.8f));
        this.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.controlOverlay.addView(this.closeButton, this.layoutParams);

        this.controlBar = new RelativeLayout(getContext());
        this.controlBar.setBackgroundResource(DrawableIds.controlBarBg);
        this.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(140));
        this.layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.controlOverlay.addView(this.controlBar, this.layoutParams);
        this.playPauseButton = new ImageView(getContext());
        this.playPauseButton.setId(IdRes2.playPauseButton);
        this.playPauseButton.setImageResource(DrawableIds.playIcon);
        this.playPauseButton.setOnClickListener(this);
        this.playPauseButton.setOnTouchListener(ViewUtils.pressTouchListener());
        this.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.controlBar.addView(this.playPauseButton, this.layoutParams);
        this.seekBar = new VideoSeekBar(getContext());
        this.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The seek bar starts after the play/pause button.
        this.layoutParams.addRule(RelativeLayout.RIGHT_OF, IdRes2.playPauseButton);
        this.layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.layoutParams.bottomMargin = ViewUtils.scaleToScreenWidth(0);
        this.controlBar.addView(this.seekBar, this.layoutParams);
        // Seeking from the bar restarts the 3-second auto-hide window.
        this.seekBar.setOnSeekListener(new VideoSeekBar.OnSeekListener() {
            @Override
            public void onSeek(int position) {
                scheduleHideControls();
            }
        });
        this.centerPlayButton = new ImageView(getContext());
        // Disabled with no image until playback is paused.
        this.centerPlayButton.setEnabled(false);
        this.centerPlayButton.setOnClickListener(this);
        this.centerPlayButton.setOnTouchListener(ViewUtils.pressTouchListener());
        this.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(this.centerPlayButton, this.layoutParams);
    }

    // A tap toggles the controls; a drag either seeks or moves the video to dismiss it.
    public View.OnTouchListener videoTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every event is consumed (true is returned), so this listener receives the MOVE and
            // UP events that follow DOWN.
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Each gesture starts out as a tap; a move beyond 10 px clears the flag.
                    isTapping = true;
                    AutoPlayVideoView.this.touchDownRawX = event.getRawX();
                    AutoPlayVideoView.this.touchDownRawY = event.getRawY();
                    AutoPlayVideoView.this.lastTouchX = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    // On release a tap toggles the controls, and an explicit hide cancels the
                    // pending auto-hide. A drag ends a slide-seek, or closes when the video has
                    // shrunk to 0.8 or less, which dragView reaches after a downward drag of 20%
                    // of the screen height (456 px on a 2280 px screen). Otherwise the video
                    // springs back.
                    if (isTapping) {
                        if (!controlsVisible) {
                            showControls();
                        } else {
                            handler.removeCallbacks(hideControlsTask);
                            hideControls();
                        }
                    } else if (slideSeekEnabled) {
                        seekBar.endDrag();
                    } else if (textureView.getScaleX() <= 0.8f) {
                        close();
                    } else {
                        resetViewPosition(textureView);
                        resetViewPosition(coverImage);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float rawX = event.getRawX() - AutoPlayVideoView.this.touchDownRawX;
                    float rawY = event.getRawY() - AutoPlayVideoView.this.touchDownRawY;
                    // 10 px of movement on either axis is the threshold between a tap and a drag.
                    if (Math.abs(rawX) > 10.0f || Math.abs(rawY) > 10.0f) {
                        isTapping = false;
                        if (slideSeekEnabled) {
                            // Seeks by the horizontal movement since the last event as a fraction
                            // of view width. Example: 54 px on a 1080 px view is 0.05, which is
                            // 3000 ms of a 60000 ms video. A measuredWidth of 0 makes the ratio
                            // infinite.
                            float ratio = ((event.getX() - lastTouchX) * 1.0f) / measuredWidth;
                            lastTouchX = event.getX();
                            seekByRatio(ratio);
                            seekBar.startDrag();
                            seekBar.updateDrag();
                            // Seeking keeps visible controls up by restarting their hide timer.
                            if (controlsVisible) {
                                scheduleHideControls();
                            }
                        } else if (!controlsVisible) {
                            dragView(textureView, rawX, rawY);
                            dragView(coverImage, rawX, rawY);
                        }
                    }
                    break;
            }
            return true;
        }
    };
    /**
     * Posted by scheduleHideControls 3 seconds after the last interaction; release() sets it to
     * null.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    /**
     * Translation follows the finger. The scale shrinks linearly with downward distance over the
     * screen height: 0 px gives 1.0 and half the screen gives 0.5. An upward drag moves the view
     * without changing its scale.
     */
    private void dragView(View view, float translationX, float translationY) {
        this.progressBar.setVisibility(View.INVISIBLE);
        view.setTranslationX(translationX);
        view.setTranslationY(translationY);
        float maxDistance = ViewUtils.getScreenHeight();
        if (translationY >= 0.0f) {
            view.setScaleX((maxDistance - Math.abs(translationY)) / maxDistance);
            view.setScaleY((maxDistance - Math.abs(translationY)) / maxDistance);
        }
    }

    /**
     * Pins the spinner to the cover's top-right corner with 10-unit margins and the progress strip
     * to the cover's bottom edge with a -1 px margin. These rules work because both views are
     * siblings of the cover in contentLayout. This also commits width changes made earlier to the
     * progress strip's params.
     */
    private void updateOverlayLayout() {
        this.layoutParams = (RelativeLayout.LayoutParams) this.loadingView.getLayoutParams();
        this.layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, IdRes2.coverImage);
        this.layoutParams.addRule(RelativeLayout.ALIGN_TOP, IdRes2.coverImage);
        this.layoutParams.topMargin = ViewUtils.scaleToScreenWidth(10);
        this.layoutParams.rightMargin = ViewUtils.scaleToScreenWidth(10);
        this.loadingView.setLayoutParams(this.layoutParams);
        this.layoutParams = (RelativeLayout.LayoutParams) this.progressBar.getLayoutParams();
        this.layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, IdRes2.coverImage);
        this.layoutParams.bottomMargin = -1;
        this.progressBar.setLayoutParams(this.layoutParams);
    }

    /**
     * For 90 or 270 degree rotation the width and height are swapped in the VideoPlayInfo object
     * itself, so changeOrientation later reads the swapped values, and a second call with the same
     * object would swap them back.
     */
    private void updateCoverSize() {
        if (videoInfo.mVideoRotation == 90 || videoInfo.mVideoRotation == 270) {
            int videoWidth = videoInfo.mVideoWidth;
            videoInfo.mVideoWidth = videoInfo.mVideoHeight;
            videoInfo.mVideoHeight = videoWidth;
        }

        // Fits the width to the screen and caps the height at screen plus status bar. Example:
        // 1920x1080 on a 1080 px screen gives ratio 0.5625 and height 607. A 720x1600 video gives
        // ratio 2.22 and height 2400; with a 2340 px cap the height becomes 2340 and the width
        // 1053.
        float ratio = (((float) videoInfo.mVideoHeight) * 1.0f) / ((float) videoInfo.mVideoWidth);
        this.layoutParams = (RelativeLayout.LayoutParams) this.coverImage.getLayoutParams();

        int layoutWidth = ViewUtils.screenWidth;
        int layoutHeight = (int) (layoutWidth * ratio);
        if (layoutHeight > ViewUtils.getScreenHeight() + ViewUtils.getStatusBarHeight(getContext())) {
            layoutHeight = ViewUtils.getScreenHeight() + ViewUtils.getStatusBarHeight(getContext());
            layoutWidth = (int) (layoutHeight / ratio);
        }
        this.portraitHeight = layoutHeight;
        this.layoutParams.width = layoutWidth;
        this.layoutParams.height = layoutHeight;
        this.coverImage.setLayoutParams(this.layoutParams);
        // The texture receives the same params instance as the cover, including CENTER_IN_PARENT,
        // so the video and its cover stay centered at the same size.
        this.textureView.setLayoutParams(this.layoutParams);
        this.layoutParams = (RelativeLayout.LayoutParams) this.progressBar.getLayoutParams();
        // The width is only stored here; it takes effect when updateOverlayLayout calls
        // setLayoutParams on the same object, which setVideoInfo does next.
        this.layoutParams.width = layoutWidth;
    }

    /**
     * Moves by ratio × duration from the current position and clamps to [0, duration]. Example:
     * position 1000 ms, ratio -0.05, duration 60000 ms gives 1000 - 3000 = -2000, clamped to 0.
     */
    private void seekByRatio(float ratio) {
        if (player != null) {
            int duration = player.getDuration();
            float unit = duration * ratio;
            int progress = Math.min(duration, Math.max(0, (int) (player.getCurrentPosition() + unit)));
            player.seekTo(progress);
            Log.d("@@", "ratio:" + ratio + ", position:" + player.getCurrentPosition() + ", unit:" + unit + ", progress:" + progress);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == this.closeButton) {
            close();
        } else if (v == this.playPauseButton) {
            scheduleHideControls();
            if (player != null && player.isPlaying()) {
                player.pause();
                centerPlayButton.setImageResource(DrawableIds.centerPlayIcon);
                centerPlayButton.setEnabled(true);
                playPauseButton.setImageResource(DrawableIds.pauseIcon);
            } else if (player != null) {
                player.play();
                centerPlayButton.setImageResource(0);
                centerPlayButton.setEnabled(false);
                playPauseButton.setImageResource(DrawableIds.playIcon);
            }
        } else if (v == this.centerPlayButton) {
            scheduleHideControls();
            if (player != null && player.isPlaying()) {
                player.pause();
                centerPlayButton.setImageResource(DrawableIds.centerPlayIcon);
                centerPlayButton.setEnabled(true);
                playPauseButton.setImageResource(DrawableIds.pauseIcon);
            } else if (player != null) {
                player.play();
                centerPlayButton.setImageResource(0);
                centerPlayButton.setEnabled(false);
                playPauseButton.setImageResource(DrawableIds.playIcon);
            }
        } else if (v == this.voiceButton) {
            // The icon and flag change even without a player, so the choice is applied later by
            // resetPlayer or resume.
            if (soundOn) {
                voiceButton.setBackgroundResource(DrawableIds.soundOffIcon);
                if (player != null) {
                    player.setVolume(0.0f);
                }
            } else {
                voiceButton.setBackgroundResource(DrawableIds.soundOnIcon);
                if (player != null) {
                    player.setVolume(1.0f);
                }
            }
            soundOn = !soundOn;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Records the sizes from the measure specs, not the final measured dimensions.
        this.measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        this.measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The player is created only when the hosting Activity is the active one and video info is
        // already set; otherwise resume() can build it later while this surface still exists.
        this.surface = new Surface(surface);
        if (ActivityStack.isActiveActivity(getContext()) && videoInfo != null) {
            initPlayer(videoInfo.mVideoPath);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player is released before the Surface it renders into. Returning true tells the
        // TextureView to release the SurfaceTexture itself.
        Surface oldSurface = this.surface;
        this.surface = null;
        try {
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
     * Removing before posting means repeated calls restart a single 3-second window instead of
     * queuing several hides.
     */
    void scheduleHideControls() {
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, 3000L);
    }

    private void setFirstFrame(String firstFramePath) {
        // An empty path leaves the cover blank.
        if (TextUtils.isEmpty(firstFramePath)) {
            return;
        }
        // Glide loads the first frame into the cover using the full disk cache. If it arrives
        // before playback has started, the spinner is shown until onPlaying hides it.
        Glide.with(getContext()).load(firstFramePath).diskCacheStrategy(DiskCacheStrategy.ALL).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                if (resource != null && coverImage != null) {
                    coverImage.setImageDrawable(resource);
                    if (player == null || !player.isPlaying()) {
                        showLoading();
                    }
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    public boolean hasStartedPlaying() {
        return playStarted;
    }

    /**
     * Animates back to the thumbnail only when the cover was placed there at start; otherwise it
     * finishes immediately.
     */
    public void close() {
        if (hasThumbnailLocation) {
            animateCoverOut();
        } else {
            finishActivity();
        }
    }

    /**
     * Returns RESULT_OK to the caller once playback has started and RESULT_CANCELED otherwise,
     * then finishes with an exit transition. The context must be an Activity because it is cast to
     * one.
     */
    private void finishActivity() {
        if (hasStartedPlaying()) {
            ((Activity) getContext()).setResult(Activity.RESULT_OK);
        } else {
            ((Activity) getContext()).setResult(Activity.RESULT_CANCELED);
        }
        ((Activity) getContext()).finish();
        ((Activity) getContext()).overridePendingTransition(0, AnimRes2.activityExit);
    }

    /**
     * Value 1 restores the portrait height saved by updateCoverSize. Value 2 uses the screen width
     * as the height and caps the width at the screen height. Example: ratio 0.5625 with a 1080 px
     * screen width gives 1080x1920, which fits a 2280 px screen height. Both branches derive the
     * width as height / ratio and show a toast.
     */
    public void changeOrientation(int orientation) {
        this.layoutParams = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
        float ratio = (((float) videoInfo.mVideoHeight) * 1.0f) / ((float) videoInfo.mVideoWidth);
        int resultWidth = 0;
        if (orientation == 1) {
            ToastUtils.show(getContext(), "已切换到竖屏", Toast.LENGTH_SHORT);
            this.layoutParams.height = portraitHeight;
            resultWidth = (int) (this.layoutParams.height / ratio);
        }
        if (orientation == 2) {
            ToastUtils.show(getContext(), "已切换到横屏", Toast.LENGTH_SHORT);
            this.layoutParams.height = ViewUtils.getScreenWidth();
            resultWidth = (int) (this.layoutParams.height / ratio);
            if (resultWidth > ViewUtils.getScreenHeight()) {
                resultWidth = ViewUtils.getScreenHeight();
                this.layoutParams.height = (int) (resultWidth * ratio);
            }
        }
        this.layoutParams.width = resultWidth;
        this.coverImage.setLayoutParams(this.layoutParams);
        this.textureView.setLayoutParams(this.layoutParams);
        // As in updateCoverSize, the strip's new width takes effect through the setLayoutParams
        // call in updateOverlayLayout.
        this.layoutParams = (RelativeLayout.LayoutParams) this.progressBar.getLayoutParams();
        this.layoutParams.width = resultWidth;
        updateOverlayLayout();
    }

    /**
     * Starts the auto-hide timer. It clears any running fade-out so the overlay appears fully
     * opaque, and shows the center play icon only while not playing.
     */
    public void showControls() {
        controlsVisible = true;
        scheduleHideControls();
        progressBar.setVisibility(View.GONE);
        controlOverlay.clearAnimation();
        controlOverlay.setVisibility(View.VISIBLE);
        if (player != null && player.isPlaying()) {
            centerPlayButton.setImageResource(0);
            centerPlayButton.setEnabled(false);
        } else {
            centerPlayButton.setImageResource(DrawableIds.centerPlayIcon);
            centerPlayButton.setEnabled(true);
        }
    }

    /**
     * The progress strip appears at once, while the overlay fades over 150 ms and becomes GONE
     * only when the fade ends; showControls cancels that fade if it is called in the meantime.
     */
    public void hideControls() {
        controlsVisible = false;
        this.progressBar.setVisibility(View.VISIBLE);
        controlOverlay.clearAnimation();
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(150L);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                controlOverlay.clearAnimation();
                controlOverlay.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        controlOverlay.startAnimation(alphaAnimation);
    }

    /**
     * Spins once per second forever around the view's center, with linear timing so the speed
     * stays steady.
     */
    private void showLoading() {
        if (!loadingShown) {
            loadingShown = true;
            loadingView.setVisibility(View.VISIBLE);
            RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000L);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            loadingView.startAnimation(rotateAnimation);
        }
    }

    private void setVoiceVisible(boolean visible) {
        this.voiceButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Releases the player, seek bar, cover bitmap and pending handler callbacks.
     * Glide.get(...).clearMemory() clears Glide's whole in-memory cache and must run on the main
     * thread. coverImage, seekBar and hideControlsTask are null afterwards.
     */
    public void release() {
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
        if (coverImage != null) {
            coverImage.setImageBitmap(null);
            coverImage = null;
        }
        handler.removeCallbacksAndMessages(null);
        hideControlsTask = null;
    }

    /**
     * Pausing also mutes, so resume() sets the volume again from soundOn.
     */
    public void pause() {
        try {
            if (player != null) {
                player.pause();
                if (this.player != null) {
                    this.player.setVolume(0.0f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes an existing player with the volume set from soundOn. If the player was released but
     * the surface and video info remain, a new player is built for the same path.
     */
    public void resume() {
        try {
            if (player != null) {
                player.play();
                if (this.player != null) {
                    if (this.soundOn) {
                        this.player.setVolume(1.0f);
                    } else {
                        this.player.setVolume(0.0f);
                    }
                }
            } else if (this.surface != null && this.videoInfo != null) {
                initPlayer(this.videoInfo.mVideoPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSlideSeek(boolean slideSeek) {
        this.slideSeekEnabled = slideSeek;
    }

    /**
     * Order matters here. Sizing comes first because positionCoverAtThumbnail divides by the
     * cover's pixel width, and updateOverlayLayout commits the progress strip width. The entry
     * animation starts after 310 ms. Without a thumbnail location the video is shown immediately.
     */
    public void setVideoInfo(VideoPlayInfo videoInfo) {
        this.videoInfo = videoInfo;
        updateCoverSize();
        updateOverlayLayout();
        setFirstFrame(this.videoInfo.mFirstFramePath);
        setVoiceVisible(this.videoInfo.mVoiceVisible);
        hasThumbnailLocation = positionCoverAtThumbnail();
        if (hasThumbnailLocation) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateCoverIn();
                }
            }, 310L);
        } else {
            textureView.setVisibility(View.VISIBLE);
        }
    }
}
