/*
 * Decodes the image at the given path on a worker thread until decoding succeeds or the activity
 * reports destroyed, then posts a PreviewReadyTask to the main looper so that the view is updated
 * on the UI thread.
 */
package com.elnenor.socialitylib.send;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

class PhotoLoadTask implements Runnable {
    final SendPhotoActivity activity;
    final String path;
    final PreviewView view;

    PhotoLoadTask(SendPhotoActivity activity, String path, PreviewView view) {
        this.activity = activity;
        this.path = path;
        this.view = view;
    }

    @Override
    public void run() {
        // The handler is bound to the main looper so that the posted task runs on the UI thread,
        // where the view may be touched.
        Handler handler = new Handler(Looper.getMainLooper());
        boolean loading = true;
        // Retry decoding until the file is readable or the activity is destroyed
        while (!activity.destroyed && loading) {
            Bitmap bmp = BitmapFactory.decodeFile(path);
            if (bmp != null) {
                // Clearing the flag ends the loop after a single post; setImage later receives the
                // path, not this bitmap.
                loading = false;
                handler.post(new PreviewReadyTask(this));
            }
        }
    }
}
