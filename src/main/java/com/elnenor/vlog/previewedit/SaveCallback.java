/*
 * Receives the export events of one save run. Progress is posted to the UI thread, where real
 * render progress takes over from the fake loading animation once it catches up. On finish it asks
 * the media scanner to index the file and stores the chosen music. Then, on the UI thread, it
 * releases the render objects, reports to the activity's save callback and puts back the original
 * image list. Last, it either opens the saved video or reconnects the preview player.
 */
package com.elnenor.vlog.previewedit;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.prefs.PrefsStore;
import app.video.export.ExportListener;

import com.elnenor.framework.MyApplication;
import com.elnenor.videotemplatelibs.rhythm.provider.FrameProvider;
import com.elnenor.videotemplatelibs.rhythm.render.RhythmRenderer;
import com.elnenor.videotemplatelibs.template.bean.MusicRhythmData;
import com.elnenor.vlog.previewedit.data.MusicSegment;
import com.elnenor.vlog.previewedit.data.PreviewEditState;
import com.elnenor.vlog.previewedit.data.SpecialEffectRenderer;

import java.io.File;
import java.util.ArrayList;

class SaveCallback implements ExportListener {
    final SaveTask task;
    final FrameProvider frameProvider;
    final RhythmRenderer renderer;
    final SpecialEffectRenderer effectRenderer;
    /**
     * The image list from before SaveTask swapped in cached videos; it is written back to the
     * music data at the end so the preview keeps its original sources.
     */
    final ArrayList images;

    SaveCallback(SaveTask task, FrameProvider frameProvider, RhythmRenderer renderer, SpecialEffectRenderer effectRenderer, ArrayList images) {
        this.task = task;
        this.frameProvider = frameProvider;
        this.renderer = renderer;
        this.effectRenderer = effectRenderer;
        this.images = images;
    }

    private void onSaveFinished(FrameProvider provider, RhythmRenderer renderer,
                                SpecialEffectRenderer effectRenderer,
                                boolean success, MusicRhythmData data, ArrayList originalImages) {
        provider.release();
        renderer.release2();
        effectRenderer.release();
        // Reports the result, then clears saveCallback so later progress updates and the next
        // SaveTask see no save running.
        task.activity.saveCallback.onFinish(success);
        task.activity.saveCallback = null;
        data.images = originalImages;
        PreviewEditState.setTailEnabled(PreviewEditState.isTailEnabled());
        task.activity.pendingVideoPath = data.savePath;
        task.activity.player.setSurfaceTextureHostingEnable(false);
        // With returnAfterSave set, the saved file is opened under request code 18, which
        // onActivityResult treats as a return from the saved video; otherwise the preview
        // controller and its listeners are reinstalled and the mask hidden.
        if (task.activity.returnAfterSave) {
            task.activity.returnAfterSave = false;
            if (!TextUtils.isEmpty(task.activity.pendingVideoPath)) {
                task.activity.openVideoFile(task.activity.pendingVideoPath, 18);
            }
        } else {
            task.activity.player.initController(task.activity.playerListener, task.activity.prepareListener, task.activity.completionListener);
            task.activity.editLayout.hideMask();
        }
    }

    private void updateRenderProgress(int progress) {
        // Once real progress reaches the animated value, the animation is stopped and its last
        // value kept; a report below the animated value is ignored. Example: animation at 30, a
        // report of 20 does nothing; a report of 35 stops it at, say, 32, then 32 <= 35 so 35 is
        // reported.
        if (progress >= task.activity.animatedProgress && task.activity.progressAnimator != null) {
            task.activity.progressAnimator.removeAllUpdateListeners();
            task.activity.progressAnimator.removeAllListeners();
            task.activity.progressAnimator.cancel();
            task.activity.animatedProgress = ((Integer) task.activity.progressAnimator.getAnimatedValue()).intValue();
            task.activity.progressAnimator = null;
        }
        if (task.activity.saveCallback != null && task.activity.animatedProgress <= progress) {
            if (task.activity.progressAnimator != null) {
                task.activity.progressAnimator.removeAllUpdateListeners();
                task.activity.progressAnimator.removeAllListeners();
                task.activity.progressAnimator.cancel();
                task.activity.progressAnimator = null;
            }
            task.activity.animatedProgress = progress;
            task.activity.saveCallback.onProgress(task.activity.animatedProgress);
        }
    }

    @Override
    public void onProgress(int progress) {
        // Posted to the UI thread, where the progress fields, the animator and the save callback
        // are used.
        task.activity.runOnUiThread(() -> updateRenderProgress(progress));
    }

    @Override
    public void onFinish(boolean success) {
        // The scan broadcast goes out before the UI-thread cleanup is posted.
        task.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(task.data.savePath))));
        MusicSegment music = task.activity.getSelectedMusic();
        if (music != null) {
            PrefsStore.putString(task.activity, "saved_music_theme_id", String.valueOf(music.getStartSecond()));
            PrefsStore.putString(task.activity, "saved_music_res_id", String.valueOf(music.getSelectDuration()));
            PrefsStore.clear(MyApplication.getApp());
        }
        task.activity.runOnUiThread(() -> onSaveFinished(frameProvider, renderer, effectRenderer, success, task.data, images));
    }

    @Override
    public void onStart() {
    }
}
