/*
 * Decodes thumbnails for a list of requests on a thread pool and forwards each result, possibly a
 * null bitmap, to a ResultListener. Each load call first stops the previous pool with shutdownNow,
 * then builds a new pool and submits one ThumbnailTask per request. Requests go either outward
 * from a chosen position, or front to back or back to front. Results arrive on pool threads, not
 * on the main thread.
 */
package com.elnenor.videosupportlibs.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThumbnailLoader
{

    /**
     * A private copy of the caller's list, so later changes to that list have no effect until
     * setRequests.
     */
    private List<ThumbnailRequest> requests;
    private ResultListener listener;
    private ExecutorService executor;
    private int threadCount;
    private int count;
    private boolean reverse;

    /**
     * For example, with 8 processors CORE_POOL_SIZE is 7 and MAX_POOL_SIZE is 17; with 2
     * processors they are 2 and 5.
     */
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    public static final int CORE_POOL_SIZE = Math.max(2, CPU_COUNT - 1);
    public static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * Tasks hold this callback only weakly; this field keeps it reachable for as long as the
     * loader is.
     */
    private ThumbnailTask.ThumbnailCallback callback = new ThumbnailTask.ThumbnailCallback()
    {
        @Override
        public void onResult(ThumbnailRequest request, Bitmap bitmap)
        {
            if (listener != null)
            {
                listener.onResult(request, bitmap);
            }
        }
    };

    public ThumbnailLoader(int threadCount, List<? extends ThumbnailRequest> requests, ResultListener listener)
    {
        this.requests = new ArrayList<ThumbnailRequest>();
        this.listener = listener;
        this.threadCount = threadCount;
        this.requests.addAll(requests);
        this.count = this.requests.size();
    }

    private void submit(Context context, ThumbnailRequest request)
    {
        ThumbnailTask task = new ThumbnailTask(context, request);
        task.setCallback(callback);
        executor.execute(task);
    }

    /**
     * shutdownNow interrupts running tasks and discards queued ones; tasks check the interrupt
     * flag before decoding and before reporting.
     */
    public void shutdown()
    {
        if (executor != null && !executor.isShutdown())
        {
            executor.shutdownNow();
        }
    }

    /**
     * Replaces the list without touching the running pool; the change applies to the next load
     * call.
     */
    public void setRequests(List<? extends ThumbnailRequest> requests)
    {
        this.requests.clear();
        this.requests.addAll(requests);
        this.count = this.requests.size();
    }

    public void loadAround(Context context, int position, int corePoolSize, int maxPoolSize)
    {
        shutdown();
        // With an unbounded LinkedBlockingQueue, tasks beyond corePoolSize running threads wait in
        // the queue, so the pool does not grow toward maxPoolSize.
        executor = new ThreadPoolExecutor(corePoolSize,
                maxPoolSize,
                0L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());

        // Checked after the new pool is built, so an out-of-range position still cancels the
        // previous load and leaves an empty pool.
        if (position < 0 || position >= requests.size()) return;

        int firstIndex = position - 1;
        int lastIndex = position + 1;

        // The centre request goes first, then neighbours alternate outward: for position 2 of 5
        // the order is 2, 1, 3, 0, 4.
        submit(context, requests.get(position));

        int offset = 1;
        while (firstIndex >= 0 || lastIndex < requests.size())
        {
            // offset grows before use, so after each submit that side's index moves one step
            // further out; a side that runs off the end stops while the other continues.
            offset++;
            if (firstIndex >= 0)
            {
                ThumbnailRequest request = requests.get(firstIndex);
                submit(context, request);
                firstIndex = position - offset;
            }
            if (lastIndex < requests.size())
            {
                ThumbnailRequest request = requests.get(lastIndex);
                submit(context, request);
                lastIndex = position + offset;
            }
        }
    }

    public void loadAll(Context context, boolean reverse)
    {
        this.reverse = reverse;

        shutdown();
        // A fixed pool of threadCount threads; with one thread the submission order below is also
        // the decode order.
        executor = Executors.newFixedThreadPool(threadCount);

        if (!reverse)
        {
            for (int i = 0; i < requests.size(); i++)
            {
                ThumbnailRequest request = requests.get(i);
                submit(context, request);
            }
        }
        else
        {
            for (int i = requests.size() - 1; i >= 0; i--)
            {
                ThumbnailRequest request = requests.get(i);
                submit(context, request);
            }
        }
    }

    public interface ResultListener
    {
        void onResult(ThumbnailRequest request, Bitmap bitmap);
    }

    /**
     * ThumbnailTask reads path, timeMs, width, height and keyFrameOnly, and the same object is
     * handed back with its bitmap, so the other fields can identify the result.
     */
    public static class ThumbnailRequest
    {
        public String path;
        public int width;
        public int height;
        public long timeMs;
        public String key;
        public long id;
        public boolean keyFrameOnly;
        public HashMap<String, Object> extras = new HashMap<>();
        public int page;
        public int index;
        /** Position of the request in the whole list of requests. */
        public int listIndex;
    }
}
