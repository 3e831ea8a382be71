package cn.garmevio.imagecore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import cn.garmevio.tianutils.DisplayUtils;
import com.elnenor.utils.NetworkUtils;

/**
 * Decoding and saving of pictures. A picture source ("res") is a file path or content/file
 * URI (String), a drawable or raw resource id (Integer), a byte[] or a Bitmap. Decoding
 * samples the picture down to the requested size (a size of 0 or less is no limit), turns it
 * by the rotation (degrees) and, with a ratio above 0, crops it to that width/height ratio.
 */
public class Utils {

    /** Limit of the long side for pictures shown on screen or edited. */
    public static final int MAX_SIZE = 2560;

    // ---------------------------------------------------------------- decoding

    public static Bitmap DecodeImage(Context context, Object res, int rotation, float ratio, int maxW, int maxH) {
        Bitmap bmp = decodeSampled(context, res, maxW, maxH);
        bmp = rotate(bmp, rotation);
        bmp = cropToRatio(bmp, ratio);
        return fitWithin(bmp, maxW, maxH);
    }

    /** Like DecodeImage, then scaled to exactly w x h when both are given. */
    public static Bitmap DecodeFinalImage(Context context, Object res, int rotation, float ratio, int w, int h) {
        Bitmap bmp = DecodeImage(context, res, rotation, ratio, w, h);
        if (bmp != null && w > 0 && h > 0 && (bmp.getWidth() != w || bmp.getHeight() != h)) {
            Bitmap out = Bitmap.createScaledBitmap(bmp, w, h, true);
            if (out != bmp) {
                bmp.recycle();
            }
            bmp = out;
        }
        return bmp;
    }

    /** Scaled to width x height; the -1 arguments (rotation, ratio, flags) mean "none". */
    public static Bitmap DecodeFinalImage(Context context, Object res, int width, int rotation, int height, int ratio, int flags) {
        return DecodeFinalImage(context, res, rotation > 0 ? rotation : 0, ratio, width, height);
    }

    /** A file decoded upright (EXIF) within maxW x maxH, never scaled up: the callers bound a copy by that size. */
    public static Bitmap DecodeFinalImage(boolean fit, Context context, String path, int maxW, int maxH) {
        return DecodeImage(context, path, exifRotation(path), -1, maxW, maxH);
    }

    /** A picture to show on the activity's screen: upright, within the given size or the screen. */
    public static Bitmap DecodeShowImage(Activity activity, Object res, int rotation, float ratio, int maxW, int maxH) {
        int w = maxW > 0 ? maxW : MAX_SIZE;
        int h = maxH > 0 ? maxH : MAX_SIZE;
        int rot = rotation;
        if (rot == 0 && res instanceof String) {
            rot = exifRotation((String) res);
        }
        return DecodeImage(activity, res, rot, ratio, w, h);
    }

    /** Upright within width x height (0 or less: the default limit). */
    public static Bitmap DecodeShowImage(Activity activity, Object res, int width, float ratio, int height) {
        return DecodeShowImage(activity, res, 0, ratio, width, height);
    }

    /**
     * Decodes a file with the options given (bounds only when they ask for it). With limit the
     * picture is sampled to fit the screen; with exif it is turned upright.
     */
    public static Bitmap DecodeFile(boolean limit, String path, BitmapFactory.Options opts, boolean exif) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options o = opts != null ? opts : new BitmapFactory.Options();
        if (o.inJustDecodeBounds) {
            return BitmapFactory.decodeFile(path, o);
        }
        if (limit) {
            BitmapFactory.Options b = new BitmapFactory.Options();
            b.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, b);
            int max = Math.max(MAX_SIZE, Math.max(DisplayUtils.screenWidth, DisplayUtils.screenHeight));
            o.inSampleSize = sampleSize(b.outWidth, b.outHeight, max, max);
        }
        Bitmap bmp = BitmapFactory.decodeFile(path, o);
        if (exif) {
            bmp = rotate(bmp, exifRotation(path));
        }
        return bmp;
    }

    public static Bitmap DecodeByteArr(byte[] data, BitmapFactory.Options opts) {
        if (data == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    // ---------------------------------------------------------------- saving

    /** Saves as JPEG (PNG for a .png path) and returns the path, or null; see NetworkUtils.saveBitmap. */
    public static String SaveImg(Context context, Bitmap bmp, String path, int quality, boolean scan) {
        return NetworkUtils.saveBitmap(context, bmp, path, quality, scan);
    }

    /** Saves as PNG (a folder or a name without extension gets a new .png file). */
    public static String SaveImgPng(Context context, Bitmap bmp, String path, int quality, boolean scan) {
        if (path == null) {
            return null;
        }
        File f = new File(path);
        if (f.isDirectory() || !f.getName().contains(".")) {
            path = new File(f, System.currentTimeMillis() + ".png").getAbsolutePath();
        } else if (!path.toLowerCase().endsWith(".png")) {
            path = path.substring(0, path.lastIndexOf('.')) + ".png";
        }
        return NetworkUtils.saveBitmap(context, bmp, path, quality, scan);
    }

    public static void FileScan(Context context, String path) {
        NetworkUtils.scanFile(context, path);
    }

    /** Sends the ad's tracking URLs. */
    public static void SendTj(Context context, String[] urls) {
        NetworkUtils.sendTrackingUrls(context, urls);
    }

    public static int parseColor(String hex) {
        return NetworkUtils.parseHexColor(hex);
    }

    // ---------------------------------------------------------------- helpers

    private static Bitmap decodeSampled(Context context, Object res, int maxW, int maxH) {
        if (res == null) {
            return null;
        }
        if (res instanceof Bitmap) {
            return ((Bitmap) res).isRecycled() ? null : ((Bitmap) res).copy(Bitmap.Config.ARGB_8888, true);
        }
        BitmapFactory.Options b = new BitmapFactory.Options();
        b.inJustDecodeBounds = true;
        decode(context, res, b);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = sampleSize(b.outWidth, b.outHeight, maxW, maxH);
        o.inMutable = true;
        return decode(context, res, o);
    }

    private static Bitmap decode(Context context, Object res, BitmapFactory.Options o) {
        try {
            if (res instanceof Integer) {
                return context != null ? BitmapFactory.decodeResource(context.getResources(), (Integer) res, o) : null;
            }
            if (res instanceof byte[]) {
                byte[] d = (byte[]) res;
                return BitmapFactory.decodeByteArray(d, 0, d.length, o);
            }
            String s = String.valueOf(res);
            if ((s.startsWith("content://") || s.startsWith("file://") || s.startsWith("android.resource://")) && context != null) {
                InputStream in = context.getContentResolver().openInputStream(Uri.parse(s));
                try {
                    return BitmapFactory.decodeStream(in, null, o);
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            }
            return BitmapFactory.decodeFile(s, o);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static int sampleSize(int w, int h, int maxW, int maxH) {
        int s = 1;
        if (w <= 0 || h <= 0) {
            return s;
        }
        while ((maxW > 0 && w / (s * 2) >= maxW) || (maxH > 0 && h / (s * 2) >= maxH)) {
            s *= 2;
        }
        return s;
    }

    static int exifRotation(String path) {
        if (path == null || !new File(path).isFile()) {
            return 0;
        }
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static Bitmap rotate(Bitmap bmp, int degrees) {
        if (bmp == null || degrees % 360 == 0) {
            return bmp;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        Bitmap out = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
        if (out != bmp) {
            bmp.recycle();
        }
        return out;
    }

    private static Bitmap cropToRatio(Bitmap bmp, float ratio) {
        if (bmp == null || ratio <= 0) {
            return bmp;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int cw = w;
        int ch = Math.round(w / ratio);
        if (ch > h) {
            ch = h;
            cw = Math.round(h * ratio);
        }
        if (cw == w && ch == h) {
            return bmp;
        }
        Bitmap out = Bitmap.createBitmap(bmp, (w - cw) / 2, (h - ch) / 2, cw, ch);
        if (out != bmp) {
            bmp.recycle();
        }
        return out;
    }

    private static Bitmap fitWithin(Bitmap bmp, int maxW, int maxH) {
        if (bmp == null) {
            return null;
        }
        float s = 1f;
        if (maxW > 0 && bmp.getWidth() > maxW) {
            s = Math.min(s, maxW / (float) bmp.getWidth());
        }
        if (maxH > 0 && bmp.getHeight() > maxH) {
            s = Math.min(s, maxH / (float) bmp.getHeight());
        }
        if (s >= 1f) {
            return bmp;
        }
        Bitmap out = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * s)),
                Math.max(1, Math.round(bmp.getHeight() * s)), true);
        if (out != bmp) {
            bmp.recycle();
        }
        return out;
    }
}
