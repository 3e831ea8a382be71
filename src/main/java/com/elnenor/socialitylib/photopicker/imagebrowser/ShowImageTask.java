/*
 * Runs on the view's thread after a successful download and hands the file to zoomImageView. It
 * also sets the play icon by item type: 1 hides it, 2 shows it, and other types leave it
 * unchanged.
 */
package com.elnenor.socialitylib.photopicker.imagebrowser;

import android.view.View;

import com.davemorrissey.labs.subscaleview.ImageSource;

import java.io.File;

/**
 * 显示图片的任务
 */
class ShowImageTask implements Runnable
{
    final ImageDownloadTask task;
    final File file;

    ShowImageTask(ImageDownloadTask task, File file)
    {
        this.task = task;
        this.file = file;
    }

    @Override
    public void run()
    {
        // A missing file or tiled view falls back to the error message instead of loading.
        if(file == null || task.photoView.zoomImageView == null)
        {
            task.photoView.showLoadError();
        }
        else
        {
            if(task.data.type == 1)
            {
                task.photoView.playIcon.setVisibility(View.GONE);
            }
            else if(task.data.type == 2)
            {
                task.photoView.playIcon.setVisibility(View.VISIBLE);
            }

            // The event listener is set before setImage, so loaded, long-press and error handling
            // follow the tiled load.
            task.photoView.zoomImageView.setOnImageEventListener(task.photoView.imageEventListener);
            task.photoView.zoomImageView.setImage(ImageSource.uri(file.getPath()));
        }
    }
}
