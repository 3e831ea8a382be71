/*
 * A horizontal strip that plays one local audio file through a MediaPlayer while drawing its sound
 * wave. It holds a play/pause button, the button's word, a wave view and a duration label.
 * setAudioPath checks the path, resets playback, reads the duration and precomputes one amplitude
 * per tick. Play and pause go through onClick into startPlay or pausePlay. While playing,
 * waveUpdater reposts itself on the handler and pushes one sample to the wave view per tick. The
 * click handler, the player listeners, reset and onPlayFinished all share prepared, pausePosition
 * and waveIndex. After release the player is null, and clicks do nothing.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.stat.StatHelper;
import app.res.DrawableIds;
import app.res.StringRes2;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;

import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.view.IconWord;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AudioWavePlayView extends LinearLayout implements View.OnClickListener {

    private ImageView playButton;
    private SoundWaveView waveView;
    private TextView durationText;

    private LinearLayout.LayoutParams buttonParams;
    private String audioPath;
    private MediaPlayer mediaPlayer;
    private boolean prepared = false;
    private Handler handler = new Handler();
    private ArrayList<Integer> waveData;
    private int waveIndex = 0;
    private int updateRate;
    private int pausePosition = 0;
    private int comeFrom = 0;
    PlayStateListener playStateListener;

    /**
     * Returns false for a null or empty path and for a path with no file behind it; setAudioPath
     * then returns early and keeps the audio it already had.
     */
    private boolean isValidPath(String path){
        if(TextUtils.isEmpty(path)) return false;
        File file = new File(path);
        return file.exists();
    }

    public void setComeFrom(int comeFrom) {
        this.comeFrom = comeFrom;
    }

    /**
     * One player is reused for every path; reset() stops it and clears prepared, so the next
     * startPlay sets the new data source again.
     */
    private void initPlayer(){
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                waveView.resume();
                prepared = true;
                pausePosition = mediaPlayer.getCurrentPosition();
                mp.start();
                // Starts playback and then seeks to 1 ms; startPlay seeks with the same
                // one-millisecond offset (pausePosition + 1) when it resumes.
                mp.seekTo(1);
                handler.post(waveUpdater);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The listener hears onPlayCompleted before onPlayFinished sends
                // onPlayStateChanged(false).
                if(playStateListener != null) {
                    playStateListener.onPlayCompleted();
                }
                onPlayFinished();
            }
        });
    }

    /**
     * Puts the UI back to idle but leaves prepared set, so the next play resumes the prepared
     * player from position 0. It runs on completion and when setDataSource throws.
     */
    private void onPlayFinished(){
        if(playStateListener != null) {
            playStateListener.onPlayStateChanged(false);
        }
        // The handler only ever carries waveUpdater posts here, so clearing all its messages stops
        // the wave ticks.
        handler.removeCallbacksAndMessages(null);
        waveIndex = 0;
        pausePosition = 0;
        playButton.setImageResource(DrawableIds.ic_audio_play);
        // The full wave is redrawn as the background before the view is reset, so the whole clip
        // shows again after playback.
        if(waveData != null && waveData.size() > 0) {
            waveView.setWaveBgDbs(waveData);
        }
        waveView.reset();
    }

    // Feeds one wave sample per tick to the wave view while playing.
    private Runnable waveUpdater = new Runnable() {
        @Override
        public void run() {
            // The chain stops once every sample has been shown. The delay is 1000 / updateRate ms;
            // for example, updateRate 3 gives a tick every 333 ms. waveIndex is not reset on
            // pause, so resuming continues from the same sample.
            if(waveData != null && waveIndex < waveData.size()){
                waveView.addSoundDb(waveData.get(waveIndex));
                waveIndex ++;
                handler.postDelayed(waveUpdater, 1000 / updateRate);
            }
        }
    };

    public AudioWavePlayView(Context context) {
        this(context, null);
    }

    public AudioWavePlayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioWavePlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        initPlayer();
    }

    private void initViews(Context context){
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
        playButton = new ImageView(context);
        playButton.setImageResource(DrawableIds.ic_audio_play);
        buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The button gets 20 scaled units of side margin; its right margin is then zeroed after
        // the word is added.
        buttonParams.leftMargin = ViewUtils.scaleToScreenWidth(20);
        buttonParams.rightMargin = ViewUtils.scaleToScreenWidth(20);
        playButton.setOnClickListener(this);
        playButton.setOnTouchListener(ViewUtils.getScaleTouchListener(0.9f));
        addView(playButton, buttonParams);
        // its word: a tap on it acts as on the button
        TextView playWord = IconWord.of(playButton, StringRes2.play);
        playWord.setTextColor(Color.WHITE);
        playWord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        buttonParams.rightMargin = 0; // the word stands in the button's gap, leaving the duration its room
        addView(playWord);

        waveView = new SoundWaveView(context);
        waveView.setInnerPadding(0);
        waveView.setMoveBarRes(0);
        waveView.setLevels(ViewUtils.scaleToScreenWidth(4), ViewUtils.scaleToScreenWidth(72));
        waveView.setWaveColor(Color.WHITE);
        waveView.setWavenBgkColor(0x60ffffff);
        waveView.setWaveWidth(ViewUtils.scaleToScreenWidth(4));
        waveView.setUIType(1);
        // buttonParams is reused as a scratch variable, but a fresh object is made before each
        // addView. The wave asks for the same 300 scaled units that setAudioPath uses to count its
        // bars.
        buttonParams = new LinearLayout.LayoutParams(ViewUtils.scaleToScreenWidth(300), LayoutParams.MATCH_PARENT);
        buttonParams.weight = 1; // the wave gives up what the duration needs to read whole on one line
        addView(waveView, buttonParams);

        durationText = new TextView(context);
        durationText.setTextColor(Color.WHITE);
        durationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.leftMargin = ViewUtils.scaleToScreenWidth(20);
        buttonParams.rightMargin = ViewUtils.scaleToScreenWidth(20);
        addView(durationText, buttonParams);
    }

    @Override
    public void onClick(View v) {
        // The in-call check comes first, so during a call a tap neither plays nor pauses; it only
        // shows the tip.
        if(v == playButton){
            if (VoiceCallManager.getInstance(getContext()).isInCall()){
                ToastUtils.showToast(getContext(), getResources().getString(StringRes2.in_call_tip), Toast.LENGTH_SHORT);
                return;
            }
            if(mediaPlayer == null) return;
            if(mediaPlayer.isPlaying()){
               pausePlay();
            }else{
                // comeFrom 1 and 2 log different stat events, and any other value logs nothing;
                // nothing is logged on pause.
                if(comeFrom == 1){
                    StatHelper.onEventRes(getContext(), StringRes2.stat_play_audio_call_tab);
                }else if(comeFrom == 2){
                    StatHelper.onEventRes(getContext(), StringRes2.stat_play_audio_chat);
                }
                startPlay();
            }
        }
    }

    private void pausePlay() {
        if(TextUtils.isEmpty(audioPath)) return;
        // Stops the wave ticks even when the player is not playing. The position is saved before
        // pause() so that startPlay can seek back to it.
        handler.removeCallbacksAndMessages(null);
        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
            if(playStateListener != null){
                playStateListener.onPlayStateChanged(false);
            }
            playButton.setImageResource(DrawableIds.ic_audio_play);
            pausePosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
        }
    }

    /** Playing has started: the button offers pause. */
    public void handlePlayStart() {
        playButton.setImageResource(DrawableIds.ic_audio_pause);
    }

    /**
     * Flips the button and tells the listener it is playing before any preparation is done. If the
     * player is prepared, it resumes at pausePosition + 1. Otherwise it loads audioPath with
     * prepareAsync, and onPrepared starts playback. An IOException from setDataSource returns the
     * view to idle through onPlayFinished.
     */
    public void startPlay() {
        if(TextUtils.isEmpty(audioPath)) return;
        if(playStateListener != null){
            playStateListener.onPlayStateChanged(true);
        }
        playButton.setImageResource(DrawableIds.ic_audio_pause);
        if(prepared){
            waveView.resume();
            mediaPlayer.start();
            mediaPlayer.seekTo(pausePosition + 1);
            handler.post(waveUpdater);
        }else{
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(audioPath);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                onPlayFinished();
            }
        }
    }

    public void release(){
        // The listener is dropped first so that nothing is notified during teardown. Afterwards
        // mediaPlayer is null, which onClick checks for.
        playStateListener = null;
        handler.removeCallbacksAndMessages(null);
        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        waveView.release();
    }

    /**
     * Clearing prepared forces the next startPlay through reset, setDataSource and prepareAsync
     * again; the player object itself is kept.
     */
    public void reset(){
        handler.removeCallbacksAndMessages(null);
        prepared = false;
        waveIndex = 0;
        pausePosition = 0;
        waveView.reset();
        playButton.setImageResource(DrawableIds.ic_audio_play);
        if(mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    public void setPlayStateListener(PlayStateListener listener) {
        this.playStateListener = listener;
    }

    public interface PlayStateListener{
        void onPlayStateChanged(boolean isPlaying);
        void onPlayCompleted();
    }

    public void setAudioPath(String path){
        if(!isValidPath(path)) return;
        reset();
        audioPath = path;
        AVInfo info = new AVInfo();
        AVUtils.avInfo(audioPath, info, false);
        // Milliseconds are truncated to whole seconds; for example, 4500 ms shows as "4s".
        int duration = info.duration / 1000;
        durationText.setText(duration + "s");
        // Counts the wave bars; for example, 300 scaled units and a wave width of 4 give (75 + 1)
        // / 2 = 38.
        int waveMax = (ViewUtils.scaleToScreenWidth(300) / waveView.getWaveWidth() + 1) / 2;
        waveView.setMaxWaveCount(waveMax);
        // Sets the samples per second so that the bars span the clip. For example, 38 bars over 4
        // s gives 9.5, which rounds to 10. For 100 s it gives 0.38, which rounds to 0 and is
        // raised to the floor of 1.
        updateRate = Math.max(1, Math.round(waveMax * 1.0f / duration));
        // Asks for updateRate samples per second of audio. Showing one per 1000 / updateRate ms
        // then keeps the wave in step with playback.
        byte[] wave = AVUtils.avAudioWave(audioPath, updateRate, info, null);
        // Cleared first so that a file that yields no wave keeps no samples from the previous
        // file.
        waveData = null;
        if(wave != null && wave.length > 0){
            // The range runs from half the smallest absolute sample plus one up to the largest
            // absolute sample.
            waveView.setDbRange(ViewUtils.minAbs(wave) / 2 + 1, ViewUtils.maxAbs(wave));
            waveData = new ArrayList<>();
            for (int i = 0; i < wave.length; i++) {
                int v = wave[i];
                // Signed bytes are folded to their size; for example, -20 becomes 20, and -128
                // becomes 128 because the value is an int here.
                if(v < 0) v = -v;
                waveData.add(v);
            }
            waveView.resume();
            waveView.setWaveBgDbs(waveData);
        }
    }
}
