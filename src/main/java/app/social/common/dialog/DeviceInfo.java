/*
 * Collects device facts through static getters: app version suffix, device id, model, OS release,
 * screen pixels, total memory and IPv4 address. Each getter reads the platform on every call; only
 * the version suffix is stored, set by setVersionSuffix and read back by getVersionSuffix. Getters
 * that can fail return "" or 0 instead of null, so callers can concatenate results without null
 * checks.
 */
package app.social.common.dialog;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device facts the social API reports (device info upload, match reports) and the
 * settings page shows.
 */
public class DeviceInfo {
    /** Suffix a beta build shows after its version name; empty for a release build. */
    private static String versionSuffix = "";

    public static String getVersionSuffix() {
        return versionSuffix;
    }

    /**
     * Null becomes "", so appending the suffix to a version name never yields the text "null".
     */
    public static void setVersionSuffix(String suffix) {
        versionSuffix = suffix == null ? "" : suffix;
    }

    public static String getDeviceId(Context context) {
        // ANDROID_ID can be null; the empty string is returned then.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getPhoneModel() {
        // Manufacturer and model are joined by one space, e.g. "Maker X1".
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Width and height in pixels. */
    public static int[] getScreenSize(Context context) {
        // Pixel size as the resources report it for the current configuration, so width and height
        // swap with orientation.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** Bytes. */
    public static long getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Zero stands for unknown when the service isn't available.
        if (am == null) return 0;
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    /** The device's IPv4 address on its current network, or "" when it has none. */
    public static String getIpAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null && wifi.getConnectionInfo() != null) {
                // The Wi-Fi address is an int with the first octet in its lowest byte: 0x0100A8C0
                // reads as 192.168.0.1.
                int ip = wifi.getConnectionInfo().getIpAddress();
                // Zero means no Wi-Fi address, so the interface scan below is tried.
                if (ip != 0) {
                    return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
                }
            }
            // The first non-loopback IPv4 address in the order interfaces are listed wins; a null
            // interface list makes Collections.list throw, ending in "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure here, including a refused system call, is only logged and the method
            // returns "".
            e.printStackTrace();
        }
        return "";
    }
}
