/*
 * Runs a FrameDecoder on its own worker thread, started in the constructor, and keeps up to
 * maxQueued decoded frames in a queue that nextFrame polls. seek, reset and release only set
 * volatile flags under lock and wake the worker, which then applies them. A pending reset or seek
 * clears the queue and repositions the decoder before more frames are decoded. The decoder is
 * opened lazily on the worker's first pass, using any seek requested earlier as its start time.
 * After release the worker frees the decoder and drops the queue, and nextFrame then returns null.
 */
package app.video.decode;

import android.content.Context;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 视频帧预先解码工具类
 */
public class FramePrefetcher implements MediaSource2, Runnable {
    /**
     * Guards flag changes by callers against the worker's decoding step, so a seek or reset cannot
     * interleave with a frame being queued.
     */
    private final Object lock;
    /**
     * The worker waits on this monitor while the queue is full, and every public operation
     * notifies it.
     */
    private final Object waitLock;
    private final int cacheSize;
    private FrameDecoder.DecodeOptions options;
    private volatile FrameDecoder decoder;
    private Context context;

    private int maxQueued;// 最大队列存储的帧数
    /**
     * Set to null on shutdown, which is why nextFrame reads it into a local before use.
     */
    private volatile ConcurrentLinkedQueue<FrameData> frames;
    private volatile boolean resetPending;
    /**
     * Set when decoding throws, which stops nextFrame from waiting for frames.
     */
    private volatile boolean failed;
    private volatile boolean seekPending;
    private volatile int seekTarget;
    /**
     * True while the worker loop is alive and set false on shutdown, which ends nextFrame's
     * polling.
     */
    private volatile boolean active;
    private volatile boolean released;
    /**
     * Becomes true after the worker's first pass and false once the decoder has been released.
     */
    private volatile boolean running;
    private volatile boolean formatAdjust;

    /**
     * Defaults to formatAdjust on and a queue of one frame.
     */
    public FramePrefetcher(Context context, FrameDecoder.DecodeOptions options) {
        this(context, options, true, 1);
    }

    public FramePrefetcher(Context context, FrameDecoder.DecodeOptions options, boolean formatAdjust, int maxQueued) {
        this.lock = new Object();
        this.waitLock = new Object();
        this.cacheSize = 2;
        this.context = context;
        this.options = options;
        this.active = true;
        this.maxQueued = maxQueued;
        this.formatAdjust = formatAdjust;
        this.frames = new ConcurrentLinkedQueue<>();
        // The worker starts at once and opens the decoder on its first pass.
        new Thread(this).start();
    }

    private void wakeWorker() {
        synchronized (this.waitLock) {
            this.waitLock.notifyAll();
        }
    }

    @Override
    public boolean seek(int destMs) {
        synchronized (this.lock) {
            this.frames.clear();
            this.seekPending = true;
            this.seekTarget = destMs;
        }
        wakeWorker();
        return true;
    }

    public boolean isRunning() {
        return this.running;
    }

    @Override
    public FrameData nextFrame() {
        while (!this.released && this.active && !failed) {
            try {
                FrameData data = null;
                ConcurrentLinkedQueue<FrameData> queue = this.frames;
                if (queue != null && !queue.isEmpty() && !this.resetPending) {
                    data = queue.poll();
                }
                wakeWorker();
                if (data == null) {
                    Thread.sleep(2L);
                } else {
                    return data;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public int getStartPos() {
        return decoder != null ? decoder.getStartPos() : options.startTime;
    }

    @Override
    public void release() {
        synchronized (this.lock) {
            this.released = true;
        }
        wakeWorker();
    }

    @Override
    public boolean reset() {
        synchronized (this.lock) {
            this.frames.clear();
            this.resetPending = true;
        }
        wakeWorker();
        return true;
    }

    @Override
    public void run() {
        while (true) {
            if (!this.released) {
                this.active = true;
                // A reset is applied before anything else, so stale frames are cleared and the
                // decoder rewinds to its start.
                if (this.resetPending) {
                    this.frames.clear();
                    if (this.decoder != null) {
                        this.decoder.reset();
                    }
                    this.resetPending = false;
                }

                // When the queue is full the worker waits unless a seek is pending, and a pending
                // seek is applied right away so the refill starts from the new position.
                if (this.frames.size() >= this.maxQueued) {
                    if (!this.seekPending) {
                        synchronized (this.waitLock) {
                            if (!this.released) {
                                try {
                                    // Waits with no timeout; the notify from nextFrame's polling
                                    // or from any public call resumes it.
                                    this.waitLock.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        synchronized (this.lock) {
                            frames.clear();
                            this.decoder.seek(this.seekTarget);
                            this.seekTarget = 0;
                            this.seekPending = false;
                        }
                    }

                    this.running = true;
                    continue;
                }

                try {
                    FrameData data;
                    synchronized (this.lock) {
                        if (this.decoder == null) {
                            this.decoder = new FrameDecoder(this.context);
                            // A seek requested before the decoder existed becomes open's start
                            // time, and otherwise 0 makes open seek to startTime.
                            this.seekTarget = this.seekPending ? this.seekTarget : 0;
                            this.decoder.open(this.options, this.formatAdjust, this.seekTarget);
                            this.seekTarget = 0;
                            this.seekPending = false;
                        }

                        if (this.seekPending) {
                            frames.clear();
                            this.decoder.seek(this.seekTarget);
                            this.seekTarget = 0;
                            this.seekPending = false;
                        }

                        data = this.decoder.nextFrame();
                        // The frame is discarded if a reset, seek or release arrived since the
                        // checks above, so it never lands in a cleared queue.
                        if (!this.resetPending && !this.seekPending && !this.released) {
                            if (data == null) {
                                // A null from the decoder is queued as an end marker, so the
                                // consumer sees the end instead of polling forever.
                                data = new FrameData();
                                data.setEnd(true);
                            }
                            frames.offer(data);
                        } else {
                            frames.clear();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception marks the prefetcher failed, which makes nextFrame return
                    // null.
                    failed = true;
                }
                this.running = true;
                continue;
            }

            // Shutdown after release: frees the decoder on this thread, drops the queue and clears
            // active.
            if (this.decoder != null) {
                this.decoder.release();
                this.decoder = null;
                this.running = false;
            }

            if (this.frames != null) {
                this.frames.clear();
                this.frames = null;
            }

            this.active = false;
            return;
        }
    }
}
