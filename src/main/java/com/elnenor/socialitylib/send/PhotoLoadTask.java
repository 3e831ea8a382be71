package com.elnenor.socialitylib.send;

import android.app.Activity;

/**
 * Hands one photo of the send preview to its view: started on a worker thread, it shows the
 * photo on the main thread.
 */
class PhotoLoadTask implements Runnable {
    private final Activity activity;
    private final String path;
    private final PreviewView preview;

    PhotoLoadTask(Activity activity, String path, PreviewView preview) {
        this.activity = activity;
        this.path = path;
        this.preview = preview;
    }

    @Override
    public void run() {
        activity.runOnUiThread(() -> preview.setImage(path));
    }
}
