/*
 * An Android activity that shows a bottom panel where the user holds a button to record a voice
 * clip, previews it, can mix it with a downloadable ambient sound, then uploads it and hands the
 * saved file back to the caller. onCreate builds every view in code, asks for microphone
 * permission and asks the presenter for the ambient list. Touches on the record button drive
 * AudioRecorder, whose listener converts the result and calls switchState to animate between the
 * default, recording and preview states. The flags recording, busy and animating are shared by
 * every input handler and block taps while anything runs. Confirm uploads through the presenter;
 * its callbacks submit the URL, copy the file and finish with the path and id.
 */
package com.elnenor.socialitylib.audiorecord;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.social.common.ColorIds;
import app.res.DrawableIds;
import app.social.common.StringIds;
import app.dialog.DialogUtils;
import app.dialog.PrefsHelper;
import app.dialog.StatusBarUtil;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;
import app.permission.PermissionHelper;

import cn.garmevio.tianutils.BitmapScaler;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.media.AVUtils;
import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.configure.PathConfig;
import com.elnenor.socialitylib.ui.widget.AudioWavePlayView;
import com.elnenor.socialitylib.ui.widget.SoundWaveView;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class AudioRecordActivity extends BaseActivity implements AudioRecordView
{
    // page states: waiting to record, recording, preview of the recorded voice
    private static final int STATE_DEFAULT = 200;
    private static final int STATE_RECORDING = 201;
    private static final int STATE_PLAYING = 202;
    /**
     * The page state. Only switchState changes it, and it sets the new value as soon as the
     * transition animations start. The close, back and root-touch handlers read it to decide
     * whether to ask before closing, and closeActivity reads it to pick which views slide away.
     */
    private int state = STATE_DEFAULT;
    /**
     * Set on a record press and cleared on release, on cancel and in onPause. The too-short path
     * also sets it for 800 ms, so presses and clicks are ignored while the warning is on screen.
     */
    private boolean recording;
    /**
     * True while a mix runs on its background thread or while an upload and submit are in
     * progress. Clicks, record presses, ambient taps and back presses are all ignored while it is
     * set.
     */
    private boolean busy;
    /**
     * True for the fixed window of a transition or of the closing slide. switchState does nothing
     * while it is set, which is why the too-short path goes through switchStateWhenIdle.
     */
    private boolean animating;
    /**
     * Set when the finger drags far enough above the button, or when the gesture is cancelled. The
     * recorder callbacks then delete the raw file and return to the default state instead of
     * opening the preview.
     */
    private boolean cancelRecord;
    /**
     * Only the permission callback in onCreate sets this. Until then a press on the record button
     * shows a toast and returns false.
     */
    private boolean permissionGranted;
    /**
     * Set in onPause and cleared in onResume. A mix that finishes while the page is in the
     * background loads the mixed file but does not start playing it.
     */
    private boolean paused;
    /**
     * Lets only one error toast and one delayed reset run per failure. The delayed reset clears it
     * again.
     */
    private boolean errorShown;
    private boolean mixed;

    /**
     * Raw output that the recorder writes to. It is deleted whenever a recording is cancelled, too
     * short or failed.
     */
    private String recordPath;
    /**
     * The converted recording that preview, mixing, remuxing and the final copy all read from. It
     * is produced from recordPath when recording ends.
     */
    private String recordedAudioPath;
    /**
     * Output of the ambient mix. Whether this file exists decides what confirm uploads and what
     * onVoiceSubmitted copies, so every path that drops the mix deletes it.
     */
    private String mixPath;
    /**
     * Remuxed copy of the recording that is uploaded when there is no mix. It is deleted after
     * every upload, whether the upload succeeded or failed.
     */
    private String cachePath;
    /**
     * Directory for downloaded ambient files. Each file is named by the md5 of the sound id joined
     * to its URL, so the list loaders can find earlier downloads by that name.
     */
    private String ambientCacheDir;

    private FrameLayout rootLayout;
    private RoundedRectBackground background;
    private ImageView closeButton;
    private TextView titleText;
    private TextView hintText;
    private ImageView recordButton;
    private TextView recordHintText;
    private TextView recordingTitle;
    private TextView timerText;
    private SoundWaveView soundWaveView;
    private TextView tipTitle;
    private TextView tipText;
    private HorizontalScrollView ambientScroll;
    private LinearLayout ambientContainer;
    private AudioWavePlayView wavePlayView;
    private LinearLayout bottomBar;
    private TextView cancelButton;
    private TextView confirmButton;
    private ImageView loadingIcon;
    private LinearLayout ambientLayout;
    private AmbientSoundView ambientSoundView;
    private TextView ambientLabel;

    /**
     * Created in initPaths during onCreate, so its runnables run on the main thread. onDestroy
     * sets it to null after removing its callbacks, which is why every place that posts to it
     * checks for null first.
     */
    private Handler handler;
    private MediaPlayer mediaPlayer;
    private AudioRecorder recorder;
    private AudioRecordPresenter presenter;
    /**
     * Built on the UI thread by the ambient-list callbacks. initAmbientViews removes entries whose
     * id does not parse, so the remaining order matches the entry columns after the default entry.
     */
    private ArrayList<AmbientItem> ambientItems;
    private ProgressDialog progressDialog;

    /**
     * Does nothing for a null or empty path or a missing file. The return value of delete is
     * ignored, so a failed delete is silent.
     */
    public static void deleteFileIfExists(String filePath)
    {
        if(filePath != null && filePath.length() > 0)
        {
            File file = new File(filePath);
            if(file.exists())
            {
                file.delete();
            }
        }
    }

    /**
     * Reports a single yes-or-no outcome. It is used both for mixing and for the ambient download
     * check.
     */
    public interface ResultCallback
    {
        void onResult(boolean success);
    }

    /**
     * Pairs one server record with the local cache path and the two views built for it. A non-null
     * localPath means a tap mixes the sound, while null means a tap downloads it first. The
     * downloading flag makes a second tap do nothing while the check runs.
     */
    public class AmbientItem
    {
        public AmbientSoundList soundInfo;
        public String localPath;
        public boolean downloading;
        public AmbientSoundView soundView;
        public TextView nameText;
    }

    /**
     * Returns -1 for a null, empty or non-numeric id, and callers treat any negative result as
     * unusable. For example, "12" gives 12, "a1" gives -1, and "-5" gives -5, which
     * initAmbientViews also drops because it is below zero.
     */
    private int parseSoundId(String idStr)
    {
        int id = -1;
        if(idStr != null && idStr.length() > 0)
        {
            try
            {
                id = Integer.parseInt(idStr);
            }
            catch(NumberFormatException e)
            {
                e.printStackTrace();
            }
        }
        return id;
    }

    /**
     * Puts the default entry back to status 1000 with a grey, non-bold label. It then resets the
     * first item found in status 1002 or 1006; the break means at most one item is reset per call.
     * Items in any other status are left as they are. Before initAmbientViews has run there is
     * nothing to clear.
     */
    private void clearAmbientSelection()
    {
        if(ambientSoundView == null)
        {
            return;
        }
        ambientSoundView.setStatus(1000);
        ambientLabel.setTextColor(0xFF808080);
        ambientLabel.getPaint().setFakeBoldText(false);
        if(ambientItems != null && ambientItems.size() > 0)
        {
            for(AmbientItem item : ambientItems)
            {
                if(item.soundView.getStatus() == 1002
                        || item.soundView.getStatus() == 1006)
                {
                    item.soundView.setStatus(1000);
                    item.nameText.setTextColor(0xFF808080);
                    item.nameText.getPaint().setFakeBoldText(false);
                    break;
                }
            }
        }
    }

    /**
     * Clears any other entry first, then gives the default entry status 1002 with a bold accent
     * label, the same look it is created with. It runs when the preview opens and when the default
     * entry is tapped.
     */
    private void selectDefaultAmbient()
    {
        clearAmbientSelection();
        if(ambientSoundView == null)
        {
            return;
        }
        ambientSoundView.setStatus(1002);
        ambientLabel.setTextColor(getResources().getColor(ColorIds.accent));
        ambientLabel.getPaint().setFakeBoldText(true);
    }

    /**
     * Besides the paths, this hides the system UI, creates the record and ambient directories,
     * creates the handler and sets up the recorder listener. Because the file names are fixed,
     * each new recording replaces the previous one in the same files.
     */
    private void initPaths()
    {
        DisplayUtils.hideSystemUi(this);
        File dir = new File(ViewUtils.getStorageRoot() + PathConfig.userRecordPath);
        if(!dir.exists())
        {
            dir.mkdirs();
        }
        recordedAudioPath = ViewUtils.getStorageRoot() + PathConfig.userRecordPath + "/audioRecord.m4a";
        recordPath = ViewUtils.getStorageRoot() + PathConfig.userRecordPath + "/recordAudioRecord.m4a";
        mixPath = ViewUtils.getStorageRoot() + PathConfig.userRecordPath + "/mixAudioRecord.m4a";
        cachePath = ViewUtils.getStorageRoot() + PathConfig.userRecordPath + "/cacheAudioRecord.m4a";
        ambientCacheDir = ViewUtils.getStorageRoot() + PathConfig.ambientSoundPath;
        handler = new Handler();
        File ambientDir = new File(ambientCacheDir);
        if(!ambientDir.exists())
        {
            ambientDir.mkdirs();
        }
        recorder = new AudioRecorder();
        // Each callback first checks isDestroyed, because the recorder can report after the page
        // has been torn down. Every callback that ends a recording sets the record button back to
        // full alpha.
        recorder.setListener(new AudioRecorder.RecordListener()
        {
            @Override
            public void onAmplitude(int amplitude)
            {
                if(!isDestroyed())
                {
                    if(soundWaveView != null)
                    {
                        // Each reported amplitude becomes one more bar in the live wave, but only
                        // while the page and its view still exist.
                        soundWaveView.addSoundDb(amplitude);
                    }
                }
            }

            @Override
            public void onTick(int duration)
            {
                if(isDestroyed())
                {
                    return;
                }
                if(timerText == null)
                {
                    return;
                }
                // Pads single digits to two places. For example, 7 gives "07s/15s" and 12 gives
                // "12s/15s".
                if(duration >= 10)
                {
                    timerText.setText(duration + "s/15s");
                }
                else
                {
                    timerText.setText("0" + duration + "s/15s");
                }
            }

            @Override
            public void onMaxDurationReached()
            {
                if(isDestroyed())
                {
                    return;
                }
                // This runs while the finger may still be down, so recording is cleared here. The
                // cancelRecord flag is not checked on this path, so a clip that reaches the limit
                // is kept. The ACTION_UP that follows calls stop on the recorder again.
                recording = false;
                recordButton.setImageAlpha(255);
                // Converts the raw file into recordedAudioPath, which every later step reads. The
                // converter's result is not checked here; startMixing and confirm test the output
                // file before they use it.
                AVUtils.avAudioConvert(recordPath, recordedAudioPath, 44100);
                if(wavePlayView != null)
                {
                    wavePlayView.setAudioPath(recordedAudioPath);
                }
                // switchState does nothing while a transition is animating. The recording state's
                // own entry transition clears that flag 500 ms after it starts.
                switchState(STATE_PLAYING);
            }

            @Override
            public void onRecordingFinished()
            {
                if(isDestroyed())
                {
                    return;
                }
                recordButton.setImageAlpha(255);
                // A release after dragging to cancel discards the raw file and goes back to the
                // default state without converting anything.
                if(cancelRecord)
                {
                    deleteFileIfExists(recordPath);
                    switchState(STATE_DEFAULT);
                }
                else
                {
                    // Same conversion as the max-duration path: the converted file is loaded into
                    // the preview and the page moves to the preview state.
                    AVUtils.avAudioConvert(recordPath, recordedAudioPath, 44100);
                    if(wavePlayView != null)
                    {
                        wavePlayView.setAudioPath(recordedAudioPath);
                    }
                    switchState(STATE_PLAYING);
                }
            }

            @Override
            public void onRecordingTooShort()
            {
                if(isDestroyed())
                {
                    return;
                }
                if(recordButton != null)
                {
                    recordButton.setImageAlpha(255);
                }
                if(cancelRecord)
                {
                    deleteFileIfExists(recordPath);
                    // A quick release can arrive while the 500 ms entry transition into the
                    // recording state is still running, and a plain switchState would be dropped.
                    // The idle variant keeps retrying until that transition ends.
                    switchStateWhenIdle(STATE_DEFAULT);
                    return;
                }
                // Setting recording to true here blocks presses and clicks for the 800 ms the
                // warning is shown. The delayed runnable clears it again.
                recording = true;
                if(recordingTitle != null)
                {
                    recordingTitle.setText(StringIds.recordTooShort);
                    recordingTitle.setTextColor(0xFFFF5161);
                }
                // The raw file is deleted at once; only the return to the default state waits.
                deleteFileIfExists(recordPath);
                if(handler != null)
                {
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(isDestroyed())
                            {
                                return;
                            }
                            recording = false;
                            // By the time this runs 800 ms later, the 500 ms entry transition has
                            // ended, so a plain switch is enough here.
                            switchState(STATE_DEFAULT);
                        }
                    }, 800L);
                }
            }

            @Override
            public void onRecordingError()
            {
                if(isDestroyed())
                {
                    return;
                }
                // A second error within the 800 ms window returns here, so only one toast appears
                // and only one delayed reset is queued.
                if(errorShown)
                {
                    return;
                }
                errorShown = true;
                if(recordButton != null)
                {
                    recordButton.setImageAlpha(255);
                }
                ToastUtils.showToast(AudioRecordActivity.this, getResources().getString(StringIds.recordFailed), Toast.LENGTH_LONG);
                deleteFileIfExists(recordPath);
                if(handler != null)
                {
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(isDestroyed())
                            {
                                return;
                            }
                            recording = false;
                            errorShown = false;
                            switchState(STATE_DEFAULT);
                        }
                    }, 800L);
                }
            }
        });
    }

    /**
     * Builds the presenter and attaches this activity as its view. onCreate calls this before
     * loadAmbientSounds, which reports back through the AudioRecordView callbacks below.
     */
    private void initPresenter()
    {
        presenter = new AudioRecordPresenter(this);
        presenter.attachView(this);
    }

    /**
     * Builds every panel view in code and adds it to rootLayout. The add order sets the drawing
     * order, so the background goes first and everything else draws above it. Most views start
     * hidden; onCreate reveals the default-state set, and switchState shows and hides the rest.
     */
    private void initViews()
    {
        background = new RoundedRectBackground(this);
        // Starts the panel at the default-state height, the same 1000 value that switchState
        // returns to. In switchState, the second and third arguments match the duration and delay
        // of the animations that run alongside each height change.
        background.setHeightTarget(DisplayUtils.scaleByXxhdpi(1000), 0, 0);
        // All views are placed by bottom margin from
        // the root's bottom edge.
        FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        bgParams.gravity = Gravity.TOP | Gravity.START;
        rootLayout.addView(background, bgParams);
        background.setVisibility(View.GONE);

        closeButton = new ImageView(this);
        closeButton.setImageResource(DrawableIds.iconClose);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        closeParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        // Bottom margins stack the default view from the bottom up: the record hint at 53, the
        // record button at 120, the hint at 530, the title at 772 and the close button at 916, all
        // below the 1000-high panel.
        closeParams.bottomMargin = DisplayUtils.scaleByXxhdpi(916);
        rootLayout.addView(closeButton, closeParams);
        closeButton.setOnClickListener(clickListener);
        closeButton.setOnTouchListener(ViewUtils.createPressScaleListener(0.9F));
        closeButton.setVisibility(View.GONE);
        // its word right of it (its picture is one flat placeholder): a tap on the word acts on it, and the word
        // follows it as it shows, hides and slides
        TextView closeWord = com.elnenor.view.IconWord.of(closeButton, app.res.StringRes2.close);
        closeWord.setTextColor(0xFF222222);
        // A measure spec of 0 means unspecified with no size limit, so the word reports its
        // natural size before layout. The two margins below need that size.
        closeWord.measure(0, 0);
        FrameLayout.LayoutParams closeWordParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        closeWordParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        // With centre gravity the margin shifts the word's centre right of the icon's centre by
        // half their two widths added together. For example, an icon 60 wide and a word 100 wide
        // give 80, so the word's left edge lands at the icon's right edge.
        closeWordParams.leftMargin = (closeButton.getDrawable().getIntrinsicWidth() + closeWord.getMeasuredWidth()) / 2;
        // This centres the word vertically on the icon. For example, a word 80 high next to an
        // icon 60 high sits 10 lower at its bottom, so the two centres line up.
        closeWordParams.bottomMargin = closeParams.bottomMargin - (closeWord.getMeasuredHeight() - closeButton.getDrawable().getIntrinsicHeight()) / 2;
        rootLayout.addView(closeWord, closeWordParams);

        titleText = new TextView(this);
        titleText.setText(getResources().getString(StringIds.recordTitle));
        titleText.setTextColor(0xFF222222);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0F);
        titleText.getPaint().setFakeBoldText(true);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        titleParams.bottomMargin = DisplayUtils.scaleByXxhdpi(772);
        rootLayout.addView(titleText, titleParams);
        titleText.setVisibility(View.GONE);

        hintText = new TextView(this);
        hintText.setText(getResources().getString(StringIds.recordHint));
        hintText.setTextColor(0xFF808080);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
        hintText.setGravity(Gravity.CENTER);
        hintText.setLineSpacing(DisplayUtils.scaleByXxhdpi(18), 1.0F);
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        hintParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        hintParams.bottomMargin = DisplayUtils.scaleByXxhdpi(530);
        rootLayout.addView(hintText, hintParams);
        hintText.setVisibility(View.GONE);

        recordButton = new ImageView(this);
        recordButton.setImageResource(DrawableIds.iconRecord);
        FrameLayout.LayoutParams recordParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        recordParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        recordParams.bottomMargin = DisplayUtils.scaleByXxhdpi(120);
        rootLayout.addView(recordButton, recordParams);
        // The record button uses a touch listener rather than a click listener because recording
        // follows the whole press, drag and release gesture.
        recordButton.setOnTouchListener(touchListener);
        recordButton.setVisibility(View.GONE);

        recordHintText = new TextView(this);
        recordHintText.setText(getResources().getString(StringIds.holdToRecord));
        recordHintText.setTextColor(0xFFA3A3A3);
        recordHintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
        FrameLayout.LayoutParams recordHintParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        recordHintParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        recordHintParams.bottomMargin = DisplayUtils.scaleByXxhdpi(53);
        rootLayout.addView(recordHintText, recordHintParams);
        recordHintText.setVisibility(View.GONE);

        recordingTitle = new TextView(this);
        recordingTitle.setText(getResources().getString(StringIds.recordingTitle));
        recordingTitle.setTextColor(0xFF222222);
        recordingTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0F);
        recordingTitle.getPaint().setFakeBoldText(true);
        FrameLayout.LayoutParams recTitleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        recTitleParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        recTitleParams.bottomMargin = DisplayUtils.scaleByXxhdpi(957);
        rootLayout.addView(recordingTitle, recTitleParams);
        recordingTitle.setVisibility(View.GONE);

        timerText = new TextView(this);
        // The starting label. onTick replaces it every tick, and the transitions into the
        // recording state reset it.
        timerText.setText("00s/15s");
        timerText.setTextColor(getResources().getColor(ColorIds.accent));
        timerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
        FrameLayout.LayoutParams timerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        timerParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        timerParams.bottomMargin = DisplayUtils.scaleByXxhdpi(877);
        rootLayout.addView(timerText, timerParams);
        timerText.setVisibility(View.GONE);

        soundWaveView = new SoundWaveView(this);
        soundWaveView.setLevels(ViewUtils.scaleDensity(6), ViewUtils.scaleDensity(180));
        soundWaveView.setDbRange(10, 40);
        soundWaveView.setBorderColor(0xFFE8E8E8);
        soundWaveView.setInnerPadding(ViewUtils.scaleDensity(16));
        soundWaveView.setMoveBarRes(DrawableIds.waveMoveBar);
        soundWaveView.setDbSpace(250);
        soundWaveView.setWaveWidth(ViewUtils.scaleDensity(6));
        // The live wave spans the full width at a fixed height of 321 and sits 500 above the
        // bottom. Only the recording state shows it.
        FrameLayout.LayoutParams waveParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.scaleByXxhdpi(321));
        waveParams.gravity = Gravity.START | Gravity.BOTTOM;
        waveParams.bottomMargin = DisplayUtils.scaleByXxhdpi(500);
        rootLayout.addView(soundWaveView, waveParams);
        soundWaveView.setVisibility(View.GONE);

        tipTitle = new TextView(this);
        tipTitle.setText(getResources().getString(StringIds.chooseAmbientTitle));
        tipTitle.setTextColor(0xFF222222);
        tipTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0F);
        tipTitle.getPaint().setFakeBoldText(true);
        FrameLayout.LayoutParams tipTitleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tipTitleParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        tipTitleParams.bottomMargin = DisplayUtils.scaleByXxhdpi(1036);
        rootLayout.addView(tipTitle, tipTitleParams);
        tipTitle.setVisibility(View.GONE);

        tipText = new TextView(this);
        tipText.setText(getResources().getString(StringIds.chooseAmbientHint));
        tipText.setTextColor(0xFF808080);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
        tipText.setGravity(Gravity.CENTER);
        tipText.setLineSpacing(DisplayUtils.scaleByXxhdpi(10), 1.0F);
        FrameLayout.LayoutParams tipParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tipParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        tipParams.bottomMargin = DisplayUtils.scaleByXxhdpi(886);
        rootLayout.addView(tipText, tipParams);
        tipText.setVisibility(View.GONE);

        // Holds the ambient row. setUploadingUi dims it while an upload runs, and the preview
        // transition slides it in from the right.
        ambientScroll = new HorizontalScrollView(this);
        ambientScroll.setHorizontalScrollBarEnabled(false);
        ambientScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        scrollParams.gravity = Gravity.START | Gravity.BOTTOM;
        scrollParams.bottomMargin = DisplayUtils.scaleByXxhdpi(540);
        rootLayout.addView(ambientScroll, scrollParams);
        ambientScroll.setVisibility(View.GONE);

        ambientContainer = new LinearLayout(this);
        ambientContainer.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.TOP | Gravity.START;
        // Left empty here. initAmbientViews fills it with the default entry first and then one
        // column per usable ambient item.
        ambientScroll.addView(ambientContainer, containerParams);

        // Plays whichever file was last given to setAudioPath: the converted recording, or the mix
        // after a successful mix.
        wavePlayView = new AudioWavePlayView(this);
        wavePlayView.setBackgroundResource(DrawableIds.wavePlayBg);
        FrameLayout.LayoutParams waveViewParams = new FrameLayout.LayoutParams(DisplayUtils.scaleByXxhdpi(732), DisplayUtils.scaleByXxhdpi(147));
        waveViewParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        waveViewParams.bottomMargin = DisplayUtils.scaleByXxhdpi(268);
        rootLayout.addView(wavePlayView, waveViewParams);
        wavePlayView.setVisibility(View.GONE);

        // A fixed-height strip at the very bottom, holding rerecord on the left and confirm with
        // its spinner on the right, split by a thin divider.
        bottomBar = new LinearLayout(this);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.scaleByXxhdpi(180));
        barParams.gravity = Gravity.START | Gravity.BOTTOM;
        rootLayout.addView(bottomBar, barParams);
        bottomBar.setVisibility(View.GONE);

        cancelButton = new TextView(this);
        cancelButton.setText(getResources().getString(StringIds.rerecord));
        cancelButton.setTextColor(0xFF808080);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        cancelButton.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        cancelParams.gravity = Gravity.CENTER;
        // The weights are 1, 0 and 1. The divider keeps its fixed width of 3, and the two halves
        // share the remaining width equally.
        cancelParams.weight = 1.0F;
        bottomBar.addView(cancelButton, cancelParams);
        cancelButton.setOnTouchListener(ViewUtils.createPressScaleListener(0.9F));
        cancelButton.setOnClickListener(clickListener);

        ImageView divider = new ImageView(this);
        divider.setBackgroundColor(0xFFDEDEDE);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(DisplayUtils.scaleByXxhdpi(3), DisplayUtils.scaleByXxhdpi(84));
        dividerParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        dividerParams.weight = 0.0F;
        bottomBar.addView(divider, dividerParams);

        FrameLayout confirmFrame = new FrameLayout(this);
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        confirmParams.gravity = Gravity.TOP | Gravity.START;
        confirmParams.weight = 1.0F;
        bottomBar.addView(confirmFrame, confirmParams);

        LinearLayout confirmLayout = new LinearLayout(this);
        confirmLayout.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams confirmLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        confirmLayoutParams.gravity = Gravity.CENTER;
        confirmFrame.addView(confirmLayout, confirmLayoutParams);

        // Hidden until setUploadingUi(false) shows it and starts it spinning. It is hidden again
        // when the page returns to idle.
        loadingIcon = new ImageView(this);
        loadingIcon.setImageResource(DrawableIds.iconLoading);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        iconParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        iconParams.rightMargin = DisplayUtils.scaleByXxhdpi(14);
        confirmLayout.addView(loadingIcon, iconParams);
        loadingIcon.setVisibility(View.GONE);

        confirmButton = new TextView(this);
        confirmButton.setText(getResources().getString(StringIds.confirm));
        confirmButton.setTextColor(getResources().getColor(ColorIds.accent));
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams confirmTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        confirmTextParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        confirmLayout.addView(confirmButton, confirmTextParams);
        confirmButton.setOnTouchListener(ViewUtils.createPressScaleListener(0.9F));
        confirmButton.setOnClickListener(clickListener);
    }

    /**
     * Runs once the ambient list is settled, whether from the network, from the saved copy or
     * empty. It decodes five shared bitmaps a single time and builds the default no-ambient entry,
     * then one column per item whose id parses to a non-negative number. Items that fail the parse
     * are removed from ambientItems in place, which keeps the list aligned with the columns. Cover
     * images load separately and are matched back to their entry by id.
     */
    private void initAmbientViews()
    {
        Bitmap srcBitmap = BitmapScaler.decodeResource(this, DrawableIds.ambientSoundIcon, 0, -1.0F,
                -1, -1, Bitmap.Config.ARGB_8888);
        Bitmap bgBitmap = BitmapScaler.decodeResource(this, DrawableIds.ambientSoundBg, 0, -1.0F,
                -1, -1, Bitmap.Config.ARGB_8888);
        Bitmap loadingBitmap = BitmapScaler.decodeResource(this, DrawableIds.ambientSoundLoading, 0, -1.0F,
                -1, -1, Bitmap.Config.ARGB_8888);
        Bitmap busyBitmap = BitmapScaler.decodeResource(this, DrawableIds.ambientSoundBusy, 0, -1.0F,
                -1, -1, Bitmap.Config.ARGB_8888);
        Bitmap mixedBitmap = BitmapScaler.decodeResource(this, DrawableIds.ambientSoundMixed, 0, -1.0F,
                -1, -1, Bitmap.Config.ARGB_8888);

        ambientLayout = new LinearLayout(this);
        ambientLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams ambientItemParams = new LinearLayout.LayoutParams(
                -2, -2);
        ambientItemParams.gravity = Gravity.TOP | Gravity.START;
        ambientItemParams.leftMargin = DisplayUtils.scaleByXxhdpi(42);
        ambientContainer.addView(ambientLayout, ambientItemParams);
        ambientLayout.setOnClickListener(clickListener);

        ambientSoundView = new AmbientSoundView(this);
        ambientSoundView.setBitmaps(bgBitmap, loadingBitmap, busyBitmap, mixedBitmap);
        ambientSoundView.setIcon(BitmapScaler.decodeResource(this, DrawableIds.noAmbientSoundIcon,
                0, -1.0F, -1, -1, Bitmap.Config.ARGB_8888));
        // The default entry starts in status 1002 with a bold accent label, the same look
        // selectDefaultAmbient gives it.
        ambientSoundView.setStatus(1002);
        LinearLayout.LayoutParams soundViewParams = new LinearLayout.LayoutParams(
                DisplayUtils.scaleByXxhdpi(222), DisplayUtils.scaleByXxhdpi(222));
        soundViewParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        ambientLayout.addView(ambientSoundView, soundViewParams);

        ambientLabel = new TextView(this);
        ambientLabel.setText(getResources().getString(StringIds.noAmbientSound));
        ambientLabel.setTextColor(getResources().getColor(ColorIds.accent));
        ambientLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
        ambientLabel.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        labelParams.topMargin = DisplayUtils.scaleByXxhdpi(15);
        ambientLayout.addView(ambientLabel, labelParams);

        if(ambientItems != null && ambientItems.size() > 0)
        {
            for(int i = 0; i < ambientItems.size(); i++)
            {
                // Declared final because the cover callback and the click listener both capture
                // it.
                final int soundId = parseSoundId(ambientItems.get(i).soundInfo.ambient_sound_id);
                if(soundId >= 0)
                {
                    LinearLayout itemLayout = new LinearLayout(this);
                    itemLayout.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
                            -2, -2);
                    itemLayoutParams.gravity = Gravity.TOP | Gravity.START;
                    // The default entry has a left margin of 42, each item has 27, and the last
                    // usable item also gets a right margin of 42, so the row has equal padding at
                    // both ends when scrolled.
                    itemLayoutParams.leftMargin = DisplayUtils.scaleByXxhdpi(27);
                    // The trailing margin goes on the last entry whose id is usable, so entries
                    // pruned later in the loop do not take it away.
                    if(isLastValidItem(i))
                    {
                        itemLayoutParams.rightMargin = DisplayUtils.scaleByXxhdpi(42);
                    }
                    ambientContainer.addView(itemLayout, itemLayoutParams);

                    AmbientSoundView soundView = new AmbientSoundView(this);
                    soundView.setBitmaps(bgBitmap, loadingBitmap, busyBitmap, mixedBitmap);
                    soundView.setIcon(srcBitmap);
                    // Status 1000 is used when the loader found a cached file and 1001 when it did
                    // not. A tap on an item without a local path starts a download instead of a
                    // mix.
                    if(ambientItems.get(i).localPath != null)
                    {
                        soundView.setStatus(1000);
                    }
                    else
                    {
                        soundView.setStatus(1001);
                    }
                    LinearLayout.LayoutParams itemSoundParams = new LinearLayout.LayoutParams(
                            DisplayUtils.scaleByXxhdpi(222), DisplayUtils.scaleByXxhdpi(222));
                    itemSoundParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    itemLayout.addView(soundView, itemSoundParams);

                    // The callback looks the item up by id rather than holding on to the view, and
                    // it skips null or recycled bitmaps. If the load fails, the shared srcBitmap
                    // icon stays in place.
                    AudioRecordPresenter.loadCoverImage(this,
                            ambientItems.get(i).soundInfo.cover_img, soundId, new AudioRecordPresenter.BitmapLoadCallback()
                            {
                                @Override
                                public void onLoaded(int id, Bitmap bitmap)
                                {
                                    if(bitmap == null || bitmap.isRecycled())
                                    {
                                        return;
                                    }
                                    // findItemBySoundId returns the first match, so if two items
                                    // share an id the cover goes to the first one.
                                    AmbientItem target = findItemBySoundId(id);
                                    if(target != null && target.soundView != null)
                                    {
                                        target.soundView.setIcon(bitmap);
                                    }
                                }

                                @Override
                                public void onFailed()
                                {
                                }
                            });

                    // The item keeps its views so that clearAmbientSelection and the async
                    // callbacks can restyle them later.
                    ambientItems.get(i).soundView = soundView;

                    TextView itemNameText = new TextView(this);
                    itemNameText.setText(ambientItems.get(i).soundInfo.name);
                    itemNameText.setTextColor(0xFF808080);
                    itemNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
                    LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    nameParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    nameParams.topMargin = DisplayUtils.scaleByXxhdpi(15);
                    itemLayout.addView(itemNameText, nameParams);

                    ambientItems.get(i).nameText = itemNameText;
                    final AmbientItem currentItem = ambientItems.get(i);
                    itemLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Taps are ignored while a mix or upload runs, during transitions, and
                            // while a download for this item is still running.
                            if(isDestroyed() || busy || animating)
                            {
                                return;
                            }
                            if(currentItem.downloading || currentItem == null)
                            {
                                return;
                            }
                            if(currentItem.localPath != null)
                            {
                                // Tapping the item that already has status 1002 does nothing, so
                                // the current mix is not rebuilt.
                                if(currentItem.soundView.getStatus() == 1002)
                                {
                                    return;
                                }
                                // The preview is stopped and disabled, and both buttons are
                                // dimmed, for as long as the mix runs. Their clicks are blocked by
                                // busy, which startMixing sets. The callback below restores all of
                                // it whatever the outcome.
                                if(wavePlayView != null)
                                {
                                    wavePlayView.reset();
                                    wavePlayView.setEnabled(false);
                                    wavePlayView.setAlpha(0.5F);
                                }
                                cancelButton.setAlpha(0.5F);
                                confirmButton.setAlpha(0.5F);
                                // Clearing first means only one entry keeps the highlighted look;
                                // the default entry and any previous 1002 or 1006 item go back to
                                // grey.
                                clearAmbientSelection();
                                currentItem.soundView.setStatus(1005);
                                currentItem.nameText.setTextColor(getResources().getColor(ColorIds.accent));
                                currentItem.nameText.getPaint().setFakeBoldText(true);
                                startMixing(soundId, new ResultCallback()
                                {
                                    @Override
                                    public void onResult(boolean success)
                                    {
                                        if(wavePlayView != null)
                                        {
                                            wavePlayView.setEnabled(true);
                                            wavePlayView.setAlpha(1.0F);
                                        }
                                        cancelButton.setAlpha(1.0F);
                                        confirmButton.setAlpha(1.0F);
                                        // On success the item takes status 1002 and the preview
                                        // switches to mixPath. Playback starts only when the page
                                        // is not paused.
                                        if(success)
                                        {
                                            currentItem.soundView.setStatus(1002);
                                            if(wavePlayView != null)
                                            {
                                                wavePlayView.setAudioPath(mixPath);
                                                if(!paused)
                                                {
                                                    wavePlayView.startPlay();
                                                }
                                            }
                                        }
                                        else
                                        {
                                            // Status 1006 marks the failed mix.
                                            // clearAmbientSelection resets it the next time
                                            // another entry is chosen.
                                            currentItem.soundView.setStatus(1006);
                                        }
                                    }
                                });
                            }
                            else
                            {
                                // The item stays in status 1003 with downloading set until the
                                // check reports back. The key is the md5 of the id joined to the
                                // URL, the same name the list loaders test, so a finished download
                                // is found again on the next visit.
                                currentItem.downloading = true;
                                currentItem.soundView.setStatus(1003);
                                final String url = currentItem.soundInfo.ambient_sound_url;
                                String key = AudioRecordPresenter.md5(currentItem.soundInfo.ambient_sound_id + currentItem.soundInfo.ambient_sound_url);
                                final String targetPath = ambientCacheDir + "/" + key + ".m4a";
                                AudioRecordPresenter.checkFileAsync(url, targetPath, new ResultCallback()
                                {
                                    @Override
                                    public void onResult(boolean success)
                                    {
                                        currentItem.downloading = false;
                                        if(success)
                                        {
                                            // After a download the item goes to status 1000 and is
                                            // not mixed yet; a second tap starts the mix.
                                            currentItem.localPath = targetPath;
                                            currentItem.soundView.setStatus(1000);
                                        }
                                        else
                                        {
                                            // On failure the item shows status 1004 and localPath
                                            // stays null, so the next tap tries the download
                                            // again.
                                            currentItem.soundView.setStatus(1004);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
                else
                {
                    // After removing the item, the next one shifts into index i, so the index
                    // steps back to avoid skipping it. For example, with [a, b, c] and b unusable
                    // at i = 1, the list becomes [a, c], i becomes 0 and then 1 on the next pass,
                    // which reaches c.
                    ambientItems.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Scans forward and returns true when no later item parses to a non-negative id. For example,
     * with ids "1", "x", "2", "y", index 0 gives false and index 2 gives true. It parses instead
     * of using the list length because unusable items have not been removed yet when it runs.
     */
    private boolean isLastValidItem(int index)
    {
        for(int j = index + 1; j < ambientItems.size(); j++)
        {
            if(parseSoundId(ambientItems.get(j).soundInfo.ambient_sound_id) >= 0)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * A linear search. It returns null when the list is empty or has been cleared in onDestroy, so
     * a cover that arrives after teardown is dropped.
     */
    private AmbientItem findItemBySoundId(int soundId)
    {
        if(ambientItems == null || ambientItems.size() <= 0)
        {
            return null;
        }
        for(AmbientItem item : ambientItems)
        {
            if(parseSoundId(item.soundInfo.ambient_sound_id) == soundId)
            {
                return item;
            }
        }
        return null;
    }

    /**
     * With idle set to true, this clears busy, stops and hides the spinner, puts the submit text
     * back, and restores alpha and enabled states. With false it does the reverse and spins the
     * icon around its centre once per second without end. On Android, setEnabled on a layout does
     * not reach its children, so the gating of taps rests on busy.
     */
    private void setUploadingUi(boolean idle)
    {
        if(idle)
        {
            busy = false;
            loadingIcon.clearAnimation();
            loadingIcon.setVisibility(View.GONE);
            confirmButton.setText(StringIds.submit);
            tipTitle.setAlpha(1.0F);
            tipText.setAlpha(1.0F);
            ambientScroll.setAlpha(1.0F);
            wavePlayView.setAlpha(1.0F);
            cancelButton.setAlpha(1.0F);
            ambientScroll.setEnabled(true);
            wavePlayView.setEnabled(true);
            bottomBar.setEnabled(true);
        }
        else
        {
            busy = true;
            loadingIcon.setVisibility(View.VISIBLE);
            RotateAnimation rotateAnim = new RotateAnimation(0.0F, 360.0F,
                    Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            rotateAnim.setDuration(1000L);
            rotateAnim.setRepeatCount(Animation.INFINITE);
            loadingIcon.startAnimation(rotateAnim);
            confirmButton.setText(StringIds.uploading);
            tipTitle.setAlpha(0.5F);
            tipText.setAlpha(0.5F);
            ambientScroll.setAlpha(0.5F);
            wavePlayView.setAlpha(0.5F);
            cancelButton.setAlpha(0.5F);
            ambientScroll.setEnabled(false);
            wavePlayView.setEnabled(false);
            bottomBar.setEnabled(false);
        }
    }

    /**
     * One listener serves both the record button and the root layout. Returning false for a press
     * without permission means the rest of that gesture is not delivered here.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if(isDestroyed())
            {
                return false;
            }
            if(v == recordButton)
            {
                if(!permissionGranted)
                {
                    ToastUtils.showToast(getApplicationContext(),
                            getResources().getString(StringIds.recordPermissionDenied), Toast.LENGTH_LONG);
                    return false;
                }
                switch(event.getAction())
                {
                    // DOWN starts recording only when nothing else is running.
                    // Returning true still consumes the event, so the rest of the gesture arrives
                    // here.
                    case MotionEvent.ACTION_DOWN:
                        if(recording || busy || animating)
                        {
                            return true;
                        }
                        recording = true;
                        cancelRecord = false;
                        // An image alpha of 179 out of 255 is about 70 percent opacity while the
                        // button is held. Each recorder callback that ends a recording sets it
                        // back to 255.
                        recordButton.setImageAlpha(179);
                        // Any previous mix is removed so that confirm, which checks whether
                        // mixPath exists, cannot upload an old mix with a new recording.
                        deleteFileIfExists(mixPath);
                        soundWaveView.resume();
                        recorder.start(recordPath);
                        // Skips the state switch if cancelRecord became true while the recorder
                        // was starting.
                        if(cancelRecord)
                        {
                            return true;
                        }
                        switchState(STATE_RECORDING);
                        return true;
                    // Release only stops the recorder. The listener then reports finished, too
                    // short or error, and that callback picks the next state.
                    case MotionEvent.ACTION_UP:
                        recording = false;
                        recorder.stop();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // dragging far enough above the button marks the recording for cancellation
                        if((int) event.getY() < -DisplayUtils.scaleByXxhdpi(132))
                        {
                            if(!cancelRecord)
                            {
                                cancelRecord = true;
                                recordingTitle.setText(StringIds.releaseToCancel);
                                recordingTitle.setTextColor(0xFFFF5161);
                                soundWaveView.setAlpha(0.5F);
                            }
                        }
                        else if(cancelRecord)
                        {
                            cancelRecord = false;
                            recordingTitle.setText(StringIds.recordingTitle);
                            recordingTitle.setTextColor(0xFF222222);
                            soundWaveView.setAlpha(1.0F);
                        }
                        return true;
                    // A gesture the system cancels is treated as a cancelled recording, so the
                    // listener deletes the file.
                    case MotionEvent.ACTION_CANCEL:
                        cancelRecord = true;
                        recording = false;
                        recorder.stop();
                        return true;
                }
                return true;
            }
            else if(v == rootLayout)
            {
                // While anything runs, touches on the root are consumed and do nothing.
                if(recording || busy || animating)
                {
                    return true;
                }
                if(event.getAction() != MotionEvent.ACTION_DOWN || background == null)
                {
                    return false;
                }
                // a touch outside the panel closes the page
                if(background.isAboveTop((int) event.getY()))
                {
                    // In the preview state a confirm dialog appears first, because closing
                    // discards the recording.
                    if(state == STATE_PLAYING)
                    {
                        DialogUtils.showSingleLineConfirmDialog(AudioRecordActivity.this, v,
                                new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        closeActivity();
                                    }
                                });
                        return true;
                    }
                    closeActivity();
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * One listener serves the close button, rerecord, confirm and the default ambient entry. Every
     * click is ignored while recording, busy, animating or destroyed.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(recording || busy || animating || isDestroyed())
            {
                return;
            }
            if(v == closeButton)
            {
                if(state == STATE_PLAYING)
                {
                    DialogUtils.showSingleLineConfirmDialog(AudioRecordActivity.this, v,
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    closeActivity();
                                }
                            });
                    return;
                }
                closeActivity();
            }
            else if(v == cancelButton)
            {
                // Rerecord stops the preview, deletes the converted recording and any mix, and
                // animates back to the default state.
                if(wavePlayView != null)
                {
                    wavePlayView.reset();
                }
                deleteFileIfExists(recordedAudioPath);
                deleteFileIfExists(mixPath);
                switchState(STATE_DEFAULT);
            }
            else if(v == confirmButton && presenter != null)
            {
                // If a mix exists, it is uploaded as it is. Otherwise the recording is remuxed
                // into cachePath and that copy is uploaded.
                if(isFileReady(mixPath))
                {
                    setUploadingUi(false);
                    presenter.uploadVoice(mixPath);
                }
                else if(!AVUtils.avRemuxer(recordedAudioPath, cachePath))
                {
                    // When the remux fails, a toast is shown, the partial copy is deleted and the
                    // method returns before the recorder reset, leaving the page in preview.
                    ToastUtils.showToast(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT);
                    deleteFileIfExists(cachePath);
                    return;
                }
                else
                {
                    setUploadingUi(false);
                    presenter.uploadVoice(cachePath);
                }
                // Reached only after an upload has started.
                recorder.reset();
            }
            else if(v == ambientLayout)
            {
                // Choosing the default entry drops the mix and points the preview back at the
                // plain recording, so confirm uploads the recording without ambient sound.
                selectDefaultAmbient();
                deleteFileIfExists(mixPath);
                if(wavePlayView != null)
                {
                    wavePlayView.setAudioPath(recordedAudioPath);
                }
            }
        }
    };

    private boolean isFileReady(String filePath)
    {
        // True only for a non-empty path whose file exists.
        return filePath != null && filePath.length() > 0 && new File(filePath).exists();
    }

    /**
     * Checks that the converted recording exists, sets busy and runs the mix on a new thread.
     * There it finds the item with the matching id and mixes its local file into mixPath with
     * fixed parameters. The result goes back to the UI thread, which clears busy and reports
     * success only when the mixer returned true and the output file exists.
     */
    public void startMixing(final int soundId, final ResultCallback callback)
    {
        if(!isFileReady(recordedAudioPath))
        {
            // A missing recording reports failure straight away so the caller can restore its
            // dimmed views; busy is not set on this path.
            Toast.makeText(this, getResources().getString(StringIds.recordFileMissing), Toast.LENGTH_SHORT).show();
            if(callback != null)
            {
                callback.onResult(false);
            }
            return;
        }
        busy = true;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if(ambientItems == null || ambientItems.size() <= 0)
                {
                    return;
                }
                for(final AmbientItem item : ambientItems)
                {
                    if(parseSoundId(item.soundInfo.ambient_sound_id) == soundId)
                    {
                        final boolean mixed = AVUtils.avAudioMix(recordedAudioPath,
                                item.localPath, 1.0F, 0.6F, false,
                                true, true, 1000, true, 1000, mixPath);
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                busy = false;
                                if(mixed && isFileReady(mixPath))
                                {
                                    AudioRecordActivity.this.mixed = false;
                                    if(callback != null)
                                    {
                                        callback.onResult(true);
                                    }
                                }
                                else if(callback != null)
                                {
                                    callback.onResult(false);
                                }
                            }
                        });
                        return;
                    }
                }
            }
        }).start();
    }

    /**
     * Animates translation from startPos to endPos at a constant rate. Translation is an offset
     * from the laid-out position, so 0 means the view's own place. For example, the close button
     * sits at 0 in the default state, -183 in recording and -285 in preview.
     */
    private void moveViewLinear(View view, boolean fromX, int startPos, int endPos,
                                int duration, int startDelay)
    {
        if(view == null)
        {
            return;
        }
        ObjectAnimator objectAnimator;
        if(fromX)
        {
            objectAnimator = ObjectAnimator.ofFloat(view, "translationX", startPos, endPos);
        }
        else
        {
            objectAnimator = ObjectAnimator.ofFloat(view, "translationY", startPos, endPos);
        }
        objectAnimator.setStartDelay(startDelay);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setDuration(duration).start();
    }

    /**
     * The same as moveViewLinear but with an accelerate-decelerate curve. It is used for sliding
     * the whole panel in and out.
     */
    private void moveViewAccelerate(View view, boolean fromX, int startPos, int endPos,
                                    int duration, int startDelay)
    {
        if(view == null)
        {
            return;
        }
        ObjectAnimator objectAnimator;
        if(fromX)
        {
            objectAnimator = ObjectAnimator.ofFloat(view, "translationX", startPos, endPos);
        }
        else
        {
            objectAnimator = ObjectAnimator.ofFloat(view, "translationY", startPos, endPos);
        }
        objectAnimator.setStartDelay(startDelay);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.setDuration(duration).start();
    }

    /**
     * Fading in only animates alpha from 0 to 1 and never changes visibility, so callers make the
     * view visible first. Fading out sets the view to GONE when it ends, which is why switchState
     * checks for GONE before fading a view back in.
     */
    private void fadeView(final View view, boolean fadeIn, int duration, int startDelay)
    {
        if(view == null)
        {
            return;
        }
        if(fadeIn)
        {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.0F, 1.0F);
            if(startDelay > 0)
            {
                objectAnimator.setStartDelay(startDelay);
            }
            objectAnimator.setDuration(duration).start();
        }
        else
        {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1.0F, 0.0F);
            if(startDelay > 0)
            {
                objectAnimator.setStartDelay(startDelay);
            }
            objectAnimator.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    if(view != null)
                    {
                        view.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {
                }
            });
            objectAnimator.setDuration(duration).start();
        }
    }

    /**
     * Slides and fades in together over one duration and delay. The preview uses it to bring the
     * ambient row in from a quarter of the screen width; for example, a width of 1080 starts the
     * row at 270.
     */
    private void slideAndFadeView(View view, boolean fromX, int startPos, int endPos,
                                  int duration, int startDelay)
    {
        if(view == null)
        {
            return;
        }
        ObjectAnimator slideAnimator;
        if(fromX)
        {
            slideAnimator = ObjectAnimator.ofFloat(view, "translationX", startPos, endPos);
        }
        else
        {
            slideAnimator = ObjectAnimator.ofFloat(view, "translationY", startPos, endPos);
        }
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.0F, 1.0F);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(slideAnimator).with(fadeAnimator);
        animatorSet.setStartDelay(startDelay);
        animatorSet.setDuration(duration);
        animatorSet.start();
    }

    private void switchStateWhenIdle(final int targetState)
    {
        // Retried every 100 ms until the running transition clears `animating`.
        if(animating && handler != null)
        {
            // The target is captured as final for the retry. Retries stop once the page is
            // destroyed. If the handler is null, control falls through to switchState, which drops
            // the request while animating is set.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if(!isDestroyed())
                    {
                        switchStateWhenIdle(targetState);
                    }
                }
            }, 100L);
            return;
        }
        switchState(targetState);
    }

    /**
     * Does nothing when the target equals the current state, while animating, or after destroy.
     * Each supported pair sets animating, starts the outgoing animations, registers what to fade
     * in when the panel height change completes, starts that height change, queues the clear of
     * animating and sets state at once. It supports every pair among the three states; any other
     * value returns without change.
     */
    private void switchState(int targetState)
    {
        if(state == targetState || animating || isDestroyed())
        {
            return;
        }
        switch(state)
        {
            case STATE_DEFAULT:
                if(targetState == STATE_RECORDING)
                {
                    animating = true;
                    // The close button rises 183 while the panel grows from 1000 to 1183, the same
                    // amount, so the button stays on the panel's top edge.
                    moveViewLinear(closeButton, false, 0, -DisplayUtils.scaleByXxhdpi(183), 200, 0);
                    fadeView(titleText, false, 200, 0);
                    fadeView(hintText, false, 200, 0);
                    fadeView(recordHintText, false, 200, 0);
                    // The recording views appear only after the panel finishes growing. Their
                    // title and timer are reset first, so a too-short warning from last time does
                    // not show.
                    background.setHeightChangeCompleteListener(new RoundedRectBackground.HeightChangeCompleteListener()
                    {
                        @Override
                        public void complete()
                        {
                            if(isDestroyed())
                            {
                                return;
                            }
                            if(recordingTitle.getVisibility() == View.GONE)
                            {
                                recordingTitle.setVisibility(View.VISIBLE);
                            }
                            if(timerText.getVisibility() == View.GONE)
                            {
                                timerText.setVisibility(View.VISIBLE);
                            }
                            if(soundWaveView.getVisibility() == View.GONE)
                            {
                                soundWaveView.setVisibility(View.VISIBLE);
                            }
                            recordingTitle.setText(StringIds.recordingTitle);
                            recordingTitle.setTextColor(0xFF222222);
                            timerText.setText("00s/15s");
                            fadeView(recordingTitle, true, 200, 0);
                            fadeView(timerText, true, 200, 0);
                            fadeView(soundWaveView, true, 200, 0);
                        }
                    });
                    background.setHeightTarget(DisplayUtils.scaleByXxhdpi(1183), 200, 0);
                    if(handler != null)
                    {
                        // 500 ms covers the 200 ms height change and the 200 ms fades that start
                        // after it.
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                animating = false;
                            }
                        }, 500L);
                    }
                    state = targetState;
                    return;
                }
                if(targetState == STATE_PLAYING)
                {
                    animating = true;
                    // Here the panel grows from 1000 to 1285 and the button rises by the same 285,
                    // both over 400 ms.
                    moveViewLinear(closeButton, false, 0, -DisplayUtils.scaleByXxhdpi(285), 400, 0);
                    fadeView(titleText, false, 200, 0);
                    fadeView(hintText, false, 200, 0);
                    fadeView(recordButton, false, 200, 0);
                    fadeView(recordHintText, false, 200, 0);
                    background.setHeightChangeCompleteListener(new RoundedRectBackground.HeightChangeCompleteListener()
                    {
                        @Override
                        public void complete()
                        {
                            if(isDestroyed())
                            {
                                return;
                            }
                            // Each time the preview opens, the ambient row is scrolled back to the
                            // start, the default entry is selected and confirm shows its normal
                            // text again.
                            ambientScroll.scrollTo(0, 0);
                            selectDefaultAmbient();
                            confirmButton.setText(StringIds.confirm);
                            if(tipTitle.getVisibility() == View.GONE)
                            {
                                tipTitle.setVisibility(View.VISIBLE);
                            }
                            if(tipText.getVisibility() == View.GONE)
                            {
                                tipText.setVisibility(View.VISIBLE);
                            }
                            if(ambientScroll.getVisibility() == View.GONE)
                            {
                                ambientScroll.setVisibility(View.VISIBLE);
                            }
                            if(bottomBar.getVisibility() == View.GONE)
                            {
                                bottomBar.setVisibility(View.VISIBLE);
                            }
                            if(wavePlayView.getVisibility() == View.GONE)
                            {
                                wavePlayView.setVisibility(View.VISIBLE);
                            }
                            fadeView(tipTitle, true, 200, 0);
                            fadeView(tipText, true, 200, 0);
                            slideAndFadeView(ambientScroll, true, DisplayUtils.screenWidth / 4, 0, 650, 0);
                            fadeView(wavePlayView, true, 200, 0);
                            fadeView(bottomBar, true, 200, 0);
                        }
                    });
                    background.setHeightTarget(DisplayUtils.scaleByXxhdpi(1285), 400, 0);
                    if(handler != null)
                    {
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                animating = false;
                            }
                        }, 500L);
                    }
                    state = targetState;
                    return;
                }
                return;
            case STATE_RECORDING:
                if(targetState == STATE_PLAYING)
                {
                    animating = true;
                    // The button moves from -183 to -285, rising 102, matching the panel's growth
                    // from 1183 to 1285.
                    moveViewLinear(closeButton, false, -DisplayUtils.scaleByXxhdpi(183), -DisplayUtils.scaleByXxhdpi(285), 200, 0);
                    fadeView(recordingTitle, false, 200, 0);
                    fadeView(timerText, false, 200, 0);
                    fadeView(recordButton, false, 200, 0);
                    fadeView(soundWaveView, false, 200, 0);
                    background.setHeightChangeCompleteListener(new RoundedRectBackground.HeightChangeCompleteListener()
                    {
                        @Override
                        public void complete()
                        {
                            if(isDestroyed())
                            {
                                return;
                            }
                            ambientScroll.scrollTo(0, 0);
                            selectDefaultAmbient();
                            confirmButton.setText(StringIds.confirm);
                            if(tipTitle.getVisibility() == View.GONE)
                            {
                                tipTitle.setVisibility(View.VISIBLE);
                            }
                            if(tipText.getVisibility() == View.GONE)
                            {
                                tipText.setVisibility(View.VISIBLE);
                            }
                            if(ambientScroll.getVisibility() == View.GONE)
                            {
                                ambientScroll.setVisibility(View.VISIBLE);
                            }
                            if(bottomBar.getVisibility() == View.GONE)
                            {
                                bottomBar.setVisibility(View.VISIBLE);
                            }
                            if(wavePlayView.getVisibility() == View.GONE)
                            {
                                wavePlayView.setVisibility(View.VISIBLE);
                            }
                            fadeView(tipTitle, true, 200, 0);
                            fadeView(tipText, true, 200, 0);
                            slideAndFadeView(ambientScroll, true, DisplayUtils.screenWidth / 4, 0, 650, 0);
                            fadeView(wavePlayView, true, 200, 0);
                            fadeView(bottomBar, true, 200, 0);
                        }
                    });
                    background.setHeightTarget(DisplayUtils.scaleByXxhdpi(1285), 200, 0);
                    if(handler != null)
                    {
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The live wave is cleared after its 200 ms fade-out has already
                                // hidden it.
                                soundWaveView.reset();
                                animating = false;
                            }
                        }, 500L);
                    }
                    state = targetState;
                    return;
                }
                if(targetState == STATE_DEFAULT)
                {
                    animating = true;
                    // Recording to default: the old views fade for 200 ms, then after a 200 ms
                    // delay the button and panel return and the default texts fade in over 400 ms.
                    moveViewLinear(closeButton, false, -DisplayUtils.scaleByXxhdpi(183), 0, 200, 200);
                    fadeView(recordingTitle, false, 200, 0);
                    fadeView(timerText, false, 200, 0);
                    fadeView(soundWaveView, false, 200, 0);
                    if(titleText.getVisibility() == View.GONE)
                    {
                        titleText.setVisibility(View.VISIBLE);
                    }
                    if(hintText.getVisibility() == View.GONE)
                    {
                        hintText.setVisibility(View.VISIBLE);
                    }
                    if(recordHintText.getVisibility() == View.GONE)
                    {
                        recordHintText.setVisibility(View.VISIBLE);
                    }
                    fadeView(titleText, true, 400, 200);
                    fadeView(hintText, true, 400, 200);
                    fadeView(recordHintText, true, 400, 200);
                    // Removes the listener set by the earlier transition, so nothing fades in when
                    // this height change completes.
                    background.setHeightChangeCompleteListener(null);
                    background.setHeightTarget(DisplayUtils.scaleByXxhdpi(1000), 200, 200);
                    if(handler != null)
                    {
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                soundWaveView.reset();
                                animating = false;
                            }
                        }, 500L);
                    }
                    state = targetState;
                    return;
                }
                return;
            case STATE_PLAYING:
                if(targetState == STATE_DEFAULT)
                {
                    animating = true;
                    // Preview to default runs longer: fades take 600 ms, and the button and panel
                    // wait 500 ms before moving for 300 ms. That is why animating is cleared at
                    // 900 ms instead of 500.
                    moveViewLinear(closeButton, false, -DisplayUtils.scaleByXxhdpi(285), 0, 300, 500);
                    fadeView(tipTitle, false, 600, 0);
                    fadeView(tipText, false, 600, 0);
                    fadeView(ambientScroll, false, 600, 0);
                    fadeView(bottomBar, false, 600, 0);
                    fadeView(wavePlayView, false, 600, 0);
                    if(titleText.getVisibility() == View.GONE)
                    {
                        titleText.setVisibility(View.VISIBLE);
                    }
                    if(hintText.getVisibility() == View.GONE)
                    {
                        hintText.setVisibility(View.VISIBLE);
                    }
                    if(recordHintText.getVisibility() == View.GONE)
                    {
                        recordHintText.setVisibility(View.VISIBLE);
                    }
                    if(recordButton.getVisibility() == View.GONE)
                    {
                        recordButton.setVisibility(View.VISIBLE);
                    }
                    fadeView(titleText, true, 600, 0);
                    fadeView(hintText, true, 600, 0);
                    fadeView(recordButton, true, 600, 0);
                    fadeView(recordHintText, true, 600, 0);
                    background.setHeightChangeCompleteListener(null);
                    background.setHeightTarget(DisplayUtils.scaleByXxhdpi(1000), 300, 500);
                    if(handler != null)
                    {
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                animating = false;
                            }
                        }, 900L);
                    }
                    state = targetState;
                    return;
                }
                if(targetState == STATE_RECORDING)
                {
                    animating = true;
                    // Preview to recording: the button drops from -285 to -183 while the panel
                    // shrinks from 1285 to 1183. The record button comes back with the other
                    // recording views.
                    moveViewLinear(closeButton, false, -DisplayUtils.scaleByXxhdpi(285), -DisplayUtils.scaleByXxhdpi(183), 200, 0);
                    fadeView(tipTitle, false, 200, 0);
                    fadeView(tipText, false, 200, 0);
                    fadeView(ambientScroll, false, 200, 0);
                    fadeView(bottomBar, false, 200, 0);
                    fadeView(wavePlayView, false, 200, 0);
                    background.setHeightChangeCompleteListener(new RoundedRectBackground.HeightChangeCompleteListener()
                    {
                        @Override
                        public void complete()
                        {
                            if(isDestroyed())
                            {
                                return;
                            }
                            if(recordingTitle.getVisibility() == View.GONE)
                            {
                                recordingTitle.setVisibility(View.VISIBLE);
                            }
                            if(timerText.getVisibility() == View.GONE)
                            {
                                timerText.setVisibility(View.VISIBLE);
                            }
                            if(recordButton.getVisibility() == View.GONE)
                            {
                                recordButton.setVisibility(View.VISIBLE);
                            }
                            if(soundWaveView.getVisibility() == View.GONE)
                            {
                                soundWaveView.setVisibility(View.VISIBLE);
                            }
                            recordingTitle.setText(StringIds.recordingTitle);
                            recordingTitle.setTextColor(0xFF222222);
                            timerText.setText("00s/15s");
                            fadeView(recordingTitle, true, 200, 0);
                            fadeView(timerText, true, 200, 0);
                            fadeView(recordButton, true, 200, 0);
                            fadeView(soundWaveView, true, 200, 0);
                        }
                    });
                    background.setHeightTarget(DisplayUtils.scaleByXxhdpi(1183), 200, 0);
                    if(handler != null)
                    {
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                animating = false;
                            }
                        }, 500L);
                    }
                    state = targetState;
                    return;
                }
                return;
            default:
        }
    }

    /**
     * Sets animating and does not clear it itself, so input stays blocked until the page finishes.
     * Every view of the current state slides down by the panel height plus 100 (1000 to 1100, 1183
     * to 1283, 1285 to 1385), which moves the panel off screen. After 300 ms it finishes with no
     * window animation.
     */
    private void closeActivity()
    {
        animating = true;
        switch(state)
        {
            case STATE_DEFAULT:
                moveViewAccelerate(background, false, 0, DisplayUtils.scaleByXxhdpi(1100), 300, 0);
                moveViewAccelerate(closeButton, false, 0, DisplayUtils.scaleByXxhdpi(1100), 300, 0);
                moveViewAccelerate(titleText, false, 0, DisplayUtils.scaleByXxhdpi(1100), 300, 0);
                moveViewAccelerate(hintText, false, 0, DisplayUtils.scaleByXxhdpi(1100), 300, 0);
                moveViewAccelerate(recordButton, false, 0, DisplayUtils.scaleByXxhdpi(1100), 300, 0);
                moveViewAccelerate(recordHintText, false, 0, DisplayUtils.scaleByXxhdpi(1100), 300, 0);
                break;
            case STATE_RECORDING:
                moveViewAccelerate(background, false, 0, DisplayUtils.scaleByXxhdpi(1283), 300, 0);
                moveViewAccelerate(closeButton, false, 0, DisplayUtils.scaleByXxhdpi(1283), 300, 0);
                moveViewAccelerate(recordingTitle, false, 0, DisplayUtils.scaleByXxhdpi(1283), 300, 0);
                moveViewAccelerate(timerText, false, 0, DisplayUtils.scaleByXxhdpi(1283), 300, 0);
                moveViewAccelerate(recordButton, false, 0, DisplayUtils.scaleByXxhdpi(1283), 300, 0);
                moveViewAccelerate(soundWaveView, false, 0, DisplayUtils.scaleByXxhdpi(1283), 300, 0);
                break;
            case STATE_PLAYING:
                moveViewAccelerate(background, false, 0, DisplayUtils.scaleByXxhdpi(1385), 300, 0);
                moveViewAccelerate(closeButton, false, 0, DisplayUtils.scaleByXxhdpi(1385), 300, 0);
                moveViewAccelerate(tipTitle, false, 0, DisplayUtils.scaleByXxhdpi(1385), 300, 0);
                moveViewAccelerate(tipText, false, 0, DisplayUtils.scaleByXxhdpi(1385), 300, 0);
                moveViewAccelerate(ambientScroll, false, 0, DisplayUtils.scaleByXxhdpi(1385), 300, 0);
                moveViewAccelerate(bottomBar, false, 0, DisplayUtils.scaleByXxhdpi(1385), 300, 0);
                moveViewAccelerate(wavePlayView, false, 0, DisplayUtils.scaleByXxhdpi(1385), 300, 0);
                break;
        }
        if(handler != null)
        {
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    finish();
                    overridePendingTransition(0, 0);
                }
            }, 300L);
        }
    }

    /**
     * Copies the final audio into the voice directory, naming it by the cache key of the server
     * URL. It returns the new path, or null for an empty source or URL, a missing source file or a
     * failed copy.
     */
    private String copyVoiceFile(String srcPath, String voiceUrl)
    {
        if(srcPath == null || srcPath.length() <= 0)
        {
            return null;
        }
        else if(voiceUrl != null && voiceUrl.length() > 0)
        {
            File srcFile = new File(srcPath);
            if(!srcFile.exists())
            {
                return null;
            }
            else
            {
                StringBuffer destPath = new StringBuffer();
                String dirPath = ViewUtils.getStorageRoot() + PathConfig.voicePath;
                File dir = new File(dirPath);
                if(!dir.exists())
                {
                    dir.mkdirs();
                }
                destPath.append(dirPath);
                String fileName = File.separator + ViewUtils.buildCacheKey(voiceUrl) + ".m4a";
                destPath.append(fileName);
                try
                {
                    FileUtils.copyFile(srcFile, new File(destPath.toString()));
                    return destPath.toString();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * The remuxed upload copy is deleted here, but any mix is kept because onVoiceSubmitted copies
     * it. An empty URL is handled like a failed upload and returns the page to idle.
     */
    @Override
    public void onUploadSuccess(String voiceUrl)
    {
        ToastUtils.showToast(this, "上传成功", Toast.LENGTH_SHORT);
        deleteFileIfExists(cachePath);
        if(!TextUtils.isEmpty(voiceUrl))
        {
            presenter.submitVoiceUrl(voiceUrl);
        }
        else
        {
            ToastUtils.showToast(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT);
            setUploadingUi(true);
        }
    }

    /**
     * Deletes the upload copy and returns the page to idle so the user can press confirm again.
     */
    @Override
    public void onUploadFailed()
    {
        ToastUtils.showToast(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT);
        deleteFileIfExists(cachePath);
        setUploadingUi(true);
    }

    /**
     * Saves the list in preferences under a fixed key, which onAmbientSoundsFailed falls back to.
     * Entries missing an id or URL are skipped. Checking for cached files touches the disk, so the
     * list is built on a background thread, then handed to the UI thread to build the views. A
     * null or empty list builds only the default entry.
     */
    @Override
    public void onAmbientSoundsLoaded(final ArrayList<AmbientSoundList> data)
    {
        if(data != null && data.size() > 0)
        {
            PrefsHelper.putObject(this, data, "Ambient_Sound");
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    final ArrayList<AmbientItem> items = new ArrayList<AmbientItem>();
                    for(AmbientSoundList soundInfo : data)
                    {
                        if(soundInfo.ambient_sound_id != null && soundInfo.ambient_sound_url != null)
                        {
                            AmbientItem item = new AmbientItem();
                            item.soundInfo = soundInfo;
                            String cacheName = AudioRecordPresenter.md5(soundInfo.ambient_sound_id + soundInfo.ambient_sound_url);
                            File cacheFile = new File(ambientCacheDir + "/" + cacheName + ".m4a");
                            if(cacheFile.exists())
                            {
                                item.localPath = ambientCacheDir + "/" + cacheName + ".m4a";
                            }
                            items.add(item);
                        }
                    }
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ambientItems = items;
                            initAmbientViews();
                        }
                    });
                }
            }).start();
        }
        else
        {
            initAmbientViews();
        }
    }

    @Override
    public void onAmbientSoundsFailed(int code, String msg)
    {
        Object cached = PrefsHelper.getObject(this, "Ambient_Sound");
        if(cached != null)
        {
            // The cast assumes the stored object is the list that onAmbientSoundsLoaded saved.
            final ArrayList<AmbientSoundList> list = (ArrayList) cached;
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    final ArrayList<AmbientItem> items = new ArrayList<AmbientItem>();
                    for(AmbientSoundList soundInfo : list)
                    {
                        if(soundInfo.ambient_sound_id != null && soundInfo.ambient_sound_url != null)
                        {
                            AmbientItem item = new AmbientItem();
                            item.soundInfo = soundInfo;
                            String cacheName = AudioRecordPresenter.md5(soundInfo.ambient_sound_id + soundInfo.ambient_sound_url);
                            File cacheFile = new File(ambientCacheDir + "/" + cacheName + ".m4a");
                            if(cacheFile.exists())
                            {
                                item.localPath = ambientCacheDir + "/" + cacheName + ".m4a";
                            }
                            items.add(item);
                        }
                    }
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ambientItems = items;
                            initAmbientViews();
                        }
                    });
                }
            }).start();
        }
        else
        {
            initAmbientViews();
        }
    }

    @Override
    public void onVoiceSubmitted(String voiceUrl, int voiceId)
    {
        // Uses the same choice as confirm: the mix if it exists, otherwise the converted
        // recording.
        String filePath = isFileReady(mixPath) ? mixPath : recordedAudioPath;
        String voicePath = copyVoiceFile(filePath, voiceUrl);
        if(voicePath != null)
        {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("VOICE_PATH", voicePath);
            resultIntent.putExtra("VOICE_ID", voiceId);
            // The caller receives the copied file path and the server id under VOICE_PATH and
            // VOICE_ID. If the copy fails, the page returns to idle and shows a toast instead.
            setResult(RESULT_OK, resultIntent);
            closeActivity();
        }
        else
        {
            setUploadingUi(true);
            ToastUtils.showToast(getApplicationContext(), "提交语音失败", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onSubmitFailed(int code, String msg)
    {
        ToastUtils.showToast(getApplicationContext(), "提交语音失败", Toast.LENGTH_SHORT);
        // Returns the page to idle so confirm can be pressed again.
        setUploadingUi(true);
    }

    @Override
    public void onBackPressed()
    {
        // Back does nothing while anything runs. In preview it asks first, as the close button
        // does.
        if(recording || busy || animating)
        {
            return;
        }
        if(state == STATE_PLAYING)
        {
            DialogUtils.showSingleLineConfirmDialog(this, rootLayout, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    closeActivity();
                }
            });
            return;
        }
        closeActivity();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // The root view has to exist before initViews adds children to it. initPaths creates the
        // handler that the entry animation below posts to, and the presenter is created before the
        // ambient list is requested.
        super.onCreate(savedInstanceState);
        rootLayout = new FrameLayout(this);
        setContentView(rootLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        StatusBarUtil.setTransparentFlags(this);
        initPaths();
        initViews();
        initPresenter();
        if(presenter != null)
        {
            presenter.loadAmbientSounds();
        }
        rootLayout.setBackgroundResource(DrawableIds.recordPageBg);
        rootLayout.setOnTouchListener(touchListener);
        // Only a grant sets the flag. After a denial, each press on the record button shows a
        // toast.
        PermissionHelper.request(new String[]{"android.permission.RECORD_AUDIO"},
                this, new PermissionHelper.PermissionCallback()
                {
                    @Override
                    public void onGranted()
                    {
                        permissionGranted = true;
                    }

                    @Override
                    public void onDenied()
                    {
                    }
                });
        if(handler != null)
        {
            // Input is blocked during the entry. After 50 ms the default views appear and slide up
            // from 1100 over 300 ms, and animating is cleared at 500 ms.
            animating = true;
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    background.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.VISIBLE);
                    hintText.setVisibility(View.VISIBLE);
                    recordButton.setVisibility(View.VISIBLE);
                    recordHintText.setVisibility(View.VISIBLE);
                    moveViewAccelerate(background, false, DisplayUtils.scaleByXxhdpi(1100), 0, 300, 0);
                    moveViewAccelerate(closeButton, false, DisplayUtils.scaleByXxhdpi(1100), 0, 300, 0);
                    moveViewAccelerate(titleText, false, DisplayUtils.scaleByXxhdpi(1100), 0, 300, 0);
                    moveViewAccelerate(hintText, false, DisplayUtils.scaleByXxhdpi(1100), 0, 300, 0);
                    moveViewAccelerate(recordButton, false, DisplayUtils.scaleByXxhdpi(1100), 0, 300, 0);
                    moveViewAccelerate(recordHintText, false, DisplayUtils.scaleByXxhdpi(1100), 0, 300, 0);
                }
            }, 50L);
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    animating = false;
                }
            }, 500L);
        }
    }

    @Override
    protected void onDestroy()
    {
        // After super.onDestroy, isDestroyed returns true, so recorder and async callbacks that
        // arrive later return early.
        super.onDestroy();
        rootLayout.removeAllViews();
        if(recordButton != null)
        {
            recordButton.setOnTouchListener(null);
        }
        if(recorder != null)
        {
            recorder.release();
            recorder = null;
        }
        if(mediaPlayer != null)
        {
            if(mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Deletes the converted recording, the mix and the upload copy, so nothing from this
        // session is left in the record directory under those names.
        deleteFileIfExists(recordedAudioPath);
        deleteFileIfExists(mixPath);
        deleteFileIfExists(cachePath);
        if(presenter != null)
        {
            presenter.detachView();
            presenter = null;
        }
        if(ambientItems != null)
        {
            // The list is cleared and set to null, so covers that arrive late find no item.
            ambientItems.clear();
            ambientItems = null;
        }
        if(progressDialog != null)
        {
            if(progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        if(soundWaveView != null)
        {
            soundWaveView.release();
            soundWaveView = null;
        }
        if(wavePlayView != null)
        {
            wavePlayView.release();
            wavePlayView = null;
        }
        if(loadingIcon != null)
        {
            loadingIcon.clearAnimation();
        }
        if(handler != null)
        {
            // Removes every pending runnable, such as state switches, flag resets and the delayed
            // finish, so none of them runs on a dead page.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        System.gc();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // An active recording is stopped here, and the listener then handles the clip as on a
        // normal release. Preview playback is reset.
        paused = true;
        if(state == STATE_RECORDING && recording && recorder != null)
        {
            recording = false;
            recorder.stop();
        }
        if(wavePlayView != null)
        {
            wavePlayView.reset();
        }
        if(progressDialog != null && progressDialog.isShowing() && !isDestroyed())
        {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Clears paused, so a mix that finishes after this point starts playing.
        paused = false;
        if(progressDialog != null && !progressDialog.isShowing() && !isDestroyed())
        {
            progressDialog.show();
        }
    }
}
