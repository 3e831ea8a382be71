/*
 * Saves one image to a target path. run downloads a String source through Glide's download-only
 * cache, blocking until the file is ready. saveToFile then replaces the target with a copy made by
 * commons-io FileUtils and asks ViewUtils to scan the new file. Results go to the optional
 * callback on the thread running the task, so callers must move any UI work to the UI thread, as
 * NewPhotoView does with post.
 */
package com.elnenor.socialitylib.ui.widget.photoview;

import android.content.Context;
import android.graphics.Bitmap;

import app.dialog.ViewUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class PhotoLoadTask implements Runnable {
    private final Object source;
    private final PhotoLoadCallback callback;
    private final Context context;
    private final String targetPath;

    public interface PhotoLoadCallback {
        void onSuccess();

        void onFailure();
    }

    public PhotoLoadTask(Context context, Object source, String targetPath, PhotoLoadCallback callback) {
        this.source = source;
        this.callback = callback;
        this.context = context;
        this.targetPath = targetPath;
    }

    /**
     * Deletes any existing target first so the copy replaces it. On success it calls onSuccess and
     * then the media scan; a failed copy calls onFailure instead.
     */
    public void saveToFile(File fromFile) {
        File toFile = new File(targetPath);
        if (toFile.exists()) {
            toFile.delete();
        }
        boolean failed = false;
        try {
            FileUtils.copyFile(fromFile, toFile);
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        } finally {
            if (!failed && callback != null) {
                callback.onSuccess();
                ViewUtils.scanFile(context, targetPath);
            }
        }
        if (failed && callback != null) {
            callback.onFailure();
        }
    }

    @Override
    public void run() {
        try {
            if (source instanceof String) {
                // downloadOnly at original size fetches the full-resolution file; get waits for
                // it, so this must not run on the UI thread.
                FutureTarget<File> futureTarget = Glide.with(context).load(source).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                File file = futureTarget.get();
                saveToFile(file);
            } else if (source instanceof Bitmap) {
            }
        } catch (Exception e) {
            // A failed download, or any exception reaching this point, reports onFailure.
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure();
            }
        }
    }
}
