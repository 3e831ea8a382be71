/*
 * Captures the device name and SDK level once, when the class loads.
 */
package app.media.audio;

import android.os.Build;

public class DeviceInfo {
    public static final String device;
    public static final int sdkLevel;

    static {
        device = Build.DEVICE;
        String s = Build.VERSION.CODENAME;
        // Codenames S and R are mapped to 31 and 30; any other codename falls back to SDK_INT.
        sdkLevel = "S".equals(s) ? 31 : ("R".equals(s) ? 30 : Build.VERSION.SDK_INT);
    }
}
