/*
 * Sends the badge count to the OPPO badge provider; a null context does nothing and failures are
 * printed and ignored.
 */
package app.badge;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/** The app icon's unread count on OPPO launchers (their badge content provider). */
public class OppoBadgeUtil {

    public static void setCount(Context context, int count) {
        if (context == null) {
            return;
        }
        try {
            Bundle extra = new Bundle();
            // Negative counts become 0.
            extra.putInt("app_badge_count", Math.max(0, count));
            context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount", null, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
