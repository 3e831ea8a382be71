/*
 * Plays a video card: a rounded cover with play, share, volume and spinner overlays, and a
 * TextureView for video added beneath them. A play tap adds the texture view. When its surface is
 * ready, the cover loads and togglePlayback starts a looping VideoPlayer, or asks first on
 * non-Wi-Fi networks without the auto-play preference. Player callbacks drive the spinner and fade
 * the cover out, while releasing the player or losing the surface restores cover and play button.
 * surfaceReady, playbackReady, ended and overlayVisible carry state between these callbacks, and
 * the mute choice lives in UserPrefs.
 */
package com.elnenor.socialitylib.ui.widget.cardgroupview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import app.res.ColorRes2;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.StringRes2;
import app.dialog.DialogUtils;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;
import app.video.player.VideoPlayer;
import app.video.player.listener.ErrorListener;
import app.video.player.listener.PlayStateListener;

import com.elnenor.socialitylib.bean.mine.MediaData;
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.socialitylib.configure.PathConfig;
import com.elnenor.socialitylib.ui.widget.RoundedImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackException;

public class MatchVideoView extends FrameLayout implements TextureView.SurfaceTextureListener, View.OnTouchListener {

    MediaData mediaData;
    RoundedImageView coverImage;
    FunctionImageView loadingView;
    ImageView playButton, shareButton, volumeButton;
    TextureView textureView;
    Surface surface;
    FrameLayout.LayoutParams layoutParams;
    VideoPlayer player;
    int coverSize = LayoutParams.MATCH_PARENT;
    int buttonSize = LayoutParams.WRAP_CONTENT;
    /**
     * Set by showLoading and cleared by hideLoading and stopPlayer; while it is true, further
     * showLoading calls return at once, so the spinner is not restarted.
     */
    boolean overlayVisible;
    /**
     * Filled with the player's position just before releasePlayer discards the player.
     */
    int savedPosition = 0;
    /**
     * True from onSurfaceTextureAvailable until onSurfaceTextureDestroyed; fadeOutCover does
     * nothing while it is false.
     */
    boolean surfaceReady = false;
    /**
     * Bound to the constructing thread's looper and used only for the delayed spinner start, so
     * clearing all its messages cancels just that pending start.
     */
    Handler handler = new Handler();
    /**
     * When true, fadeOutCover hides the cover at once instead of animating it. togglePlayback sets
     * it before pausePlayer; loadCover and a destroyed surface reset it.
     */
    boolean ended = false;
    /**
     * Set by the player's onPlaying callback; togglePlayback reads it to choose between
     * pausePlayer and building a new player.
     */
    boolean playbackReady = false;
    boolean isMine = false;
    Context context;
    ViewClickListener clickListener;
    float touchDownX, touchDownY;
    /**
     * Cleared in onTouch once the finger moves more than 5 px from where it went down, which makes
     * the lift a no-op.
     */
    boolean isClick = true;

    public MatchVideoView(Context context) {
        super(context);
        this.context = context;
        initChildren(context);
    }

    public MatchVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initChildren(context);
    }

    public MatchVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initChildren(context);
    }

    /**
     * Sizes the view to cover a w×h box at the video's aspect ratio. It then shifts the view left
     * and up by ratio_w and ratio_h of its own size, capped at the part that overflows the box and
     * never below 0. Example: a 1920×1080 video in a 400×600 box reaches the else branch; 400/1.78
     * = 225 < 600, so the view becomes 1066×600. With ratio_w 0.25 it shifts min(266.5, 666) =
     * 266.5 px left, and the height fits exactly, so the vertical shift is 0.
     */
    private void fitViewToVideo(MediaData data, int w, int h, View view) {
        float videoRatio = (float) data.width / (float) data.height;

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (data.height < h && data.width > w) {
            params.height = h;
            params.width = (int) (h * videoRatio);
        } else if (data.height > h && data.width < w) {
            params.height = (int) (w / videoRatio);
            params.width = w;
        } else {
            // If the ratio matches the box exactly, neither branch runs and both sizes stay
            // MATCH_PARENT, so the shifts below are clamped to 0.
            if (w / videoRatio < h) {
                params.height = h;
                params.width = (int) (h * videoRatio);
            }
            if (h * videoRatio < w) {
                params.height = (int) (w / videoRatio);
                params.width = w;
            }
        }
        view.setLayoutParams(params);
        // Before the first layout, w and h are 0. No condition in the else branch then holds, both
        // sizes stay MATCH_PARENT (-1) and the overflow is negative, so both shifts clamp to 0;
        // setData can reach this case.
        float xOverflow = params.width - w;
        float xDis = params.width * data.ratio_w;
        view.setTranslationX(-Math.max(0, xDis > xOverflow ? xOverflow : xDis));

        float yOverflow = params.height - h;
        float yDis = params.height * data.ratio_h;
        view.setTranslationY(-Math.max(0, yDis > yOverflow ? yOverflow : yDis));
    }

    /**
     * True when a network is available but it is not Wi-Fi; togglePlayback uses it to decide
     * whether to show the confirmation dialog.
     */
    private boolean shouldShowDataDialog() {
        return ViewUtils.isNetworkAvailable(getContext()) && !ViewUtils.isWifiConnected(context);
    }

    private boolean isAutoPlayAllowed() {
        return ViewUtils.isNetworkAvailable(getContext()) && ViewUtils.isWifiConnected(context);
    }

    /**
     * Without Wi-Fi and without the stored auto-play preference, nothing plays. On a non-Wi-Fi
     * network a dialog appears: its first action saves the preference and starts playback, its
     * second saves the refusal. With no network at all, nothing happens.
     */
    private void togglePlayback() {
        if (!isAutoPlayAllowed() && !UserPrefs.isAutoPlay(context)) {
            if(shouldShowDataDialog()) {
                DialogUtils.showTwoActionDialog(context, this, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserPrefs.setAutoPlay(context, true);
                        startPlayer();
                        showLoading();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserPrefs.setAutoPlay(context, false);
                    }
                }, null);
            }
        } else {
            // Once playing has been reported, the spinner is stopped and ended is set, so a later
            // cover fade is instant. pausePlayer then acts on the existing player instead of
            // creating another.
            if (playbackReady) {
                handler.removeCallbacksAndMessages(null);
                loadingView.clearAnimation();
                loadingView.setVisibility(GONE);
                ended = true;
                pausePlayer();
            } else {
                startPlayer();
                showLoading();
            }
        }
    }

    /**
     * Does nothing until a surface exists. Otherwise it fades the cover out over 100 ms and hides
     * it when the animation ends, or hides it at once when ended is set. Clearing any running
     * animation first keeps two fades from overlapping.
     */
    private void fadeOutCover() {
        if (surfaceReady) {
            if (!ended) {
                coverImage.clearAnimation();
                AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                alpha.setDuration(100);
                alpha.setInterpolator(new AccelerateDecelerateInterpolator());
                alpha.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        coverImage.setVisibility(GONE);
                        coverImage.clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                coverImage.startAnimation(alpha);
            } else {
                coverImage.clearAnimation();
                coverImage.setVisibility(GONE);
            }
        }
    }

    private void hideLoading() {
        overlayVisible = false;
        handler.removeCallbacksAndMessages(null);
        loadingView.clearAnimation();
        loadingView.setVisibility(GONE);
    }

    private void initChildren(Context context) {
        coverImage = new RoundedImageView(context);
        coverImage.setId(IdRes2.iv_cover);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverImage.setCornerRadius(ViewUtils.dpToPx(18));
        layoutParams = new FrameLayout.LayoutParams(coverSize, coverSize);
        layoutParams.gravity = Gravity.START;
        addView(coverImage, layoutParams);

        volumeButton = new ImageView(context);
        volumeButton.setImageResource(DrawableIds.svg_icon_video_mute);
        volumeButton.setOnTouchListener(this);
        layoutParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.bottomMargin = ViewUtils.dpToPx(8);
        layoutParams.leftMargin = ViewUtils.dpToPx(8);
        addView(volumeButton, layoutParams);

        shareButton = new ImageView(context);
        shareButton.setImageResource(DrawableIds.svg_video_icon_share);
        shareButton.setOnTouchListener(this);
        layoutParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.bottomMargin = ViewUtils.dpToPx(8);
        layoutParams.leftMargin = ViewUtils.dpToPx(94);
        addView(shareButton, layoutParams);

        loadingView = new FunctionImageView(context);
        loadingView.setViewType(0);
        layoutParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        loadingView.setVisibility(GONE);
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        addView(loadingView, layoutParams);

        playButton = new ImageView(context);
        playButton.setImageResource(DrawableIds.svg_audio_play);
        playButton.setOnTouchListener(this);
        layoutParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        layoutParams.gravity = Gravity.CENTER;
        addView(playButton, layoutParams);

        // surfaceReady is still false here, so this call leaves the cover visible.
        fadeOutCover();
    }

    /**
     * Reloads the cover only when a photo URL is present. It also clears ended and playbackReady,
     * so the togglePlayback that follows in onSurfaceTextureAvailable takes the start-player
     * branch. With no URL, both flags keep their earlier values.
     */
    private void loadCover() {
        if (mediaData != null && !TextUtils.isEmpty(mediaData.raw_photo_url)) {
            ended = false;
            playbackReady = false;
            coverImage.setImageBitmap(null);
            coverImage.clearAnimation();
            ((RequestBuilder) ((RequestBuilder) Glide.with(context)
                    .asBitmap()
                    .load(mediaData.raw_photo_url)
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .placeholder(ColorRes2.image_placeholder))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)).into(coverImage);
        }
    }

    private void setPlayerListeners() {
        player.setOnPlayStateListener(new PlayStateListener() {

            @Override
            public void onPrepare() {

            }

            @Override
            public void onPlaying() {
                playbackReady = true;
                // Volume and volume icon follow the stored mute preference each time playing is
                // reported, so a mute change made while no player existed is applied here.
                if(!UserPrefs.isVideoMute(context)) {
                    player.setVolume(1.0F);
                    volumeButton.setImageResource(DrawableIds.svg_icon_video_open);
                }else {
                    player.setVolume(0.0F);
                    volumeButton.setImageResource(DrawableIds.svg_icon_video_mute);
                }
                hideLoading();
                // Posted on the view's own queue rather than on handler, so the hideLoading just
                // above does not cancel the cover fade.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fadeOutCover();
                    }
                }, 50);
            }

            public void onComplete() {
            }

            @Override
            public void onLoading() {
                // showLoading ignores this while the spinner is already showing, so repeated
                // loading reports do not restart it.
                showLoading();
            }
        });
        // Any error releases the player, which restores the cover and play button. Exception types
        // 0–2 (source, renderer, unexpected) get specific messages; anything else keeps the
        // generic text.
        player.setOnErrorListener(new ErrorListener() {
            @Override
            public void onError(PlaybackException error) {
                releasePlayer();
                String errorStr = "无法播放该视频";
                int errorCode = error instanceof ExoPlaybackException ? ((ExoPlaybackException) error).type : -1;
                switch (errorCode) {
                    case 0:
                        errorStr = "网络不给力，请检查您的网络连接";
                        break;
                    case 1:
                        errorStr = "视频渲染失败";
                        break;
                    case 2:
                        errorStr = "发生未知错误";
                        break;
                }
                ToastUtils.show(getContext(), errorStr, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Creates a looping player on the current surface with the page video cache directory,
     * prepares it, then attaches the listeners. Any exception, including one from a null
     * mediaData, is printed and not rethrown.
     */
    private void startPlayer() {
        try {
            player = new VideoPlayer(getContext(), mediaData.video_url);
            player.setSurface(surface);
            player.setCacheDirectory(PathConfig.localPageVideoCachePath);
            player.setLooping(true);
            player.prepare();
            setPlayerListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls play() on the existing player and reapplies the mute preference. It does nothing
     * during a voice call or when no player exists.
     */
    private void pausePlayer() {
        if (VoiceCallManager.getInstance(context).isInCall()) {
            return;
        }
        if (player != null) {
            player.play();
            if(!UserPrefs.isVideoMute(context)) {
                player.setVolume(1.0F);
                volumeButton.setImageResource(DrawableIds.svg_icon_video_open);
            }else {
                player.setVolume(0.0F);
                volumeButton.setImageResource(DrawableIds.svg_icon_video_mute);
            }
        }
    }

    /**
     * Shows the spinner in place of the play button and starts its endless one-second rotation 50
     * ms later. Any earlier pending start is removed first, so only one rotation is queued.
     */
    private void showLoading() {
        if (overlayVisible) {
            return;
        }
        overlayVisible = true;
        loadingView.setVisibility(VISIBLE);
        playButton.setVisibility(GONE);
        loadingView.clearAnimation();
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RotateAnimation rotate = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(1000L);
                rotate.setRepeatCount(RotateAnimation.INFINITE);
                rotate.setInterpolator(new LinearInterpolator());
                loadingView.startAnimation(rotate);
            }
        }, 50);
    }

    /**
     * Restores the idle look: cover and play button visible, spinner hidden, texture view removed.
     * The position is read before release because player is set to null right after. Without a
     * player it does nothing; exceptions are printed and not rethrown.
     */
    public void releasePlayer() {
        try {
            if (player != null) {
                coverImage.clearAnimation();
                coverImage.setVisibility(VISIBLE);
                playButton.setVisibility(VISIBLE);
                hideLoading();
                removeTextureView();
                savedPosition = player.getCurrentPosition();
                player.release();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the player and clears the loading and playback flags without touching any view;
     * onSurfaceTextureDestroyed pairs it with its own view resets.
     */
    public void stopPlayer() {
        overlayVisible = false;
        playbackReady = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Adds a full-size TextureView only when this view is visible, no texture view exists yet and
     * isMine is false. Index 0 puts it beneath the cover and buttons, which FrameLayout draws
     * after it, so the cover hides the video until it fades. Playback starts only once the new
     * surface is available.
     */
    public void addTextureView() {
        if (getVisibility() == VISIBLE) {
            if (textureView == null) {
                if (!isMine) {
                    Log.i("addTextureView", "addTextureView");
                    textureView = new TextureView(context);
                    textureView.setSurfaceTextureListener(this);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    addView(textureView, 0, params);
                }
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.i("SurfaceTexture", "onSurfaceTextureAvailable");
        this.surface = new Surface(surface);
        surfaceReady = true;
        if (mediaData == null) {
            return;
        }
        loadCover();
        togglePlayback();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.i("SurfaceTexture", "onSurfaceTextureDestroyed");
        Surface oldSurface = this.surface;
        this.surface = null;
        ended = false;
        surfaceReady = false;
        coverImage.setVisibility(VISIBLE);
        playButton.setVisibility(VISIBLE);
        try {
            stopPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (oldSurface != null) {
            oldSurface.release();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.i("SurfaceTexture", "onSurfaceTextureSizeChanged");
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isClick = true;
                touchDownX = event.getRawX();
                touchDownY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float diffX = Math.abs(event.getRawX() - touchDownX);
                float diffY = Math.abs(event.getRawY() - touchDownY);
                if (diffX > 5f || diffY > 5f) {
                    isClick = false;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (!isClick) {
                    return true;
                }
                if (v == playButton) {
                    if (VoiceCallManager.getInstance(getContext()).isInCall()) {
                        ToastUtils.show(getContext(), getResources().getString(StringRes2.in_call_unavailable), Toast.LENGTH_SHORT);
                    } else {
                        // The spinner is shown directly without setting overlayVisible, so a later
                        // showLoading still runs. The texture view is then added and sized to the
                        // video, and playback continues in onSurfaceTextureAvailable.
                        loadingView.setVisibility(VISIBLE);
                        playButton.setVisibility(GONE);
                        if (clickListener != null) {
                            clickListener.onPlayClick();
                        }
                        addTextureView();
                        updateTextureLayout(mediaData);
                    }
                } else if (shareButton == v) {
                    if (VoiceCallManager.getInstance(getContext()).isInCall()) {
                        ToastUtils.show(getContext(), getResources().getString(StringRes2.in_call_unavailable), Toast.LENGTH_SHORT);
                    } else {
                        if (clickListener != null) {
                            clickListener.onShareClick();
                        }
                    }
                } else if(v == volumeButton) {
                    // Flips the stored mute preference and, when a player exists, its volume.
                    // Without a player only the icon and the preference change, and onPlaying
                    // applies them later.
                    if(!UserPrefs.isVideoMute(context)) {
                        volumeButton.setImageResource(DrawableIds.svg_icon_video_mute);
                        if(player != null) {
                            player.setVolume(0.0f);
                        }
                        UserPrefs.setVideoMute(context, true);
                    }else {
                        volumeButton.setImageResource(DrawableIds.svg_icon_video_open);
                        if(player != null) {
                            player.setVolume(1.0f);
                        }
                        UserPrefs.setVideoMute(context, false);
                    }
                }
                return true;
        }
        return true;
    }

    /**
     * Clears the field even when no view was attached, so addTextureView can add a fresh one next
     * time.
     */
    public void removeTextureView() {
        if (textureView != null) {
            removeView(textureView);
        }
        textureView = null;
    }

    /**
     * Sizes the cover to the current width and height, which are 0 before the first layout, then
     * loads its image; updateTextureLayout sizes the texture view separately.
     */
    public void setData(MediaData data) {
        mediaData = data;
        fitViewToVideo(data, getWidth(), getHeight(), coverImage);
        loadCover();
    }

    /**
     * Hides every overlay and detaches the play button's touch handling, and addTextureView
     * refuses while isMine is set, so no playback starts from a tap. Passing false only changes
     * the flag and shows nothing again.
     */
    public void setIsMine(boolean is) {
        isMine = is;
        if (is) {
            playButton.setImageResource(DrawableIds.svg_icon_video_start);
            playButton.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            volumeButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            playButton.setOnTouchListener(null);
        }
    }

    public void setOnViewClickListener(ViewClickListener listener) {
        this.clickListener = listener;
    }

    public void setRadius(float radius) {
        coverImage.setCornerRadius(radius);
    }

    /**
     * Does nothing until a texture view exists and data is non-null. It uses the same fit and
     * shift as the cover, so the video lines up with it.
     */
    public void updateTextureLayout(MediaData data) {
        if (textureView != null) {
            if (data != null) {
                fitViewToVideo(data, getWidth(), getHeight(), textureView);
            }
        }
    }

    /**
     * Called only for taps that pass the in-call check; onPlayClick fires before the texture view
     * is added.
     */
    public interface ViewClickListener {
        void onPlayClick();

        void onShareClick();
    }
}
