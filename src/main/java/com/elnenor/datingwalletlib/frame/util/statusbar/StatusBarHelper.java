/*
 * Sets an activity's status bar colour and, from Android M on, picks dark or light status bar
 * icons from that colour's brightness. setStatusBarColor does all the work; the other five public
 * methods only forward to it with the same arguments.
 */
package com.elnenor.datingwalletlib.frame.util.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour of the wallet pages; a light colour switches the bar to dark icons.
 */
public class StatusBarHelper {

    public static void setStatusBarColor(Activity activity, int color) {
        // A null activity or a pre-Lollipop device returns with nothing changed, since
        // Window.setStatusBarColor exists only from Lollipop on.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Brightness weights sum to 1000, so 186000 means a brightness of 186 out of 255, and
            // alpha is ignored. White gives 255000 and gets dark icons; pure red gives 76245 and
            // keeps light icons.
            boolean light = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 186000;
            decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void setColor(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    public static void setStatusBar(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    public static void setStatusBarStyle(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    public static void setStatusBarTint(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    public static void setStatusBarTintColor(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }
}
