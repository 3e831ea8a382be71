package cn.garmevio.tianutils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/** Whether the screen has a notch (display cut-out) at the top. */
public class NotchUtils {

    public static boolean hasNotch;
    public static int notchHeight;

    /** Reads the cut-out of the activity's window (an app context leaves the last answer). */
    public static void init(Context context) {
        if (context instanceof Activity) {
            hasNotch = hasNotch((Activity) context);
        }
    }

    public static boolean hasNotch(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P || activity.getWindow() == null) {
            return false;
        }
        View decor = activity.getWindow().peekDecorView();
        WindowInsets insets = decor != null ? decor.getRootWindowInsets() : null;
        if (insets == null || insets.getDisplayCutout() == null) {
            return false;
        }
        notchHeight = insets.getDisplayCutout().getSafeInsetTop();
        return notchHeight > 0;
    }

    public static boolean isNotchDevice(Activity activity) {
        return hasNotch(activity);
    }
}
