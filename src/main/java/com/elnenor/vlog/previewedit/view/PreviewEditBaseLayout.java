/*
 * Hosts the preview-edit screen as a FrameLayout that stacks the main edit controls with
 * crop/edit, filter, volume, watermark and music panels, a loading view and a touch-blocking mask.
 * Every panel callback goes to one host PreviewEditListener. The main layout's crop, filter,
 * music, volume, save and publish entry points do nothing while isAnyLayoutShowing is true.
 * Otherwise they fade the main layout out and show one panel, and that panel's close callback
 * fades the main layout back in. The watermark and music panels are built lazily. The music panel
 * is rebuilt whenever its order type or material duration no longer matches the current one.
 * Lifecycle, back-press and activity-result calls fan out to the children in a fixed order.
 */
package com.elnenor.vlog.previewedit.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.stat.StatHelper;
import app.video.export.ExportListener;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.beautymusiclibs.bean.TabAnimationConfig;
import com.elnenor.beautymusiclibs.bean.TabStyle;
import com.elnenor.camera21.R;
import com.elnenor.resource2.MusicRes;
import com.elnenor.setting.WatermarkItem;
import com.elnenor.videotemplatelibs.rhythm.provider.data.FrameLocation;
import com.elnenor.videotemplatelibs.template.bean.OrderType;
import com.elnenor.videotemplatelibs.template.bean.PictureRatio;
import com.elnenor.vlog.previewedit.data.MusicListManager;
import com.elnenor.vlog.previewedit.data.MusicSegment;
import com.elnenor.vlog.previewedit.data.PairImpl;
import com.elnenor.vlog.previewedit.data.PreviewEditState;
import com.elnenor.vlog.previewedit.data.VLogSettingsStore;
import com.elnenor.vlog.previewedit.utils.WHView;
import com.elnenor.vlog.previewedit.view.mainplayer.VLogMainPlayer;
import com.elnenor.vlog.widget.VLogLoadView;

public class PreviewEditBaseLayout extends FrameLayout {

    /**
     * Callbacks that the host screen implements. This layout forwards panel events here under the
     * host's own method names, and only while a listener has been set.
     */
    public interface PreviewEditListener {

        void hideEndTextView();

        void showAll();

        void applyFilter(ExportListener exportListener, boolean toApply);

        void applyMusic(MusicRes musicRes, PairImpl<Long, Long> trimRange);

        void onWatermarkChanged(@Nullable WatermarkItem watermarkItem, @Nullable String userText);

        void setFrameRatio(PictureRatio newRatio);

        void showSpecialEffect();

        void setSpecialEffectEnable(boolean enabled);

        void setPlaybackSpeed(int speedLevel);

        void setPlayerPaused(boolean loop);

        /**
         * Callers in this class pass -1f for the channel that the current slider is not changing.
         */
        void setVolumes(float musicVolume, float videoVolume);

        void setWatermarkVisible(boolean visible);

        boolean pause();

        void hideAll();

        void hideSpecialEffect();

        void showEndText();

        MusicSegment getUseMusic2();

        boolean isSeekAllowed(long seekPositionMs);

        void setTrimStart(long trimStartMs);

        void seekToTime(long positionMs);

        boolean restartFromBeginning();

        void refreshEndText();

        void onPrepare();

        void showBackDialog();

        boolean play();

        void onMuteChanged(boolean muted);

        void releaseMusic();

        void onStatusBarMarginChanged(boolean enabled);

        void setCanSeekTo(boolean muted);

        void setDrawEndText(boolean enabled);

        long getMaterialDuration2();

        void setPlayerMargin(int previewWidth, int previewHeight);
        void setPlayerSize(int previewWidth, int previewHeight);

        void openSavedVideo();

        VLogMainPlayer getMainPlayer();

    }

    /**
     * Computed once when the class loads and shared by every instance. marginLarge is subtracted
     * from previewHeightOffset.
     */
    public static int marginLarge = DisplayUtils.toPixel(16);
    public static int marginSmall = DisplayUtils.toPixel(6);

    public PreEditMainLayout preEditMainLayout;

    private VolumeAdjustmentLayout volumeAdjustmentLayout;
    public FilterLayout filterLayout;
    public MusicLayout musicLayout;

    private EditLayout editLayout;
    private WatermarkLayout watermarkLayout;
    private VLogLoadView loadView;
    private View maskView;
    /**
     * Reused as scratch for each addView call. A fresh instance is assigned before every child is
     * added, so no two children share one params object.
     */
    private FrameLayout.LayoutParams layoutParams;

    private PreEditMainLayout.PreEditMainListener preEditMainListener;
    private EditLayout.EditListener editListener;
    private WatermarkLayout.WatermarkListener watermarkListener;
    private VolumeAdjustmentLayout.VolumeAdjustmentListener volumeListener;


    /**
     * Screen height left below a 16:9 preview, minus marginLarge. It is used as the music panel's
     * height and to size the player while that panel is shown.
     */
    private int previewHeightOffset;
    /**
     * Bound to the watermark panel only when that panel is first created, so it must be set before
     * the first toggleWatermark call.
     */
    private VLogSettingsStore waterMarkHelper;
    /**
     * Created lazily by ensureMusicLayout. release clears its cache and drops it.
     */
    private MusicListManager musicData;
    /**
     * Stays null until setPreviewEditMainLayoutListen is called, which can only happen after
     * construction, so every forward checks it first.
     */
    private PreviewEditListener playerListener;


    public PreviewEditBaseLayout(@NonNull Context context) {
        super(context);

        // The listener objects must exist before initChildViews hands them to the child panels;
        // otherwise those panels would receive null.
        initListeners();
        computePreviewOffset();
        initChildViews();
    }


    private void computePreviewOffset() {
        // With a view width of 1080 and a height of 1920, the preview height is 1080 * 9 / 16 =
        // 607.5. The cast gives (int)(1920 - 607.5) = 1312, and with marginLarge at 48 pixels the
        // offset is 1264.
        float previewHeight = WHView.getViewWidth() * 9f / 16f;
        previewHeightOffset = (int) (WHView.getViewHeight(getContext()) - previewHeight) - marginLarge;
    }


    private void initListeners() {

        watermarkListener = new WatermarkLayout.WatermarkListener() {

            @Override
            public void onVisibilityChanged(boolean shown) {
                // Selection refresh and the stat event happen only when the panel becomes visible,
                // not when it hides.
                if (shown){
                    watermarkLayout.refreshSelection();
                    StatHelper.onEventRes(getContext(), R.string.vlog生成页_视频水印_进入视频水印);
                }
            }

            @Override
            public void onKeyboardChanged(boolean needReset) {
                
            }

            @Override
            public void onWatermarkChanged(@Nullable WatermarkItem watermarkItem, @Nullable String userText) {
                if (playerListener != null) {
                    playerListener.onWatermarkChanged(watermarkItem, userText);
                }
            }

            @Override
            public void onClose() {

                // Restores the main controls and tells the host to stop showing the watermark
                // preview.
                preEditMainLayout.fadeIn();
                if (playerListener != null) {
                    playerListener.setWatermarkVisible(false);
                }
            }
        };

        preEditMainListener = new PreEditMainLayout.PreEditMainListener() {

            @Override
            public void onCropClick() {
                // Ignored while any panel is open. Unlike filter and volume, crop also pauses
                // playback and passes different edit-mode flags to the player.
                if (isAnyLayoutShowing()) {
                    return;
                }
                if (playerListener != null) {
                    playerListener.pause();
                    playerListener.getMainPlayer().setEditMode(false, true);
                }

                // The main layout fades out before the edit panel is shown; EditLayout's onClose
                // reverses both steps.
                preEditMainLayout.fadeOut();
                editLayout.show();
            }

            @Override
            public void onBackClick() {
                if (playerListener != null) {
                    playerListener.showBackDialog();
                }
            }

            @Override
            public void onFilterClick() {
                if (isAnyLayoutShowing()) {
                    return;
                }

                // Filter does not pause playback, so the preview keeps playing while a filter is
                // picked.
                preEditMainLayout.fadeOut();
                filterLayout.show();

                if (playerListener != null) {
                    playerListener.getMainPlayer().setEditMode(true, true);
                }
            }

            @Override
            public void onMusicClick() {
                if (isAnyLayoutShowing()) {
                    return;
                }

                StatHelper.onEventRes(getContext(), R.string.视频处理页_vlog生成预览页_音乐);
                // Builds the music panel if needed and animates it in. No animation listener is
                // attached for opening.
                animateMusicLayout(true, true, null);
            }

            @Override
            public boolean onSave(ExportListener progressListener, boolean apply) {
                // Returning false tells the caller that saving did not start because a panel is
                // open. true is returned even when there is no host to receive applyFilter.
                if (isAnyLayoutShowing()) {
                    return false;
                }

                if (playerListener != null) {
                    playerListener.applyFilter(progressListener, apply);
                }

                return true;
            }

            @Override
            public void onVolumeClick() {
                if (isAnyLayoutShowing()) {
                    return;
                }

                if (preEditMainLayout != null) {
                    preEditMainLayout.fadeOut();
                }

                if (volumeAdjustmentLayout != null) {
                    volumeAdjustmentLayout.show();
                }

                if (playerListener != null) {
                    playerListener.getMainPlayer().setEditMode(true, true);
                }
            }


            @Override
            public void onPublish() {
                // Publishing needs both a host and no open panel; either missing makes the click a
                // no-op.
                if (playerListener == null || isAnyLayoutShowing()){
                    return ;
                }

                playerListener.openSavedVideo();
            }


        };

        // Maps EditLayout events onto host methods whose names differ, such as setHeaderEnabled to
        // setSpecialEffectEnable and setFrameAdjustEnabled to setPlayerPaused.
        editListener = new EditLayout.EditListener() {

            @Override
            public void setControlsEnabled(boolean apply) {
                if (playerListener != null) {
                    playerListener.setCanSeekTo(apply);
                }
            }

            @Override
            public void setHeaderEnabled(boolean enabled) {
                if (playerListener != null) {
                    playerListener.setSpecialEffectEnable(enabled);
                }
            }

            @Override
            public void setEndEnabled(boolean toApply) {
                if (playerListener != null) {
                    playerListener.setDrawEndText(toApply);
                }
            }

            @Override
            public void setHeaderPosition2(int rate) {
                if (playerListener != null) {
                    playerListener.setPlaybackSpeed(rate);
                }
            }


            @Override
            public void refreshTimeline() {
                if (playerListener != null) {
                    playerListener.refreshEndText();
                }
            }

            @Override
            public void setFrameAdjustEnabled(boolean newLoopMode) {
                if (playerListener != null) {
                    playerListener.setPlayerPaused(newLoopMode);
                }
            }

            @Override
            public void updateDuration(long adjustmentValue) {
                if (playerListener != null) {
                    playerListener.setTrimStart(adjustmentValue);
                }
            }

            @Override
            public void onClipEdit() {
                if (playerListener != null) {
                    playerListener.hideAll();
                }
            }

            @Override
            public void onClose() {

                // Closing the editor restores the main controls and puts the player into edit mode
                // with the (true, false) flags also used by the volume panel's close.
                preEditMainLayout.fadeIn();
                if (playerListener != null) {
                    playerListener.getMainPlayer().setEditMode(true, false);
                }
            }

            @Override
            public VLogMainPlayer getPlayer() {
                // Returns null when no host is set, so EditLayout must cope with a missing player.
                if (playerListener != null) {
                    return playerListener.getMainPlayer();
                }

                return null;
            }

            @Override
            public void onFrameScroll(long position) {
                if (playerListener != null) {
                    playerListener.seekToTime(position);
                }
            }

            @Override
            public boolean onFrameDrag(long position) {
                // Without a host the drag is reported as not allowed.
                if (playerListener != null) {
                    return playerListener.isSeekAllowed(position);
                }

                return false;
            }

            @Override
            public void setRatio(PictureRatio ratio) {
                // The main layout's frame is updated before the host changes the player ratio, so
                // it does not depend on a host being set.
                setFrame(ratio);
                if (playerListener != null) {
                    playerListener.setFrameRatio(ratio);
                }
            }

            @Override
            public void onHeaderEdit() {
                if (playerListener != null) {
                    playerListener.showSpecialEffect();
                }
            }

            @Override
            public void onHeaderEditClosed() {
                if (playerListener != null) {
                    playerListener.hideSpecialEffect();
                }
            }

            @Override
            public void onEndEdit() {
                if (playerListener != null) {
                    playerListener.showEndText();
                }
            }

            @Override
            public void onEndEditClosed() {
                if (playerListener != null) {
                    playerListener.hideEndTextView();
                }
            }

            @Override
            public void onCropClosed() {
                if (playerListener != null) {
                    playerListener.showAll();
                }
            }

            @Override
            public boolean onPause() {
                // Returns false when there is no host to pause.
                if (playerListener != null) {
                    return playerListener.pause();
                }

                return false;
            }

            @Override
            public void onPrepare() {
                if (playerListener != null) {
                    playerListener.onPrepare();
                }
            }


        };

        // Each slider changes one channel. The other argument is -1f, so a single slider event
        // never sends values for both channels.
        volumeListener = new VolumeAdjustmentLayout.VolumeAdjustmentListener() {

            @Override
            public void onAudioVolumeChanged(float value) {
                if (playerListener != null) {
                    // The audio slider's value goes into the second (video) parameter of
                    // setVolumes.
                    playerListener.setVolumes(-1f, value);
                }
            }

            @Override
            public void onMusicVolumeChanged(float value) {
                if (playerListener != null) {
                    playerListener.setVolumes(value, -1f);
                }
            }


            @Override
            public void onClose() {

                if (preEditMainLayout != null) {
                    preEditMainLayout.fadeIn();
                }

                if (playerListener != null) {
                    playerListener.getMainPlayer().setEditMode(true, false);
                }
            }
        };
    }

    /**
     * Children draw in the order they are added, so the clickable mask, added last here, covers
     * the other panels created now. The watermark and music panels are appended later, so they
     * land above the mask.
     */
    private void initChildViews() {

        preEditMainLayout = new PreEditMainLayout(getContext());
        preEditMainLayout.setPreEditMainLayoutListen(preEditMainListener);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(preEditMainLayout, layoutParams);

        editLayout = new EditLayout(getContext());
        editLayout.setEditLayoutListen(editListener);
        // Panels start GONE. isAnyLayoutShowing and the toggle logic test for VISIBLE, so nothing
        // counts as open at first.
        editLayout.setVisibility(GONE);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(editLayout, layoutParams);

        filterLayout = new FilterLayout(getContext());
        filterLayout.setVisibility(GONE);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(filterLayout, layoutParams);

        volumeAdjustmentLayout = new VolumeAdjustmentLayout(getContext());
        volumeAdjustmentLayout.setVolumeAdjustmentListener(volumeListener);
        volumeAdjustmentLayout.setVisibility(GONE);
        // Unlike the full-screen panels, the volume panel only wraps its content and sits at the
        // bottom.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        addView(volumeAdjustmentLayout, layoutParams);

        loadView = new VLogLoadView(getContext());
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(loadView, layoutParams);

        maskView = new View(getContext());
        // Being clickable, the mask consumes touches while VISIBLE, so the views beneath get none.
        // isBusy also reports busy while it is visible.
        maskView.setClickable(true);
        maskView.setVisibility(GONE);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(maskView, layoutParams);
    }

    /**
     * Builds the watermark panel on first use and binds waterMarkHelper once. Later calls flip it:
     * VISIBLE hides it and GONE shows it, and any other visibility leaves it alone. Unlike the
     * main layout's entry points, this does not check isAnyLayoutShowing.
     */
    public void toggleWatermark() {

        if (watermarkLayout == null) {
            watermarkLayout = new WatermarkLayout(getContext());
            watermarkLayout.setWatermarkLayoutListener(watermarkListener);
            watermarkLayout.setVisibility(GONE);
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(watermarkLayout, layoutParams);
            watermarkLayout.bindData(waterMarkHelper);
        }

        if (watermarkLayout.getVisibility() == VISIBLE) {
            preEditMainLayout.fadeIn();
            // The panel is hidden through setEditorShown, with the host told the watermark is no
            // longer shown.
            watermarkLayout.setEditorShown(false, true);
            if (playerListener != null) {
                playerListener.setWatermarkVisible(false);
            }
        } else if (watermarkLayout.getVisibility() == GONE) {
            preEditMainLayout.fadeOut();
            watermarkLayout.setEditorShown(true, true);
            if (playerListener != null) {
                playerListener.setWatermarkVisible(true);
            }

        }
    }

    /**
     * Returns null until the music panel has been created by opening it at least once.
     */
    public MusicSegment getUseMusic() {
        if (musicLayout != null) {
            return musicLayout.getUseMusic();
        }

        return null;
    }

    public void hideLoading() {
        // View changes must run on the main thread. Calls from other threads are posted to this
        // view's queue instead of run at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (playerListener != null)
                playerListener.getMainPlayer().setLoadingStatus(false);
            loadView.hide();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    if (playerListener != null)
                        playerListener.getMainPlayer().setLoadingStatus(false);
                    loadView.hide();
                }
            });
        }
    }

    /**
     * Counts only panels that are VISIBLE. The lazily created watermark and music panels are
     * null-checked, and the load view and mask are not counted.
     */
    public boolean isAnyLayoutShowing() {
        if (editLayout.getVisibility() == VISIBLE || filterLayout.getVisibility() == VISIBLE) return true;
        if (watermarkLayout != null && watermarkLayout.getVisibility() == VISIBLE) return true;
        if (volumeAdjustmentLayout.getVisibility() == VISIBLE) return true;
        if (musicLayout != null && musicLayout.getVisibility() == VISIBLE) return true;

        return false;
    }

    public void hideMask() {
        // Same main-thread rule as hideLoading: off-thread calls are posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            maskView.setVisibility(GONE);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    maskView.setVisibility(GONE);
                }
            });
        }
    }

    /**
     * Offers the result to filter, edit, main, watermark and volume in that order. The first child
     * that returns true ends the chain. The music panel is never asked.
     */
    public boolean onActivityResultHandled(int requestCode, int resultCode, @Nullable Intent data) {

        if (filterLayout.handleActivityResult(requestCode, resultCode, data)) {
            return true;
        }

        if (editLayout.handleActivityResult(requestCode, resultCode, data)) {
            return true;
        }

        if (preEditMainLayout.handleActivityResult(requestCode, resultCode, data)) {
            return true;
        }

        if (watermarkLayout != null && watermarkLayout.handleActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        
        if (volumeAdjustmentLayout != null && volumeAdjustmentLayout.handleActivityResult(requestCode, resultCode, data)) {
            return true;
        }

        return false;
    }

    /**
     * Answers whether a back press should be consumed here. A showing load view or visible mask
     * blocks back outright. Otherwise edit, filter, volume, music, watermark and then the main
     * layout are asked in turn, and the first true stops the chain, so later children are not
     * reached.
     */
    public boolean isBusy() {
        if (loadView.isShowing()) {
            return true;
        }

        if (maskView.getVisibility() == VISIBLE) {
            return true;
        }

        if (editLayout.handleBackPress()) {
            return true;
        }

        if (filterLayout.handleBack()) {
            return true;
        }

        if (volumeAdjustmentLayout.handleBackPress()) {
            return true;
        }

        if (musicLayout != null && musicLayout.handleBackPressed()) {
            return true;
        }

        if (watermarkLayout != null && watermarkLayout.restoreOnBack()) {
            return true;
        }

        if (preEditMainLayout.onBackPressed()) {
            return true;
        }

        return false;
    }

    /**
     * Forwards the pause to every child. The watermark and music panels are included only if they
     * have been created.
     */
    public void pauseAllEditors() {
        filterLayout.syncVisibility();

        editLayout.pauseSubLayers();
        preEditMainLayout.onPause();
        volumeAdjustmentLayout.onPause();
        if (musicLayout != null) {
            musicLayout.onPause();
        }
        if (watermarkLayout != null) {
            watermarkLayout.pause();
        }
    }

    /**
     * The main layout and the editor each keep their own copy of the duration, so both are
     * updated.
     */
    public void setDuration(long duration) {

        preEditMainLayout.setDuration(duration);
        editLayout.setDuration(duration);
    }

    public void setFilterLayoutListener(FilterLayout.FilterLayoutListener filterLayoutListener) {
        this.filterLayout.setFilterLayoutListen(filterLayoutListener);
    }

    public void setFrame(PictureRatio ratio) {
        preEditMainLayout.setFrame(ratio);
    }

    /**
     * Can be replaced or set at any time; all forwards read the field at call time.
     */
    public void setPreviewEditMainLayoutListen(PreviewEditListener listen) {
        this.playerListener = listen;
    }

    /**
     * Both the main layout and the editor track playback progress, so each receives every update.
     */
    public void setProgress(long progressPts) {
        preEditMainLayout.setProgress(progressPts);
        editLayout.setProgress(progressPts);
    }

    /**
     * Stores the settings store that toggleWatermark binds to the watermark panel when it first
     * creates it.
     */
    public void setWaterMarkHelper(VLogSettingsStore waterMarkHelper) {
        this.waterMarkHelper = waterMarkHelper;
    }

    public void pauseMusicView() {
        // Only a visible music panel is paused. A hidden one is left as is.
        if (musicLayout != null && musicLayout.getVisibility() == VISIBLE) {
            musicLayout.onPause();
        }
    }

    public void resumeMusicView() {
        if (musicLayout != null && musicLayout.getVisibility() == VISIBLE) {
            musicLayout.onResume();
        }
    }

    /**
     * Tears children down in a fixed order. musicData is cleared and set to null, so a later
     * ensureMusicLayout would build a new one. musicLayout is released but stays attached and
     * referenced.
     */
    public void release() {

        filterLayout.releaseResources();

        editLayout.resumeSubLayers();
        preEditMainLayout.onDestroy();
        volumeAdjustmentLayout.onDestroy();

        if (musicLayout != null) {
            musicLayout.release();
        }

        if (musicData != null) {
            musicData.clearCache();
            musicData = null;
        }

        if (watermarkLayout != null) {
            watermarkLayout.release();
        }
    }


    /**
     * Mirrors pauseAllEditors for the same set of children.
     */
    public void resumeAllEditors() {
        filterLayout.ensureVisibility();

        editLayout.stopSubLayers();
        preEditMainLayout.onResume();
        volumeAdjustmentLayout.onResume();
        if (musicLayout != null) {
            musicLayout.onResume();
        }
        if (watermarkLayout != null) {
            watermarkLayout.resume();
        }
    }

    public void updateVolumeAdjustment(boolean hasAudio, boolean hasMusic) {
        if (volumeAdjustmentLayout != null) {
            // setSeekBarsEnabled takes the music flag first, so the arguments are passed in the
            // reverse order of this method's parameters.
            volumeAdjustmentLayout.setSeekBarsEnabled(hasMusic, hasAudio);
        }
    }

    public void showMask() {
        // Same main-thread rule as hideLoading: off-thread calls are posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            maskView.setVisibility(VISIBLE);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    maskView.setVisibility(VISIBLE);
                }
            });
        }
    }

    public void showLoading() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The player's loading flag is set before the load view is shown.
            if (playerListener != null)
                playerListener.getMainPlayer().setLoadingStatus(true);
            loadView.show();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    if (playerListener != null)
                        playerListener.getMainPlayer().setLoadingStatus(true);
                    loadView.show();
                }
            });
        }
    }


    /**
     * Always ORDER here, and ensureMusicLayout also stamps this value onto the panel on each call.
     */
    private OrderType getOrderType() {
        return OrderType.ORDER;
    }


    /**
     * The host's material duration, or 15000 ms when no host is set. A change in this value makes
     * ensureMusicLayout rebuild the music panel.
     */
    private long getMaterialDuration() {



        if (playerListener != null) {
            return playerListener.getMaterialDuration2();
        }

        return 15 * 1000L;
    }



    /**
     * When showing, this makes sure the panel exists. Only for a newly built panel does it apply
     * durations to musicData and start the panel's player. Hiding never creates a panel and does
     * nothing if none was built. needReloadMusic is passed on so the panel knows its data is new.
     */
    private void animateMusicLayout(boolean show, boolean animate, Animation.AnimationListener listener) {

        boolean needReloadMusic = false;
        if (show) {
            needReloadMusic = ensureMusicLayout();

            if (needReloadMusic && musicData != null) {

                // musicData is non-null at this point, because ensureMusicLayout creates it before
                // returning.
                musicData.applySelectDurations(getOrderType(), getMaterialDuration());
            }
            if (needReloadMusic && musicLayout != null) {
                musicLayout.initPlayer();
            }
        }

        if (musicLayout != null) {
            musicLayout.animatePanel(show, animate, needReloadMusic, listener);
        }
    }



    /**
     * Builds the music panel's tab configuration with animator listeners that do nothing and the
     * default tab style for this context.
     */
    private TabAnimationConfig getPageBuilder() {

        return new TabAnimationConfig().setStartListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }
        }).setEndListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        }).setTabConfig(TabStyle.TabStyleFactory.createDefault(getContext()));
    }


    /**
     * Returns true only when a new music panel was built on this call, which tells the caller to
     * reload music data and the panel's player.
     */
    private boolean ensureMusicLayout() {

        if (musicData == null) {
            musicData = new MusicListManager();
        }

        if (musicLayout != null) {

            OrderType originOrderType = musicLayout.getOrderType(); //原顺序类型
            long originMaterialLength = musicLayout.getMaterialDuration(); //原素材时长

            // A panel built for 15000 ms is thrown away if the host now reports 20000 ms. It is
            // released and detached first, so two panels are never attached at once.
            if (originOrderType != getOrderType() || originMaterialLength != getMaterialDuration()) {
                musicLayout.release();
                removeView(musicLayout);
                musicLayout = null; //清空
            }
        }

        boolean needReloadMusic = false;
        if (musicLayout == null) {
            needReloadMusic = true;

            musicLayout = new MusicLayout(getContext(), getPageBuilder(), musicData, getMaterialDuration());
            musicLayout.setMusicListViewCB(new MusicLayout.MusicListListener() {
                @Override
                public boolean canUseMusic(MusicRes res, long previewTime) {

                    if (playerListener != null) {
                        if (previewTime == 0) {
                            return playerListener.restartFromBeginning();
                        } else {
                            playerListener.onPrepare();
                            playerListener.isSeekAllowed(previewTime);
                            playerListener.play();
                            return true;
                        }
                    }

                    return false;
                }

                @Override
                public void onMusicCut(MusicRes res, PairImpl<Long, Long> useRange, boolean forceEdit) {


                    // The panel is hidden first. A refresh is posted when the animation starts,
                    // and the host applies the music and its range only when the animation ends.
                    animateMusicLayout(false, true, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            PreviewEditState.postRefresh();
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (playerListener != null) {
                                playerListener.applyMusic(res, useRange);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }

                @Override
                public void onMusicSelected(MusicRes res) {
                    // Playback pauses while a track is being picked.
                    if (playerListener != null) {
                        playerListener.pause();
                    }
                }

                @Override
                public void onSelectionCleared() {
                    // Clearing the selection makes the host drop its current music.
                    if (playerListener != null) {
                        playerListener.releaseMusic();
                    }
                }

                @Override
                public void onPanelShown(boolean useMusicLayoutSize) {

                    if (playerListener != null) {

                        // The status-bar margin is enabled exactly when the panel is not using its
                        // full height.
                        playerListener.onStatusBarMarginChanged(!useMusicLayoutSize);

                        if (useMusicLayoutSize) {
                            playerListener.pause();
                            playerListener.onMuteChanged(true);

                            preEditMainLayout.fadeOut();
                            playerListener.setPlayerSize((int) WHView.getViewHeight(getContext()) - previewHeightOffset, 360);
                        } else {
                            playerListener.pause();
                            playerListener.onMuteChanged(false);


                            preEditMainLayout.fadeIn();
                            playerListener.setPlayerMargin((int) WHView.getViewHeight(getContext()) - previewHeightOffset, 360);
                        }
                    }
                }

                @Override
                public boolean isPreviewLocked() {
                    if (playerListener != null) {
                        if (playerListener.getMainPlayer() != null) {
                            if (playerListener.getMainPlayer().getFrameLocation() == FrameLocation.TAIL) {
                                return true;
                            }
                        }
                    }

                    return false;
                }

                @Override
                public void onMusicDownloaded(MusicRes res) {
                    if (playerListener != null) {
                        playerListener.play();
                    }
                }

                @Override
                public MusicSegment getUseSegment() {
                    if (playerListener != null) {
                        return playerListener.getUseMusic2();
                    }

                    return null;
                }

                @Override
                public Pair<Integer, Integer> getPlayerCurrentPosition() {

                    // Pair holds (material duration, play time), in that order. The int casts keep
                    // each value exact only up to Integer.MAX_VALUE. It returns null when no host
                    // or player is available.
                    if (playerListener != null && playerListener.getMainPlayer() != null) {
                        long timeMax = playerListener.getMaterialDuration2();
                        long currentPosition = playerListener.getMainPlayer().getPlaytime();
                        return new Pair<>((int) timeMax, (int) currentPosition);
                    }


                    return null;
                }


            });
            // The panel starts GONE at the bottom, with its height set to previewHeightOffset.
            // animatePanel then brings it in.
            musicLayout.setVisibility(GONE);
            FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, previewHeightOffset);
            params.gravity = Gravity.BOTTOM;
            addView(musicLayout, params);
        }

        // Runs for reused panels as well as new ones, so the panel's order type always matches
        // getOrderType after this call.
        musicLayout.setOrderType(getOrderType());


        return needReloadMusic;
    }

}
