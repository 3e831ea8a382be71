/*
 * Trims a video file to a time range through a single blocking native clip call, run as a
 * Runnable. The nested builder fills the private fields before run. Listener calls happen on
 * whatever thread executes run, in the order start, progress 0, then either progress 100 plus
 * finish or error, unless cancelled. The only shared state is the volatile cancel flag, which run
 * reads both before and after the clip call.
 */
package app.common.clip;

import android.content.Context;

import com.elnenor.media.AVUtils;

/**
 * Cuts the range [startMs, endMs) of a video into the output file; run it on a worker thread.
 * The listener hears onStart, onProgress (0..100), then onFinish(output) or onError.
 */
public class VideoClipper implements Runnable {

    public interface ClipListener {
        void onStart();

        void onProgress(int percent);

        void onFinish(String path);

        void onError();
    }

    private String source;
    private String output;
    private long startMs;
    private long endMs;
    private ClipListener listener;
    /**
     * Volatile because cancel is normally called from a thread other than the one running run.
     */
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        if (listener != null) listener.onStart();
        if (listener != null) listener.onProgress(0);
        // The flag is checked first, so a cancel that arrives before run starts skips the clip
        // call entirely.
        boolean ok = !cancelled && AVUtils.avClip(source, startMs, endMs, output);
        // A cancel that arrives during the clip call suppresses both finish and error, so the
        // listener hears only onStart and onProgress(0). A null listener still lets the clip run.
        if (cancelled || listener == null) return;
        if (ok) {
            listener.onProgress(100);
            listener.onFinish(output);
        } else {
            listener.onError();
        }
    }

    public static class ClipBuilder {
        private final VideoClipper clipper = new VideoClipper();

        /**
         * The context is accepted but not used.
         */
        public ClipBuilder(Context context) {
        }

        public ClipBuilder setSource(String path) {
            clipper.source = path;
            return this;
        }

        public ClipBuilder setOutput(String path) {
            clipper.output = path;
            return this;
        }

        public ClipBuilder setRange(long startMs, long endMs) {
            clipper.startMs = startMs;
            clipper.endMs = endMs;
            return this;
        }

        public ClipBuilder setListener(ClipListener listener) {
            clipper.listener = listener;
            return this;
        }

        /**
         * Returns the same instance on every call, so building twice and changing the builder in
         * between changes the first clipper too.
         */
        public VideoClipper build() {
            return clipper;
        }
    }
}
