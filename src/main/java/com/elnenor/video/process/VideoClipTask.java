/*
 * Meant to run on a background thread; run does the cut synchronously and posts each report to the
 * main looper. There the cancelled flag and the listener are checked again when the report is
 * delivered.
 */
package com.elnenor.video.process;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnenor.media.AVUtils;

/**
 * Cuts [start, end) milliseconds of a video into a new file (AVUtils.avClip), reporting to its
 * listener on the main thread. A cancelled task reports nothing.
 */
public class VideoClipTask implements Runnable {
    private final Context context;
    private final String inputPath;
    private final String outputPath;
    private final long startMs;
    private final long endMs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private VideoProcessCallback listener;
    /**
     * Volatile, so a cancel made on another thread is seen by the thread running run.
     */
    private volatile boolean cancelled;

    public VideoClipTask(Context context, String inputPath, String outputPath, long startMs, long endMs) {
        this.context = context;
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.startMs = startMs;
        this.endMs = endMs;
    }

    public void setOnProcessListener(VideoProcessCallback listener) {
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        if (cancelled) return;
        post(0, null);
        // A null input path counts as failure without calling avClip, and the error text then
        // reads "clip failed: null".
        boolean ok = inputPath != null && AVUtils.avClip(inputPath, startMs, endMs, outputPath);
        post(ok ? 1 : 2, ok ? null : "clip failed: " + inputPath);
    }

    private void post(final int what, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked at delivery rather than at posting, so a cancel made after the cut
                // finished still drops the report, and a listener set after run began still gets
                // later reports.
                if (cancelled || listener == null) return;
                if (what == 0) listener.onStart();
                else if (what == 1) listener.onSuccess();
                else listener.onFail(error);
            }
        });
    }
}
