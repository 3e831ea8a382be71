/*
 * Runs one decode thread per audio player that the controller reports for a media source, and
 * sends each playback command to all of those threads at once. prepareDecoders sizes the worker
 * list and gives each worker a new decoder. The first decoder shares the pool's clock and forwards
 * its events to the pool's listener; the others get their own clocks and forward to no listener.
 * Each command method re-arms the one FrameBarrier that every decoder was given and returns it, so
 * the caller can wait on the same round as the workers. Decoded frames reach the frame buffer's
 * per-index outputs through AudioPlaybackCallback.
 */
package com.elnenor.videotemplatelibs.v3.player.decode;

import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnenor.videotemplatelibs.player.AVPluginPlayer;
import com.elnenor.videotemplatelibs.player.r.a.MultiTrackAudioPlayer;
import com.elnenor.videotemplatelibs.player.control.MultiPlayerController;
import com.elnenor.videotemplatelibs.player.port.Decoder;
import com.elnenor.videotemplatelibs.player.port.Frame;
import com.elnenor.videotemplatelibs.player.port.MediaSource2;
import com.elnenor.videotemplatelibs.v3.player.FrameBarrier;
import com.elnenor.videotemplatelibs.utils.DebugLog;
import com.elnenor.videotemplatelibs.v3.player.PlaybackClock;
import com.elnenor.videotemplatelibs.v3.player.PlayerAccess;

import java.util.Iterator;
import java.util.LinkedList;

public class AudioDecoderPool {
    /**
     * Pairs a handler thread with the decoder bound to its looper. decoder stays null until
     * prepareDecoders fills it, which is why every loop checks it before use.
     */
    private static class DecodeWorker {
        private HandlerThread thread;
        private PreloadDecoder decoder;
    }
    private final LinkedList<DecodeWorker> workers = new LinkedList<>();
    private final PlaybackClock clock;
    private final PlaybackHandler.PlaybackListener listener;
    /**
     * Every decoder built in prepareDecoders shares this barrier, and each command method re-arms
     * it. A new command therefore resets the party count the previous command used.
     */
    private final FrameBarrier barrier = new FrameBarrier();
    private final PlayerAccess source;
    public AudioDecoderPool(PlayerAccess source, PlaybackClock clock, PlaybackHandler.PlaybackListener listener) {
        this.clock = clock;
        this.listener = listener;
        this.source = source;
    }
    /**
     * The same controller gives getDuration its Decoder and gives prepareDecoders its per-index
     * players. It may be null, and both of those callers handle that.
     */
    public MultiPlayerController getAudioDecoder() {
        return this.source.getVideoComponent();
    }
    public synchronized FrameBarrier prepare() {
        // Sets one party per worker plus one for whoever waits on the returned barrier, e.g. three
        // workers give four parties. Workers whose decoder is still null are counted too.
        barrier.resetParties(1 + workers.size());
        for (DecodeWorker worker : workers) {
            if (worker.decoder != null) {
                worker.decoder.prepare();
            }
        }
        return this.barrier;
    }
    /**
     * Unlike the command methods, this does not re-arm the barrier and returns nothing to wait on;
     * it only asks each decoder for its next frame.
     */
    public synchronized void readAll() {
        for (DecodeWorker worker : workers) {
            if (worker.decoder != null) {
                worker.decoder.readIfPending();
            }
        }
    }
    /**
     * Acts only on the head worker, which prepareDecoders builds with the pool's clock and
     * listener.
     */
    public synchronized void readFirst() {
        Iterator<DecodeWorker> iterator = workers.iterator();
        if (iterator.hasNext()) {
            DecodeWorker worker = iterator.next();
            if (worker.decoder != null) {
                worker.decoder.readIfPending();
            }
        }
    }
    /**
     * The duration comes from the controller as a whole, not from any worker. It is 0 when there
     * is no controller.
     */
    public synchronized int getDuration() {
        Decoder decoder = this.getAudioDecoder();
        if (decoder != null) {
            return decoder.getDuration();
        }
        return 0;
    }
    /**
     * True only when a first worker exists, its decoder is set and that decoder reports a frame
     * ready. An empty pool gives false.
     */
    public synchronized boolean isFirstReady() {
        return workers.size() > 0 && workers.get(0).decoder != null && workers.get(0).decoder.isFrameReady();
    }
    public synchronized FrameBarrier startAll() {
        barrier.resetParties(1 + workers.size());
        for (DecodeWorker worker : workers) {
            if (worker.decoder != null) {
                worker.decoder.start();
            }
        }
        return barrier;
    }
    public synchronized FrameBarrier flushAll() {
        barrier.resetParties(1 + workers.size());
        for (DecodeWorker worker : workers) {
            if (worker.decoder != null) {
                worker.decoder.flush();
            }
        }
        return barrier;
    }
    public synchronized FrameBarrier pauseAll() {
        barrier.resetParties(1 + workers.size());
        for (DecodeWorker worker : workers) {
            if (worker.decoder != null) {
                worker.decoder.pause();
            }
        }
        return barrier;
    }
    public synchronized FrameBarrier playAll() {
        barrier.resetParties(1 + workers.size());
        for (DecodeWorker worker : workers) {
            if (worker.decoder != null) {
                worker.decoder.play();
            }
        }
        return barrier;
    }
    /**
     * Only the head worker's clock follows the flag; every other clock is switched on regardless,
     * e.g. setEnabled(false) with three workers leaves workers 1 and 2 ticking. No command is
     * posted here.
     */
    public synchronized void setEnabled(boolean b) {
        barrier.resetParties(1 + workers.size());
        for (int i = 0; i < workers.size(); i++) {
            DecodeWorker worker = workers.get(i);
            if (worker.decoder != null) {
                if (i == 0) {
                    worker.decoder.getClock().setTickEnabled(b);
                } else {
                    worker.decoder.getClock().setTickEnabled(true);
                }
            }
        }
    }
    /**
     * Rebuilds the pool for mediaSource in four steps: it opens the source on the controller at
     * position 0, matches the worker count to countPlayers, replaces every worker's decoder, then
     * posts seekFrame at seekIndex to each decoder. With a null controller, count stays 0. Every
     * worker is then removed and the build loop runs zero times, so controller is never
     * dereferenced below.
     */
    public synchronized FrameBarrier prepareDecoders(@Nullable MediaSource2 mediaSource, int seekIndex) {
        MultiPlayerController controller = this.getAudioDecoder();
        int count = 0;
        if (controller != null) {
            count = controller.countPlayers(mediaSource);
            controller.openSource(mediaSource, 0);
        }
        // grow or shrink the worker threads to one per player
        if (workers.size() > count) {
            // Surplus workers come off the tail, so the head worker that drives the shared clock
            // is kept, e.g. five workers and count 3 remove indexes 4 and then 3.
            int sub = workers.size() - count;
            for (int i = 0; i < sub; i++) {
                DecodeWorker worker = workers.pollLast();
                if (worker != null) {
                    DebugLog.logDefault("release A: " + i);
                    // Only its output is freed: the decoder's own release would join the barrier.
                    if (worker.decoder != null && source.getFrameBuffer() != null) {
                        source.getFrameBuffer().getPlayer(worker.decoder.getIndex()).release();
                    }
                    // quitSafely still runs the messages already due on this looper before the
                    // thread ends.
                    worker.thread.quitSafely();
                }
            }
        } else {
            // Missing workers are appended, each with a thread that must be started before
            // getLooper is read from it below. Names count from 0 on each growth, so they can
            // repeat across calls.
            for (int i = 0, size = count - workers.size(); i < size; i++) {
                HandlerThread thread = new HandlerThread("audio_decode_thread_" + i);
                thread.setPriority(Thread.MAX_PRIORITY);
                thread.start();
                DecodeWorker worker = new DecodeWorker();
                worker.thread = thread;
                workers.add(worker);
            }
        }
        if(controller == null){
            workers.size();
        }
        // Re-armed after resizing so the party count matches the final worker count for the
        // seekFrame round posted below.
        barrier.resetParties(1 + workers.size());
        for (int i = 0; i < workers.size(); i++) {
            DecodeWorker worker = workers.get(i);
            PreloadDecoder decoder;
            // Index 0 drives the pool's clock and reports to the pool's listener. Other indexes
            // get a private clock already set playing and a callback with no next listener, so
            // their frames only reach the frame buffer.
            if (i == 0) {
                AudioPlaybackCallback callback = new AudioPlaybackCallback();
                decoder = new PreloadDecoder(worker.thread.getLooper(), controller, i, clock, this.barrier, callback);
                // bind runs after the decoder exists because the callback needs it. It also runs
                // before seekFrame, so no event reaches an unbound callback.
                callback.bind(this.source, decoder, this.listener);
            } else {
                PlaybackClock clock = new PlaybackClock(this.source, false);
                clock.setPlaying(true);
                AudioPlaybackCallback callback = new AudioPlaybackCallback();
                decoder = new PreloadDecoder(worker.thread.getLooper(), controller, i, clock, this.barrier, callback);
                callback.bind(this.source, decoder, null);
            }
            worker.decoder = decoder;
            // Each decoder is pointed at the controller's player for its own index.
            decoder.seekFrame(controller.getPlayer(mediaSource, i), seekIndex);
        }
        return barrier;
    }
    /**
     * Posts release to every decoder before quitting the threads; quitSafely still delivers those
     * already-posted messages. The list is cleared only after the barrier was sized from the old
     * worker count, which is the count this release round uses.
     */
    public synchronized FrameBarrier release3() {
        barrier.resetParties(1 + workers.size());
        for (DecodeWorker worker : workers) {
            if (worker.decoder != null) {
                worker.decoder.release();
            }
        }
        for (DecodeWorker worker : workers) {
            worker.thread.quitSafely();
        }
        workers.clear();
        return barrier;
    }
    public synchronized FrameBarrier startVideoAll() {
        barrier.resetParties(1 + workers.size());
        for (DecodeWorker worker : workers) {
            if (worker.decoder != null) {
                worker.decoder.startVideo();
            }
        }
        return barrier;
    }
    public synchronized FrameBarrier pauseVideoAll() {
        barrier.resetParties(1 + workers.size());
        for (DecodeWorker worker : workers) {
            if (worker.decoder != null) {
                worker.decoder.pauseVideo();
            }
        }
        return barrier;
    }
    public synchronized FrameBarrier resetAll() {
        barrier.resetParties(1 + workers.size());
        for (DecodeWorker worker : workers) {
            if (worker.decoder != null) {
                worker.decoder.reset();
            }
        }
        return barrier;
    }
    public synchronized FrameBarrier seekAll(int seekTime) {
        barrier.resetParties(1 + workers.size());
        for (DecodeWorker worker : workers) {
            if (worker.decoder != null) {
                worker.decoder.seek(seekTime);
            }
        }
        return barrier;
    }
    /**
     * Sits between one decoder and the pool. It mirrors decoder events onto the frame buffer
     * output at the decoder's index and onto the decoder's clock, then passes them to next, which
     * is the pool's listener for the head decoder and null for the rest.
     */
    private static class AudioPlaybackCallback implements PlaybackHandler.PlaybackListener {
        private PreloadDecoder decoder;
        private MultiTrackAudioPlayer plugin;
        private PlaybackHandler.PlaybackListener next;
        @Override
        public void onPrepared() {
            decoder.getClock().setTickEnabled(false);
            if (next != null) {
                next.onPrepared();
            }
        }
        /**
         * A frame is taken only while the decoder is ready and the frame is non-null. With no next
         * listener, it keeps reading until a frame's timestamp reaches the decoder's video
         * duration, e.g. with duration 5000 a frame at 4990 reads on while one at 5000 stops.
         * Whenever the frame is not taken, the clock stops ticking. The method returns false in
         * every case.
         */
        @Override
        public boolean filterFrame(Frame frame) {
            boolean consumed = decoder.isFrameReady() && frame != null;
            if (consumed && plugin != null) {
                plugin.getPlayer(decoder.getIndex()).queueFrame(frame);
            }
            if (consumed) {
                if (next != null) {
                    consumed = next.filterFrame(frame);
                } else {
                    if (frame.getTimestamp() < decoder.getVideoDuration()) {
                        decoder.readIfPending();
                    } else {
                        consumed = false;
                    }
                }
            }
            if (!consumed) {
                decoder.getClock().setTickEnabled(false);
            }
            return false;
        }

        /**
         * Publishes the frame as the current output at this index only when the decoder is ready
         * and a frame buffer exists; next is told either way.
         */
        @Override
        public void onRenderFrame(Frame frame) {
            if (decoder.isFrameReady() && frame != null && plugin != null) {
                AVPluginPlayer.FrameOutput output = plugin.getPlayer(decoder.getIndex());
                output.setTimestamp(frame.getTimestamp());
                output.setFrame(frame);
            }
            if (next != null) {
                next.onRenderFrame(frame);
            }
        }
        /**
         * Stops the clock, then moves it to the seek result's timestamp. A null frame leaves the
         * clock position and the output timestamp unchanged.
         */
        @Override
        public void onSeekDone(Frame frame) {
            decoder.getClock().setTickEnabled(false);
            if (frame != null) {
                decoder.getClock().seekTo(true, frame.getTimestamp());
            }
            if (plugin != null) {
                AVPluginPlayer.FrameOutput output = plugin.getPlayer(decoder.getIndex());
                if (frame != null) {
                    output.setTimestamp(frame.getTimestamp());
                }
            }
            if (next != null) {
                next.onSeekDone(frame);
            }
        }
        /**
         * Does the same clock and output update as onSeekDone but leaves ticking as it is.
         */
        @Override
        public void onFrameDecoded(Frame frame) {
            if (frame != null) {
                decoder.getClock().seekTo(true, frame.getTimestamp());
            }
            if (plugin != null) {
                AVPluginPlayer.FrameOutput output = plugin.getPlayer(decoder.getIndex());
                if (frame != null) {
                    output.setTimestamp(frame.getTimestamp());
                }
            }
            if (next != null) {
                next.onFrameDecoded(frame);
            }
        }
        @Override
        public void onEndOfStream() {
            decoder.getClock().resetAll();
            if (next != null) {
                next.onEndOfStream();
            }
        }
        @Override
        public void onStop() {
            decoder.getClock().setTickEnabled(false);
            if (next != null) {
                next.onStop();
            }
        }
        /**
         * Must run before any event arrives, because every callback dereferences decoder. plugin
         * is read once here, so a frame buffer set on source later is not seen.
         */
        public void bind(@NonNull PlayerAccess source, PreloadDecoder decoder, PlaybackHandler.PlaybackListener listener) {
            this.decoder = decoder;
            this.plugin = source.getFrameBuffer();
            this.next = listener;
        }
        @Override
        public void onPause() {
            if (plugin != null) {
                AVPluginPlayer.FrameOutput output = plugin.getPlayer(decoder.getIndex());
                output.pause();
            }
            decoder.getClock().setTickEnabled(false);
            if (next != null) {
                next.onPause();
            }
        }
        @Override
        public void onRelease() {
            if (plugin != null) {
                AVPluginPlayer.FrameOutput output = plugin.getPlayer(decoder.getIndex());
                output.release();
            }
            decoder.getClock().resetClock();
            if (next != null) {
                next.onRelease();
            }
        }
        /**
         * Unlike the other events, reset is not forwarded to next.
         */
        @Override
        public void onReset() {
            if (plugin != null) {
                AVPluginPlayer.FrameOutput output = plugin.getPlayer(decoder.getIndex());
                output.pause();
            }
            decoder.getClock().setTickEnabled(false);
        }
    }
}
