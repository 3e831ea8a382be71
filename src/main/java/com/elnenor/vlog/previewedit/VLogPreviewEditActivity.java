/*
 * Hosts the vlog preview-and-edit screen, building the player, edit layout and back dialog in code
 * and reacting to their listener callbacks. The music data from the intent is kept in
 * PreviewEditState, which the player, the listeners and SaveTask all read and change. Playback is
 * steered by playState, which player callbacks write and play, pause and seek check. A save starts
 * in startExport: the player gets a surface controller whose connect callback calls startSaving,
 * which runs SaveTask on a new thread. SaveCallback later reinstalls the normal controller or
 * opens the saved file. The listeners from initViews must exist before initListeners passes them
 * to the views.
 */
package com.elnenor.vlog.previewedit;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.elnenor.videotemplatelibs.utils.FileUtils2;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import c.a.g0.a.frame.BitmapExporter;
import c.a.g0.a.frame.ImageFrame;
import app.video.export.ExportListener;

import cn.garmevio.character.special_effect.BaseDrawView;
import cn.garmevio.character.special_effect.SpecialEffectView2;
import cn.garmevio.character.special_effect.SpecialEffectView;
import cn.garmevio.character.special_effect.info.GroupEffectInfo;
import cn.garmevio.character.special_effect.info.TextEffectInfo;
import cn.garmevio.graphics.BitmapShape;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.booting.SocialLaunchHelper;
import com.elnenor.camera21.R;
import com.elnenor.config.ConfigPaths;
import com.elnenor.framework.EventInfo;
import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.resource.FilterRes2;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.resource2.MusicRes;
import com.elnenor.setting.SettingStorage;
import com.elnenor.setting.WatermarkItem;
import com.elnenor.setting.WatermarkType;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.configure.ActivityStack;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.utils.FileUtil;
import com.elnenor.utils.TimeLogger;
import com.elnenor.videosupportlibs.BackgroundExecutor;
import com.elnenor.videotemplatelibs.player.AVPluginPlayer;
import com.elnenor.videotemplatelibs.player.playback.FrameRenderer;
import com.elnenor.videotemplatelibs.player.port.Playable;
import com.elnenor.videotemplatelibs.rhythm.provider.FrameProvider;
import com.elnenor.videotemplatelibs.rhythm.render.MusicRhythmTemplateSource;
import com.elnenor.videotemplatelibs.rhythm.entity.Image;
import com.elnenor.videotemplatelibs.template.bean.MusicRhythmData;
import com.elnenor.videotemplatelibs.template.bean.PictureRatio;
import com.elnenor.vlog.album.VLogMediaActivity;
import com.elnenor.vlog.previewedit.base.VLogBaseActivity;
import com.elnenor.vlog.previewedit.data.ColorFilterManager;
import com.elnenor.vlog.previewedit.data.MusicSegment;
import com.elnenor.vlog.previewedit.data.PairImpl;
import com.elnenor.vlog.previewedit.data.PreviewEditState;
import com.elnenor.vlog.previewedit.data.TextDataManager;
import com.elnenor.vlog.previewedit.data.VLogColorInfo;
import com.elnenor.vlog.previewedit.data.VLogRhythmConfig;
import com.elnenor.vlog.previewedit.data.VLogSettingsStore;
import com.elnenor.vlog.previewedit.utils.AudioFocusHelper;
import com.elnenor.vlog.previewedit.utils.WHView;
import com.elnenor.vlog.previewedit.view.FilterLayout;
import com.elnenor.vlog.previewedit.view.PreviewBackDlg;
import com.elnenor.vlog.previewedit.view.PreviewEditBaseLayout;
import com.elnenor.vlog.previewedit.view.mainplayer.SpecialEffectViewWrap;
import com.elnenor.vlog.previewedit.view.mainplayer.VLogControlView;
import com.elnenor.vlog.previewedit.view.mainplayer.VLogMainPlayer;
import com.elnenor.vlog.track.ImageCache;
import com.elnenor.vlog.track.MusicLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VLogPreviewEditActivity extends VLogBaseActivity {

    /**
     * Read from the intent; when set, returnToAlbum finishes without relaunching the album, and
     * the toasts use the camera strings.
     */
    private boolean fromCamera = false;
    /**
     * Limits applyWatermark to one run, since onPrepared calls it after every prepare; later
     * prepares leave the shown watermark alone.
     */
    private boolean watermarkApplied = false;  // 水印是否已应用
    
    // ===== 状态机 =====
    // 播放状态：0 空闲，1 已准备，2 播放中，3 已暂停；0 和 4 时从头开始播放
    private volatile int playState = 0;
    /**
     * Set when pausePlayback asks the player to stop in state 2 and cleared by the onPause
     * callback; while set, seeks are refused and further pause requests return true at once.
     */
    private boolean isPaused = false;
    /**
     * While true, onPlay keeps the loading view and tip up; onPrepared clears it.
     */
    private boolean startPending = false;
    /**
     * Time to show when the next prepare finishes, or -1 for none; onPrepared then positions the
     * player there instead of playing.
     */
    private int pendingSeekTime = -1;
    /**
     * Set before a seek that should resume playback; onSeekEnd plays and then clears it.
     */
    private boolean resumeAfterDrag = false;
    @Nullable
    private HashMap<String, ImageCache> sourceVideoMap;
    /**
     * Set by onActivityResult after the saved-video screen returns; onResume consumes it once and
     * reinstalls the preview controller.
     */
    private boolean reopenedFromSave = false;
    /**
     * Set after the screen opened under request 17 returns; onResume consumes it once and restarts
     * playback from the beginning.
     */
    private boolean reopenedFromMedia = false;
    /**
     * Request code (17 or 18) to apply when the clip screen, opened under request 19, returns; -1
     * when none.
     */
    private int pendingRequestCode = -1;
    private PreviewBackDlg backDialog;
    private FrameLayout rootLayout;
    private VLogSettingsStore waterMarkHelper = new VLogSettingsStore();

    // ===== 进度动画 =====
    int animatedProgress = 0;
    /**
     * Fake save-progress animator; animateProgress replaces it and SaveCallback sets it to null
     * once real progress catches up.
     */
    ValueAnimator progressAnimator;
    /**
     * Forwards only values at or above the current progress, so the reported number never moves
     * backwards.
     */
    private ValueAnimator.AnimatorUpdateListener progressUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int value = (int) animation.getAnimatedValue();
            if (value >= animatedProgress) {
                animatedProgress = value;
                if (saveCallback != null) saveCallback.onProgress(animatedProgress);
            }
        }
    };
    private Animator.AnimatorListener progressAnimatorListener = new Animator.AnimatorListener() {
        // Marks a cancelled run so onAnimationEnd, which a cancel also triggers, does not chain
        // another animation.
        private boolean cancelled = false;

        @Override
        public void onAnimationCancel(Animator animation) {
            cancelled = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animation.removeAllListeners();
            ValueAnimator v = (ValueAnimator) animation;
            v.removeAllUpdateListeners();
            int end = (int) v.getAnimatedValue();
            // A finished run that ends below 40 chains a slower run up to 40, at 3400 ms per
            // point. Example: the first run ends at 25, so the next goes from 25 to 40 over 3400 *
            // 15 = 51000 ms; a run ending at 40 stops the chain.
            if (!cancelled && end < 40) {
                animateProgress(end, 40, 3400 * (40 - end));
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            cancelled = false;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            cancelled = false;
        }
    };

    // ===== 组件 =====
    VLogMainPlayer player;
    PreviewEditBaseLayout editLayout;
    /**
     * Holds the current and pending color filters; created in readIntentArgs and passed to the
     * player in initListeners.
     */
    ColorFilterManager colorInfoAccessor;

    // ===== 回调 =====
    private PreviewEditBaseLayout.PreviewEditListener editLayoutListener;
    private FilterLayout.FilterLayoutListener filterListener;
    AVPluginPlayer.PlaybackListener playerListener;
    AVPluginPlayer.ConnectionListener prepareListener;
    private AVPluginPlayer.ConnectionListener renderStartListener;
    AVPluginPlayer.SeekListener completionListener;
    private VLogControlView.ControlListener controlViewListener;
    private FrameRenderer.FrameListener headTailListener;
    private BaseDrawView.ControlCallback drawViewListener;
    private PreviewBackDlg.CloseListener backDialogListener;

    /**
     * The caller's listener for a running save; set in startExport, cleared in onSaveFinished, and
     * checked by SaveTask before it starts the fake progress.
     */
    ExportListener saveCallback;
    /**
     * Path of the last saved or chosen video, which openSavedVideo opens; event 121 clears it.
     */
    String pendingVideoPath;
    /**
     * When true, onSaveFinished opens the saved video instead of resuming the preview.
     */
    boolean returnAfterSave;
    /**
     * Time of the last accepted openVideoFile call, used for its one-second debounce.
     */
    private long lastClickTime = 0;

    // ===== 生命周期 =====
    @Override
    public void readIntentArgs(Intent intent) {
        // A default color filter with id 0 and alpha 100 is set before the intent is read, so the
        // filter panel has a current color from the start.
        colorInfoAccessor = new ColorFilterManager(this);
        VLogColorInfo info = new VLogColorInfo();
        info.setId("0");
        info.setAlpha(100);
        colorInfoAccessor.setCurrentColor(info);
        readIntentData(intent);
    }

    /**
     * Uses the player and edit layout from initListeners: it shows loading, loads ratio, effect
     * and end text into the player, then prepares playback from the start.
     */
    @Override
    public void applyIntentData(Intent intent) {
        editLayout.showLoading();
        initPlayerData();
        playFromBeginning();
    }

    /**
     * Clears any PreviewEditState left from before and subscribes to the event bus; onDestroy
     * unsubscribes.
     */
    @Override
    public void parseIntent(Intent intent) {
        registerEventBus();
        PreviewEditState.reset();
    }

    /**
     * Builds only the listener objects; initListeners passes these fields to the views, so it has
     * to run after this method.
     */
    @Override
    public void initViews() {
        headTailListener = new HeadTailListener(this);
        editLayoutListener = new PreviewEditBaseLayout.PreviewEditListener() {
            @Override
            public boolean isSeekAllowed(long pts) {
                seekPlayer(pts);
                return true;
            }
            @Override
            public void seekToTime(long pts) { trySeekPlayer(pts); }
            @Override
            public MusicSegment getUseMusic2() {
                Intent intent = getIntent();
                if (intent != null) {
                    MusicSegment segment = new MusicSegment();
                    segment.setStartSecond(intent.getIntExtra("random_music_theme_id", 0));
                    segment.setSelectDuration(intent.getIntExtra("random_music_res_id", 0));
                    return segment;
                }
                return null;
            }
            @Override
            public boolean restartFromBeginning() { return tryStartPlayback(); }
            @Override
            public void setCanSeekTo(boolean enabled) { player.setCanSeekTo(enabled); }
            @Override
            public void showAll() { player.showAll(); }
            @Override
            public void applyMusic(MusicRes musicRes, PairImpl<Long, Long> activeRange) {
                // Conversion runs on the background executor behind the loading view; playback
                // restarts on the UI thread when it is done.
                if (musicRes == null || activeRange == null) return;
                editLayout.showLoading();
                Runnable task = () -> prepareMusicData(musicRes, activeRange);
                BackgroundExecutor.getInstance().execute(task);
            }

            private void prepareMusicData(MusicRes musicRes, PairImpl<Long, Long> activeRange) {
                // A converted file replaces the path and duration; when conversion returns null,
                // the original file is used.
                String originalMusic = musicRes.getMusicRes();
                Pair converted = MusicLoader.convertMusic(VLogPreviewEditActivity.this, originalMusic);
                if (converted != null) {
                    TimeLogger.logVerbose("@@", "convert music:before:" + musicRes.getDuration() + "-->" + converted.second);
                    musicRes.setMusicRes((String) converted.first);
                    musicRes.setDuration(((Integer) converted.second).intValue());
                }
                MusicRhythmData data = PreviewEditState.getMusicData();
                data.musicStartTime = activeRange.first.intValue();
                long totalDuration = PreviewEditState.getTotalDuration();
                // Music duration is the shorter of track and video, or the video length when the
                // track duration is not positive. Example: with a 30000 video, a 20000 track gives
                // 20000, a 40000 track gives 30000 and a 0 track gives 30000.
                data.musicDuration = (int) (musicRes.getDuration() > 0 && totalDuration > musicRes.getDuration() ? musicRes.getDuration() : totalDuration);
                data.templateData.music = musicRes.getMusicRes();
                data.templateData.duration = musicRes.getDuration();
                // Restarting from the beginning makes the player prepare again with the new track.
                runOnUiThread(() -> startFromBeginning());
            }

            private void startFromBeginning() {
                playFromBeginning();
            }
            @Override
            public void openSavedVideo() {
                // Request code 17 lets onActivityResult tell a return from this screen apart.
                if (!TextUtils.isEmpty(pendingVideoPath)) {
                    openVideoFile(pendingVideoPath, 17);
                }
            }
            @Override
            public void applyFilter(ExportListener callback, boolean isReturn) { VLogPreviewEditActivity.this.startExport(callback, isReturn); }
            @Override
            public void setPlayerPaused(boolean pause) {
                if (pause) player.stopPlayer();
                else player.startPlayback();
            }
            @Override
            public void onMuteChanged(boolean mute) {
                PreviewEditState.setMuted(mute);
                applyAudioMuteState(mute);
            }
            @Override
            public void setVolumes(float musicVolume, float effectVolume) {
                // A value of -1 leaves that volume as it is; the stored values are then pushed to
                // the player.
                if (musicVolume != -1) PreviewEditState.setMusicVolume(musicVolume);
                if (effectVolume != -1) PreviewEditState.setEffectVolume(effectVolume);
                applyAudioVolumes();
            }
            @Override
            public void setSpecialEffectEnable(boolean enable) { player.setSpecialEffectEnable(enable); }
            @Override
            public void setTrimStart(long timestamp) { startPlayerAt((int) timestamp); }
            @Override
            public void hideSpecialEffect() { player.hideSpecialEffect(); }
            @Override
            public void hideAll() { player.hideAll(); }
            @Override
            public void showSpecialEffect() { player.showSpecialEffect(); }
            @Override
            public void setDrawEndText(boolean draw) { player.setDrawEndText(draw); }
            @Override
            public void refreshEndText() { player.setEndText(PreviewEditState.getEndText()); }
            @Override
            public void releaseMusic() {
                MusicRhythmData data = PreviewEditState.getMusicData();
                // Only a set track is cleared, with playback prepared again at 0; a refresh is
                // posted either way.
                if (!TextUtils.isEmpty(data.templateData.music)) {
                    data.musicStartTime = 0;
                    data.musicDuration = 0;
                    data.templateData.music = null;
                    data.templateData.duration = 0;
                    startPlayerAt(0);
                }
                PreviewEditState.postRefresh();
            }
            @Override
            public void setPlaybackSpeed(int effectId) { VLogPreviewEditActivity.this.applySpecialEffect(effectId); }
            @Override
            public void onWatermarkChanged(@Nullable WatermarkItem item, @Nullable String text) { player.setWatermark(item, text); }
            @Override
            public void hideEndTextView() { player.hideEndTextView(); }
            @Override
            public void showEndText() { player.showEndText(); }
            // Subtracts the 3000 ms end tail when it is enabled, matching the clip length in
            // createEndTailVideo. Example: 18000 with the tail gives 15000; without a player the
            // result is 0.
            @Override
            public long getMaterialDuration2() { return player != null ? player.getDuration() - (PreviewEditState.isTailEnabled() ? 3000 : 0) : 0; }
            @Override
            public VLogMainPlayer getMainPlayer() { return player; }
            @Override
            public void showBackDialog() {
                // Pauses before showing the dialog, as onBack does.
                pausePlayback();
                backDialog.show();
            }
            @Override
            public void onStatusBarMarginChanged(boolean immediate) { applyStatusBarMargin(immediate); }
            @Override
            public void setFrameRatio(PictureRatio ratio) { player.setFrame(ratio); }
            @Override
            public void setWatermarkVisible(boolean active) { player.setWaterEditStatus(active); }
            @Override
            public void setPlayerMargin(int targetHeight, int durationMs) { animatePlayerRestore(targetHeight, durationMs); }
            @Override
            public void setPlayerSize(int targetHeight, int durationMs) { animatePlayerShrink(targetHeight, durationMs); }
            @Override
            public void onPrepare() { playFromBeginning(); }
            @Override
            public boolean pause() { return pausePlayback(); }
            @Override
            public boolean play() { return startPlayback(); }
        };

        playerListener = new AVPluginPlayer.PlaybackListener() {
            // On completion the playable starts again and the visible music strip restarts
            // scrolling, so the preview loops.
            @Override
            public void onComplete(Playable playable) {
                editLayout.showLoading();
                playable.play();
                if (editLayout != null && editLayout.musicLayout != null && editLayout.musicLayout.getVisibility() == View.VISIBLE && !editLayout.musicLayout.isTouching()) {
                    editLayout.musicLayout.restartMusicScroll();
                }
            }
            @Override
            public void onPause() {
                playState = 3;
                player.showTip();
                isPaused = false;
            }
            @Override
            public void onPlay(int playTime) {
                playState = 2;
                if (!player.isStopped()) {
                    long time = playTime;
                    editLayout.setProgress(time);
                    player.setCurTime(time);
                }
                if (!startPending) {
                    editLayout.hideLoading();
                    player.hideTip();
                }
            }
            @Override
            public void onPrepared(Playable playable) {
                playState = 1;
                startPending = false;
                player.updateDuration();
                editLayout.setDuration(player.getDuration());
                applyAudioVolumes();
                if (pendingSeekTime == -1) {
                    playable.play();
                } else {
                    player.setCurTime(pendingSeekTime);
                    pendingSeekTime = -1;
                    editLayout.hideLoading();
                }
                // Takes effect only after the first prepare; see watermarkApplied.
                applyWatermark();
            }
        };

        prepareListener = new AVPluginPlayer.ConnectionListener() {
            // Prepares playback from the start when the player connects; onSaveFinished and
            // onResume install this listener again after a save.
            @Override
            public void onConnect() { playFromBeginning(); }
        };

        renderStartListener = new AVPluginPlayer.ConnectionListener() {
            // Installed by startExport through initSurfaceController; on connect the save thread
            // starts with the current music data.
            @Override
            public void onConnect() { startSaving(PreviewEditState.getMusicData()); }
        };

        completionListener = new AVPluginPlayer.SeekListener() {
            @Override
            public void onSeekEnd(Playable playable) {
                if (resumeAfterDrag) {
                    if (!startPlayback()) {
                        editLayout.hideLoading();
                    }
                    resumeAfterDrag = false;
                } else {
                    editLayout.hideLoading();
                }
            }
        };

        controlViewListener = new VLogControlView.ControlListener() {
            @Override
            public void onDragEnd(float progress, boolean resume) {
                float newPos = player.getPlaytime() + player.getDuration() * progress;
                if (newPos < 0) newPos = 0;
                else if (newPos > player.getDuration()) newPos = player.getDuration();
                resumeAfterDrag = resume;
                trySeekPlayer((long) newPos);
                editLayout.setProgress((long) newPos);
            }
            @Override
            public void onScrubStart(float progress) {
                // Here progress is absolute: 0.25 of a 20000 duration seeks to 5000.
                seekPlayer((long) (player.getDuration() * progress));
                editLayout.setProgress((long) (player.getDuration() * progress));
            }
            @Override
            public void onScrub(float progress) {
                float newPos = player.getPlaytime() + player.getDuration() * progress;
                if (newPos < 0) newPos = 0;
                else if (newPos > player.getDuration()) newPos = player.getDuration();
                seekPlayer((long) newPos);
                editLayout.setProgress((long) newPos);
            }
            @Override
            public void onProgressChange(float progress) {
                trySeekPlayer((long) (player.getDuration() * progress));
                editLayout.setProgress((long) (player.getDuration() * progress));
            }
            @Override
            public boolean pause() {
                // The music view follows only when the state checks let the pause or play through.
                boolean success = pausePlayback();
                if (success) editLayout.pauseMusicView();
                return success;
            }
            @Override
            public boolean play() {
                boolean success = startPlayback();
                if (success) editLayout.resumeMusicView();
                return success;
            }
            @Override
            public boolean isInTouchArea(float x, float y) { return player.isImageAnimationHit(x, y); }
        };

        filterListener = new FilterLayout.FilterLayoutListener() {
            @Override
            public void onPanelVisibilityChanged(boolean visible) {
                // Opening the panel shows the current filter's id and alpha (0 and 100 when there
                // is none) and stops the player; closing it restarts the player.
                if (visible) {
                    VLogColorInfo info = colorInfoAccessor.getCurrentColorInfo();
                    int colorId = info != null ? info.getIdInt() : 0;
                    int alpha = info != null ? info.getAlpha() : 100;
                    editLayout.filterLayout.updateAlpha(colorId, alpha);
                }
                if (visible) player.stopPlayer();
                else player.startPlayback();
            }
            @Override
            public void onFilterSelected(FilterRes2 filterRes2, int effectId) {
                // Selecting previews a filter: it becomes the default and is applied, while
                // onConfirm is what changes the current color.
                if (filterRes2 == null) return;
                colorInfoAccessor.setDefaultId(filterRes2.getId());
                colorInfoAccessor.addFilterRes(filterRes2, effectId);
                applyFilterId(filterRes2.getId());
            }
            @Override
            public void onAlphaChanged(int alpha, int colorId) { colorInfoAccessor.setAlpha(colorId, alpha); }
            @Override
            public void onConfirm(int colorId) {
                VLogColorInfo info = colorInfoAccessor.getColorFilter(colorId);
                if (info != null) {
                    colorInfoAccessor.setDefaultId(info.getIdInt());
                    colorInfoAccessor.setCurrentColor(info);
                }
            }
            @Override
            public void onCancel() {
                // Reverts to the confirmed color: its id becomes the default again, its saved
                // alpha is restored and it is applied again.
                VLogColorInfo info = colorInfoAccessor.getCurrentColorInfo();
                int colorId = info != null ? info.getIdInt() : 0;
                colorInfoAccessor.setDefaultId(colorId);
                FilterRes2 filter = colorInfoAccessor.getFilterRes(colorId);
                if (filter != null) {
                    colorInfoAccessor.setAlpha(colorId, filter.getAlpha());
                }
                applyFilterId(colorId);
            }
            @Override
            public void onClose() {
                editLayout.preEditMainLayout.fadeIn();
                player.setEditMode(true, false);
                player.startPlayback();
            }

            private void applyFilterId(int filterId) {
                // Also stored in the template data, so the save renders with the same filter as
                // the preview.
                PreviewEditState.getMusicData().templateData.filterId = filterId;
                player.setGlobalFilterId(filterId);
            }
        };

        drawViewListener = new BaseDrawView.ControlCallback() {
            @Override
            public void onItemTransformed(SpecialEffectView2 item, float scaleX, float scaleY, float rotationX, float rotationY) { }
            @Override
            public void onFlipChanged(boolean flipped) { }
            @Override
            public void onIndexChanged(int index) { }
            @Override
            public void onDeleteItem(int index) { }
            @Override
            public void onCopyItem(int index) { }
            @Override
            public void onEdit() { }
            @Override
            public void onTouchEnded() { }
            @Override
            public void onSelectionChanged(boolean selected) {
                if (editLayout != null && !editLayout.isAnyLayoutShowing()) {
                    editLayout.toggleWatermark();
                }
            }
            @Override
            public void onHandleSelected(int handle, TextEffectInfo textEffect) { }
            @Override
            public void onItemSelected(SpecialEffectView2 item) { }
        };

        backDialogListener = new PreviewBackDlg.CloseListener() {
            @Override
            public void onClose() {
                returnToAlbum();
            }
        };
    }

    /**
     * Creates the views. The player height is the view height minus a scaled 424 plus marginLarge,
     * the same default that animatePlayerRestore returns to. The views are added as player, edit
     * layout, then back dialog, so each later one sits above the earlier ones.
     */
    @Override
    public void initListeners() {
        // 1) 根布局
        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        setContentView(rootLayout, rootLp);

        // 2) 播放器
        int playerHeight = (int) (WHView.getViewHeight(this) - DisplayUtils.scaleSize(424)) + PreviewEditBaseLayout.marginLarge;
        player = new VLogMainPlayer(this, DisplayUtils.screenWidth, playerHeight);
        player.setVLogControlViewListen(controlViewListener);
        player.initController(playerListener, prepareListener, completionListener);
        player.setVLogColorInfoAccessor(colorInfoAccessor);
        player.setVLogHeadTailListener(headTailListener);
        player.setImageAnimationViewWrapListener(drawViewListener);
        FrameLayout.LayoutParams playerLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, playerHeight);
        if (DisplayUtils.isTranslucentStatus) playerLp.topMargin = DisplayUtils.getStatusBarHeight(this);  // 状态栏高度
        rootLayout.addView(player, playerLp);

        // 3) 编辑区
        editLayout = new PreviewEditBaseLayout(this);
        editLayout.setWaterMarkHelper(waterMarkHelper);
        editLayout.setPreviewEditMainLayoutListen(editLayoutListener);
        editLayout.setFilterLayoutListener(filterListener);
        FrameLayout.LayoutParams editLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if (DisplayUtils.isTranslucentStatus) editLp.topMargin = DisplayUtils.getStatusBarHeight(this);  // 状态栏高度
        rootLayout.addView(editLayout, editLp);

        // 4) 返回对话框
        backDialog = new PreviewBackDlg(this);
        backDialog.setPreviewBackDlgListen(backDialogListener);
        FrameLayout.LayoutParams dlgLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(backDialog, dlgLp);
    }

    @Override
    public void onBack() {
        // Back first closes an open dialog; otherwise it pauses and shows the dialog.
        if (backDialog.isShowing()) {
            backDialog.dismiss(false);
            return;
        }
        pausePlayback();
        backDialog.show();
    }

    @Override
    public boolean interceptBack() {
        // Back is held while the edit layout reports that it is busy.
        return editLayout != null ? editLayout.isBusy() : false;
    }

    /** 播放控制 */
    private boolean startPlayback() {
        // States 1 and 3 resume through player.play, and states 0 and 4 prepare again from the
        // start; state 2 returns false.
        if ((playState == 1 || playState == 3)) {
            player.play();
            return true;
        }
        if (playState == 0 || playState == 4) {
            return playFromBeginning();
        }
        return false;
    }

    private boolean pausePlayback() {
        // A pause already asked for counts as success. In state 2, player.startPlayer is called
        // and isPaused stays set until onPause arrives; in state 3 nothing is done and true is
        // returned.
        if (isPaused) return true;
        if (playState == 2) {
            player.startPlayer();
            isPaused = true;
            return true;
        }
        return playState == 3;
    }

    /** Seek 控制：仅在已准备、播放中或已暂停状态且没有待完成的暂停请求时才允许 */
    private void seekPlayer(long timestamp) {
        if ((playState == 1 || playState == 2 ||
             playState == 3) && !isPaused) {
            // Unlike trySeekPlayer, this uses player.seekTo and returns nothing; the state becomes
            // 3 at once.
            player.seekTo(timestamp);
            playState = 3;
        }
    }

    private void returnToAlbum() {
        // Puts back the image list backed up at start. Unless opened from the camera, it
        // relaunches the album with the data, the music and a copy of the video map; the screen
        // finishes either way.
        PreviewEditState.restoreImages();
        if (!fromCamera) {
            Intent albumIntent = new Intent(this, VLogMediaActivity.class);
            albumIntent.putExtra("preview_edit_video_data", PreviewEditState.getMusicData());
            MusicSegment music = getSelectedMusic();
            if (music != null) {
                albumIntent.putExtra("random_music_theme_id", music.getStartSecond());
                albumIntent.putExtra("random_music_res_id", music.getSelectDuration());
            }
            if (sourceVideoMap != null) {
                albumIntent.putExtra("preview_source_video_map", new HashMap<String, ImageCache>(sourceVideoMap));
            }
            SocialLaunchHelper.copyIntentExtras(this, albumIntent);
            startActivity(albumIntent);
        }
        finishWithTransition();
    }

    private void applyWatermark() {
        if (watermarkApplied) return;
        watermarkApplied = true;
        // With the default-watermark setting on, the stored item is applied with the account key
        // as text; a cartoon item that is not selectable is first replaced by item 0.
        if (SettingStorage.isVideoWatermarkDefault()) {
            String tag = waterMarkHelper.getAccountKey();
            int index = waterMarkHelper.getSelectedIndex();
            WatermarkItem item = waterMarkHelper.getItem(index);
            if (item != null) {
                if (item.type == WatermarkType.cartoon) {
                    if (!item.isSelectable()) {
                        waterMarkHelper.setSelectedIndex(0);
                        item = waterMarkHelper.getItem(0);
                    }
                    player.setWatermark(item, tag);
                } else {
                    player.setWatermark(item, tag);
                }
                FrameLayout drawView = player.imageAnimationView;
                if (drawView != null) {
                    // Posted to the image animation view, so the event goes out on a later pass of
                    // the UI loop.
                    drawView.post(() -> postCurrentEffectEvent());
                }
            }
        }
    }

    private void postCurrentEffectEvent() {
        // Posts event 122 with the currently selected item, and is skipped without a special
        // effect view.
        if (player.imageAnimationView.getSpecialEffectView() != null) {
            SpecialEffectView2 current = player.imageAnimationView.getSpecialEffectView().getCurSelItemItem();
            EventBus.getDefault().post(new EventInfo(122, current));
        }
    }

    private void applyFrame() {
        player.setFrame(PreviewEditState.getRatio());
    }

    private void applyAudioVolumes() {
        if (player != null) {
            player.reportSizes(PreviewEditState.getMusicVolume(), PreviewEditState.getEffectVolume());
        }
    }

    private void applyAudioMuteState(boolean muted) {
        if (player == null) return;
        // Muting sends zero volumes without changing the stored ones, so unmuting restores them.
        if (muted) {
            player.reportSizes(0.0f, 0.0f);
        } else {
            player.reportSizes(PreviewEditState.getMusicVolume(), PreviewEditState.getEffectVolume());
        }
    }

    private void refreshMusicState() {
        // Shows loading and tells the edit layout whether a music track is set, for its volume
        // controls.
        MusicRhythmData data = PreviewEditState.getMusicData();
        boolean hasMusic = data != null && data.templateData != null && !TextUtils.isEmpty(data.templateData.music);
        editLayout.showLoading();
        editLayout.updateVolumeAdjustment(true, hasMusic);
    }

    private void initPlayerData() {
        // The ratio is detected from the images and stored as both the cover and the current
        // ratio; effect 0 is loaded and enabled.
        PreviewEditState.setCoverRatio(getPictureRatio());
        PreviewEditState.setRatio(PreviewEditState.getCoverRatio());
        editLayout.setFrame(PreviewEditState.getRatio());
        PreviewEditState.setCurrentIndex(0);
        player.setSpecialEffect(0, TextDataManager.getInstance().createEffect(this, 0));
        player.setSpecialEffectEnable(true);
        PreviewEditState.updateDurationFlag();
        applyAuthor();
        player.setEndText(PreviewEditState.getEndText());
    }

    private void applyAuthor() {
        player.setAuthor(SettingStorage.getVideoWatermarkTag());
    }

    private PictureRatio getPictureRatio() {
        return PreviewEditState.detectRatio(PreviewEditState.getMusicData().images);
    }

    private void applySpecialEffect(int effectId) {
        GroupEffectInfo groupEffect = TextDataManager.getInstance().createEffect(this, effectId);
        player.setSpecialEffect(effectId, groupEffect);
    }

    private void animatePlayerRestore(int targetHeight, int durationMs) {
        // Animates the player height from targetHeight back to the default height from
        // initListeners; at the end, music-edit mode is turned off and playback restarts.
        ValueAnimator anim = ValueAnimator.ofFloat(targetHeight, WHView.getViewHeight(this) - DisplayUtils.scaleSize(424) + PreviewEditBaseLayout.marginLarge);
        anim.setDuration(durationMs);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) player.getLayoutParams();
                lp.height = (int) value;
                player.setLayoutParams(lp);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
                player.showPlayerAfterDelay();
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                if (player != null) {
                    player.controlView.setMusicEditModeStatus(false);
                    player.showPlayerAfterDelay();
                    // The zero-delay post starts playback on a later pass of the UI loop, after
                    // this end callback returns.
                    player.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (player != null) player.startPlayback();
                        }
                    }, 0);
                }
            }
            @Override
            public void onAnimationRepeat(Animator animation) {}
            @Override
            public void onAnimationStart(Animator animation) {
                player.captureFrameForPreview();
            }
        });
        anim.start();
    }

    private void applyStatusBarMargin(boolean removeMargin) {
        // true adds the status-bar height as top margin, and only when the status bar is
        // translucent; false removes the margin from both views.
        FrameLayout.LayoutParams playerLp = (FrameLayout.LayoutParams) player.getLayoutParams();
        FrameLayout.LayoutParams editLp = (FrameLayout.LayoutParams) editLayout.getLayoutParams();
        if (removeMargin) {
            if (DisplayUtils.isTranslucentStatus) {
                playerLp.topMargin = DisplayUtils.getStatusBarHeight(this);
                editLp.topMargin = DisplayUtils.getStatusBarHeight(this);
            }
        } else {
            playerLp.topMargin = 0;
            editLp.topMargin = 0;
        }
        player.setLayoutParams(playerLp);
        editLayout.setLayoutParams(editLp);
    }

    private void animatePlayerShrink(int targetHeight, int durationMs) {
        // Reverse of animatePlayerRestore: shrinks from the default height to targetHeight after
        // turning on music-edit mode, capturing a preview frame and stopping the player.
        ValueAnimator anim = ValueAnimator.ofFloat(WHView.getViewHeight(this) - DisplayUtils.scaleSize(424) + PreviewEditBaseLayout.marginLarge, targetHeight);
        anim.setDuration(durationMs);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) player.getLayoutParams();
                lp.height = (int) value;
                player.setLayoutParams(lp);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
                player.showPlayerAfterDelay();
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                player.showPlayerAfterDelay();
            }
            @Override
            public void onAnimationRepeat(Animator animation) {}
            @Override
            public void onAnimationStart(Animator animation) {
                if (player != null) {
                    player.controlView.setMusicEditModeStatus(true);
                    player.captureFrameForPreview();
                    player.stopPlayer();
                }
            }
        });
        anim.start();
    }

    /** 从头播放 */
    @UiThread
    private synchronized boolean playFromBeginning() {
        // Always returns true; the player answers with onPrepared, which sets state 1 and plays.
        refreshMusicState();
        applyFrame();
        player.showTip();
        player.prepare(PreviewEditState.getMusicData(), PreviewEditState.getMusicData());
        return true;
    }

    /** 从指定时间播放 */
    @UiThread
    private synchronized boolean playFromTime(long startTime) {
        // Like playFromBeginning, but prepares and seeks to startTime; startPlayerAt pairs it with
        // pendingSeekTime so onPrepared shows that time instead of playing.
        refreshMusicState();
        applyFrame();
        player.showTip();
        player.prepareAndSeekTo(PreviewEditState.getMusicData(), PreviewEditState.getMusicData(), startTime);
        return true;
    }

    @WorkerThread
    final String createEndTailVideo(@NonNull VLogRhythmConfig config) {
        Bitmap bitmap = player.getVideoEndBitmap();
        if (bitmap == null || bitmap.isRecycled()) return null;
        String tailPath = ResourceUtils.ensureDirPath(ConfigPaths.getEditDir()) + "end_tail_" + System.currentTimeMillis() + ".mp4";
        ImageFrame imageFrame = new ImageFrame(
            bitmap,
            config.getWidth(),
            config.getHeight(),
            config.getFrameRate(),
            3000,
            null,
            tailPath
        );
        imageFrame.setPadding(1000);
        BitmapExporter exporter = new BitmapExporter(this, imageFrame);
        if (exporter.exportBlocking() && FileUtils2.isFileExists(tailPath)) {
            return tailPath;
        }
        return null;
    }

    public boolean tryStartPlayback() {
        // Restarts from 0: a prepared player seeks and resumes through resumeAfterDrag, and an
        // idle one prepares again. On failure the loading view is hidden again.
        editLayout.showLoading();
        boolean success;
        if ((playState == 1 || playState == 2 || playState == 3) && !isPaused) {
            success = trySeekPlayer(0);
            resumeAfterDrag = success;
        } else if (playState == 0 || playState == 4) {
            success = playFromBeginning();
        } else {
            success = false;
        }
        if (!success) {
            editLayout.hideLoading();
        }
        return success;
    }

    /** Seek 控制：仅在已准备、播放中或已暂停状态且没有待完成的暂停请求时才允许 */
    private boolean trySeekPlayer(long timestamp) {
        if ((playState == 1 || playState == 2 ||
             playState == 3) && !isPaused) {
            // Returns whether the seek was issued, which callers use for the loading view and
            // resumeAfterDrag.
            player.seekToPosition(timestamp);
            playState = 3;
            return true;
        }
        return false;
    }

    private boolean startPlayerAt(int position) {
        // Set before preparing so onPrepared finds it, and reset if preparing reports failure.
        pendingSeekTime = position;
        boolean result = playFromTime(position);
        if (!result) {
            pendingSeekTime = -1;
        }
        return result;
    }

    final int getPreviewFrameRate() {
        // Frame rate from the intent, or 30 when it is absent or not positive.
        Intent intent = getIntent();
        if (intent != null) {
            int rate = intent.getIntExtra("preview_video_frame_rate", 30);
            if (rate > 0) {
                return rate;
            }
        }
        return 30;
    }

    @WorkerThread
    final FrameProvider createSaveFrameProvider(@NonNull VLogRhythmConfig config) {
        long startTime = System.currentTimeMillis();
        MusicRhythmTemplateSource source = new MusicRhythmTemplateSource(this);
        source.setFrameRate(config.getFrameRate());
        source.openSource(config.getMusicRhythmData(), 0);
        TimeLogger.logVerbose("@@", "getSaveFrameProvider:" + (System.currentTimeMillis() - startTime));
        return source.getRenderer();
    }

    @WorkerThread
    final ArrayList<Image> replaceCachedVideos(ArrayList<Image> images, int outputSize) {
        if (images == null) return null;
        if (sourceVideoMap == null || sourceVideoMap.isEmpty()) return images;
        ArrayList<Image> newImages = new ArrayList<>();
        for (Image image : images) {
            if (image == null) continue;
            if (!image.isVideo()) {
                newImages.add(image);
                continue;
            }
            String originalPath = image.getPath();
            ImageCache cache = sourceVideoMap.get(originalPath);
            if (cache == null) {
                newImages.add(image);
                continue;
            }
            String cachedPath = cache.getPath();
            if (originalPath.equals(cachedPath)) {
                newImages.add(image);
                continue;
            }
            Math.max(image.getWidth(), image.getHeight());
            if (FileUtils2.isFileExists(cachedPath)) {
                Image cachedImage = new Image(cachedPath, image.getImageType(), image.getFrameBase());
                cachedImage.setStart(image.getStart());
                cachedImage.setEnd(image.getEnd());
                cachedImage.setWidth(cache.getWidth());
                cachedImage.setHeight(cache.getHeight());
                cachedImage.setRotate(cache.getRotate());
                cachedImage.setDuration((int) cache.getDuration());
                cachedImage.setExtraFilters(image.getExtraFilters());
                newImages.add(cachedImage);
            } else {
                newImages.add(image);
            }
        }
        return newImages;
    }

    private void startSaving(MusicRhythmData data) {
        // Masks the edit UI, then runs SaveTask on a new thread, where the export also runs.
        editLayout.showMask();
        new Thread(createSaveTask(data)).start();
    }

    private Runnable createSaveTask(final MusicRhythmData data) {
        return new SaveTask(this, data);
    }

    public void startExport(ExportListener listener, boolean returnAfterSave) {
        // Stores the listener and the return flag that SaveTask and onSaveFinished read later; the
        // surface controller's connect callback starts the save.
        this.saveCallback = listener;
        player.initSurfaceController(renderStartListener);
        this.returnAfterSave = returnAfterSave;
    }

    final void animateProgress(int from, int to, int duration) {
        // Each call makes a new animator that replaces the field; both listeners are shared
        // fields, so progressAnimatorListener's chain reuses them.
        progressAnimator = new ValueAnimator();
        progressAnimator.setIntValues(from, to);
        progressAnimator.setDuration(duration);
        progressAnimator.addUpdateListener(progressUpdateListener);
        progressAnimator.addListener(progressAnimatorListener);
        progressAnimator.start();
    }

    private void finishWithTransition() {
        // Releases the player, layout and filters, clears the shared state, then finishes with a
        // slide transition.
        releaseResources();
        PreviewEditState.reset();
        finish();
        overridePendingTransition(R.anim.translation_left_in, R.anim.translation_right_out);
    }

    private void releaseResources() {
        player.release();
        editLayout.release();
        colorInfoAccessor.clear();
    }

    final List<SpecialEffectView2> collectSpecialTexts() {
        // Gathers texts for the save: from the effect view only when it is visible, and from the
        // image animation view whenever it exists.
        List<SpecialEffectView2> texts = new ArrayList<SpecialEffectView2>();
        if (player.specialEffectView != null && player.specialEffectView.getVisibility() == View.VISIBLE) {
            List<SpecialEffectView2> fromEffect = player.specialEffectView.getSpecialEffectView().getAllText();
            if (fromEffect != null) texts.addAll(fromEffect);
        }
        if (player.imageAnimationView != null) {
            List<SpecialEffectView2> fromImage = player.imageAnimationView.getSpecialEffectView().getAllText();
            if (fromImage != null) texts.addAll(fromImage);
        }
        return texts;
    }

    final BitmapShape getSpecialEffectParams() {
        // Shape of the special effect view, or null when there is none.
        SpecialEffectViewWrap wrap = player.specialEffectView;
        return wrap != null ? wrap.getSpecialEffectView().shape : null;
    }

    final MusicSegment getSelectedMusic() {
        // Never returns null: it uses the music layout's choice, else the intent extras, else a
        // 0/0 segment.
        MusicSegment segment = null;
        if (editLayout != null) {
            if (editLayout.musicLayout != null) {
                segment = editLayout.musicLayout.getUseMusic();
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    segment = new MusicSegment();
                    segment.setStartSecond(intent.getIntExtra("random_music_theme_id", 0));
                    segment.setSelectDuration(intent.getIntExtra("random_music_res_id", 0));
                }
            }
        }
        if (segment == null) {
            segment = new MusicSegment();
            segment.setStartSecond(0);
            segment.setSelectDuration(0);
        }
        return segment;
    }

    public void readIntentData(Intent intent) {
        // Reads the camera flag and the video map, then stores the music data and backs up its
        // images for returnToAlbum. Without data it shows a toast and leaves at once.
        fromCamera = intent.getBooleanExtra("is_from_camera", false);
        Serializable sourceMap = intent.getSerializableExtra("preview_source_video_map");
        if (sourceMap instanceof HashMap) {
            sourceVideoMap = (HashMap<String, ImageCache>) sourceMap;
        }
        MusicRhythmData data = (MusicRhythmData) intent.getSerializableExtra("preview_edit_video_data");
        if (data != null) {
            PreviewEditState.setMusicData(data);
            PreviewEditState.backupImages();
        } else {
            Toast.makeText(this, "素材数据异常", Toast.LENGTH_SHORT).show();
            returnToAlbum();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The edit layout gets the first chance at each result. Requests 17 and 18 set the
        // matching reopen flag for onResume and post event 120. Request 19 is the clip screen: on
        // success the clipped video opens under the saved code, 18 by default; otherwise the saved
        // code sets the matching reopen flag.
        if (editLayout != null && editLayout.onActivityResultHandled(requestCode, resultCode, data)) {
            return;
        }
        if (requestCode == 18) {
            reopenedFromSave = true;
            EventBus.getDefault().post(new EventInfo(120, Boolean.TRUE));
        } else if (requestCode == 17) {
            reopenedFromMedia = true;
            EventBus.getDefault().post(new EventInfo(120, Boolean.TRUE));
        } else if (requestCode == 19) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                String videoUrl = data.getStringExtra("videoUrl");
                int pending = pendingRequestCode;
                pendingRequestCode = -1;
                openVideoFile(videoUrl, pending != -1 ? pending : 18);
            } else {
                int pending = pendingRequestCode;
                pendingRequestCode = -1;
                if (pending == 17) {
                    reopenedFromMedia = true;
                } else if (pending == 18) {
                    reopenedFromSave = true;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    final void openVideoFile(String path, int requestCode) {
        // Clears any saved request code and ignores calls within 1000 ms of the last accepted one;
        // a second tap 600 ms later does nothing. The time is recorded before the path check, so a
        // missing file still restarts the debounce.
        pendingRequestCode = -1;
        if (System.currentTimeMillis() - lastClickTime < 1000L) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (!FileUtil.isExistingFile(path)) return;
        AVInfo avInfo = new AVInfo();
        AVUtils.avInfo(path, avInfo, false);
        // A video whose probed duration is 181500 or more goes to the clip screen under request
        // 19, with requestCode kept for its result. A shorter one opens the social page directly
        // under requestCode.
        if (avInfo.duration >= 181500.0) {
            HashMap<String, Object> args = new HashMap<>();
            args.put("videoUrl", path);
            pendingRequestCode = requestCode;
            ActivityRouter.openForResult(this, ActivityRoutes.VIDEO_CLIP, args, 19);
        } else {
            pendingVideoPath = path;
            SocialLaunchHelper.openSocialPage(this, true, path, requestCode);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The centered toast's string depends on the camera flag.
        showToastCentered(fromCamera ? R.string.拍照_视频页_拍好了页 : R.string.拍照_视频预览页_视频预览页);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes and releases the player before the base class tears down.
        unregisterEventBus();
        player.releasePlayer();
        super.onDestroy();
        showToastLong(fromCamera ? R.string.拍照_视频页_拍好了页 : R.string.拍照_视频预览页_视频预览页);
    }

    @Override
    protected void onPause() {
        // Leaving clears keep-screen-on, pauses the player and gives up audio focus; onResume
        // reverses each of these.
        editLayout.pauseAllEditors();
        super.onPause();
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        player.pause();
        AudioFocusHelper.getInstance(this).abandonFocus();
    }

    @Override
    protected void onResume() {
        editLayout.resumeAllEditors();
        super.onResume();
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        player.resume();
        // After a return from the saved video, the preview controller is reinstalled and the mask
        // hidden, because the save left the player on its surface controller.
        if (reopenedFromSave) {
            reopenedFromSave = false;
            player.initController(playerListener, prepareListener, completionListener);
            editLayout.hideMask();
        }
        if (reopenedFromMedia) {
            reopenedFromMedia = false;
            playFromBeginning();
        }
        AudioFocusHelper.getInstance(this).requestFocus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocialPublishEvent(EventMessage message) {
        // After a publish, opens the social center unless AppointmentActivity is alive, then
        // closes this screen.
        if (message != null && message.getEventId() == EventId.PUBLISH_INFO) {
            if (!ActivityStack.isAliveOfClass(AppointmentActivity.class)) {
                SocialLaunchHelper.openSocialCenter(this, null);
            }
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVLogEditNotifyChanged(EventInfo event) {
        // Event 121 resets the save button state and forgets the saved path, so openSavedVideo has
        // nothing to open until the next save.
        if (event != null && event.getEventId() == 121) {
            if (editLayout != null && editLayout.preEditMainLayout != null) {
                editLayout.preEditMainLayout.resetSaveState();
                pendingVideoPath = null;
            }
        }
    }
}
