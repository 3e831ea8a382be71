/*
 * Collects static helpers for an app. File and folder work, app version, device ID, browser,
 * screen capture and digests are handed on to FileUtils2. EXIF orientation, network addresses,
 * shared preferences and an input length limit are worked out here. The static methods keep no
 * state between calls. MyTextWatcher is the one stateful part: attached to an editable text, it
 * trims the text after every change and reports each cut through TextWatcherCallback.
 */
package cn.garmevio.tianutils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.Editable;
import android.text.TextWatcher;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Older helpers: folders, files, app version, device addresses, digests, text limits. */
public class CommonUtils {

    /**
     * MakeFolder and makeDirs both pass the path to FileUtils2.makeDirs unchanged and return its
     * answer as is.
     */
    public static boolean MakeFolder(String path) {
        return FileUtils2.makeDirs(path);
    }

    public static boolean makeDirs(String path) {
        return FileUtils2.makeDirs(path);
    }

    public static byte[] ReadFile(String path) {
        return FileUtils2.readFile(path);
    }

    public static boolean SaveFile(String path, byte[] data) {
        return FileUtils2.writeFile(path, data);
    }

    public static void OpenBrowser(Context context, String url) {
        FileUtils2.openInBrowser(context, url);
    }

    public static String GetAppVer(Context context) {
        return FileUtils2.getVersionName(context);
    }

    public static int GetAppVerCode(Context context) {
        return FileUtils2.getVersionCode(context);
    }

    public static String GetIMEI(Context context) {
        return FileUtils2.getImei(context);
    }

    /** Hex digest of the text ("MD5", "SHA-1" ...), or null. */
    public static String Encrypt(String algorithm, String text) {
        return FileUtils2.digest(algorithm, text);
    }

    /** {rotation in degrees, flip} stored in the EXIF data of an image file ({0, 0} without). */
    public static int[] GetImgInfo(String path) {
        // A null path answers {0, 0} before any ExifInterface is built.
        if (path == null) {
            return new int[]{0, 0};
        }
        try {
            // ORIENTATION_NORMAL is the default when the tag is absent, so a file with no
            // orientation tag is decoded the same way as an upright one;
            // FileUtils2.decodeExifOrientation turns the EXIF code into the pair.
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            return FileUtils2.decodeExifOrientation(o);
        } catch (IOException e) {
            return new int[]{0, 0};
        }
    }

    public static Bitmap GetScreenBmp(Activity activity, int width, int height) {
        return FileUtils2.captureScreen(activity, width, height);
    }

    /** First IPv4 address of this device that is not the loopback, or null. */
    public static String GetLocalIpAddress() {
        try {
            // Interfaces and their addresses are walked in the order the platform lists them, and
            // the first IPv4 address that is not loopback wins; IPv6 addresses are skipped. A null
            // enumeration makes Collections.list throw, which is caught like any other failure and
            // gives null.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (!a.isLoopbackAddress() && a instanceof java.net.Inet4Address) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /** The Wi-Fi MAC address as 12 hex digits without colons, or null. */
    @SuppressWarnings("HardwareIds")
    public static String GetLocalMacAddress(Context context) {
        // Any failure on the way to the Wi-Fi service, such as a null context, is swallowed and
        // leaves mac null.
        String mac = null;
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm != null ? wm.getConnectionInfo() : null;
            mac = info != null ? info.getMacAddress() : null;
        } catch (Throwable ignored) {
        }
        // Colons are removed and letters upper-cased, so "aa:bb:cc:dd:ee:ff" becomes
        // "AABBCCDDEEFF".
        return mac != null ? mac.replace(":", "").toUpperCase() : null;
    }

    public static String GetLocalMacAddressHasColon(Context context) {
        String mac = GetLocalMacAddress(context);
        // The colons are put back into the colon-less form, so the result is always upper case,
        // such as "AA:BB:CC:DD:EE:FF".
        return mac != null ? AddColon(mac) : null;
    }

    /** "AABBCC" -> "AA:BB:CC". */
    public static String AddColon(String hex) {
        if (hex == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // The loop takes two characters at a time, so an odd length leaves a last group of one:
        // "ABCDE" gives "AB:CD:E". An empty string gives an empty string.
        for (int i = 0; i < hex.length(); i += 2) {
            // The separator goes before every group except the first, so no colon leads or trails.
            if (sb.length() > 0) {
                sb.append(':');
            }
            sb.append(hex, i, Math.min(i + 2, hex.length()));
        }
        return sb.toString();
    }

    /** Reads every string of the shared preferences file into the map. */
    public static void SP_ReadSP(Context context, String name, HashMap<String, String> out) {
        if (context == null || out == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // Every value, whatever type it is stored as, becomes text through String.valueOf, so an
        // int 5 arrives as "5". Keys already in out are overwritten, and other entries in out are
        // kept.
        for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
            if (e.getValue() != null) {
                out.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
    }

    /** Replaces the content of the shared preferences file by the map. */
    public static void SP_SaveMap(Context context, String name, HashMap<String, String> data) {
        if (context == null || data == null) {
            return;
        }
        // clear() is queued before the puts, so keys that are not in the map are removed when the
        // edit is applied.
        SharedPreferences.Editor ed = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear();
        for (Map.Entry<String, String> e : data.entrySet()) {
            ed.putString(e.getKey(), e.getValue());
        }
        // apply() returns at once and writes to disk in the background; reads made afterwards
        // already see the new values.
        ed.apply();
    }

    public interface TextWatcherCallback {
        void OutOfBounds();
    }

    /**
     * Keeps an edited text within maxWords characters and maxBytes bytes (a CJK character counts
     * two bytes); text beyond the limit is cut off and the callback is told.
     */
    public static class MyTextWatcher implements TextWatcher {
        /**
         * A limit of 0 or less turns off its own check.
         */
        private final int maxWords;
        private final int maxBytes;
        private final TextWatcherCallback callback;
        /**
         * True only while this watcher deletes from the text. The delete fires afterTextChanged
         * again, and the flag makes that nested call return at once.
         */
        private boolean cutting;

        public MyTextWatcher(int maxWords, int maxBytes, TextWatcherCallback callback) {
            this.maxWords = maxWords;
            this.maxBytes = maxBytes;
            this.callback = callback;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (cutting || s == null) {
                return;
            }
            int words = 0;
            int bytes = 0;
            int end = s.length();
            for (int i = 0; i < s.length(); i++) {
                // A char below 0x80 counts as one byte and any other char as two, so "ab" followed
                // by two CJK characters costs 6 bytes.
                int b = s.charAt(i) < 0x80 ? 1 : 2;
                // The loop stops at the first character that would break either limit. With
                // maxBytes 5 on "ab" plus two CJK chars, the bytes run 1, 2, 4, and the fourth
                // char would make 6, so end = 3 and only the last char is cut.
                if ((maxWords > 0 && words + 1 > maxWords) || (maxBytes > 0 && bytes + b > maxBytes)) {
                    end = i;
                    break;
                }
                words++;
                bytes += b;
            }
            // The callback runs only when something was actually cut, and only after the text has
            // been trimmed.
            if (end < s.length()) {
                cutting = true;
                s.delete(end, s.length());
                cutting = false;
                if (callback != null) {
                    callback.OutOfBounds();
                }
            }
        }
    }
}
