/*
 * Forwards debug messages to Log.d while the static enabled flag is true, logging a null message
 * as the text "null".
 */
package app.dialog;

import android.util.Log;

public class DebugLog {
    private static boolean enabled = true;
    private static StringBuffer logBuffer = new StringBuffer();

    public static void debug(String tag, String message) {
        if (!enabled) {
            return;
        }
        String msg = message;
        if (msg == null) {
            msg = "null";
        }
        Log.d(tag, msg);
    }
}
