/*
 * Posted to the view's thread when a download throws, switching the page to its error message.
 */
package com.elnenor.socialitylib.photopicker.imagebrowser;

/**
 * 加载失败任务
 */
class LoadFailedTask implements Runnable
{
    final ImageDownloadTask task;

    LoadFailedTask(ImageDownloadTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        task.photoView.showLoadError();
    }
}
