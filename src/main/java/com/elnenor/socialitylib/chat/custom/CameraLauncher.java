package com.elnenor.socialitylib.chat.custom;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.dialog.ViewUtils;

import com.elnenor.socialitylib.configure.PathConfig;

import java.io.File;

/**
 * Opens the system camera for a photo or a video that is written to a new file under
 * PathConfig.cameraImageCachePath; returns that file's path (null when no camera app answers).
 * The result comes back to the activity under requestCode.
 */
public class CameraLauncher {

    public static String takePhoto(Activity activity, int requestCode) {
        return launch(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), ".jpg", requestCode);
    }

    public static String recordVideo(Activity activity, int requestCode, int maxSeconds) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxSeconds);
        return launch(activity, intent, ".mp4", requestCode);
    }

    private static String launch(Activity activity, Intent intent, String suffix, int requestCode) {
        File dir = new File(PathConfig.cameraImageCachePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, System.currentTimeMillis() + suffix);
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(activity, ViewUtils.getFileProviderAuthority(activity), file);
        } catch (IllegalArgumentException e) {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return null;
        }
        activity.startActivityForResult(intent, requestCode);
        return file.getAbsolutePath();
    }
}
