/*
 * Gives a 50 ms vibration through the activity's vibrator service, and does nothing when the
 * device reports no vibrator.
 */
package com.elnenor.vlog.previewedit.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class VibrateUtils {
    public static void vibrate(Activity activity) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator.hasVibrator()) {
            vibrator.vibrate(50L);
        }
    }
}
