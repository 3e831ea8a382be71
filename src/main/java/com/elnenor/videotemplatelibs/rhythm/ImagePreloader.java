/*
 * Decodes images into bitmaps on its own thread, ahead of use, and queues them as indexed cached
 * frames. run() loops until stopRequested. In state 2 it first waits on bufferLock until fewer
 * than bufferSize frames are queued, then copies the context, image list and frame count under
 * stateLock. A pending start (state 1 with startPending) clears both frame lists, decodes
 * prefetchCount frames after index, switches to state 2 and meets the barrier if one is set. In
 * state 2, each pass decodes one frame past lastIndex until frameCount is reached. stateLock
 * guards the state fields and bufferLock guards the frame lists.
 */
package com.elnenor.videotemplatelibs.rhythm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.videotemplatelibs.rhythm.entity.Image;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

public class ImagePreloader implements Runnable {

    private Context context;
    private final Object stateLock = new Object();
    private final Object bufferLock = new Object();
    /**
     * Number of frames decoded in one burst when a start is taken.
     */
    private final int prefetchCount;
    /**
     * Queue length at which the state-2 wait loop stops decoding and blocks.
     */
    private final int bufferSize;
    /**
     * Longest side passed to BitmapLoader, fixed in the constructor.
     */
    private final int maxWidth;
    /**
     * Decoded frames in decode order: offer appends and pop takes from the head.
     */
    private final LinkedList<CachedFrame> cachedFrames = new LinkedList<>();
    /**
     * Spare CachedFrame slots that decodeFrame reuses before allocating new ones.
     */
    private final LinkedList<CachedFrame> framePool = new LinkedList<>();
    /**
     * Index of the last decoded frame, published after each pass so state 2 resumes from it.
     */
    private int lastIndex = -1;
    /**
     * Frame before the first one decoded on start; decoding begins at index + 1.
     */
    private int index;
    /**
     * Returned by decodeFrame instead of the decoded index when an abort is pending.
     */
    private int abortIndex;
    private int frameCount;
    private ArrayList<Image> images;
    private CyclicBarrier barrier;
    /**
     * Set when state 2 has nothing left to decode; it keeps the wait loop blocked.
     */
    private volatile boolean reachedEnd;
    private boolean startPending;
    private boolean abortRequested;
    /**
     * run() decodes only when this is 1 with startPending (start burst) or 2 (buffering), and sets
     * it back to 0 when it exits.
     */
    private int state;
    private volatile boolean stopRequested;
    private volatile boolean running;

    public ImagePreloader(Context context, int prefetchCount, int bufferSize, boolean loop) {
        this.context = context;
        this.prefetchCount = prefetchCount;
        this.bufferSize = bufferSize;

        this.state = 0;

        // maxWidth is 60% of a 16:9 height built from the screen width capped at 1440: a 1080 px
        // screen gives height 1920 and maxWidth 1152.
        int width = DisplayUtils.screenWidth > 1440 ? 1440 : DisplayUtils.screenWidth;
        int height = (int) (width * 16f / 9f);
        this.maxWidth = (int) (height * 0.6f);

    }

    /**
     * Pops and clears every frame in both lists under bufferLock, dropping the bitmap references;
     * pool slots are discarded as well, not kept for reuse.
     */
    private void recycleFrames() {
        synchronized (bufferLock) {
            if (!cachedFrames.isEmpty()) {
                int size = cachedFrames.size();
                do {
                    CachedFrame frame = cachedFrames.pop();
                    if (frame != null) {
                        frame.clear();
                    }
                } while (--size > 0);
                cachedFrames.clear();
            }

            if (!framePool.isEmpty()) {
                int size = framePool.size();
                do {
                    CachedFrame frame = framePool.pop();
                    if (frame != null) {
                        frame.clear();
                    }
                } while (--size > 0);
                framePool.clear();
            }
        }
    }

    @Override
    public void run() {
        /**
         * Main loop
         */
        running = true;

        // Holds the last decoded index within a pass; it is reassigned from the shared state at
        // each snapshot.
        int decodeIndex = -1;
        while (!stopRequested) {
            boolean isReachedEnd = false;

            /**
             * 等待解析
             */
            while (!stopRequested && state == 2) {
                // This loop holds the thread while the buffer is full or the end was reached. It
                // leaves as soon as there is room, and otherwise sleeps until bufferLock is
                // notified.
                boolean hasData = false;
                synchronized (stateLock) {
                    if (state == 2) {
                        hasData = true;
                    } else if (state == 1) {
                        break;
                    }
                }
                if (hasData && !stopRequested) {
                    synchronized (bufferLock) {
                        // Leave the wait loop as soon as the buffer has room for another frame
                        if (!reachedEnd && cachedFrames.size() < bufferSize) {
                            break;
                        }
                        if (!stopRequested) {
                            try {
                                bufferLock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            if (stopRequested) {
                break;
            }

            // Snapshot the shared state
            boolean isInitialize = false;
            boolean isBufferPlay = false;
            Activity ctx;
            ArrayList<Image> images;
            int endIndex;
            synchronized (stateLock) {

                // The context must be an Activity or this cast throws ClassCastException.
                ctx = (Activity) this.context;

                images = this.images;
                endIndex = frameCount;

                // A start is taken once: startPending is cleared and state moves to 2 here, so
                // later passes buffer. Starting from index 4 with prefetchCount 3 decodes frames
                // 5, 6 and 7.
                if (state == 1 && startPending) {
                    isInitialize = true;
                    state = 2;
                    startPending = false;
                    decodeIndex = index;
                } else if (state == 2) {
                    isBufferPlay = true;
                    decodeIndex = lastIndex;
                } else {
                    decodeIndex = -1;
                }
            }

            if (isInitialize) {

                // Old frames are dropped before the burst, so the queue holds only frames from the
                // new start.
                recycleFrames();

                int needSize = prefetchCount;
                while (needSize > 0 && !stopRequested) {
                    // If an abort arrives mid-burst, decodeFrame returns abortIndex and the burst
                    // continues after it.
                    decodeIndex = decodeFrame(ctx, decodeIndex, images);
                    needSize--;
                }

                if (stopRequested) {
                    break;
                }
            } else {
                if (isBufferPlay) {
                    // One frame per pass. Once the last decoded index reaches frameCount, nothing
                    // more is decoded and reachedEnd makes the wait loop block.
                    if (decodeIndex < endIndex) {
                        decodeIndex = decodeFrame(ctx, decodeIndex, images);
                    } else {
                        isReachedEnd = true;
                    }
                }
            }
            // Publishes progress for the next pass. After a start burst it waits at the barrier if
            // one is set, then clears it so later passes skip it.
            synchronized (stateLock) {
                lastIndex = decodeIndex;
                reachedEnd = isReachedEnd;
                if (isInitialize) {
                    if (barrier != null) {
                        try {
                            barrier.await();
                            barrier = null;
                        } catch (BrokenBarrierException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // Clearing the flag lets a later run() on this instance start without a pending stop.
        stopRequested = false;

        running = false;
        // On exit the context reference is released and state returns to 0 before the frames are
        // cleared.
        synchronized (stateLock) {
            context = null;
            state = 0;
        }
        recycleFrames();
    }

    /**
     * Decodes the image after preIndex, queues it and returns the new last index. The choice wraps
     * around the list: with 3 images, index 7 uses image 1. A single image is always reused, and a
     * null or empty list queues a frame with a null bitmap.
     */
    private int decodeFrame(Activity context, int preIndex, ArrayList<Image> images) {
        Image img = null;
        int decodeIndex = preIndex + 1;
        Bitmap bmp = null;
        if (images != null) {
            int index = -1;
            int len = images.size();
            if (len > 1) {
                index = decodeIndex % len;
            } else if (len > 0) {
                index = 0;
            }
            if (index >= 0) {
                img = images.get(index);
            }
        }

        if (img != null) {
            // An empty path falls back to the resource ID. Decoding runs outside bufferLock, so
            // the lists stay available during the slow step.
            bmp = BitmapLoader.loadBitmap(context, TextUtils.isEmpty(img.getPath()) ?
                    img.getResID() : img.getPath(), maxWidth);
        }

        synchronized (bufferLock) {
            // A pending abort discards the decoded bitmap, queues nothing and returns abortIndex,
            // so decoding resumes from there.
            if (abortRequested) {
                abortRequested = false;
                return abortIndex;
            }

            CachedFrame frame;

            if (!framePool.isEmpty()) {
                frame = framePool.pop();
                if (frame != null) {
                    frame.clear();
                }
            } else {
                frame = new CachedFrame();
            }

            if (frame != null) {
                frame.index = decodeIndex;
                frame.bitmap = bmp;
            }

            if (frame != null) {
                cachedFrames.offer(frame);
            }
        }

        return decodeIndex;
    }

    /**
     * Queue slot pairing a decoded bitmap with its frame index; index -1 marks an empty slot.
     */
    private static class CachedFrame {
        private Bitmap bitmap;
        private int index;

        CachedFrame() {
            clear();
        }

        /**
         * Resets the slot; the bitmap reference is dropped without being recycled.
         */
        public void clear() {
            this.index = -1;
            this.bitmap = null;
        }
    }

}
