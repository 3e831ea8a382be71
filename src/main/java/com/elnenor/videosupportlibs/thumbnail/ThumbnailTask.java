/*
 * Decodes one frame of a media file into a bitmap and reports it, possibly null, through a weakly
 * held callback. run decodes on the pool thread, then hands the request and bitmap to the callback
 * unless the thread has been interrupted.
 */
package com.elnenor.videosupportlibs.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.garmevio.tianutils.MathUtils2;

import com.elnenor.media.AVUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;

public class ThumbnailTask implements Runnable
{

    /**
     * Weak so a queued task does not keep its loader alive; if the callback has been collected,
     * the result is dropped.
     */
    private WeakReference<ThumbnailCallback> callbackRef;
    private ThumbnailLoader.ThumbnailRequest request;
    private Context context;

    public ThumbnailTask(Context context, ThumbnailLoader.ThumbnailRequest request)
    {
        this.request = request;
        this.context = context;
    }

    /**
     * Reads width, height and keyFrameOnly from the stored request, not from the parameters;
     * returns null for an empty path, a missing file or a failed fallback.
     */
    public Bitmap decodeBitmap(Context context, String path, long timeMs)
    {
        if (TextUtils.isEmpty(path))
        {
            return null;
        }

        File file = new File(path);

        if (file.exists())
        {
            // 先用ffmpeg读取，失败再用glide
            Bitmap destBitmap = null;
            // AVUtils receives timeMs and the negation of keyFrameOnly; a non-null frame is scaled
            // using the request's width and height.
            Bitmap bitmap = AVUtils.avDecodeOneFrame(path, timeMs, false, !request.keyFrameOnly, 0);
            if (bitmap != null)
            {
                destBitmap = MathUtils2.scaleBitmap(path, bitmap, request.width, request.height);
            }
            else
            {
                // The fallback needs a Context for Glide, so without one the method returns null.
                if (context == null) return null;
                try
                {
                    RequestBuilder<Bitmap> builder = Glide.with(context)
                            .asBitmap()
                            .load(path);
                    // submit(...).get() blocks this pool thread until Glide finishes loading.
                    destBitmap = builder.submit(request.width, request.height).get();
                }
                catch (ExecutionException e)
                {
                    e.printStackTrace();
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                    // Restoring the interrupt flag makes run skip the callback.
                    Thread.currentThread().interrupt();
                }
            }
            return destBitmap;
        }

        return null;
    }

    /**
     * Must be called before the task runs, since run reads callbackRef without a null check.
     */
    public void setCallback(ThumbnailCallback callback)
    {
        this.callbackRef = new WeakReference<ThumbnailCallback>(callback);
    }

    @Override
    public void run()
    {
        // Checked before decoding so a task cancelled while queued does no work, and again before
        // reporting so a cancelled decode is discarded.
        if (!Thread.currentThread().isInterrupted())
        {
            Bitmap bitmap = decodeBitmap(context, request.path, request.timeMs);
            ThumbnailCallback callback = callbackRef.get();
            if (callback != null && !Thread.currentThread().isInterrupted())
            {
                // bitmap may be null; the callback still fires, so a failed decode still produces
                // a result for its request.
                callback.onResult(request, bitmap);
            }
        }
    }

    public interface ThumbnailCallback
    {
        void onResult(ThumbnailLoader.ThumbnailRequest request, Bitmap bitmap);
    }
}
