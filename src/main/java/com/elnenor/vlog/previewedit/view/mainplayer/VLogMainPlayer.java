/*
 * Stacks the layers of the vlog preview player in one FrameLayout and routes calls to them. From
 * bottom to top they are the decoding player view, a snapshot view shown while playback resumes,
 * the local special-effect layer, the tail text, an optional animated watermark layer and the
 * control layer. initController builds the decoding pipeline once and attaches it to the player:
 * two rhythm sources, a frame renderer and an audio track manager. prepare or prepareAndSeekTo
 * then feed the sources, and updateDuration sets the duration that seeking clamps against. Frame
 * position reports drive updateFrameLocation, which fades in the tail text, hides the watermark in
 * the tail and passes the time to the overlay layers.
 */
package com.elnenor.vlog.previewedit.view.mainplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.garmevio.character.special_effect.BaseDrawView;
import cn.garmevio.character.special_effect.info.GroupEffectInfo;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.resource2.CartoonAvatarRes;
import com.elnenor.setting.SettingStorage;
import com.elnenor.setting.ViewWatermarkList;
import com.elnenor.setting.WatermarkItem;
import com.elnenor.setting.WatermarkType;
import com.elnenor.videotemplatelibs.gles.filter.color.ColorFilterProvider;
import com.elnenor.videotemplatelibs.gles.filter.common.entry.PictureRatioUtil;
import com.elnenor.videotemplatelibs.player.AVPluginPlayer;
import com.elnenor.videotemplatelibs.player.impl.PlayerImpl;
import com.elnenor.videotemplatelibs.player.playback.AudioTrackManager;
import com.elnenor.videotemplatelibs.player.playback.FrameRenderer;
import com.elnenor.videotemplatelibs.player.port.MediaSource2;
import com.elnenor.videotemplatelibs.rhythm.provider.FrameProvider;
import com.elnenor.videotemplatelibs.rhythm.provider.data.FrameLocation;
import com.elnenor.videotemplatelibs.rhythm.render.MusicRhythmDataSource;
import com.elnenor.videotemplatelibs.rhythm.render.MusicRhythmTemplateSource;
import com.elnenor.videotemplatelibs.template.bean.PictureRatio;
import com.elnenor.vlog.previewedit.data.CartoonAvatarManager;
import com.elnenor.vlog.previewedit.data.PreviewEditState;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class VLogMainPlayer extends FrameLayout {
    //片尾文字
    private EndVideoTextView endVideoText;
    //局部视频特效层
    public SpecialEffectViewWrap specialEffectView;
    //控制层
    public VLogControlView controlView;

    /**
     * Snapshot layer. captureFrameForPreview fills it with the player's current texture bitmap and
     * shows it, and showPlayerAfterDelay hides it again.
     */
    private AVPluginPlayerView playerView;
    private AVPluginPlayer player;
    /**
     * Built only once, on the first initController call. initSurfaceController can swap it out on
     * the player, and a later initController puts it back.
     */
    private PlayerImpl controller;
    /**
     * Reused across initSurfaceController calls. Only its output listener is replaced each time.
     */
    private PlayerImpl surfaceController;

    //全局滤镜
    private FrameRenderer vlogFilter;
    //音乐相关
    private MusicRhythmDataSource rhythmSource;
    private MusicRhythmTemplateSource rhythmProvider;
    private AudioTrackManager vlogInfoSource;

    /**
     * While true, setImageAnimationViewVisibility never shows the watermark layer, although it can
     * still hide it.
     */
    public boolean editMode = false;
    /**
     * Longer of the template and source durations. It stays 0 until updateDuration runs, so any
     * seek made before then clamps to 0.
     */
    private long duration = 0;
    //videoDuration=rhythmProvider.getDuration()
    private long videoDuration = 0;
    /**
     * Last time passed to setCurTime, returned by getPlaytime.
     */
    private long playtime = 0;
    /**
     * Applied to every layer except the control view, so only the control layer reaches the bottom
     * strip.
     */
    public static final int BOTTOM_MARGIN = DisplayUtils.scaleSize(16);
    private FrameLayout.LayoutParams layoutParams;
    @Nullable
    public ImageAnimationViewWrap imageAnimationView;

    /**
     * Written by updateFrameLocation and read by getFrameLocation and setAnimationTipViewVisible.
     * volatile makes each write visible to reads on other threads.
     */
    private volatile FrameLocation frameLocation;

    public VLogMainPlayer(@NonNull Context context, int width, int height) {
        super(context);

        initViews(width, height);
    }

    /**
     * Set by hideAll and cleared by showAll. In this class it is only read by isStopped.
     */
    private boolean stopped = false;

    // 最后3秒显示片尾文字，3秒到2.5秒之间淡入
    private void updateEndTextAlpha(long curTime) {
        if (PreviewEditState.isTailEnabled()) {
            // Measured against videoDuration, the template length, not the longer duration. With
            // 10000 ms and curTime 7500, timeToEnd is 2500, so the text is fully opaque.
            long timeToEnd = videoDuration - curTime;
            if (timeToEnd < 3000) {
                if (timeToEnd < 2500) {
                    endVideoText.setAlpha(1);
                } else {
                    // Fade over the 3000 to 2500 ms window: timeToEnd 2750 gives diff 250, percent
                    // 0.5 and alpha 0.5. Just under 3000 the alpha is near 0.
                    float diff = timeToEnd - 2500;
                    float percent = diff / 500.f;
                    endVideoText.setAlpha(1 - percent);
                }
                return;
            }
        }
        // Reached when the tail is disabled or more than 3000 ms remain.
        endVideoText.setAlpha(0);
    }

    private void updateSpecialEffectEnabled() {
        // Effects are enabled only when the edit state allows export. This runs again on every
        // prepare call.
        specialEffectView.setEnabled(PreviewEditState.canExport());
    }

    private void initViews(int width, int height) {
        //主视频播放器
        player = new AVPluginPlayer(getContext());
        player.setLifeCycle(false);
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.bottomMargin = BOTTOM_MARGIN;
        // The order of addView calls sets the z-order, so each later layer draws over the earlier
        // ones.
        addView(player, layoutParams);

        //恢复播放时的截图
        playerView = new AVPluginPlayerView(getContext());
        playerView.setVisibility(GONE);
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.bottomMargin = BOTTOM_MARGIN;
        addView(playerView, layoutParams);

        //局部视频特效
        specialEffectView = new SpecialEffectViewWrap(getContext(), width, height);
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.bottomMargin = BOTTOM_MARGIN;
        addView(specialEffectView, layoutParams);

        //片尾文字
        endVideoText = new EndVideoTextView(getContext());
        endVideoText.setAlpha(0);
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.bottomMargin = BOTTOM_MARGIN;
        addView(endVideoText, layoutParams);

        //动态贴纸水印
        if (SettingStorage.isVideoWatermarkDefault()) {
            imageAnimationView = new ImageAnimationViewWrap(getContext(), width, height);
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.bottomMargin = BOTTOM_MARGIN;
            addView(imageAnimationView, layoutParams);
        }

        //视频控制层，里面有暂停播放按钮，进度条，还有加载中的提示
        controlView = new VLogControlView(getContext());
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Added last and without the bottom margin, so it sits on top of every other layer and
        // covers the full height.
        addView(controlView, layoutParams);
    }

    public void prepareAndSeekTo(MediaSource2 realMp4, MediaSource2 skeletonJson, long seekTo) {
        updateSpecialEffectEnabled();
        player.setDecodeSources(realMp4, skeletonJson);
        // The long seek time is cast to int, so only its low 32 bits reach prepareAt.
        player.prepareAt((int) seekTo);
    }

    /**
     * Leaves specialEffectView's visibility unchanged even though hideAll hides it.
     * showPlayerAfterDelay is what shows it again.
     */
    public void showAll() {
        setImageAnimationViewVisibility(true);
        controlView.setVisibility(View.VISIBLE);
        endVideoText.setVisibility(View.VISIBLE);
        stopped = false;
    }

    /**
     * Mirror of hideEndTextView: shows the controls, stops the end-text animation and turns text
     * drawing on.
     */
    public void showEndText() {
        controlView.setVisibility(View.VISIBLE);
        endVideoText.stopAnimation();
        setDrawEndText(true);
    }

    public void showSpecialEffect() {
        controlView.setVisibility(View.VISIBLE);
        specialEffectView.stop();
    }

    /**
     * Does not pause. It only calls markResumePending, and startPlayback undoes this with
     * cancelResume.
     */
    public void stopPlayer() {
        if (player != null) {
            player.markResumePending();
        }
    }

    public void seekTo(long curTime) {
        // Clamps to [0, duration - 100] in that order. With duration 10000, 12000 becomes 9900.
        // With duration under 100 the upper bound is negative, so the time ends at 0.
        if (curTime > duration - 100) curTime = duration - 100;
        if (curTime < 0) curTime = 0;
        player.seekToFrame((int) curTime);
        setCurTime(curTime);
    }

    /**
     * -1 means keep that track's current volume. vlogInfoSource exists only after initController.
     */
    public void reportSizes(float tVol, float sVol) {
        if (tVol != -1f) {
            vlogInfoSource.setTrackVolume("template", tVol);
        }
        if (sVol != -1f) {
            vlogInfoSource.setTrackVolume("source", sVol);
        }
    }

    public void setEditMode(boolean canSeekTo, boolean editMode) {
        setCanSeekTo(canSeekTo);
        controlView.setEditModeStatus(editMode);
        // Assigned before the visibility call, because setImageAnimationViewVisibility reads
        // editMode to decide whether it may show the layer.
        this.editMode = editMode;
        if (editMode) {
            setImageAnimationViewVisibility(false);
        } else {
            setImageAnimationViewVisibility(true);
        }
    }

    public void showTip() {
        controlView.showPlay();
    }

    public void hideTip() {
        controlView.showPause();
    }

    public void showPlayerAfterDelay() {
        // The player and snapshot swap 600 ms later, which gives the player time to draw new
        // frames. The overlays below reappear at once.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                playerView.setVisibility(GONE);
                player.setVisibility(VISIBLE);
            }
        }, 600);
        specialEffectView.setVisibility(VISIBLE);
        if (imageAnimationView != null) {
            imageAnimationView.setVisibility(View.VISIBLE);
        }
    }

    public void captureFrameForPreview() {
        Bitmap bitmap = player.getTextureBitmap();
        if (bitmap != null) {
            playerView.setBitmap(bitmap);
        }
        playerView.setVisibility(VISIBLE);
        // INVISIBLE rather than GONE, so the player keeps its layout size while the snapshot
        // covers it.
        player.setVisibility(INVISIBLE);
        specialEffectView.setVisibility(GONE);
        if (imageAnimationView != null) {
            imageAnimationView.setVisibility(View.GONE);
        }
    }

    public void setSpecialEffect(int position, GroupEffectInfo effectRes) {
        specialEffectView.startEffect(position, effectRes);
    }

    public void startPlayback() {
        if (player != null) {
            player.cancelResume();
        }
    }

    /**
     * Same clamp and progress update as seekTo.
     */
    public void seekToPosition(long pos) {
        if (pos > duration - 100) pos = duration - 100;
        if (pos < 0) pos = 0;
        player.seekToFrame((int) pos);
        setCurTime(pos);
    }

    public void restartImageAnimation() {
        if (imageAnimationView == null) return;
        imageAnimationView.clearSelection();
    }

    public void hideAll() {
        stopped = true;
        setImageAnimationViewVisibility(false);
        controlView.setVisibility(View.GONE);
        specialEffectView.setVisibility(View.GONE);
        endVideoText.setVisibility(View.GONE);
    }

    /**
     * The pipeline parts are created only when no controller exists yet. vlogFilter,
     * rhythmProvider, rhythmSource and vlogInfoSource stay null until this runs, so setFrame,
     * reportSizes, getDecoder, updateDuration and the color and frame listener setters need it to
     * run first.
     */
    public final void initController(AVPluginPlayer.PlaybackListener listener, AVPluginPlayer.ConnectionListener output, AVPluginPlayer.SeekListener seeker) {
        if (controller == null) {
            rhythmProvider = new MusicRhythmTemplateSource(getContext());
            rhythmSource = new MusicRhythmDataSource(getContext());
            vlogFilter = new FrameRenderer(getContext());
            vlogInfoSource = new AudioTrackManager();

            controller = new PlayerImpl();
            controller.setVideoDecoder(rhythmSource);
            controller.setAudioDecoder(rhythmProvider);
            controller.setLifecycle(vlogFilter);
            controller.setController(vlogInfoSource);
            controller.setTiming(listener);
            controller.setSettings(seeker);
            controller.setOutput(output);
        }

        // Runs on every call, including repeat calls that reuse the existing controller.
        player.setDebugMode(false);
        player.initialize();
        player.setController(controller);
    }

    /**
     * Replaces the player's controller with a bare controller that only has an output listener.
     * Surface texture hosting is switched on before the controller is attached.
     */
    public final void initSurfaceController(AVPluginPlayer.ConnectionListener back) {
        if (surfaceController == null) {
            surfaceController = new PlayerImpl();
        }
        surfaceController.setOutput(back);
        setSurfaceTextureHostingEnable(true);
        player.setController(surfaceController);
    }

    // 仅在 OPPO A57 上托管 SurfaceTexture
    public void setSurfaceTextureHostingEnable(boolean enable) {
        // Acts only when the device model string matches exactly. On every other device the call
        // does nothing.
        if (player != null && "OPPO A57".equals(Build.MODEL)){
            player.setDepositSurfaceTexture(enable);
        }
    }

    public FrameProvider getDecoder() {
        return rhythmProvider.getRenderer();
    }

    public long getDuration() {
        return duration;
    }

    public FrameLocation getFrameLocation() {
        return frameLocation;
    }

    public SpecialEffectViewWrap.EffectPosition getHeaderPosition() {
        return specialEffectView.getPosition();
    }

    public ArrayList<String> getHeaderText() {
        return specialEffectView.getText();
    }

    public long getPlaytime() {
        return playtime;
    }

    /**
     * Returns false when there is no watermark layer.
     */
    public boolean isImageAnimationHit(float x, float y) {
        if (imageAnimationView == null) {
            return false;
        }
       return imageAnimationView.isTouchOnText(x, y);
    }

    @Nullable
    public Bitmap getVideoEndBitmap() {
        return endVideoText.getBitmap();
    }

    /**
     * Hides the controls and starts the end-text animation, the reverse of showEndText.
     */
    public void hideEndTextView() {
        controlView.setVisibility(View.GONE);
        endVideoText.startAnimation();
    }

    public void hideSpecialEffect() {
        controlView.setVisibility(View.GONE);
        specialEffectView.startPreview();
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setCurTime(long time) {
        playtime = time;
        // The control view receives both values, so progress stays relative to the current
        // duration.
        controlView.setProgress(duration, time);
    }

    private void applyCartoonEffect(WatermarkItem watermarkItem, String wechatId) {
        // Formats the text first and then has the avatar manager rebuild the effect for the
        // current ratio. setWatermark only calls this once the avatar resources are loaded.
        String wechatString = ViewWatermarkList.formatWatermarkText(watermarkItem, wechatId);
        GroupEffectInfo groupEffectInfo = CartoonAvatarManager.getInstance()
                .updateEffectTexts(getContext(), PreviewEditState.getRatio(), wechatString);
        setImageAnimationEffect(groupEffectInfo);
    }

    public void updateDuration() {
        videoDuration = rhythmProvider.getDuration();
        long sourceDuration = rhythmSource.getDuration();
        // Example: a template of 15000 ms and a source of 18000 ms give duration 18000. The tail
        // fade still uses 15000.
        this.duration = Math.max(videoDuration, sourceDuration);
    }

    public void prepare(MediaSource2 realMp4, MediaSource2 skeletonJson) {
        updateSpecialEffectEnabled();
        player.setDecodeSources(realMp4, skeletonJson);
        // Like prepareAndSeekTo but starts from the player's default position.
        player.prepareDefault();
    }

    /**
     * 恢复视频播放
     */
    public void play() {
        player.play();
    }

    /**
     * 暂停播放
     */
    public void startPlayer() {
        // Calls pausePlayback on the player; it does not start playback.
        player.pausePlayback();
    }

    /**
     * 释放播放器
     */
    public void releasePlayer() {
        // Destroys the player. release leaves the player alone and only clears the overlays and
        // listeners.
        if (this.player != null) {
            this.player.onDestroy();
        }
    }

    public void setAnimationTipViewVisible(boolean visible) {
        boolean canVisible = visible;
        // A request to show the tip is dropped while the frame is in the tail. Hide requests
        // always pass through.
        if (visible && this.frameLocation == FrameLocation.TAIL) {
            canVisible = false;
        }
        controlView.setAnimationTipViewVisible(canVisible);
    }

    public void setAuthor(String author) {
        endVideoText.setAuthor(author);
    }

    public void setCanSeekTo(boolean canSeekTo) {
        controlView.setCanSeekTo(canSeekTo);
    }

    public void setDrawEndText(boolean b) {
        endVideoText.setDrawText(b);
    }

    public void setEndText(String endText) {
        endVideoText.setEndText(endText);
    }

    public void setFrame(PictureRatio ratio) {
        // The renderer's scale mode is set for any ratio. The overlays are updated only for 16:9
        // and 9:16, and other ratios leave them at their previous frame.
        vlogFilter.setScaleMode(PictureRatioUtil.getRatioCode(ratio));
        if (ratio == PictureRatio.RATIO_WH_16_9) {
            specialEffectView.setFrame(16.f / 9);
            if (imageAnimationView != null) imageAnimationView.setFrame(ratio);
            controlView.setFrame(16.f / 9);
            endVideoText.setFrame(16.f / 9);
            playerView.setCurFrame(16.f / 9);
        } else if (ratio == PictureRatio.RATIO_WH_9_16) {
            specialEffectView.setFrame(9.f / 16);
            if (imageAnimationView != null) imageAnimationView.setFrame(ratio);
            controlView.setFrame(9.f / 16);
            endVideoText.setFrame(9.f / 16);
            playerView.setCurFrame(9.f / 16);
        }
    }

    public void setGlobalFilterId(int globalFilterId) {
        rhythmProvider.isFrameReady(globalFilterId);
    }

    public void setHeaderPosition(SpecialEffectViewWrap.EffectPosition position) {
        specialEffectView.setPosition(position);
    }

    public void setHeaderText(ArrayList<String> text) {
        specialEffectView.setText(text);
    }

    public void setImageAnimationEffect(@Nullable GroupEffectInfo group) {
        if (imageAnimationView == null) return;
        // Covers the whole timeline, from 0 to Integer.MAX_VALUE. A null group is passed through
        // unchanged.
        imageAnimationView.addEffect(group, 0, Integer.MAX_VALUE);
    }

    public void setImageAnimationViewVisibility(boolean visible) {
        if (imageAnimationView != null) {
            // Acts only on a real change, and edit mode blocks showing. Editability follows
            // visibility, so a hidden layer cannot be edited.
            if (!editMode && visible && imageAnimationView.getVisibility() == GONE) {
                imageAnimationView.setVisibility(VISIBLE);
                imageAnimationView.setEditable(true);
            } else if (!visible && imageAnimationView.getVisibility() == VISIBLE) {
                imageAnimationView.setVisibility(GONE);
                imageAnimationView.setEditable(false);
            }
        }
    }

    public void setImageAnimationViewWrapListener(BaseDrawView.ControlCallback callback) {
        if (this.imageAnimationView != null) this.imageAnimationView.setControlCallback(callback);
    }

    public void setLoadingStatus(boolean canSeekTo) {
        controlView.setLoadingStatus(canSeekTo);
    }

    public void setSpecialEffectEnable(boolean enable) {
        specialEffectView.setEnabled(enable);
    }

    //视频的滤镜信息
    public void setVLogColorInfoAccessor(ColorFilterProvider provider) {
        vlogFilter.setColorProvider(provider);
    }

    // 视频控制层的监听
    public void setVLogControlViewListen(VLogControlView.ControlListener controlListener) {
        controlView.setVLogControlViewListen(controlListener);
    }

    // 告诉视频的头尾点给别人
    public void setVLogHeadTailListener(FrameRenderer.FrameListener listener) {
        vlogFilter.setFrameListener(listener);
    }

    public void setWaterEditStatus(boolean editMode) {
        controlView.setEditModeStatus(editMode);
    }

    public void setWatermark(@Nullable WatermarkItem watermarkItem, @Nullable String wechatId) {
        // The author on the end text is set even when watermarkItem is null.
        setAuthor(wechatId);
        if (watermarkItem == null) {
            // A null item only clears the layer's selection and keeps its current effect.
            restartImageAnimation();
        } else {
            if (watermarkItem.type == WatermarkType.cartoon) {
                // Cartoon watermarks need the avatar resources loaded. When they are not, the
                // effect is applied from the async load's callback, otherwise right away.
                Runnable couldCartoon = () -> applyCartoonEffect(watermarkItem, wechatId);

                if (!CartoonAvatarManager.getInstance().isLoaded()) {
                    CartoonAvatarRes res = SettingStorage.getCartoonAvatarRes();
                    CartoonAvatarManager.getInstance().setAvatarResAsync(res, couldCartoon);
                } else {
                    couldCartoon.run();
                }
            } else {
                String watermarkString = ViewWatermarkList.formatWatermarkText(watermarkItem, wechatId);
                // Every non-cartoon type builds a preview effect from the item's showRes and the
                // formatted text.
                GroupEffectInfo info = CartoonAvatarManager.getInstance().buildPreviewEffect(getContext(), PreviewEditState.getRatio(), watermarkItem.showRes, watermarkString);
                setImageAnimationEffect(info);
            }
        }
        // The control tips are enabled exactly when a watermark item was given.
        controlView.setTipsEnabled(watermarkItem != null);
    }

    public void updateFrameLocation(FrameLocation location, long frameTime) {
        frameLocation = location;
        boolean isInTail = location == FrameLocation.TAIL;

        if (isInTail) {
            // In the tail the end text follows updateEndTextAlpha, and the watermark and tip are
            // hidden. Outside the tail the text is forced transparent.
            updateEndTextAlpha(frameTime);
            setImageAnimationViewVisibility(false);
            setAnimationTipViewVisible(false);
        } else {
            endVideoText.setAlpha(0);
            setImageAnimationViewVisibility(true);
            setAnimationTipViewVisible(true);
        }

        specialEffectView.setCurTime(frameTime);
        if (imageAnimationView != null) {
            // The watermark layer is held at time 0 throughout the tail. The special-effect layer
            // always gets the real frame time.
            imageAnimationView.setCurrentTime(isInTail ? 0 : frameTime);
        }
    }

    public void pause() {
        if (this.player != null) {
            this.player.onPause();
        }
    }

    /**
     * Clears the overlays, detaches the renderer's listener and color provider, and releases the
     * controls. The player itself is not destroyed here. Null checks allow this to run before
     * initController.
     */
    public void release() {
        //局部视频特效
        if (specialEffectView != null) {
            specialEffectView.reset();
        }
        //动态贴纸水印
        if (imageAnimationView != null) {
            imageAnimationView.refresh();
        }
        //全局滤镜
        if (vlogFilter != null) {
            vlogFilter.setFrameListener(null);
        }
        if (vlogFilter != null) {
            vlogFilter.setColorProvider(null);
        }
        //视频控制层
        if (controlView != null) {
            controlView.release();
        }
    }

    public void resume() {
        if (this.player != null) {
            this.player.onResume();
        }
    }
}
