/*
 * Runs one save on a worker thread. It picks a fake progress animation from the total duration and
 * builds a VLogRhythmConfig. It swaps cached copies in for source videos, can render an end-tail
 * clip, and chooses or mixes the audio track from the two volumes. After preparing the text-effect
 * and rhythm renderers it runs the VideoExporter on the same thread. SaveCallback gets the render
 * objects and the original image list so it can release and restore them when the export ends.
 */
package com.elnenor.vlog.previewedit;

import cn.garmevio.character.special_effect.SpecialEffectView2;
import cn.garmevio.graphics.BitmapShape;

import com.elnenor.config.ConfigPaths;
import com.elnenor.media.AVUtils;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.setting.SettingStorage;
import com.elnenor.utils.FileUtil;
import com.elnenor.videotemplatelibs.rhythm.provider.FrameProvider;
import com.elnenor.videotemplatelibs.rhythm.provider.data.AudioResult;
import com.elnenor.videotemplatelibs.rhythm.provider.RhythmSceneBuilder;
import com.elnenor.videotemplatelibs.rhythm.render.RhythmRenderer;
import com.elnenor.videotemplatelibs.rhythm.entity.Image;
import com.elnenor.videotemplatelibs.template.bean.MusicRhythmData;
import com.elnenor.vlog.previewedit.data.PreviewEditState;
import com.elnenor.vlog.previewedit.data.SpecialEffectRenderer;
import com.elnenor.vlog.previewedit.data.VLogRhythmConfig;
import com.elnenor.vlog.previewedit.utils.TempPathUtils;

import app.video.export.VideoExporter;

import java.util.ArrayList;
import java.util.List;

/** 保存任务 */
class SaveTask implements Runnable {
    /**
     * The music data whose images and savePath change during the save; SaveCallback puts the
     * images back.
     */
    final MusicRhythmData data;
    final VLogPreviewEditActivity activity;

    SaveTask(VLogPreviewEditActivity activity, MusicRhythmData data) {
        this.activity = activity;
        this.data = data;
    }

    private void startLoadingAnimation() {
        long totalDuration = PreviewEditState.getTotalDuration();
        // Duration of the fake 1-to-25 progress animation, scaled to the video length. Under 12000
        // gives 25000, under 20000 gives 35000, under 30000 gives 45000, and anything up to 62500
        // keeps 62500. Longer videos use their own length, capped at 80000 once ceil(length / 25)
        // passes 3200. Example: 70000 gives ceil 2800, so 70000; 100000 gives 4000, so 80000.
        int duration = 62500;
        if (totalDuration > 62500) {
            duration = (int) totalDuration;
            if ((int) Math.ceil(totalDuration * 1.0f / 25) > 3200) {
                duration = 80000;
            }
        } else {
            if (totalDuration < 12000) {
                duration = 25000;
            } else {
                if (totalDuration < 20000) {
                    duration = 35000;
                } else if (totalDuration < 30000) {
                    duration = 45000;
                }
            }
        }
        activity.animatedProgress = 0;
        activity.animateProgress(1, 25, duration);
    }

    @Override
    public void run() {
        // The animation starts only when a caller supplied a save callback to show progress, and
        // its animator is created on the UI thread.
        activity.animatedProgress = 0;
        if (activity.saveCallback != null) {
            activity.runOnUiThread(() -> startLoadingAnimation());
        }
        String savePath = TempPathUtils.createSavePath(activity);
        activity.pendingVideoPath = savePath;
        data.savePath = savePath;

        VLogRhythmConfig config = new VLogRhythmConfig();
        config.musicData = data;
        config.sceneIndex = activity.getPreviewFrameRate();
        config.setHighQuality(SettingStorage.getSettings().isVideoQuality());

        // Kept so SaveCallback can restore the list the preview uses after the cached-video list
        // has been exported.
        ArrayList<Image> originalImages = data.images;
        int outputWidth = config.getWidth();
        int outputHeight = config.getHeight();
        int outputSize = Math.max(outputWidth, outputHeight);

        ArrayList<Image> replacedImages = activity.replaceCachedVideos(originalImages, outputSize);
        data.images = replacedImages;
        data.savePath = TempPathUtils.createSavePath(activity);

        // With the tail enabled, a freshly rendered end clip replaces the template's tail file; if
        // rendering returns null, the template's own tail file stays.
        if (PreviewEditState.isTailEnabled()) {
            String tailPath = activity.createEndTailVideo(config);
            if (tailPath != null && config.musicData != null &&
                    config.musicData.templateData != null && config.musicData.templateData.tail != null) {
                config.musicData.templateData.tail.file = tailPath;
            }
        }

        FrameProvider frameProvider = activity.createSaveFrameProvider(config);

        // Audio is built only when at least one volume is above zero; a failure is printed and
        // leaves audioResult null, so no track is set below.
        AudioResult audioResult = null;
        if (PreviewEditState.getEffectVolume() > 0.0f || PreviewEditState.getMusicVolume() > 0.0f) {
            try {
                audioResult = RhythmSceneBuilder.buildBgmTrack(activity, data, data.musicStartTime, ConfigPaths.getEditDir());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Without the decoded music file, the aac file is used at effect volume when that volume
        // is positive. With music at zero, the aac file is used at effect volume; with effects at
        // zero, the decoded music at music volume. In any other case both are mixed.
        if (audioResult != null) {
            String aacAudio = audioResult.path;
            String decodeAudioPath = audioResult.musicPath;
            if (!FileUtil.isExistingFile(decodeAudioPath)) {
                if (PreviewEditState.getEffectVolume() > 0.0f && FileUtil.isExistingFile(aacAudio)) {
                    config.setText(aacAudio);
                    config.setScale(PreviewEditState.getEffectVolume());
                }
            } else if (PreviewEditState.getMusicVolume() <= 0.0f && PreviewEditState.getEffectVolume() > 0.0f
                    && FileUtil.isExistingFile(aacAudio)) {
                config.setText(aacAudio);
                config.setScale(PreviewEditState.getEffectVolume());
            } else if (PreviewEditState.getEffectVolume() <= 0.0f && PreviewEditState.getMusicVolume() > 0.0f
                    && FileUtil.isExistingFile(decodeAudioPath)) {
                config.setText(decodeAudioPath);
                config.setScale(PreviewEditState.getMusicVolume());
            } else if (FileUtil.isExistingFile(aacAudio) && decodeAudioPath != null) {
                try {
                    // Both volumes go into the mix itself, so the mixed track gets scale 1; if the
                    // mix returns false, no track is set.
                    String mixAudioPath = ResourceUtils.ensureDirPath(ConfigPaths.getEditDir()) + "save_audio_mix_" + System.currentTimeMillis() + ".aac";
                    if (AVUtils.avAudioMix(aacAudio, decodeAudioPath,
                            PreviewEditState.getEffectVolume(), PreviewEditState.getMusicVolume(),
                            false, false, false, 0, true, 1000, mixAudioPath)) {
                        config.setScale(1.0f);
                        config.setText(mixAudioPath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        List<SpecialEffectView2> specialTexts = activity.collectSpecialTexts();
        SpecialEffectRenderer specialEffectRenderer = new SpecialEffectRenderer(activity, specialTexts);
        BitmapShape shapeParams = activity.getSpecialEffectParams();
        specialEffectRenderer.prepare(config.getWidth(), config.getHeight(), shapeParams);

        RhythmRenderer renderer = new RhythmRenderer(activity, frameProvider, config.getRatio(), specialEffectRenderer, activity.colorInfoAccessor);

        // The export runs synchronously on this thread, and SaveCallback handles its completion.
        new VideoExporter(config, renderer, new SaveCallback(this, frameProvider, renderer, specialEffectRenderer, originalImages)).run();
    }
}
