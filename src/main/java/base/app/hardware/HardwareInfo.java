/*
 * The chip name is read once, on the first getInstance call, and kept for the life of the process;
 * getInstance is synchronized, so concurrent first calls still build a single instance.
 */
package base.app.hardware;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

/** The device's chip name: the "Hardware" line of /proc/cpuinfo (upper case), else Build.HARDWARE. */
public class HardwareInfo {
    private static HardwareInfo instance;

    public final String chipName;

    private HardwareInfo() {
        String name = null;
        // Stops at the first line that starts with Hardware; any read error, such as an unreadable
        // file, leaves name null so the fallback is used.
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.startsWith("Hardware")) {
                    int i = line.indexOf(':');
                    if (i >= 0) name = line.substring(i + 1).toUpperCase();
                    break;
                }
            }
        } catch (Exception ignored) {
        }
        // chipName stays null when neither source gives a value.
        if (name == null && Build.HARDWARE != null) name = Build.HARDWARE.toUpperCase();
        chipName = name;
    }

    public static synchronized HardwareInfo getInstance() {
        if (instance == null) instance = new HardwareInfo();
        return instance;
    }
}
