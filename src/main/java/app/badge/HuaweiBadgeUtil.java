/*
 * Sets the launcher badge number through Huawei's launcher content provider, naming the app by its
 * package and launch-activity class; errors are printed and ignored.
 */
package app.badge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/** The app icon's unread count on Huawei launchers (their badge content provider). */
public class HuaweiBadgeUtil {

    public static void setCount(Context context, int count) {
        if (context == null) {
            return;
        }
        try {
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // Without a launch activity there is no class to name, so nothing is sent.
            if (launch == null || launch.getComponent() == null) {
                return;
            }
            extra.putString("class", launch.getComponent().getClassName());
            // Negative counts are sent as 0.
            extra.putInt("badgenumber", Math.max(0, count));
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
