/*
 * Worker task that hands the clip paths and output path to one blocking AVUtils.avConcat call. It
 * reports onStart, progress 0, and then either progress 100 with onSuccess or onFail, each posted
 * to the main looper in that order.
 */
package com.elnenor.video.save;

import android.os.Handler;
import android.os.Looper;

import com.elnenor.media.AVUtils;

import java.util.List;

/**
 * Joins the recorded clips, in order, into one video file. The callback hears of it on the main
 * thread; progress runs from 0 to 100.
 */
public class VideoSaveTask implements Runnable {

    public interface Callback {
        void onStart();

        void onProgress(float progress);

        void onFail();

        void onSuccess();
    }

    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread calls run().
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> clipPaths;
    private final String outputPath;
    private final Callback callback;

    public VideoSaveTask(List<String> clipPaths, String outputPath, Callback callback) {
        this.clipPaths = clipPaths;
        this.outputPath = outputPath;
        this.callback = callback;
    }

    @Override
    public void run() {
        post(() -> callback.onStart());
        post(() -> callback.onProgress(0));
        final boolean ok = AVUtils.avConcat(clipPaths, outputPath);
        if (ok) {
            post(() -> callback.onProgress(100));
            post(() -> callback.onSuccess());
        } else {
            post(() -> callback.onFail());
        }
    }

    /**
     * With a null callback nothing is posted, so the lambdas that dereference it never run.
     */
    private void post(Runnable r) {
        if (callback != null) {
            handler.post(r);
        }
    }
}
