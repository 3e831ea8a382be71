package com.elnenor.videotemplatelibs.v3.video.decoder;

import android.content.Context;

import com.elnenor.videotemplatelibs.player.port.Frame;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Software video decoder at a fixed frame rate whose decoding runs on its own thread: every call
 * into the decoder is made there and the caller waits for it. (No frame is decoded ahead, because
 * FrameRateDecoder reuses and restamps the frame object it returns.)
 */
public class ThreadedFrameDecoder extends FrameRateDecoder {
    private volatile Thread workerThread;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ThreadedFrameDecoder");
        t.setPriority(Thread.MAX_PRIORITY);
        workerThread = t;
        return t;
    });

    public ThreadedFrameDecoder(Context context, FrameDecoder.Config config, int frameRate) {
        super(context, frameRate);
        call(() -> {
            ThreadedFrameDecoder.super.setSource(config);
            return null;
        });
    }

    private <T> T call(Callable<T> task) {
        try {
            // The decoder may call its own overridden methods while on the worker thread.
            if (Thread.currentThread() == workerThread) {
                return task.call();
            }
            return worker.submit(task).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Frame nextFrame() {
        return call(ThreadedFrameDecoder.super::nextFrame);
    }

    @Override
    public boolean seek(int position) {
        Boolean done = call(() -> ThreadedFrameDecoder.super.seek(position));
        return done != null && done;
    }

    @Override
    public boolean reset() {
        Boolean done = call(ThreadedFrameDecoder.super::reset);
        return done != null && done;
    }

    @Override
    public void release() {
        call(() -> {
            ThreadedFrameDecoder.super.release();
            return null;
        });
        worker.shutdown();
    }
}
