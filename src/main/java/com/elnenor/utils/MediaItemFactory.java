package com.elnenor.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.elnenor.camera.CameraEntry;

/** Entries for pictures handed to the editor, and saving of pictures to storage. */
public class MediaItemFactory {

    /** An entry for the picture file: its path is the payload and the path. */
    public static CameraEntry createEntry(String path) {
        CameraEntry e = new CameraEntry();
        e.tag = "image";
        e.path = path;
        e.payload = path;
        e.count = 1;
        return e;
    }

    public static String saveBitmap(Context context, Bitmap bitmap, String path, int quality, boolean scan) {
        return NetworkUtils.saveBitmap(context, bitmap, path, quality, scan);
    }

    /** True when the app may write to the shared storage. */
    public static boolean checkPermission(Context context) {
        return context != null && context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
