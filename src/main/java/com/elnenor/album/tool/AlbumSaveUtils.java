package com.elnenor.album.tool;

import android.content.Context;
import android.graphics.Bitmap;

import com.elnenor.album.ui.AlbumFileUtils;
import com.elnenor.utils.FolderPath;
import com.elnenor.utils.Utils;

/**
 * Saves a picture into the system album folder and hands its path (null when it failed) on.
 */
public class AlbumSaveUtils {

    public interface SaveCallback {
        void onSaved(String path);
    }

    /**
     * scan: the media scanner learns of the new file; async: the file is written on a worker
     * thread, and the callback is called there.
     */
    public static void saveInAlbum(final Context context, final Bitmap bitmap, final boolean scan, boolean async, final SaveCallback callback) {
        Runnable save = new Runnable() {
            @Override
            public void run() {
                String path = null;
                if (bitmap != null && !bitmap.isRecycled()) {
                    path = Utils.SaveImg(context, bitmap, FolderPath.getSystemAlbumPath() + "/" + AlbumFileUtils.getUUID() + ".jpg", 100, scan);
                }
                if (callback != null) {
                    callback.onSaved(path);
                }
            }
        };
        if (async) {
            new Thread(save, "AlbumSave").start();
        } else {
            save.run();
        }
    }
}
