/*
 * Static helpers that build media models straight from files and derive display values from
 * dimensions. createImageMedia reads EXIF data and falls back to decoding the bounds of an app
 * asset. createVideoMedia reads container metadata. Both create the model through the caller's
 * factory and return null when the file yields no usable size. The remaining methods read a
 * video's duration, test a file for content, and turn width, height and rotation into an aspect
 * ratio and an orientation code.
 */
package com.elnenor.mediastore.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import com.elnenor.mediastore.MediaLoader;
import com.elnenor.mediastore.model.IAlbum;
import com.elnenor.mediastore.model.IMedia;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MediaUtils {

    /**
     * Any exception from ExifInterface, such as for a path that is not a readable file, triggers
     * the asset fallback. An existing file without EXIF size tags does not, and it is rejected at
     * the end because its width and height stay 0. The mime type is always "image/jpg" whatever
     * the format.
     */
    public static <ALBUM extends IAlbum, MEDIA extends IMedia>
    MEDIA createImageMedia(@Nullable Context context, @Nullable String path, @NonNull MediaLoader.MediaFactory<ALBUM, MEDIA> factory) {
        IMedia model = null;
        try {
            ExifInterface ei = new ExifInterface(path);
            int width = ei.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            int height = ei.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
            int degree = ei.getRotationDegrees();

            model = factory.createMedia("image/jpg");
            model.setPath(path);
            model.setWidth(width);
            model.setHeight(height);
            model.setRotation(degree);
        } catch (Exception e) {
            e.printStackTrace();
            if (context != null && !TextUtils.isEmpty(path)) {
                if (path.startsWith("file:///android_asset/")) {
                    String asset = path.replace("file:///android_asset/", "");
                    try (InputStream inputStream = context.getAssets().open(asset)) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 1;
                        // Bounds-only decoding fills outWidth and outHeight without allocating
                        // pixels; on a decode error they are -1, and the final check rejects the
                        // model.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(inputStream, null, options);

                        model = factory.createMedia("image/jpg");
                        model.setPath(path);
                        model.setWidth(options.outWidth);
                        model.setHeight(options.outHeight);
                        // The asset path reads no EXIF data, so rotation is fixed at 0.
                        model.setRotation(0);

                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        // Only a model with both dimensions above zero is returned; the cast to MEDIA is
        // unchecked.
        return (model != null && model.getWidth() > 0 && model.getHeight() > 0) ? (MEDIA) model : null;
    }

    /**
     * Any missing metadata comes back as null and makes parseInt throw, so the method returns null
     * rather than a partly filled model. The duration in milliseconds is parsed as an int, so
     * values past Integer.MAX_VALUE also fail.
     */
    public static <ALBUM extends IAlbum, MEDIA extends IMedia>
    MEDIA createVideoMedia(@Nullable String path, @NonNull MediaLoader.MediaFactory<ALBUM, MEDIA> factory) {
        IMedia model = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            model = factory.createMedia("video/mp4");
            model.setPath(path);
            model.setWidth(Integer.parseInt(width));
            model.setHeight(Integer.parseInt(height));
            model.setRotation(Integer.parseInt(rotation));
            model.setDuration(Integer.parseInt(duration));
        } catch (Exception e) {
            e.printStackTrace();
            model = null;
        } finally {
            try { retriever.release(); } catch (java.io.IOException ignored) { }
        }
        return (MEDIA) model;
    }

    /**
     * Returns 0 when the source cannot be opened or has no duration; the value is parsed as a
     * long, unlike in createVideoMedia.
     */
    public static long getVideoDuration(@Nullable String path) {
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try { retriever.release(); } catch (java.io.IOException ignored) { }
        }
        return duration;
    }

    public static boolean isFileExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;
        File file = new File(filePath);
        return file.exists() && file.length() > 0;
    }

    /**
     * Quarter turns swap the sides, so 1920x1080 at 90 degrees gives 1080/1920 = 0.5625; any zero
     * side gives 0.
     */
    public static float getAspectRatio(int width, int height, int degree) {
        if (width == 0 || height == 0) return 0;
        if (degree == 90 || degree == 270) { // 旋转角度为90或270度时
            return height * 1.0f / width;
        }
        return width * 1.0f / height;
    }

    /**
     * Orientation follows the rotated aspect ratio and is 0 when the ratio is not positive;
     * 1920x1080 at 90 degrees gives 0.5625 and so 2.
     */
    public static int getOrientation(int width, int height, int degree) {
        float aspectRatio = getAspectRatio(width, height, degree);
        int orientation = 0;
        if(aspectRatio > 0) {
            if (aspectRatio > 1) {
                orientation = 1; // 宽大于高
            } else if (aspectRatio < 1) {
                orientation = 2; // 高大于宽
            } else if (aspectRatio == 1) {
                orientation = 3; // 宽等于高
            }
        }
        return orientation;
    }

    public static boolean isVideoMimeType(@Nullable String mimeType) {
        return !TextUtils.isEmpty(mimeType) && mimeType.startsWith("video/");
    }
}
