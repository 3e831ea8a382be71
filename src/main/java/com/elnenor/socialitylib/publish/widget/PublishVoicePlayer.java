/*
 * Play/pause control for one recorded voice file, with a countdown of the remaining seconds.
 * setVoiceFile loads the file into a VideoPlayer and leaves it prepared but paused; onPrepare then
 * reads the file's length and shows it, capped at 300 s. Play takes audio focus and starts the
 * player, a looping Lottie animation and a ticker that updates the countdown every 400 ms. Pause
 * and natural completion both return to the play button, release focus and report onStop. The
 * playing flag is the state shared by play, stop, completion and the ticker.
 */
package com.elnenor.socialitylib.publish.widget;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.res.ResourceIds;
import app.core.social.ViewIds;
import app.video.player.VideoPlayer;
import app.video.player.listener.CompleteListener;
import app.video.player.listener.PlayStateListener;

import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.socialitylib.configure.PathConfig;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import java.io.IOException;

public class PublishVoicePlayer extends LinearLayout implements View.OnClickListener {
    private FrameLayout rootLayout;
    private VideoPlayer mediaPlayer;

    private FrameLayout playButton;
    private FrameLayout pauseButton;
    private LottieAnimationView animationView;
    private TextView countdownText;
    private TextView durationText;

    private String voiceFile;
    /**
     * True from a play click until stop or completion; the ticker and the completion handler act
     * only while it is set.
     */
    private boolean playing = false;
    private PlayCallback playCallback;
    /**
     * Length in seconds that the countdown starts from.
     */
    private int durationSeconds;

    /**
     * Starts true and is set true again on prepare; a play click requires it.
     */
    private boolean prepared = true;

    public PublishVoicePlayer(Context context) {
        super(context);
        initViews(context);
    }

    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;

    /**
     * Does nothing until requestAudioFocus has created both the manager and the listener.
     */
    private void releaseTheAudioFocus(AudioManager.OnAudioFocusChangeListener audioFocusChangeListener) {
        if (audioManager == null) return;
        if (audioFocusChangeListener == null) return;
        this.audioManager.abandonAudioFocus(audioFocusChangeListener);
    }

    private void initViews(Context context) {
        // Created on the thread that builds the view; it runs the countdown ticker.
        handler = new Handler();
        rootLayout = (FrameLayout) LayoutInflater.from(context).inflate(ResourceIds.publishVoicePlayerLayout, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(rootLayout, lp);
        playButton = rootLayout.findViewById(ViewIds.playButtonId);
        playButton.setOnClickListener(this);
        durationText = rootLayout.findViewById(ViewIds.durationTextId);
        pauseButton = rootLayout.findViewById(ViewIds.pauseButtonId);
        pauseButton.setOnClickListener(this);
        animationView = rootLayout.findViewById(ViewIds.animationViewId);
        // The animation loops until stop or completion pauses it.
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        countdownText = rootLayout.findViewById(ViewIds.countdownTextId);
        mediaPlayer = new VideoPlayer(context);
        mediaPlayer.setCacheDirectory(PathConfig.ambientSoundPath);
        mediaPlayer.setOnCompleteListener(new CompleteListener() {
            @Override
            public void onComplete() {
                // Completion is ignored unless playing, so a completion that arrives after stop
                // does not report onStop a second time.
                if (playing) {
                    releaseTheAudioFocus(focusListener);
                    if (playCallback != null) {
                        playCallback.onStop();
                    }
                    playing = false;
                    playButton.setVisibility(VISIBLE);
                    pauseButton.setVisibility(GONE);
                    animationView.pauseAnimation();
                }
            }
        });
        mediaPlayer.setOnPlayStateListener(new PlayStateListener() {
            @Override
            public void onPrepare() {
                prepared = true;
                AVInfo avInfo = new AVInfo();
                AVUtils.avInfo(voiceFile, avInfo, false);
                // AVInfo gives milliseconds: 125400 becomes 125 s. Anything above 300 is shown as
                // 300, and the player's own duration is logged for comparison.
                durationSeconds = avInfo.duration / 1000;
                Log.v("pRecord", "mediaPlayer duration--->" + mediaPlayer.getDuration());
                durationSeconds = durationSeconds <= 300 ? durationSeconds : 300;
                durationText.setText(durationSeconds + "");
            }

            @Override
            public void onPlay() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onLoading() {

            }
        });
    }

    private Handler handler;

    @Override
    public void onClick(View v) {
        if (v == playButton) {
            // The duration is read from the player in milliseconds divided by 1000 on every click,
            // before the prepared/playing check, and replaces the value set in onPrepare.
            durationSeconds = mediaPlayer.getDuration() / 1000;
            if (prepared && !playing) {
                requestAudioFocus();
                if (playCallback != null) {
                    playCallback.onStart();
                }
                playing = true;
                playButton.setVisibility(GONE);
                pauseButton.setVisibility(VISIBLE);
                mediaPlayer.play();
                // The animation asset is assigned again on each play before the animation starts.
                animationView.setAnimation("publish_voice_player/publish_voice_player_play_anim.json");
                animationView.playAnimation();
                countdownText.setText(durationSeconds + "");
                // Runs the ticker at once; it then reposts itself every 400 ms while playing.
                handler.post(progressTicker);
            }
        } else if (v == pauseButton) {
            stop();
        }
    }

    /**
     * Releases the underlying player; playing this view after that is not supported here.
     */
    public void release() {
        mediaPlayer.release();
    }

    public void setOnPlayCallback(PlayCallback callback) {
        this.playCallback = callback;
    }

    /**
     * Prepares the file and pauses it so it is ready to play and onPrepare can fill in the
     * duration. An IOException from setting the source or preparing is only logged.
     */
    public void setVoiceFile(String file) {
        this.voiceFile = file;
        try {
            mediaPlayer.setUrl(voiceFile);
            mediaPlayer.prepare();
            mediaPlayer.pause();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private int requestAudioFocus() {
        if (audioManager == null) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        if (focusListener == null) {
            focusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {

                }
            };
        }
        return this.audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /**
     * Acts only while playing: it releases focus, notifies the callback and pauses the player and
     * the animation. The ticker exits on its next run because playing is now false.
     */
    public void stop() {
        if (playing) {
            releaseTheAudioFocus(focusListener);
            if (playCallback != null) {
                playCallback.onStop();
            }
            playing = false;
            playButton.setVisibility(VISIBLE);
            pauseButton.setVisibility(GONE);
            mediaPlayer.pause();
            animationView.pauseAnimation();
        }
    }

    /**
     * onStart is called when playback begins; onStop is called for both pause and natural
     * completion.
     */
    interface PlayCallback {
        void onStart();

        void onStop();
    }

    // 播放中每400ms刷新剩余秒数
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            // With a duration of 120 and 45 s played, the countdown shows 75. Once more than 300 s
            // have played, it shows 300.
            int remaining = durationSeconds;
            int played = mediaPlayer.getCurrentPosition() / 1000;
            remaining = played <= 300 ? durationSeconds - played : 300;
            countdownText.setText(remaining + "");
            handler.postDelayed(progressTicker, 400);
        }
    };

    public PublishVoicePlayer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PublishVoicePlayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
}
