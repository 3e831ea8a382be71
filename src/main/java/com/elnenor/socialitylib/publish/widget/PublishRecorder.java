/*
 * Voice-recording panel for a post. A start button records to a new timestamped file, and either
 * the stop button or the recorder's own finish ends the take; a playback section then lets the
 * user replay, retake or confirm it. stopRecording is the one place that keeps a take of 3 s or
 * more and discards a shorter one. setRecordedFile feeds in an existing file, trimming it to 300 s
 * first, and the record button opens another screen through the router. Audio focus and
 * keep-screen-on are requested when recording starts and released in stopRecording. A lifecycle
 * observer on the hosting BaseActivity stops playback and recording on pause, and release detaches
 * it.
 */
package com.elnenor.socialitylib.publish.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.res.ResourceIds;
import app.core.social.StringIds;
import app.core.social.ViewIds;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.dialog.ViewUtils;
import app.stat.StatHelper;

import com.elnenor.media.AVUtils;
import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.configure.PathConfig;
import com.elnenor.socialitylib.lifecycleobs.LifecycleObserverAdapter;

import java.io.File;
import java.io.IOException;

public class PublishRecorder extends LinearLayout {
    ConstraintLayout idleLayout;
    TextView hintText;
    ImageView pulseImage;
    ImageView startButton;
    RecordProgressView progressView;
    ImageView stopButton;
    TextView startStopWord;
    ConstraintLayout playbackLayout;
    ImageView retakeButton;
    ImageView confirmButton;
    TextView playbackHint;
    TextView statusText;
    PublishVoicePlayer voicePlayer;
    RelativeLayout recordButton;

    /**
     * Pulses pulseImage between scale 1 and 1.2 while recording; stopRecording ends it and resets
     * the scale to 1.
     */
    AnimatorSet pulseAnimator;
    private AudioRecorder audioRecorder;

    /**
     * True only between a start click and stopRecording; it gates progress updates, the stop click
     * and the pause handling.
     */
    boolean recording = false;
    /**
     * Set as soon as a recording starts; cleared by a short take, a retake or a confirm.
     * hasRecording reports it.
     */
    boolean recordDone = false;
    /**
     * Target file of the current take; emptied when a take is too short or is retaken.
     */
    String voicePath;
    /**
     * Seconds recorded, capped at 300; stopRecording checks it against the 3 s minimum and confirm
     * passes it on.
     */
    int recordedSeconds;

    private RecordCallback recordCallback;

    public PublishRecorder(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * A fresh recording always gets the ".aac" suffix because no source file is given.
     */
    private String createRecordPath() {
        return createOutputPath(null);
    }

    /**
     * Builds a new path in the publish record folder, creating the folder and a ".nomedia" file if
     * they are missing. The suffix copies voiceFile's extension in lower case, e.g. "clip.M4A"
     * gives ".m4a". The file name is a timestamp string from ViewUtils.
     */
    private String createOutputPath(String voiceFile) {
        String suffix = voiceFile != null ? voiceFile.substring(voiceFile.lastIndexOf("."), voiceFile.length()).toLowerCase() : ".aac";
        String path = ViewUtils.getStorageRoot() + PathConfig.publishRecordPath;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A .nomedia file stops Android's media scanner from indexing the recordings in this
        // folder.
        File nomediafile = new File(path + "/.nomedia");
        if (!nomediafile.exists()) {
            try {
                nomediafile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path + "/" + ViewUtils.createTimestampString() + (suffix);
    }

    /**
     * The focus release and the flag clearing sit in a try block so that an exception there cannot
     * prevent the recorder from stopping.
     */
    private void stopRecording() {
        try {
            releaseTheAudioFocus(focusListener);
            ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        audioRecorder.stop();
        recording = false;
        pulseAnimator.end();
        startStopWord.setLabelFor(ViewIds.startButtonId);
        pulseImage.setScaleX(1);
        pulseImage.setScaleY(1);
        // At 3 s or more, the idle layout is hidden and voicePath is loaded into the playback
        // section. A shorter take returns to idle, drops the path and shows a red hint.
        if (recordedSeconds >= 3) {
            idleLayout.setVisibility(GONE);
            stopButton.setVisibility(GONE);
            progressView.setVisibility(GONE);
            startButton.setVisibility(VISIBLE);
            hintText.setText("");
            statusText.setText("");
            // The record button stays dimmed and disabled while a take waits for retake or
            // confirm.
            recordButton.setAlpha(0.5f);
            recordButton.setEnabled(false);
            playbackLayout.setVisibility(VISIBLE);
            voicePlayer.setVoiceFile(voicePath);
        } else {
            stopButton.setVisibility(GONE);
            progressView.setVisibility(GONE);
            startButton.setVisibility(VISIBLE);
            recordButton.setAlpha(1f);
            recordButton.setEnabled(true);
            voicePath = "";
            recordDone = false;
            hintText.setTextColor(0xffff5161);
            hintText.setText("录音时间不低于3秒");
            statusText.setText("");
        }
    }

    private void initViews(Context context) {
        // The inflated layout fills this view, and every child view below is looked up inside it.
        FrameLayout rootLayout = (FrameLayout) LayoutInflater.from(context).inflate(ResourceIds.publishRecorderLayout, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(rootLayout, lp);

        idleLayout = rootLayout.findViewById(ViewIds.idleLayoutId);
        hintText = rootLayout.findViewById(ViewIds.hintTextId);
        pulseImage = rootLayout.findViewById(ViewIds.pulseImageId);
        startButton = rootLayout.findViewById(ViewIds.startButtonId);
        startButton.setOnClickListener(clickListener);
        progressView = rootLayout.findViewById(ViewIds.progressViewId);
        stopButton = rootLayout.findViewById(ViewIds.stopButtonId);
        stopButton.setOnClickListener(clickListener);
        startStopWord = rootLayout.findViewById(ViewIds.startStopWordId);
        playbackLayout = rootLayout.findViewById(ViewIds.playbackLayoutId);
        retakeButton = rootLayout.findViewById(ViewIds.retakeButtonId);
        retakeButton.setOnClickListener(clickListener);
        confirmButton = rootLayout.findViewById(ViewIds.confirmButtonId);
        confirmButton.setOnClickListener(clickListener);
        playbackHint = rootLayout.findViewById(ViewIds.playbackHintId);
        statusText = rootLayout.findViewById(ViewIds.statusTextId);
        voicePlayer = rootLayout.findViewById(ViewIds.voicePlayerId);
        // Both the start and the stop of playback clear the playback hint.
        voicePlayer.setOnPlayCallback(new PublishVoicePlayer.PlayCallback() {
            @Override
            public void onStart() {
                playbackHint.setText("");
            }

            @Override
            public void onStop() {
                playbackHint.setText("");
            }
        });
        recordButton = rootLayout.findViewById(ViewIds.recordButtonId);
        recordButton.setOnClickListener(clickListener);
        recordButton.setAlpha(1f);
        recordButton.setEnabled(true);
        recordButton.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));
        audioRecorder = new AudioRecorder();
        audioRecorder.setListener(new AudioRecorder.RecordListener() {
            @Override
            public void onProgress(int seconds) {
                // Progress reported after a stop is ignored. Seconds above 300 are held at 300,
                // and the bar shows the fraction of 300: 150 s gives 0.5.
                if (recording) {
                    recordedSeconds = seconds;
                    recordedSeconds = seconds > 300 ? 300 : seconds;
                    progressView.setPercent((recordedSeconds * 1.0f) / 300f);
                    hintText.setText(recordedSeconds + "");
                }
            }

            // A recording that finishes on its own goes through the same stop path as the stop
            // button.
            @Override
            public void onFinished() {
                stopRecording();
            }
        });
        pulseAnimator = new AnimatorSet();
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(pulseImage, "scaleX", 1f, 1.2f);
        xAnimator.setDuration(500);
        xAnimator.setRepeatCount(ValueAnimator.INFINITE);
        xAnimator.setRepeatMode(ValueAnimator.REVERSE);
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(pulseImage, "scaleY", 1f, 1.2f);
        yAnimator.setDuration(500);
        yAnimator.setRepeatCount(ValueAnimator.INFINITE);
        yAnimator.setRepeatMode(ValueAnimator.REVERSE);
        // Both axes scale together, 500 ms each way in reverse mode, and repeat until ended.
        pulseAnimator.playTogether(yAnimator, xAnimator);

        ((BaseActivity) context).getLifecycle().addObserver(lifecycleObserver);
    }

    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Start only works when no recording is running. It takes focus, keeps the screen on,
            // swaps start for stop with an empty progress bar and disables the record button. It
            // then starts recording to a new path and only after that sets the flags.
            if (v == startButton && !recording) {
                try {
                    requestAudioFocus();
                    ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stopButton.setVisibility(VISIBLE);
                progressView.setPercent(0);
                progressView.setVisibility(VISIBLE);
                startButton.setVisibility(GONE);
                startStopWord.setLabelFor(ViewIds.stopButtonId);
                recordButton.setAlpha(0.5f);
                recordButton.setEnabled(false);
                voicePath = createRecordPath();
                audioRecorder.start4(voicePath);
                recording = true;
                recordDone = true;
                hintText.setTextColor(0xff343434);
                hintText.setText("");
                statusText.setText("");
                pulseAnimator.start();
                if (recordCallback != null) {
                    recordCallback.onRecordStart();
                }
            } else if (v == stopButton && recording) {
                stopRecording();
            } else if (v == retakeButton) {
                idleLayout.setVisibility(VISIBLE);
                recordButton.setAlpha(1f);
                recordButton.setEnabled(true);
                playbackLayout.setVisibility(GONE);
                voicePlayer.stop();
                voicePath = "";
                recordDone = false;
            } else if (v == confirmButton) {
                if (recordCallback != null) {
                    recordCallback.onRecordConfirm(voicePath, recordedSeconds);
                }
                recordedSeconds = 0;
                idleLayout.setVisibility(VISIBLE);
                recordButton.setAlpha(1f);
                recordButton.setEnabled(true);
                playbackLayout.setVisibility(GONE);
                voicePlayer.stop();
                recordDone = false;
            } else if (v == recordButton) {
                StatHelper.onEventRes(getContext(), StringIds.eventRecordClick);
                ActivityRouter.navigate(getContext(), ActivityRoutes.recordRoute, null, 504);
            }
        }
    };

    /**
     * Creates the AudioManager and an empty focus listener on first use, then asks for transient
     * focus on the music stream. The same listener instance must be passed when abandoning focus.
     */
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
     * Does nothing if focus was never requested, because the manager and the listener are then
     * still null.
     */
    private void releaseTheAudioFocus(AudioManager.OnAudioFocusChangeListener audioFocusChangeListener) {
        if (audioManager == null) return;
        if (audioFocusChangeListener == null) return;
        this.audioManager.abandonAudioFocus(audioFocusChangeListener);
    }

    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;

    /**
     * duration is in milliseconds. 360000 gives 360 s, which is over 300, so the first 300000 ms
     * are clipped into a new file with the source's extension and that file becomes voicePath.
     * stopRecording then switches the panel to playback, and it also calls stop on the recorder.
     */
    public void setRecordedFile(String audioPath, int duration) {
        this.voicePath = audioPath;
        this.recordedSeconds = duration / 1000;
        // 超过300秒则截取前300秒
        if (recordedSeconds > 300) {
            this.voicePath = createOutputPath(audioPath);
            AVUtils.avClip(audioPath, 0, 300 * 1000, this.voicePath);
            recordedSeconds = 300;
        }
        stopRecording();
    }

    /**
     * After this audioRecorder is null and the observer is detached, so the panel should not be
     * used again.
     */
    public void release() {
        if (audioRecorder != null) {
            audioRecorder.release();
            audioRecorder = null;
        }
        if (voicePlayer != null) {
            voicePlayer.stop();
            voicePlayer.release();
        }
        ((BaseActivity) getContext()).getLifecycle().removeObserver(lifecycleObserver);
        lifecycleObserver = null;
    }

    public boolean hasRecording() {
        return recordDone;
    }

    public void setOnRecorderCallback(RecordCallback callback) {
        this.recordCallback = callback;
    }

    /**
     * On pause, playback stops and a running take is finished exactly as if stop had been pressed.
     */
    LifecycleObserverAdapter lifecycleObserver = new LifecycleObserverAdapter() {
        @Override
        public void onPause() {
            super.onPause();

            if (voicePlayer != null)
                voicePlayer.stop();

            if (recording)
                stopRecording();
        }

        @Override
        public void onResume() {
            super.onResume();
        }
    };

    /**
     * onRecordStart fires right after recording begins; onRecordConfirm receives the file path and
     * its length in seconds.
     */
    public interface RecordCallback {
        void onRecordStart();

        void onRecordConfirm(String voicePath, int seconds);
    }

    public PublishRecorder(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PublishRecorder(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
}
