/*
 * Fetches one image at full size on a background thread using Glide's blocking downloadOnly call,
 * then posts the result to the view's thread. On success that is a ShowImageTask carrying the
 * file; on any exception it is a LoadFailedTask.
 */
package com.elnenor.socialitylib.photopicker.imagebrowser;

import com.elnenor.socialitylib.bean.mine.MediaData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * 下载图片的任务
 */
class ImageDownloadTask implements Runnable
{
    final NewPhotoView photoView;
    final String url;
    final MediaData data;

    ImageDownloadTask(NewPhotoView photoView, String url, MediaData data)
    {
        this.photoView = photoView;
        this.url = url;
        this.data = data;
    }

    @Override
    public void run()
    {
        try
        {
            // get() blocks until the file is ready, so this runs on the thread started from
            // NewPhotoView.setData rather than on the main thread.
            File file = Glide.with(photoView.getContext()).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            photoView.post(new ShowImageTask(this, file));
        }
        catch (Exception e)
        {
            photoView.post(new LoadFailedTask(this));
        }
    }
}
