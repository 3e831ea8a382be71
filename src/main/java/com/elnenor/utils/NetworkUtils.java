/*
 * Static helpers that pages call directly: network checks built on ConnectivityManager, context
 * liveness checks that walk a context's wrapper chain to its activity, bitmap saving with an
 * optional media-store scan, image and video metadata reads, and cache measuring and clearing.
 * Many public methods are alternate names that forward to one implementation, so the behaviour
 * lives in isNetworkAvailable, isContextInvalid, saveBitmap, scanFile, sendTrackingUrls,
 * isPointInView and parseHexColor. Tracking pings and the cache jobs run on new threads, and any
 * Callback is invoked on such a background thread. No state is kept between calls.
 */
package com.elnenor.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Formatter;
import java.util.Locale;

import com.elnenor.camera.CameraEntry;

/**
 * Network state, context liveness, saving of pictures and videos, and small helpers the
 * pages share (ad tracking pings, colours, durations, touch hit tests).
 */
public class NetworkUtils {

    /** Reports a result of a background job: a code and its values. */
    public interface Callback {
        /**
         * In this file's cache jobs the code is always 0 and values holds one size string; the
         * callback runs on a worker thread, so any UI work it does must be posted to the main
         * thread.
         */
        void onResult(int code, Object... values);
    }

    // ---------------------------------------------------------------- network

    public static boolean isNetworkAvailable(Context context) {
        // A null context counts as offline rather than failing.
        if (context == null) {
            return false;
        }
        // The service is fetched through the application context, so an activity, service or
        // application context all give the same manager.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // getActiveNetworkInfo returns null when there is no default network, and isConnected is
        // false while a link is still connecting, so only a usable link reports true.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Plain negation, so a null context counts as no network.
     */
    public static boolean isNoNetwork(Context context) {
        return !isNetworkAvailable(context);
    }

    /** Network checks under the names the cache and upload code use. */
    public static class CacheChecker {
        /**
         * All four checks in this class are the same active-network test under different names.
         */
        public static boolean isAvailable(Context context) {
            return isNetworkAvailable(context);
        }

        public static boolean isConnected(Context context) {
            return isNetworkAvailable(context);
        }

        /**
         * Qualified with NetworkUtils because this nested method has the same name, and an
         * unqualified call would recurse into itself.
         */
        public static boolean isNetworkAvailable(Context context) {
            return NetworkUtils.isNetworkAvailable(context);
        }

        public static boolean isNetworkConnected(Context context) {
            return NetworkUtils.isNetworkAvailable(context);
        }
    }

    /** Checks the account pages make before they talk to the server. */
    public static class LoginStatus {
        /**
         * The network-named methods here forward to the same active-network test as CacheChecker.
         */
        public static boolean isAvailable(Context context) {
            return isNetworkAvailable(context);
        }

        public static boolean isConnected(Context context) {
            return isNetworkAvailable(context);
        }

        public static boolean isNetworkAvailable(Context context) {
            return NetworkUtils.isNetworkAvailable(context);
        }

        public static boolean isOnline(Context context) {
            return NetworkUtils.isNetworkAvailable(context);
        }

        /** A user is signed in when a user id and an access token are stored. */
        public static boolean isLoggedIn(Context context) {
            // The null check comes first, so the account helper is never called without a context.
            return context != null && com.elnenor.account.util.AccountHelper.isLoggedIn(context);
        }

        public static boolean isLogin(Context context) {
            return isLoggedIn(context);
        }
    }

    public static class NetState {
        /**
         * Only the network state decides: cached data is reported valid exactly when a network is
         * up, and nothing about the cache itself is examined.
         */
        public static boolean isCacheValid(Context context) {
            return isNetworkAvailable(context);
        }
    }

    public static class Network {
        public static boolean isAvailable(Context context) {
            return isNetworkAvailable(context);
        }
    }

    public static void openNetworkSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            // The wireless settings screen is tried first; a device with no handler for it gets
            // the main settings screen instead.
            activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    /** Sends each tracking URL of an ad with a plain GET, off the main thread. */
    public static void sendTrackingUrls(Context context, final String[] urls) {
        // A null or empty array starts no thread.
        if (urls == null || urls.length == 0) {
            return;
        }
        // One thread sends the URLs in order, so a slow or failing URL delays the ones after it
        // but never stops them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String u : urls) {
                    if (TextUtils.isEmpty(u) || !isUrl(u)) {
                        continue;
                    }
                    HttpURLConnection conn = null;
                    try {
                        conn = (HttpURLConnection) new URL(u.trim()).openConnection();
                        // With 10 s to connect and 10 s per read, one dead host can hold the
                        // thread for roughly 20 s before the next URL is tried.
                        conn.setConnectTimeout(10000);
                        conn.setReadTimeout(10000);
                        // Asking for the response code sends the GET and waits for the status
                        // line; the body is never read and the status value is ignored.
                        conn.getResponseCode();
                    } catch (IOException ignored) {
                        // a lost ping is not reported
                    } finally {
                        // Disconnect runs after an error as well, so each ping releases its
                        // connection.
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            }
        }, "tracking").start();
    }

    /**
     * This and the next three methods forward to sendTrackingUrls unchanged.
     */
    public static void sendTjs(Context context, String[] urls) {
        sendTrackingUrls(context, urls);
    }

    public static void sendTrackUrls(Context context, String[] urls) {
        sendTrackingUrls(context, urls);
    }

    public static void reportTracking(Context context, String[] urls) {
        sendTrackingUrls(context, urls);
    }

    public static void sendStatistics(Context context, String[] urls) {
        sendTrackingUrls(context, urls);
    }

    /** A web address without a scheme gets http://; anything else stays as it is. */
    public static String rewriteUrl(Context context, String url) {
        // A null address stays null.
        if (url == null) {
            return null;
        }
        String u = url.trim();
        if (u.startsWith("www.")) {
            u = "http://" + u;
        }
        return u;
    }

    /**
     * Returns the rewritten address, not page content; nothing is loaded.
     */
    public static String loadData(Context context, String url) {
        return rewriteUrl(context, url);
    }

    public static boolean isUrl(String path) {
        if (path == null) {
            return false;
        }
        String p = path.toLowerCase(Locale.ROOT);
        return p.startsWith("http://") || p.startsWith("https://");
    }

    /** Network pictures are cached as downloaded; local files need no source cache. */
    public static boolean shouldCacheSource(String path) {
        return isUrl(path);
    }

    // ---------------------------------------------------------------- contexts

    /** True for a null context or an activity that is finishing or destroyed. */
    public static boolean isContextInvalid(Context context) {
        if (context == null) {
            return true;
        }
        // Application and service contexts have no activity in their wrapper chain; findActivity
        // then gives null and such a context counts as valid.
        Activity activity = findActivity(context);
        return activity != null && isActivityFinished(activity);
    }

    public static boolean isInvalidContext(Context context) {
        return isContextInvalid(context);
    }

    /**
     * Despite its name, this is the same check as isContextInvalid, which includes the destroyed
     * case.
     */
    public static boolean isActivityFinishing(Context context) {
        return isContextInvalid(context);
    }

    public static boolean isUnavailable(Context context) {
        return isContextInvalid(context);
    }

    /**
     * The Activity overloads skip the wrapper walk and test the activity directly, and a null
     * activity counts as invalid.
     */
    public static boolean isInvalid(Activity activity) {
        return isActivityFinished(activity);
    }

    public static boolean isUnavailable(Activity activity) {
        return isActivityFinished(activity);
    }

    public static boolean isActivityFinished(Activity activity) {
        // A finishing activity counts as gone even before it is destroyed.
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so on older systems only
        // isFinishing is checked.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
    }

    static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers, such as a themed wrapper around an activity, until an
        // Activity turns up; a base context that isn't a wrapper ends the walk with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static boolean isQqInstalled(Context context) {
        // True when either of the two packages is present.
        return isInstalled(context, "com.tencent.mobileqq") || isInstalled(context, "com.tencent.tim");
    }

    private static boolean isInstalled(Context context, String pkg) {
        if (context == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that isn't installed, so
            // reaching the next line means it is installed.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** READ_PHONE_STATE is asked for only where the system still grants device ids (before Q). */
    public static boolean isPhoneStateRequired() {
        // Q is API 29.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    public static boolean shouldRequestPhoneState() {
        return isPhoneStateRequired();
    }

    // ---------------------------------------------------------------- files

    /**
     * Writes the bitmap as JPEG (PNG for a .png path) and returns the file path, or null. A
     * path that is a folder (or has no extension) gets a new file name in it. With scan the
     * file is announced to the media store.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String path, int quality, boolean scan) {
        // Null, recycled or empty-path input returns null before anything touches the disk.
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        String name = file.getName();
        // A path naming an existing folder, or whose last segment has no dot, is taken as a
        // folder. For example, "/sdcard/Pics" becomes "/sdcard/Pics/<millis>.jpg", and a file name
        // with no extension is treated the same way.
        if (file.isDirectory() || !name.contains(".")) {
            file = new File(file, System.currentTimeMillis() + ".jpg");
        }
        File parent = file.getParentFile();
        // Missing parent folders are created. The mkdirs result isn't checked, so a failure shows
        // up as the stream failing to open below.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Only a .png name selects PNG; any other extension, including .jpeg or .webp, gets JPEG
        // bytes. Quality affects only JPEG, since PNG is lossless.
        boolean png = file.getName().toLowerCase(Locale.ROOT).endsWith(".png");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress returns false when encoding fails; null is then returned, and the file the
            // stream opened is not removed.
            if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out)) {
                return null;
            }
        } catch (IOException e) {
            // A FileNotFoundException from an uncreatable folder or an unwritable path also lands
            // here.
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        // The scan comes after the stream is closed, so the media store reads a finished file.
        if (scan) {
            scanFile(context, file.getAbsolutePath());
        }
        return file.getAbsolutePath();
    }

    /**
     * Both this and saveImageNamed behave exactly like saveBitmap.
     */
    public static String saveImage(Context context, Bitmap bitmap, String path, int quality, boolean scan) {
        return saveBitmap(context, bitmap, path, quality, scan);
    }

    public static String saveImageNamed(Context context, Bitmap bitmap, String path, int quality, boolean scan) {
        return saveBitmap(context, bitmap, path, quality, scan);
    }

    public static void scanFile(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        // Null MIME types let the scanner infer the type from the file; with no listener, the
        // caller is not told when the scan ends.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    public static void notifyMediaScan(Context context, String path) {
        scanFile(context, path);
    }

    /**
     * Nothing is written here; this method and handleSavedFile only scan the given path.
     */
    public static void saveVideo(Context context, String path) {
        scanFile(context, path);
    }

    public static void handleSavedFile(Context context, String path) {
        scanFile(context, path);
    }

    public static Uri getFileUri(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith("content://") || path.startsWith("file://") || isUrl(path)) {
            return Uri.parse(path);
        }
        return Uri.fromFile(new File(path));
    }

    public static boolean isGif(String path) {
        if (path == null) {
            return false;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is allocated, and outMimeType comes back as,
        // for example, "image/gif".
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outMimeType != null) {
            return opts.outMimeType.toLowerCase(Locale.ROOT).contains("gif");
        }
        // When the decoder can't identify the file, for example a missing or unreadable one, the
        // extension decides.
        return path.toLowerCase(Locale.ROOT).endsWith(".gif");
    }

    /** Path and stored orientation (rotation in degrees, flip 0/1 horizontal/2 vertical) of an image. */
    public static CameraEntry getImageInfo(String path) {
        // The entry carries the path even when no orientation can be read.
        CameraEntry e = new CameraEntry();
        e.path = path;
        if (path == null) {
            return e;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing orientation tag reads as NORMAL, which leaves rotation and flip untouched.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: e.rotation = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: e.rotation = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: e.rotation = 270; break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: e.flip = 1; break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL: e.flip = 2; break;
                // Transpose and transverse combine a turn with a mirror, so both are stored as a
                // horizontal flip plus 90 or 270 degrees.
                case ExifInterface.ORIENTATION_TRANSPOSE: e.rotation = 90; e.flip = 1; break;
                case ExifInterface.ORIENTATION_TRANSVERSE: e.rotation = 270; e.flip = 1; break;
                default: break;
            }
        } catch (IOException ignored) {
            // no exif: upright
        }
        return e;
    }

    /**
     * Holder filled by getVideoInfo: duration in ms, width and height as stored in the stream, and
     * rotation in degrees; missing values are 0.
     */
    public static class VideoInfo {
        public long duration;
        public int width;
        public int height;
        public int rotation;
    }

    /** Duration (ms), size and rotation of a video, or null when it can't be read. */
    public static VideoInfo getVideoInfo(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            // Network sources use the overload that takes request headers, here an empty map.
            if (isUrl(path)) {
                r.setDataSource(path, new java.util.HashMap<String, String>());
            } else {
                r.setDataSource(path);
            }
            VideoInfo info = new VideoInfo();
            // A missing or non-numeric value becomes 0 through parseLong instead of failing the
            // whole read.
            info.duration = parseLong(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // Width and height are as stored, so with a rotation of 90 or 270 the displayed
            // picture has them swapped.
            info.width = (int) parseLong(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = (int) parseLong(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.rotation = (int) parseLong(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            return info;
        } catch (RuntimeException e) {
            return null;
        } finally {
            // release runs on every path, and any error it raises is dropped so it can't replace
            // the returned value.
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static long parseLong(String s) {
        try {
            // Surrounding spaces are trimmed; null or text such as "12.5" gives 0.
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- cache

    /** Size of the app's cache folders, reported as text ("12.3M") through values[0]. */
    public static void GetCacheSize(final Callback callback) {
        // The context is fetched on the caller's thread. If the application object can't be had,
        // the size reported is "0B".
        final Context ctx = appContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                long size = 0;
                if (ctx != null) {
                    // Both the internal and the external cache folder count. getExternalCacheDir
                    // can be null when shared storage is unavailable, and folderSize treats that
                    // as 0.
                    size = folderSize(ctx.getCacheDir()) + folderSize(ctx.getExternalCacheDir());
                }
                // Without a callback the folders are still walked, but the result goes nowhere.
                if (callback != null) {
                    callback.onResult(0, formatSize(size));
                }
            }
        }, "cache-size").start();
    }

    /** Empties the app's cache folders, then reports the new size like {@link #GetCacheSize}. */
    public static void ClearCache(final Callback callback) {
        final Context ctx = appContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ctx != null) {
                    // Only the folders' contents are removed; the cache folders themselves stay.
                    clearFolder(ctx.getCacheDir());
                    clearFolder(ctx.getExternalCacheDir());
                }
                // Re-measuring after deletion reports what is left, so files that couldn't be
                // deleted still show up. This starts a second thread, and the callback runs on
                // that one.
                GetCacheSize(callback);
            }
        }, "cache-clear").start();
    }

    private static Context appContext() {
        try {
            // Throwable is caught so that a failing application getter yields null instead of
            // crashing the caller.
            return com.elnenor.framework.MyApplication.getApp();
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Sums file lengths recursively. Unreadable folders (listFiles null) add 0, and folder entries
     * themselves add nothing.
     */
    private static long folderSize(File f) {
        if (f == null || !f.exists()) {
            return 0;
        }
        if (f.isFile()) {
            return f.length();
        }
        long s = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                s += folderSize(c);
            }
        }
        return s;
    }

    private static void clearFolder(File f) {
        if (f == null) {
            return;
        }
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                // A folder's children are removed first because File.delete only removes an empty
                // folder; delete failures are ignored.
                if (c.isDirectory()) {
                    clearFolder(c);
                }
                c.delete();
            }
        }
    }

    private static String formatSize(long bytes) {
        // Units step by 1024 with one decimal: 512 gives "512B", 1536 gives "1.5K" and 12,900,000
        // gives "12.3M". Sizes in gigabytes stay in M, so 2 GiB shows as "2048.0M".
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.ROOT, "%.1fK", bytes / 1024f);
        }
        return String.format(Locale.ROOT, "%.1fM", bytes / 1024f / 1024f);
    }

    // ---------------------------------------------------------------- misc

    /** "m:ss" or "h:mm:ss" of a duration in milliseconds. */
    public static String formatDuration(StringBuilder builder, Formatter formatter, long durationMs) {
        // Adding 500 rounds to the nearest second: 59,500 ms becomes 60 s and shows "1:00", while
        // 3,599,600 ms becomes 3600 s and shows "1:00:00".
        long totalSeconds = (durationMs + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        // The builder is emptied first; when the formatter writes into this builder, the returned
        // text holds only this duration and no earlier ones.
        builder.setLength(0);
        // Hours appear only when non-zero. Minutes are then padded to two digits; otherwise they
        // are shown unpadded.
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }
        return formatter.format("%d:%02d", minutes, seconds).toString();
    }

    /** A colour from hex digits ("ff8800", "#80ff8800"); 0 when they don't parse. */
    public static int parseHexColor(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return 0;
        }
        // One leading # is dropped.
        String h = hex.startsWith("#") ? hex.substring(1) : hex;
        try {
            // Parsed as a long, so an 8-digit value with the top bit set, like 80ff8800, doesn't
            // overflow the way int parsing would.
            long v = Long.parseLong(h, 16);
            // Six or fewer digits get full alpha, so "ff8800" gives 0xFFFF8800, while eight digits
            // keep their own alpha, so "#80ff8800" gives 0x80FF8800. Short forms aren't expanded:
            // "f80" becomes 0xFF000F80.
            if (h.length() <= 6) {
                v |= 0xFF000000L;
            }
            // The cast keeps the low 32 bits, so a longer digit string keeps only its last eight
            // digits.
            return (int) v;
        } catch (NumberFormatException e) {
            // Non-hex text gives 0, which is transparent black and can't be told apart from a
            // parsed "#00000000".
            return 0;
        }
    }

    public static int parseColor(String hex) {
        return parseHexColor(hex);
    }

    public static boolean isPointInView(View view, float x, float y) {
        if (view == null) {
            return false;
        }
        int[] loc = new int[2];
        // The view's position is taken on screen, so x and y must be screen coordinates, such as
        // MotionEvent raw values, not view-local ones.
        view.getLocationOnScreen(loc);
        // Edges are inclusive: for a view at screen x 100 with width 50, x = 150 still counts as
        // inside.
        return x >= loc[0] && x <= loc[0] + view.getWidth() && y >= loc[1] && y <= loc[1] + view.getHeight();
    }

    public static boolean isTouchInView(View view, float x, float y) {
        return isPointInView(view, x, y);
    }
}
