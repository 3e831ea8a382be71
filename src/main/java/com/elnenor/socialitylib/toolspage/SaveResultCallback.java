/*
 * Completion handler for the save button's background download. It keeps the MediaBrowserLayout
 * and the target path, then posts ShareRunnable on success or NetworkErrorRunnable on failure to
 * the owner, so the follow-up runs on the owner's UI thread.
 */
package com.elnenor.socialitylib.toolspage;

import com.elnenor.socialitylib.ui.widget.photoview.PhotoLoadTask;

class SaveResultCallback implements PhotoLoadTask.PhotoLoadCallback
{
    final MediaBrowserLayout owner;
    final String savePath;

    SaveResultCallback(MediaBrowserLayout owner, String savePath)
    {
        this.owner = owner;
        this.savePath = savePath;
    }

    @Override
    public void onSuccess()
    {
        owner.post(new ShareRunnable(SaveResultCallback.this));
    }

    @Override
    public void onFailure()
    {

        owner.post(new NetworkErrorRunnable(SaveResultCallback.this));
    }
}
