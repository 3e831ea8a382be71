/*
 * Runs a video encoder on its own thread, draining encoded output each time a frame is signalled
 * and shutting the encoder down when asked to stop. Producers call signalFrame after drawing into
 * the input surface, and the loop wakes under a shared lock to drain pending output. stop sets a
 * quit flag under the same lock. The loop then sends end-of-stream, drains what remains and
 * releases the encoder. run sets finished under that lock, which stopAndWait polls before
 * reporting whether the encode succeeded.
 */
package com.elnenor.encode;

import android.view.Surface;

import java.io.IOException;

public class EncodeThread implements Runnable{
    /**
     * Counts failed drains across the whole loop; it is only reset when the loop starts, so
     * failures add up even with successful drains between them.
     */
    private int errorCount;
    private final int maxErrors = 10;
    private VideoEncoderCore encoder;
    private boolean quit=false;
    /**
     * Volatile because stopAndWait polls it from another thread without taking the lock.
     */
    private volatile boolean finished=false;
    private boolean frameReady=false;
    private final Object lock =new Object();
    /**
     * Volatile so isFailed and stopAndWait on other threads see the loop's latest verdict.
     */
    private volatile boolean failed=false;

    private void encodeLoop() throws InterruptedException {
        errorCount=0;
        try {
            while (true){
                synchronized (lock){
                    // quit is checked before frameReady, so a stop request wins over a pending
                    // frame; the final end-of-stream drain in the finally block still collects
                    // that frame's output.
                    if (quit){
                        break;
                    }else if (frameReady){
                        frameReady=false;
                    }else {
                        // After waking, continue re-checks both flags under the lock, so a
                        // spurious wakeup or a notify from the final finished signal never
                        // triggers an unneeded drain.
                        lock.wait();
                        continue;
                    }
                }

                try {
                    encoder.drainEncoder2(false);
                }catch (Exception e){
                    e.printStackTrace();
                    errorCount++;
                    // Clearing the encoder's error flag lets the next drain run; without it every
                    // later drainEncoder2 call would return at once.
                    encoder.clearError();
                }


                // With maxErrors at 10, the eleventh failed drain ends the loop and marks the
                // thread failed.
                if (errorCount>maxErrors){
                    failed=true;
                    break;
                }else {
                    failed=false;
                }
            }
        }finally {
            try {
                // The end-of-stream drain runs on every exit path, and release is in an inner
                // finally so the codec and muxer are freed even if that drain throws.
                encoder.drainEncoder2(true);
            }finally {
                encoder.release();
            }
        }
    }

    public boolean isFailed() {
        return failed;
    }

    public void signalFrame(){
        synchronized (lock) {
            // Frames signalled after run has ended are dropped, so no flag is left set for a loop
            // that will never read it.
            if (!finished) {
                frameReady = true;
                lock.notifyAll();
            }

        }
    }

    public void stop(){
        synchronized (lock) {
            quit = true;
            lock.notifyAll();
        }
    }

    public Surface getInputSurface(){
        return encoder.getInputSurface();
    }

    public EncodeThread(VideoEncoderCore encoder) {
        this.encoder = encoder;
    }

    public EncodeThread(VideoEncoderCore.EncodeConfig config) throws IOException {
        this(new VideoEncoderCore(config));
    }

    public boolean stopAndWait(){
        stop();
        // busy-waits until run() has finished
        while (!finished){

        }
        return !failed;
    }

    @Override
    public void run() {
        Thread.currentThread().setName("EncodeThread");
        try{
            encodeLoop();
        }catch (Exception e){
            e.printStackTrace();
            failed=true;
        }finally {
            synchronized (lock){
                finished=true;
                lock.notifyAll();
            }
        }
    }
}
