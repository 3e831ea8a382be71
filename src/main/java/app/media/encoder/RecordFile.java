/*
 * Owns the MediaMuxer of one .mp4 file and the encoders that register themselves in their
 * constructors. The caller runs prepare, checks isReady, then calls start, which begins each
 * encoder. As encoders drain, each output format calls addTrack, and the muxer starts when the
 * track count reaches the number of encoders. pause and resume switch isWritable, which drain
 * checks before each writeSample. finish and release stop every prepared encoder and close the
 * muxer at most once, deleting the file when it is not to be kept or nothing was written. The
 * encoders list is its own lock; muxer state is guarded by this object.
 */
package app.media.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * One recorded .mp4: the muxer and the encoders that write into it. The muxer starts once every
 * encoder has given its track; samples are kept out while the take is paused.
 */
public class RecordFile {
    private static final String TAG = "RecordFile";
    private final String path;
    private MediaMuxer muxer;
    private final List<BaseEncoder> encoders = new ArrayList<>();
    private int tracks;
    private volatile boolean muxerStarted;
    private volatile boolean paused;
    private boolean mirrored;
    private int rotation;
    private boolean released;

    public RecordFile(String dir, String name) {
        // A null dir falls back to java.io.tmpdir, and then to "/tmp".
        File d = new File(dir == null ? System.getProperty("java.io.tmpdir", "/tmp") : dir);
        d.mkdirs();
        // A null name becomes record_<millis>.mp4. Otherwise ".mp4" is added unless already
        // present: "take" becomes "take.mp4".
        String fileName = name == null ? "record_" + System.currentTimeMillis() + ".mp4" : (name.endsWith(".mp4") ? name : name + ".mp4");
        path = new File(d, fileName).getPath();
        try {
            // If creation fails, muxer stays null. isReady then returns false and addTrack returns
            // -1.
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            Log.e(TAG, "muxer: " + e);
        }
    }

    void addEncoder(BaseEncoder encoder) {
        synchronized (encoders) {
            encoders.add(encoder);
        }
    }

    public String getPath() {
        return path;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    /**
     * Passed to the muxer as its orientation hint when the muxer starts, so it must be set before
     * the last track is added.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /** Prepares every encoder. */
    public void prepare() throws IOException {
        synchronized (encoders) {
            for (BaseEncoder e : encoders) {
                if (!e.isPrepared()) e.prepare();
            }
        }
    }

    /** True when every encoder has its codec. */
    public boolean isReady() {
        synchronized (encoders) {
            // An empty encoder list or a missing muxer counts as not ready.
            if (encoders.isEmpty() || muxer == null) return false;
            for (BaseEncoder e : encoders) {
                if (!e.isPrepared()) return false;
            }
            return true;
        }
    }

    public void start() {
        synchronized (encoders) {
            for (BaseEncoder e : encoders) e.begin();
        }
    }

    public void pause() {
        paused = true;
        synchronized (encoders) {
            for (BaseEncoder e : encoders) e.pause();
        }
    }

    public void resume() {
        paused = false;
        synchronized (encoders) {
            for (BaseEncoder e : encoders) e.resume();
        }
    }

    /** Samples may be written: the muxer runs and the take is not paused. */
    public boolean isWritable() {
        // Read from encoder threads in drain, so both flags are volatile.
        return muxerStarted && !paused;
    }

    /**
     * Tracks can only be added before the muxer starts. Later calls get -1.
     */
    synchronized int addTrack(MediaFormat format) {
        if (muxer == null || muxerStarted) return -1;
        int index = muxer.addTrack(format);
        tracks++;
        // With an audio and a video encoder, the first call leaves tracks at 1 of 2. The second
        // call sets rotation, starts the muxer and wakes any thread waiting on this monitor.
        if (tracks >= encoders.size()) {
            muxer.setOrientationHint(rotation);
            muxer.start();
            muxerStarted = true;
            notifyAll();
        }
        return index;
    }

    synchronized void writeSample(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        // Synchronized with closeMuxer, so a write never reaches a muxer after it has been
        // released.
        if (muxerStarted && !released) muxer.writeSampleData(track, data, info);
    }

    synchronized void onEncoderStopped(BaseEncoder encoder) {
        // all stays true only when no encoder still holds a codec. The muxer is then closed and
        // the file kept.
        boolean all = true;
        for (BaseEncoder e : encoders) {
            if (e.isPrepared()) all = false;
        }
        if (all) closeMuxer(true);
    }

    /** Ends the take; save false deletes the file. */
    public void finish(boolean save) {
        stopEncoders();
        closeMuxer(save);
    }

    /** Ends the take and keeps what was written. */
    public void release() {
        stopEncoders();
        closeMuxer(true);
    }

    private void stopEncoders() {
        List<BaseEncoder> copy;
        synchronized (encoders) {
            // A snapshot is taken so each stop, which calls back into onEncoderStopped, runs
            // without holding the list lock.
            copy = new ArrayList<>(encoders);
        }
        for (BaseEncoder e : copy) {
            if (e.isPrepared()) e.stop(true);
        }
    }

    private synchronized void closeMuxer(boolean save) {
        // released makes closing happen at most once, so later calls return at once.
        if (released) return;
        released = true;
        // Something counts as written only if the muxer started, and a failing stop clears that.
        boolean wrote = muxerStarted;
        if (muxer != null) {
            try {
                if (muxerStarted) muxer.stop();
            } catch (Exception e) {
                Log.w(TAG, "stop: " + e);
                wrote = false;
            }
            try {
                muxer.release();
            } catch (Exception ignored) {
            }
            muxer = null;
        }
        muxerStarted = false;
        // The file is deleted when save is false or the muxer never started or stopped cleanly.
        if (!save || !wrote) new File(path).delete();
        List<BaseEncoder> copy = new ArrayList<>(encoders);
        for (BaseEncoder e : copy) {
            // Only video encoders receive onEncodeFinished.
            if (e.listener != null && e.isVideo) e.listener.onEncodeFinished(e);
        }
    }
}
