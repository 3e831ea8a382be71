/*
 * Fans one audio decode task out to one worker per audio track, each worker being a
 * SingleAudioDecodeTask on its own maximum-priority HandlerThread. prepare rebuilds the worker
 * list from the track count that a MultiPlayerController renderer reports. Worker 0 gets this
 * proxy's frame source and callback, while each other worker gets its own SyncedPlayerClock and a
 * ProxyDecodeCallback that feeds the matching MultiTrackAudioPlayer output. The lifecycle and
 * request overrides drive only worker 0, and the methods ending in Workers drive the rest, so
 * acting on every track needs both calls. prepare, releaseAll and setSuspended touch every worker.
 */
package com.elnenor.videotemplatelibs.player;

import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.elnenor.videotemplatelibs.player.port.Decoder;
import com.elnenor.videotemplatelibs.player.port.Frame;
import com.elnenor.videotemplatelibs.player.port.ILife;
import com.elnenor.videotemplatelibs.player.port.MediaSource2;
import com.elnenor.videotemplatelibs.player.port.PlayerControl;
import com.elnenor.videotemplatelibs.player.port.AudioResult;
import com.elnenor.videotemplatelibs.player.r.a.MultiTrackAudioPlayer;
import com.elnenor.videotemplatelibs.player.control.MultiPlayerController;
import com.elnenor.videotemplatelibs.utils.DebugLog;

import java.util.LinkedList;

public class MultiAudioDecodeTaskProxy extends AudioDecodeTask implements ILife {

    /**
     * Order matters: the overrides act on the first element, the master, while the methods ending
     * in Workers skip index 0.
     */
    private final LinkedList<DecoderWorker> workers = new LinkedList<>();

    MultiAudioDecodeTaskProxy(Looper looper, AVPluginPlayer player, PlayerControl frameSource, DecodeCallback<AudioResult> callback) {
        super(looper, player, frameSource, callback);
        // Creates worker 0 right away, so requests made before the first prepare already have a
        // target.
        createWorker();
    }



    private void createWorker() {
        // The random suffix makes thread names differ between instances.
        HandlerThread thread = new HandlerThread("audio_decode_thread_0" + (Math.random()*1000f));
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
        DecoderWorker worker = new DecoderWorker();
        worker.thread = thread;
        // Worker 0 shares the proxy's frameSource and callback, so its results reach the same
        // listener as the proxy's.
        worker.decoder = new SingleAudioDecodeTask(0, worker.thread.getLooper(), player, frameSource, callback);
        workers.add(worker);
    }

    /**
     * Index 0 is skipped here; the master is started through requestStart.
     */
    public synchronized void startWorkers() {
        for (int i = 0; i < workers.size(); i++) {
            if (i != 0) {
                DecoderWorker dWorker = workers.get(i);
                if (dWorker.decoder != null) {
                    dWorker.decoder.requestStart();
                }
            }
        }
    }

    public synchronized void seekWorkers(int timeMs, int profile, boolean seekBigInvalidate) {
        for (int i = 0; i < workers.size(); i++) {
            if (i != 0) {
                DecoderWorker dWorker = workers.get(i);
                if (dWorker.decoder != null) {
                    // The worker's own frame source gets prepare() before each forwarded request,
                    // the same pattern the overrides follow.
                    dWorker.decoder.frameSource.prepare();
                    dWorker.decoder.seek(timeMs, profile, seekBigInvalidate);
                }
            }
        }
    }

    @Override
    public synchronized void reportError() {
        for (DecoderWorker dWorker : workers) {
            if (dWorker.decoder != null) {
                dWorker.decoder.frameSource.prepare();
                dWorker.decoder.reportError();
            }
            // NOTE: first worker is master decoder
            break;
        }
    }

    @Override
    public synchronized void requestStop() {
        for (DecoderWorker dWorker : workers) {
            if (dWorker.decoder != null) {
                dWorker.decoder.requestStop();
            }
            break;
        }
    }

    @Override
    public synchronized void decodeNow() {
        for (DecoderWorker dWorker : workers) {
            if (dWorker.decoder != null) {
                dWorker.decoder.decodeNow();
            }
            // NOTE: first worker is master decoder
            break;
        }
    }

    @Override
    public synchronized void prepare(@Nullable MediaSource2 dataSource, int startTime) {
        long startT = System.currentTimeMillis();
        for (DecoderWorker dWorker : workers) {
            // releaseAll clears that decoder's queue and releases its decoder on this thread,
            // before the decoder reference is set to null.
            dWorker.decoder.releaseAll();
            dWorker.decoder = null;
        }
        // The track count defaults to 1 and never drops below 1; for example, countPlayers
        // returning 0 still leaves one worker.
        int trackCount = 1;
        if (player.getAudioRenderer() instanceof MultiPlayerController){
            MultiPlayerController ctrl = (MultiPlayerController) player.getAudioRenderer();
            trackCount = ctrl.countPlayers(dataSource);
            if (trackCount < 1) {
                trackCount = 1;
            }
            // The controller opens the source before any worker decoder prepares its per-track
            // player.
            ctrl.openSource(dataSource, 0);
        }
        // Surplus workers are removed from the tail and their threads quit safely; for example, 3
        // workers and 1 track removes 2 and keeps index 0.
        if (workers.size() > trackCount) {
            int r = workers.size() - trackCount;
            for (int i = 0; i < r; i++) {
                DecoderWorker dWorker = workers.pollLast();
                if (dWorker != null) {
                    dWorker.thread.quitSafely();
                }
            }
        } else {
            // Missing workers are appended with a thread but no decoder; the loop below assigns
            // one.
            int c = trackCount - workers.size();
            for (int i = 0; i < c; i++) {
                HandlerThread thread = new HandlerThread("audio_decode_thread_" + i + (Math.random()*1000f));
                thread.setPriority(Thread.MAX_PRIORITY);
                thread.start();
                DecoderWorker worker = new DecoderWorker();
                worker.thread = thread;
                workers.add(worker);
            }
        }
        // Worker 0 is wired to the proxy's frameSource and callback. Each other worker gets its
        // own clock as its frame source, plus a callback that is bound to that decoder after
        // construction.
        for (int i = 0; i < workers.size(); i++) {
            DecoderWorker dWorker = workers.get(i);
            if (i == 0) {
                dWorker.decoder = new SingleAudioDecodeTask(i, dWorker.thread.getLooper(), super.player, frameSource, callback);
            } else {
                SyncedPlayerClock clock = new SyncedPlayerClock();
                ProxyDecodeCallback cb = new ProxyDecodeCallback(clock);
                SingleAudioDecodeTask d = new SingleAudioDecodeTask(i, dWorker.thread.getLooper(), super.player, clock, cb);
                // Binding sets the callback's player, decoder and error sink; the callback fields
                // used by its methods are only set here.
                cb.bindDecoder(d);
                dWorker.decoder = d;
            }
            // Without a MultiPlayerController, every worker prepares the same source; with one,
            // worker i prepares ctrl.getPlayer(dataSource, i).
            if (!(player.getAudioRenderer() instanceof MultiPlayerController)){
                dWorker.decoder.prepare(dataSource, startTime);
            } else {
                MultiPlayerController ctrl = (MultiPlayerController) player.getAudioRenderer();
                if (ctrl != null) {
                    dWorker.decoder.prepare(ctrl.getPlayer(dataSource, i), startTime);
                }
            }
        }

        long endT = System.currentTimeMillis();
        // Only prepares that take longer than 5 ms are logged.
        if ((endT - startT) > 5) {
            DebugLog.logVerbose("TTTT  time:" + (endT - startT));
        }
    }

    @Override
    public synchronized void requestRelease() {
        // Only the master is released here; releaseWorkers covers the others.
        for (DecoderWorker dWorker : workers) {
            if (dWorker.decoder != null) {
                dWorker.decoder.frameSource.prepare();
                dWorker.decoder.requestRelease();
            }
            // NOTE: first worker is master decoder
            break;
        }
    }

    @Override
    public synchronized void releaseAll() {
        for (DecoderWorker dWorker : workers) {
            if (dWorker.decoder != null) {
                dWorker.decoder.frameSource.pause();
                dWorker.decoder.frameSource.start();
                dWorker.decoder.releaseAll();
            }
        }
        for (DecoderWorker dWorker : workers) {
            dWorker.thread.quitSafely();
        }
        workers.clear();
    }

    @Override
    public synchronized void requestStart() {
        for (DecoderWorker dWorker : workers) {
            if (dWorker.decoder != null) {
                dWorker.decoder.requestStart();
            }
            // NOTE: first worker is master decoder
            break;
        }
    }


    @Override
    public synchronized void onDestroy() {
        for (DecoderWorker dWorker : workers) {
            if (dWorker.decoder != null) {
                dWorker.decoder.frameSource.prepare();
                dWorker.decoder.onDestroy();
            }
            // NOTE: first worker is master decoder
            break;
        }
    }

    @Override
    public synchronized void onPause() {
        for (DecoderWorker dWorker : workers) {
            if (dWorker.decoder != null) {
                dWorker.decoder.onPause();
            }
            // NOTE: first worker is master decoder
            break;
        }
    }

    @Override
    public synchronized void onResume() {
        for (DecoderWorker dWorker : workers) {
            if (dWorker.decoder != null) {
                dWorker.decoder.frameSource.prepare();
                dWorker.decoder.onResume();
            }
            // NOTE: first worker is master decoder
            break;
        }
    }

    @Override
    public synchronized void seek(int timeMs, int profile, boolean seekBigInvalidate) {
        for (DecoderWorker dWorker : workers) {
            if (dWorker.decoder != null) {
                dWorker.decoder.frameSource.prepare();
                dWorker.decoder.seek(timeMs, profile, seekBigInvalidate);
            }
            // NOTE: first worker is master decoder
            break;
        }
    }

    @Override
    synchronized void setSuspended(boolean flag) {
        for (DecoderWorker dWorker : workers) {
            if (dWorker.decoder != null) {
                dWorker.decoder.setSuspended(flag);
            }
        }
    }



    /**
     * The error is reported only to the non-master workers, mirroring how reportError handles the
     * master.
     */
    public synchronized void reportErrorToWorkers() {
        for (int i = 0; i < workers.size(); i++) {
            if (i != 0) {
                DecoderWorker dWorker = workers.get(i);
                if (dWorker.decoder != null) {
                    dWorker.decoder.frameSource.prepare();
                    dWorker.decoder.reportError();
                }
            }
        }
    }

    /**
     * Posts destroy to every worker except the master.
     */
    public synchronized void destroyWorkers() {
        for (int i = 0; i < workers.size(); i++) {
            if (i != 0) {
                DecoderWorker dWorker = workers.get(i);
                if (dWorker.decoder != null) {
                    dWorker.decoder.frameSource.prepare();
                    dWorker.decoder.onDestroy();
                }
            }
        }
    }

    /**
     * Pauses every worker except the master, without calling prepare() on their frame sources.
     */
    public synchronized void pauseWorkers() {
        for (int i = 0; i < workers.size(); i++) {
            if (i != 0) {
                DecoderWorker dWorker = workers.get(i);
                if (dWorker.decoder != null) {
                    dWorker.decoder.onPause();
                }
            }
        }
    }

    public synchronized void resumeWorkers() {
        for (int i = 0; i < workers.size(); i++) {
            if (i != 0) {
                DecoderWorker dWorker = workers.get(i);
                if (dWorker.decoder != null) {
                    dWorker.decoder.frameSource.prepare();
                    dWorker.decoder.onResume();
                }
            }
        }
    }

    /**
     * Stops every non-master worker, cancelling its queued decode steps.
     */
    public synchronized void stopWorkers() {
        for (int i = 0; i < workers.size(); i++) {
            if (i != 0) {
                DecoderWorker dWorker = workers.get(i);
                if (dWorker.decoder != null) {
                    dWorker.decoder.requestStop();
                }
            }
        }
    }

    /**
     * Posts an immediate decode to every non-master worker, whatever its state.
     */
    public synchronized void decodeOnWorkers() {
        for (int i = 0; i < workers.size(); i++) {
            if (i != 0) {
                DecoderWorker dWorker = workers.get(i);
                if (dWorker.decoder != null) {
                    dWorker.decoder.decodeNow();
                }
            }
        }
    }

    /**
     * Queues release on every non-master worker; their threads keep running until releaseAll.
     */
    public synchronized void releaseWorkers() {
        for (int i = 0; i < workers.size(); i++) {
            if (i != 0) {
                DecoderWorker dWorker = workers.get(i);
                if (dWorker.decoder != null) {
                    dWorker.decoder.frameSource.prepare();
                    dWorker.decoder.requestRelease();
                }
            }
        }
    }

    /**
     * Pairs a thread with the decode task that runs on its looper. The decoder is null only for a
     * newly appended worker until prepare assigns one, and briefly during prepare's teardown.
     */
    private static class DecoderWorker {

        private HandlerThread thread;
        private AudioDecodeTask decoder;
    }


    /**
     * Callback for each non-master worker; it sends that worker's results to the
     * MultiTrackAudioPlayer output at the decoder's stream index. bindDecoder must run before any
     * callback fires, because player, decoder and errorSink are set there.
     */
    private static class ProxyDecodeCallback implements AbsDecodeTask
            .DecodeCallback<AudioResult> {

        /**
         * Holds the error code of the latest frame or packet; it is set to 0 when there is none.
         */
        private volatile AVPluginPlayer.ErrorState errorSink;
        private AVPluginPlayer player;
        /**
         * The worker's private clock; onFrameDecoded uses it to set options on the track output.
         */
        private PlayerControl frameSource;
        private SingleAudioDecodeTask decoder;


        public ProxyDecodeCallback(PlayerControl sparseClock) {
            this.frameSource = sparseClock;
        }

        @Override
        public void onDestroy() {
        }



        /**
         * Moves the track output to the first frame's timestamp; a null frame changes nothing and
         * is logged as −1.
         */
        public void onReplay(Frame frame) {
            MultiTrackAudioPlayer sink = (MultiTrackAudioPlayer) player.getAudioSink();
            if (sink != null) {
                AVPluginPlayer.FrameOutput p = sink.getPlayer(this.decoder.getStreamIndex());
                if (p != null) {
                    if (frame != null) {
                        p.setTimestamp(frame.getTimestamp());
                    }
                }
            }
            DebugLog.logVerbose("onReplay: " + (frame != null ? frame.getTimestamp() : -1));
        }


        @Override
        public void onStopped() {
            MultiTrackAudioPlayer sink = (MultiTrackAudioPlayer) player.getAudioSink();
            if (sink != null) {
                AVPluginPlayer.FrameOutput p = sink.getPlayer(this.decoder.getStreamIndex());
                if (p != null) {
                    p.pause();
                }
            }
        }

        @Override
        public void onSeekDone(Frame frame, boolean seekFullInvalidate, int targetTime) {
            MultiTrackAudioPlayer sink = (MultiTrackAudioPlayer) player.getAudioSink();
            if (sink != null) {
                AVPluginPlayer.FrameOutput p = sink.getPlayer(this.decoder.getStreamIndex());
                if (p != null) {
                    if (frame != null) {
                        p.setTimestamp(frame.getTimestamp());
                    }
                }
            }
        }

        @Override
        public void onFrameReady(Frame targetObjectRef, boolean release) {
            boolean end = false;
            if (targetObjectRef != null) {
                targetObjectRef.getTimestamp();
                end = targetObjectRef.isEnd();
                errorSink.setErrorWhat(targetObjectRef.getError());
            } else {
                errorSink.setErrorWhat(0);
                end = true;
            }
            if (!end) {
                // Any player action other than none or play counts as busy.
                boolean busy = player.getAction() != AVPluginPlayer.Action.none &&
                        player.getAction() != AVPluginPlayer.Action.play;
                if (!player.isBusy() && !busy) {
                    MultiTrackAudioPlayer sink = (MultiTrackAudioPlayer) player.getAudioSink();
                    if (sink != null) {
                        AVPluginPlayer.FrameOutput p = sink.getPlayer(this.decoder.getStreamIndex());
                        if (p != null) {
                            if (targetObjectRef != null) {
                                p.queueFrame(targetObjectRef);
                            }
                        }
                    }
                    decoder.decodeIfPlaying();
                }
            }
        }

        @Override
        public void onReleased() {
            decoder.frameSource.pause();
            decoder.frameSource.start();
            if (player.getPlayerController() != null) {
                MultiTrackAudioPlayer sink = (MultiTrackAudioPlayer) player.getAudioSink();
                if (sink != null) {
                    AVPluginPlayer.FrameOutput p = sink.getPlayer(this.decoder.getStreamIndex());
                    if (p != null) {
                        p.release();
                    }
                }
                Decoder d = decoder.getDecoder();
                if (d != null) {
                    d.release();
                }
            }
        }


        @Override
        public void onFrameDecoded(AudioResult packet) {
            AVPluginPlayer.AudioSync ret = new AVPluginPlayer.AudioSync();
            boolean isReady = false;
            if (packet != null) {
                isReady = packet.isReady();
                ret.setActive(isReady);
                ret.setBuffering(!isReady);
                ret.setPaused(!isReady);
                ret.setSource(packet.getFrame());
                errorSink.setErrorWhat(packet.getError());
            } else {
                errorSink.setErrorWhat(0);
            }
            Decoder avMediaDecoder = decoder.getDecoder();
            if (avMediaDecoder != null) {
                decoder.frameSource.setLooping(true);
                decoder.frameSource.setSize(avMediaDecoder.getDuration(), 0);
                decoder.frameSource.setVolume(avMediaDecoder.getFrameRate());

                MultiTrackAudioPlayer sink = (MultiTrackAudioPlayer) player.getAudioSink();
                if (sink != null) {
                    AVPluginPlayer.FrameOutput p = sink.getPlayer(this.decoder.getStreamIndex());

                    if (frameSource != null) {
                        frameSource.setOptions(p, false);
                        if (p != null) {
                            p.setTimestamp(ret.getSource() != null ? ret.getSource().getTimestamp() : 0);
                        }
                    }
                    if (p != null) {
                        p.setFrame(ret.getSource());
                    }
                }
            }
        }

        /**
         * Creates a fresh ErrorState and takes the player from the task, so a callback bound to a
         * new decoder starts with no error.
         */
        public void bindDecoder(SingleAudioDecodeTask task) {
            errorSink = new AVPluginPlayer.ErrorState();
            this.player = task.player;
            this.decoder = task;
        }

        @Override
        public void onError() {
            decoder.frameSource.pause();
            decoder.frameSource.start();
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onResume() {

        }
    }
}
