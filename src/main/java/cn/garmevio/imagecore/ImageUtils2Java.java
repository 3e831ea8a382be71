package cn.garmevio.imagecore;

import android.graphics.Bitmap;

/** Writing of pictures in Java (see {@link ImageUtils}). */
public class ImageUtils2Java {

    /** Writes the JPEG and answers its size in bytes (-1 on failure). */
    public static long WriteJpgAndCount(Bitmap bmp, int quality, String path) {
        byte[] data = ImageUtils.JpgEncode(bmp, quality);
        if (data == null || path == null || ImageUtils.writeBytes(data, path) != 0) {
            return -1;
        }
        return data.length;
    }
}
