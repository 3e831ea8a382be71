/*
 * Shows a video in a black frame that keeps the video's aspect ratio and hides it behind a black
 * mask until the first frame is drawn. The player gets the TextureView and the listener once in
 * the constructor; the public controls pass calls on to it and record a coarse state in mState.
 * The listener keeps mState and the mask in step with the player, and a playback error gets one
 * automatic reload 500 ms later. Callers set paths, then call prepared and start. After release
 * the player is null, so every control does nothing.
 */
package com.elnenor.home.customview;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.elnenor.utils.ToastUtils;
import com.google.android.exoplayer2.ExoPlaybackException;

public class BeautyVideoView extends FrameLayout implements SurfaceHolder.Callback {

    protected View mSurfaceView;
    protected View maskView;
    protected AspectRatioFrameLayout mAspectRatioLayout;

    protected VideoCallback mVideoCallback;

    protected VideoPlayer mVideoPlayer;
    protected String[] mVideoPaths;

    /**
     * Holds IDLE, START or PAUSE. The control methods and listener callbacks write it, and only
     * the error retry reads it.
     */
    protected int mState;

    /**
     * These states are only compared for equality, never combined.
     */
    public static final int IDLE = 1;
    public static final int START = 2;
    public static final int PAUSE = 4;

    protected boolean isVideoMute = false;
    /**
     * Set on the first error and cleared only when a frame renders, so only one retry is pending
     * at a time.
     */
    protected boolean mError;
    /**
     * True while a mask fade runs; setMaskVisible drops every request made during that time.
     */
    protected boolean isAnim = false;

    /**
     * Registered with the player in initPlayer. release nulls this field only after the player
     * itself is released.
     */
    protected VideoPlayer.VideoPlayerListener mVideoPlayerListener = new VideoPlayer.VideoPlayerListener() {

        @Override
        public void onRenderedFirstFrame() {
            // The first rendered frame fades the mask out over 100 ms, so the video shows only
            // once there is a picture.
            setMaskVisible(false, true);
            //错误状态更改
            mError = false;
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotation, float pixelWidthHeightRatio) {
            if(mAspectRatioLayout != null) {
                // Example: 1440x1080 with pixel ratio 1.333 gives 1920/1080, about 1.78. A zero
                // height uses 1 so it never divides by zero.
                float aspectRatio = height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
                mAspectRatioLayout.setAspectRatio(aspectRatio);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            if(!mError){
                mError = true;
                // Read before the mState = IDLE below, so the retry still knows the view was
                // paused when the error came.
                final boolean wasPaused = mState == PAUSE;
                //错误了自动重新播放一次
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The retry after 500 ms reloads the stored paths and prepares the player
                        // again.
                        // Paused before the error and not started again since, or paused now.
                        boolean paused = mState == PAUSE || wasPaused && mState == IDLE;
                        // setVideoPath resets mState to IDLE, which is why paused must be worked
                        // out before this call.
                        setVideoPath(mVideoPaths);
                        prepared();
                        if(!paused){
                            start();
                        }

                    }
                }, 500);
            }
            // Every error marks the view IDLE, including ones that come while a retry is already
            // scheduled.
            mState = IDLE;
        }

        @Override
        public void onPreParedError() {
            // A prepare failure only shows a message; it does not retry and does not change
            // mState.
            ToastUtils.show(getContext(), "视频文件不存在或出错");
        }

        @Override
        public void onReady() {
            // HomePlayView uses onReadyToPlay to make this view visible.
            mState = IDLE;
            if (mVideoCallback != null) {
                mVideoCallback.onReadyToPlay();
            }
        }

        @Override
        public void onFinish() {
            mState = IDLE;
            if (mVideoCallback != null) {
                mVideoCallback.onPlayFinish();
            }
        }
    };

    public BeautyVideoView(@NonNull Context context) {
        super(context);
        initPlayer();
        initViews();
    }

    private void initPlayer() {
        mVideoPlayer = new VideoPlayer(getContext());
        mVideoPlayer.setVideoPlayerListener(mVideoPlayerListener);
    }

    private void initViews() {
        mAspectRatioLayout = new AspectRatioFrameLayout(getContext());
        mAspectRatioLayout.setBackgroundColor(Color.BLACK);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        addView(mAspectRatioLayout, layoutParams);

        TextureView textureView = new TextureView(getContext());
        textureView.setBackgroundColor(Color.BLACK);
        LayoutParams surfaceParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        surfaceParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // The TextureView sits at index 0 inside the aspect-ratio layout, so it resizes with the
        // video's ratio.
        mAspectRatioLayout.addView(textureView, 0, surfaceParams);
        mVideoPlayer.setTextureView(textureView);
        mSurfaceView = textureView;
        maskView = new View(getContext());
        maskView.setBackgroundColor(Color.BLACK);
        // Starts visible so the area stays black until onRenderedFirstFrame fades it out.
        maskView.setVisibility(VISIBLE);
        LayoutParams maskParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        maskParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // Added after the aspect-ratio layout, so the mask is drawn on top of the video.
        addView(maskView, maskParams);
    }

    public void setVideoCallback(VideoCallback videoCallback) {
        mVideoCallback = videoCallback;
    }

    /**
     * The paths are kept even when the player is already released; the error retry loads them
     * again.
     */
    public void setVideoPath(String... videoPaths) {
        mVideoPaths = videoPaths;
        if (mVideoPlayer != null) {
            mState = IDLE;
            mVideoPlayer.setDataSource(videoPaths);
        }
    }

    public void reset() {
        if (mVideoPlayer != null) {
            mState = IDLE;
            mVideoPlayer.reset();
        }
    }

    public void resume(){
        if (mVideoPlayer != null) {
            mState = START;
            mVideoPlayer.resume();
        }
    }

    /**
     * The argument is only a fallback, returned when the player has been released.
     */
    public long getDuration(int duration) {
        if (mVideoPlayer != null) {
            return mVideoPlayer.getDurations();
        } else {
            return duration;
        }
    }

    public void pause() {
        if (mVideoPlayer != null) {
            mState = PAUSE;
            mVideoPlayer.pause();
        }
    }

    public void stop() {
        if (mVideoPlayer != null) {
            mState = IDLE;
            mVideoPlayer.stop();
        }
    }

    public void start() {
        if (mVideoPlayer != null) {
            mState = START;
            mVideoPlayer.start();
        }
    }

    public boolean isPlaying() {
        return mVideoPlayer != null && mVideoPlayer.isPlaying();
    }

    public void seekTo(long msec) {
        if (mVideoPlayer != null) {
            mVideoPlayer.seekTo(msec);
        }
    }

    public void prepared() {
        if (mVideoPlayer != null) {
            mVideoPlayer.prepare();
            setVideoMute(isVideoMute);
        }
    }

    public void setVolume(float vol){
        if(mVideoPlayer != null){
            mVideoPlayer.setVolume(vol);
        }
    }

    /**
     * Acts only when the flag changes, setting the volume to 0 for mute or 1 for sound.
     */
    public void setVideoMute(boolean isMute) {
        if (isVideoMute != isMute) {
            isVideoMute = isMute;
            setVolume(isMute ? 0 : 1);
        }
    }

    /**
     * The mask is shown at once, without fading, before the player goes away. After this,
     * isPlaying is false and every control returns without doing anything.
     */
    public void release() {
        setMaskVisible(true, false);
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
        }
        mVideoPaths = null;
        mVideoPlayer = null;
        mVideoPlayerListener = null;
    }

    private void setMaskVisible(boolean isShow, boolean isAnimation) {
        if (maskView != null) {
            int vis = maskView.getVisibility();
            // A request that matches the current state (show while VISIBLE, hide while GONE) does
            // nothing.
            boolean noChange = isShow ? vis == VISIBLE : vis == GONE;
            if (!noChange && !isAnim) {
                if (isAnimation) {
                    // The fade runs from alpha 0 to 1 to show or from 1 to 0 to hide. The
                    // visibility itself changes only in onAnimationEnd.
                    AlphaAnimation alphaAnimation = new AlphaAnimation(isShow ? 0f : 1f, isShow ? 1f : 0f);
                    alphaAnimation.setDuration(100);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            isAnim = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            isAnim = false;
                            if (maskView != null) {
                                maskView.setVisibility(isShow ? VISIBLE : GONE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    maskView.startAnimation(alphaAnimation);
                } else {
                    maskView.setVisibility(isShow ? VISIBLE : GONE);
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Let the owner know when the player is ready and when playback ends.
     */
    public interface VideoCallback {
        void onReadyToPlay();
        void onPlayFinish();
    }
}
