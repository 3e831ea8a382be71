/*
 * Posted by SaveResultCallback when an image download fails. It runs on the owner's UI thread and
 * shows a short toast asking the user to try again later.
 */
package com.elnenor.socialitylib.toolspage;

import android.widget.Toast;

class NetworkErrorRunnable implements Runnable
{
    final SaveResultCallback callback;

    NetworkErrorRunnable(SaveResultCallback resultCallback)
    {
        this.callback = resultCallback;
    }

    @Override
    public void run()
    {
        Toast.makeText(callback.owner.getContext(), "网络状态不佳，请稍后再试",
            Toast.LENGTH_SHORT).show();
    }
}
