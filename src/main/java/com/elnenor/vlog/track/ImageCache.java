/*
 * Records the path, pixel size, rotation, duration and video flag of a media file, filled in by
 * one of two factories. Img reads only the bitmap bounds, plus the EXIF orientation for JPEGs.
 * Video reads container metadata. Errors are printed and leave the remaining fields at 0, so
 * callers get a partly filled object rather than an exception. setTo copies all six fields from
 * another instance.
 */
package com.elnenor.vlog.track;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;

import cn.garmevio.tianutils.FileUtils2;

import java.io.Serializable;

public final class ImageCache implements Serializable {

    private int height;
    private int width;
    private long duration;

    private String path;
    private int rotate;

    private boolean isVideo;

    public static ImageCache Img(String path) {

        ImageCache imageEx = new ImageCache();
        imageEx.path = path;
        imageEx.isVideo = false;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is allocated; outWidth and outHeight are -1
        // if the file cannot be decoded.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);

        imageEx.width = opts.outWidth;
        imageEx.height = opts.outHeight;
        // Only JPEGs are checked for EXIF data; every other type keeps rotate at 0.
        if (opts.outMimeType != null && opts.outMimeType.equals("image/jpeg")) {
            ExifInterface exif;
            try {
                exif = new ExifInterface(path);
                String s = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                if (s != null && s.length() > 0) {
                    int v = Integer.parseInt(s);
                    // Only the first element of the returned array is kept as the rotation.
                    imageEx.rotate = FileUtils2.decodeExifOrientation(v)[0];

                }
            } catch (Throwable e) {

                e.printStackTrace();
            }
        }

        return imageEx;
    }

    public static ImageCache Video(String path)
    {
        try
        {
            ImageCache imageEx = new ImageCache();
            imageEx.path = path;
            imageEx.isVideo = true;


            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try
            {
                mediaMetadataRetriever.setDataSource(path);
                String STR_ROTATION = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                String STR_WIDTH = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String STR_HEIGHT = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String STR_DURATION = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                // Fields are set in this order, and a missing key makes valueOf throw, leaving
                // that field and every later one at 0; for example, with no duration key, size and
                // rotation are set but duration stays 0.
                imageEx.width=  Integer.valueOf(STR_WIDTH);
                imageEx.height = Integer.valueOf(STR_HEIGHT);
                imageEx.rotate = Integer.valueOf(STR_ROTATION);
                imageEx.duration = Long.valueOf(String.valueOf(STR_DURATION));

            } catch (Exception ex)
            {
                ex.printStackTrace();
            } finally
            {
                // Runs on both success and failure, so the retriever is released even when parsing
                // throws.
                mediaMetadataRetriever.release();
            }
            return imageEx;
        } catch (Throwable t)
        {
            // release() may declare a checked exception; pass it on unchecked
            throw sneakyThrow(t);
        }
    }

    public long getDuration() {
        return duration;
    }

    public int getHeight() {
        return height;
    }

    public String getPath() {
        return path;
    }

    public int getRotate() {
        return rotate;
    }

    public int getWidth() {
        return width;
    }


    public boolean isVideo() {
        return isVideo;
    }

    public void setDuration(long time) {
        this.duration = time;
    }

    /**
     * A null argument is ignored and leaves this object unchanged.
     */
    public void setTo(ImageCache exInfo) {
        if (exInfo != null) {
            this.duration = exInfo.getDuration();
            this.width = exInfo.getWidth();
            this.height = exInfo.getHeight();
            this.rotate = exInfo.getRotate();
            this.path = exInfo.getPath();
            this.isVideo = exInfo.isVideo();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
