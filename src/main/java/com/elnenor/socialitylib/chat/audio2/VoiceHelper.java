/*
 * Queues downloaded gifts and plays them one at a time on a single worker thread. play either
 * starts the worker or, while it is alive, adds the id to a pending queue capped at the Builder's
 * barCount. The worker plays its first gift, then keeps taking ids from nextQueued until the queue
 * is empty; at that point it clears its own reference, so the next play starts a fresh thread. The
 * volatile skipped and stopped flags are the only link from the caller's thread into a running
 * frame loop, and they are reset before each gift. Set the callback and listener before play,
 * since each worker keeps the pair it was started with.
 */
package com.elnenor.socialitylib.chat.audio2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elnenor.socialitylib.bean.chatmodel.GiftPlayModel;
import com.elnenor.socialitylib.configure.PathConfig;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.List;

/**
 * Plays a downloaded gift (GiftResourceCache's folder PathConfig.giftsPath + id, described by
 * "MRSGift" + id + ".json"): an image sequence is drawn frame by frame on the SurfaceView on a
 * worker thread, an afterEffects gift is handed to the listener as Lottie files. The listener
 * hears the gift's sound file (any .mp3/.aac/.m4a in the folder), its length and background
 * first, then the callback hears onStart and, when the last frame is drawn or the gift is
 * skipped, onFinish. The listener is called on the main thread (it sets views), the callback on
 * the worker.
 */
public class VoiceHelper {

    /**
     * Called on the worker thread, and only for image-sequence gifts; onFinish is not called after
     * stopPlayback.
     */
    public interface PlayCallback {
        void onStart();

        void onFinish();
    }

    /**
     * Every method is posted to the main thread. onBackgroundColor gets the sound file path (or
     * null), the play length in whole seconds and a fixed translucent colour. onLoadFailed comes
     * when the json is missing or unreadable, or names neither play type.
     */
    public interface GiftTypeListener {
        void onBackgroundColor(String imgPath, int secondTime, String colorHex);

        void onLottieFiles(String name, File directory, File lottieFile);

        void onLoadFailed();
    }

    public static class Builder {
        private final SurfaceView surfaceView;
        /**
         * The default of 5 frames per 200 ms step gives 40 ms a frame, which is 25 frames a
         * second.
         */
        private int frameCount = 5;
        private int density = 160;
        private int barCount = 1;

        public Builder(SurfaceView surfaceView) {
            this.surfaceView = surfaceView;
        }

        /** frames drawn per 200 ms step */
        public Builder setFrameCount(int frameCount) {
            // Clamped to at least 1 so the 200 / frameCount division in playGift never divides by
            // zero; above 200 the frame time rounds down to 0 and frames are drawn without pause.
            this.frameCount = Math.max(1, frameCount);
            return this;
        }

        /** the density the frames were drawn for (BitmapFactory inDensity) */
        public Builder setDensity(int density) {
            this.density = density;
            return this;
        }

        /** how many gifts may wait behind the playing one */
        public Builder setBarCount(int barCount) {
            // Not clamped: 0 or less means a gift arriving while another plays is dropped.
            this.barCount = barCount;
            return this;
        }

        public VoiceHelper build() {
            return new VoiceHelper(this);
        }
    }

    private static final String BACKGROUND = "#66000000";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Builder config;
    private PlayCallback callback;
    private GiftTypeListener listener;
    private Thread worker;
    /**
     * Ids waiting behind the playing gift; guarded by this object's lock, as worker is.
     */
    private final ArrayDeque<String> pending = new ArrayDeque<>();
    /**
     * Written by callers and read by the frame loop before each frame; skipped still lets onFinish
     * fire, stopped silences it.
     */
    private volatile boolean skipped;
    private volatile boolean stopped;

    private VoiceHelper(Builder builder) {
        this.config = builder;
    }

    public void setCallback(PlayCallback callback) {
        this.callback = callback;
    }

    public void setmOnGiftTypeExistsListener(GiftTypeListener listener) {
        this.listener = listener;
    }

    public synchronized void play(final String id, final String url) {
        // A new gift that arrives while the worker lives is queued only if there is room,
        // otherwise it is silently dropped.
        if (worker != null && worker.isAlive()) {
            if (pending.size() < config.barCount) {
                pending.add(id);
            }
            return;
        }
        skipped = false;
        stopped = false;
        // Captured now, so a later setCallback or setmOnGiftTypeExistsListener does not reach this
        // worker or the gifts it takes from the queue.
        final PlayCallback playCallback = callback;
        final GiftTypeListener typeListener = listener;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                String next = id;
                while (next != null) {
                    playGift(next, playCallback, typeListener);
                    next = nextQueued();
                }
            }
        }, "gift-player");
        worker.start();
    }

    /** Ends the playing gift now; onFinish still comes. */
    public void skipAnimation() {
        skipped = true;
    }

    /** Ends the playing gift without further callbacks and drops the waiting ones. */
    public synchronized void stopPlayback() {
        stopped = true;
        pending.clear();
    }

    /**
     * Taking the next id and clearing worker happen under the same lock as play, so a play that
     * arrives as the queue empties either lands in pending or starts a new thread, never neither.
     */
    private synchronized String nextQueued() {
        String next = pending.poll();
        if (next == null) {
            worker = null;
            return null;
        }
        // Flags are reset per gift, so a skip or stop meant for the finished gift does not cut
        // short the next one.
        skipped = false;
        stopped = false;
        return next;
    }

    private void playGift(String id, PlayCallback playCallback, GiftTypeListener typeListener) {
        File dir = new File(PathConfig.giftsPath + id);
        GiftPlayModel model = null;
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(dir, "MRSGift" + id + ".json")), StandardCharsets.UTF_8)) {
            model = new Gson().fromJson(reader, GiftPlayModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The failure and Lottie branches return without onStart or onFinish, so the worker goes
        // straight on to the next queued gift.
        if (model == null || (model.sequenceImage == null && model.afterEffects == null)) {
            if (typeListener != null) MAIN.post(typeListener::onLoadFailed);
            return;
        }
        if (model.sequenceImage == null) {
            if (typeListener != null) {
                File lottieFile = new File(dir, model.afterEffects.dataFile);
                MAIN.post(() -> typeListener.onLottieFiles(id, new File(dir, "images"), lottieFile));
            }
            return;
        }
        List<String> frames = model.sequenceImage.imageArray;
        // Example with the default frameCount of 5: frameMs is 40, and 60 frames give 2400 ms,
        // which rounds up to seconds = 3; a very short gift still reports 1 second.
        int frameMs = 200 / config.frameCount;
        int seconds = Math.max(1, (int) Math.ceil(frames.size() * frameMs / 1000.0));
        String sound = findSound(dir);
        if (typeListener != null) MAIN.post(() -> typeListener.onBackgroundColor(sound, seconds, BACKGROUND));
        if (playCallback != null) playCallback.onStart();
        SurfaceHolder holder = config.surfaceView.getHolder();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDensity = config.density;
        // Both flags are checked before each frame, so a skip or stop takes effect within one
        // frame time.
        for (int i = 0; i < frames.size() && !skipped && !stopped; i++) {
            long start = System.currentTimeMillis();
            Bitmap frame = BitmapFactory.decodeFile(new File(dir, frames.get(i)).getAbsolutePath(), opts);
            if (frame != null) {
                drawFrame(holder, frame);
                frame.recycle();
            }
            // Decode and draw time is taken out of the frame's slot, so the pace holds; a frame
            // that takes longer than frameMs makes the next one start at once.
            long rest = frameMs - (System.currentTimeMillis() - start);
            if (rest > 0) {
                try {
                    Thread.sleep(rest);
                } catch (InterruptedException e) {
                    // An interrupt ends the loop like a skip: onFinish still follows unless
                    // stopped is set.
                    break;
                }
            }
        }
        if (!stopped && playCallback != null) playCallback.onFinish();
    }

    private static void drawFrame(SurfaceHolder holder, Bitmap frame) {
        // While the surface is missing or invalid the frame is skipped, but the loop keeps its
        // timing.
        Canvas canvas = holder.getSurface() != null && holder.getSurface().isValid() ? holder.lockCanvas() : null;
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // fit the frame inside the surface, centred
            float scale = Math.min(canvas.getWidth() / (float) frame.getWidth(), canvas.getHeight() / (float) frame.getHeight());
            int w = (int) (frame.getWidth() * scale);
            int h = (int) (frame.getHeight() * scale);
            // Example: a 500x500 frame on a 1000x2000 canvas scales by 2 to 1000x1000 and is
            // placed at left 0, top 500.
            int left = (canvas.getWidth() - w) / 2;
            int top = (canvas.getHeight() - h) / 2;
            canvas.drawBitmap(frame, null, new Rect(left, top, left + w, top + h), null);
        } finally {
            // Reached only after a successful lockCanvas, so every locked canvas is posted back
            // even if drawing throws.
            holder.unlockCanvasAndPost(canvas);
        }
    }

    private static String findSound(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null when the folder is missing. The first matching file in listing
        // order wins, and that order is not fixed.
        if (files == null) return null;
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (name.endsWith(".mp3") || name.endsWith(".aac") || name.endsWith(".m4a")) {
                return f.getAbsolutePath();
            }
        }
        return null;
    }
}
