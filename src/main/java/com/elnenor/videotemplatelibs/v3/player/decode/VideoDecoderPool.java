/*
 * Runs one PlaybackHandler per video track, each on its own HandlerThread, and sends every
 * playback command to all of them. configure() sizes the thread list to the track count reported
 * by the player manager, then builds a fresh decoder for each slot and starts it seeking to the
 * requested position. Each command that returns the shared FrameBarrier first re-arms it with one
 * party per slot plus one. Only the slot-0 decoder uses the shared clock and forwards events to
 * the pool's listener; the others run on private clocks and drive their own reads. Every method
 * that touches the slot list is synchronized on the pool.
 */
package com.elnenor.videotemplatelibs.v3.player.decode;

import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnenor.videotemplatelibs.player.control.MultiPlayerManager;
import com.elnenor.videotemplatelibs.player.port.Frame;
import com.elnenor.videotemplatelibs.player.port.MediaSource2;
import com.elnenor.videotemplatelibs.v3.player.FrameBarrier;
import com.elnenor.videotemplatelibs.v3.player.GlRenderController;
import com.elnenor.videotemplatelibs.v3.player.PlaybackClock;
import com.elnenor.videotemplatelibs.v3.player.PlayerAccess;
import com.elnenor.videotemplatelibs.v3.player.PlayerController;

import java.util.Iterator;
import java.util.LinkedList;

public class VideoDecoderPool {

    /**
     * Pairs a decoding thread with the decoder that uses its looper. The decoder stays null from
     * slot creation until configure() builds one, which is why every loop checks it.
     */
    private static class DecoderSlot {
        private HandlerThread thread;
        private PlaybackDecoder decoder;
    }

    /**
     * Listener given to each decoder: it copies ready frames into the render target under the slot
     * index and passes events on to an optional downstream listener. bind() must run before the
     * decoder delivers frame callbacks, because those methods call decoder without a null check.
     */
    private static class ForwardingCallback implements PlaybackHandler.PlaybackListener {

        private int index = 0;
        private PlaybackDecoder decoder;
        private GlRenderController frameSink;
        private PlaybackHandler.PlaybackListener downstream;

        @Override
        public void onPrepared() {
            if (downstream != null)
                downstream.onPrepared();
        }

        @Override
        public boolean filterFrame(Frame frame) {
            if (decoder.isFrameReady() && frame != null) {
                if (frameSink != null)
                    frameSink.setRenderData(index, frame);
                if (downstream != null)
                    downstream.filterFrame(frame);
                else if (frame.getTimestamp() < decoder.getVideoDuration())
                    decoder.readIfPending();
            }
            return false;
        }

        @Override
        public void onRenderFrame(Frame frame) {
            if (decoder.isFrameReady() && frame != null) {
                if (frameSink != null)
                    frameSink.setRenderData(index, frame);
            }
            if (downstream != null)
                downstream.onRenderFrame(frame);
        }

        @Override
        public void onSeekDone(Frame frame) {
            if (decoder.isFrameReady() && frame != null) {
                if (frameSink != null)
                    frameSink.setRenderData(index, frame);
            }
            if (downstream != null)
                downstream.onSeekDone(frame);
        }

        @Override
        public void onFrameDecoded(Frame frame) {
            if (downstream != null)
                downstream.onFrameDecoded(frame);
        }

        @Override
        public void onEndOfStream() {
            if (downstream != null)
                downstream.onEndOfStream();
        }

        @Override
        public void onStop() {
            if (downstream != null)
                downstream.onStop();
        }

        /**
         * frameSink is read from the access object once here, so it stays fixed for the life of
         * this callback.
         */
        public void bind(int index, @NonNull PlayerAccess context, PlaybackDecoder decoder, PlaybackHandler.PlaybackListener downstream) {
            this.index = index;
            this.decoder = decoder;
            this.frameSink = context.getRenderTarget();
            this.downstream = downstream;
        }

        @Override
        public void onPause() {
            if (downstream != null)
                downstream.onPause();
        }

        @Override
        public void onRelease() {
            if (downstream != null)
                downstream.onRelease();
        }

        /**
         * Reset events are not passed downstream.
         */
        @Override
        public void onReset() {

        }
    }

    /**
     * The shared clock and listener go only to the slot-0 decoder; configure() gives the other
     * slots their own clock.
     */
    private final PlayerAccess videoSource;
    private final PlaybackClock options;
    private final PlaybackHandler.PlaybackListener listener;

    public VideoDecoderPool(PlayerAccess videoSource, PlaybackClock options, PlaybackHandler.PlaybackListener listener) {
        this.videoSource = videoSource;
        this.options = options;
        this.listener = listener;
    }

    /**
     * The player manager comes from the access object's getAudioComponent(), and getDuration()
     * allows for it being null.
     */
    public MultiPlayerManager getDecoder() {
        return videoSource.getAudioComponent();
    }

    private final LinkedList<DecoderSlot> workers = new LinkedList<>();

    /**
     * A single barrier reused across commands. Each command resets its party count before calling
     * the decoders, so a barrier returned by an earlier command is re-armed by the next one.
     */
    private final FrameBarrier tracker = new FrameBarrier();

    /**
     * The party count is the slot count plus one; for example, three slots give four parties.
     */
    public synchronized FrameBarrier prepare() {
        tracker.resetParties(workers.size() + 1);
        for (DecoderSlot slot : workers) {
            if (slot.decoder != null) slot.decoder.prepare();
        }
        return tracker;
    }

    /**
     * Asks each decoder to read if a read is pending; the barrier is not re-armed.
     */
    public synchronized void pause() {
        for (DecoderSlot slot : workers) {
            if (slot.decoder != null)
                slot.decoder.readIfPending();
        }
    }

    /**
     * Same as pause(), but only for the first slot in the list.
     */
    public synchronized void pauseFirst() {
        Iterator<DecoderSlot> iterator = workers.iterator();
        if (iterator.hasNext()) {
            DecoderSlot slot = iterator.next();
            if (slot.decoder != null)
                slot.decoder.readIfPending();
        }
    }


    /**
     * The duration comes from the manager, not from any decoder, and is 0 when there is no
     * manager.
     */
    public synchronized int getDuration() {
        MultiPlayerManager decoder = getDecoder();
        if (decoder != null)
            return decoder.getDuration();
        return 0;
    }

    /**
     * Reports the last timestamp of the first slot that has a decoder, or 0 when no slot has one.
     */
    public synchronized long getPosition() {
        for (DecoderSlot slot : workers) {
            if (slot.decoder != null)
                return slot.decoder.getLastTimestamp();
        }
        return 0;
    }

    /**
     * Only slot 0 is checked, and its frame-ready state is reported as the pool's state.
     */
    public synchronized boolean isPlaying() {
        if (workers.size() > 0) {
            if (workers.get(0).decoder != null)
                return workers.get(0).decoder.isFrameReady();
        }
        return false;
    }


    public synchronized FrameBarrier start() {
        tracker.resetParties(workers.size() + 1);
        for (DecoderSlot slot : workers) {
            if (slot.decoder != null)
                slot.decoder.start();
        }
        return tracker;
    }

    /**
     * Each decoder's clock is fully reset before that decoder is flushed.
     */
    public synchronized FrameBarrier stop() {
        tracker.resetParties(workers.size() + 1);
        for (DecoderSlot slot : workers) {
            if (slot.decoder != null) {
                slot.decoder.getClock().resetAll();
                slot.decoder.flush();
            }
        }
        return tracker;
    }

    public synchronized FrameBarrier play() {
        tracker.resetParties(workers.size() + 1);
        for (DecoderSlot slot : workers) {
            if (slot.decoder != null) {
                slot.decoder.pause();
            }
        }
        return tracker;
    }

    public synchronized FrameBarrier finish() {
        tracker.resetParties(workers.size() + 1);
        for (DecoderSlot slot : workers) {
            if (slot.decoder != null) {
                slot.decoder.getClock().resetAll();
                slot.decoder.play();
            }
        }
        return tracker;
    }

    /**
     * Steps: count the source's tracks and let the manager open it, trim or grow the slot list to
     * that count, re-arm the barrier, then replace every slot's decoder. Decoders are never
     * reused; each call builds new ones on the current threads. For example, with 2 slots and 5
     * tracks, three threads are added; with 5 slots and 2 tracks, the last three slots are removed
     * and their threads quit.
     */
    public synchronized FrameBarrier configure(@Nullable MediaSource2 player, int seekPosition) {
        MultiPlayerManager manager = getDecoder();
        int count = 0;
        if (manager != null) {
            count = manager.countPlayers(player);
            manager.openSource(player, seekPosition);
        }
        // Surplus slots are taken from the tail, so the lowest indices, including slot 0, keep
        // their threads.
        if (workers.size() > count) {
            int size = workers.size() - count;
            for (int i = 0; i < size; i++) {
                DecoderSlot slot = workers.pollLast();
                if (slot != null) {
                    PlayerController.logInfo("release V: " + i);
                    slot.thread.quitSafely();
                }
            }
        } else {
            int size = count - workers.size();
            for (int i = 0; i < size; i++) {
                HandlerThread thread = new HandlerThread("Video_decode_thread_" + i);
                thread.setPriority(Thread.MAX_PRIORITY);
                thread.start();
                DecoderSlot slot = new DecoderSlot();
                slot.thread = thread;
                workers.add(slot);
            }
        }
        if (manager == null) workers.size();
        // The barrier is re-armed after resizing, so its party count matches the final slot count.
        tracker.resetParties(workers.size() + 1);
        for (int i = 0; i < workers.size(); i++) {
            DecoderSlot slot = workers.get(i);
            PlaybackDecoder decoder;
            // Slot 0 shares the pool clock and forwards callbacks to the pool listener. Every
            // other slot gets a private clock that starts not playing and a callback with no
            // downstream, so its filterFrame requests further reads by itself.
            if (i == 0) {
                ForwardingCallback callback = new ForwardingCallback();
                decoder = new PlaybackDecoder(slot.thread.getLooper(), manager, i, options, tracker, callback);
                // bind() runs before seekFrame, so the callback already knows its decoder and
                // render target when the first frames arrive.
                callback.bind(i, videoSource, decoder, listener);
            } else {
                PlaybackClock clock = new PlaybackClock(videoSource, false);
                clock.setPlaying(false);
                ForwardingCallback callback = new ForwardingCallback();
                decoder = new PlaybackDecoder(slot.thread.getLooper(), manager, i, clock, tracker, callback);
                callback.bind(i, videoSource, decoder, null);
            }
            slot.decoder = decoder;
            MediaSource2 source = manager.getPlayer(player, i);
            // Every track's player gets the same seeking flag from the access object as its cancel
            // flag.
            decoder.getPlayerPort().setCancelFlag(videoSource.getSeekingFlag());
            // All decoders seek to the same position, each using its own track taken from the
            // source by index.
            decoder.seekFrame(source, seekPosition);
        }
        return tracker;
    }

    /**
     * All decoders are told to release before any thread is asked to quit. quitSafely still lets
     * messages that are already due run. The slot list is emptied, so the next configure() starts
     * from zero threads.
     */
    public synchronized FrameBarrier release() {
        tracker.resetParties(workers.size() + 1);
        for (DecoderSlot slot : workers) {
            if (slot.decoder != null) {
                slot.decoder.getClock().resetClock();
                slot.decoder.release();
            }
        }
        for (DecoderSlot slot : workers) {
            slot.thread.quitSafely();
        }
        workers.clear();
        return tracker;
    }

    /**
     * resetClock() is used here and in suspendAll(), whereas stop(), finish() and seekTo() call
     * resetAll().
     */
    public synchronized FrameBarrier pauseAll() {
        tracker.resetParties(workers.size() + 1);
        for (DecoderSlot slot : workers) {
            if (slot.decoder != null) {
                slot.decoder.getClock().resetClock();
                slot.decoder.startVideo();
            }
        }
        return tracker;
    }

    public synchronized FrameBarrier suspendAll() {
        tracker.resetParties(workers.size() + 1);
        for (DecoderSlot slot : workers) {
            if (slot.decoder != null) {
                slot.decoder.getClock().resetClock();
                slot.decoder.pauseVideo();
            }
        }
        return tracker;
    }

    /**
     * Resets each decoder without touching its clock.
     */
    public synchronized FrameBarrier resumeAll() {
        tracker.resetParties(workers.size() + 1);
        for (DecoderSlot slot : workers) {
            if (slot.decoder != null) {
                slot.decoder.reset();
            }
        }
        return tracker;
    }

    /**
     * Flushes the video decoders without re-arming or returning the barrier.
     */
    public synchronized void cancelAll() {
        for (DecoderSlot slot : workers) {
            if (slot.decoder != null)
                slot.decoder.flushVideoDecoder();
        }
    }

    /**
     * Order per slot: the clock is fully reset, then moved to progress, and only then is the
     * decoder asked to seek, so the clock already holds the target before the seek starts.
     */
    public synchronized FrameBarrier seekTo(int progress) {
        tracker.resetParties(workers.size() + 1);
        for (DecoderSlot slot : workers) {
            if (slot.decoder != null) {
                slot.decoder.getClock().resetAll();
                slot.decoder.getClock().seekTo(false, progress);
                slot.decoder.seek(progress);
            }
        }
        return tracker;
    }

}
