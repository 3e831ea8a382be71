/*
 * Shares the downloaded image on the UI thread by passing the callback's savePath to its owner's
 * shareImage.
 */
package com.elnenor.socialitylib.toolspage;

class ShareRunnable implements Runnable
{
    final SaveResultCallback callback;

    ShareRunnable(SaveResultCallback resultCallback)
    {
        this.callback = resultCallback;
    }

    @Override
    public void run()
    {
        callback.owner.shareImage(callback.savePath);
    }
}
