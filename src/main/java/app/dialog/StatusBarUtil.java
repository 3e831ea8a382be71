/*
 * Configures an Activity's status bar: transparency, icon brightness, background colour and top
 * padding for content drawn under it. The light and dark helpers try the reflective vendor flag
 * set by setMiuiDarkMode first. Otherwise they use the standard light-status-bar system UI flag on
 * API 23 and later, and a solid bar colour below that. fitStatusBarLight combines the steps in
 * order: make the bar transparent, switch icon brightness, then push the first content child down
 * by the status bar height. The integers returned by applyStatusBarLight and applyStatusBarDark
 * tell callers which route was taken.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

public class StatusBarUtil {

    /**
     * Returns false if the window is null or the reflective lookup or call fails;
     * applyStatusBarLight relies on that to fall back to the standard flags. On success it also
     * sets decor flags on API 23 and later, replacing every other system UI visibility bit, and
     * returns true even if that second step throws.
     */
    public static boolean setMiuiDarkMode(Activity activity, boolean enabled) {
        Window window = activity.getWindow();
        if (window != null) {
            Class<?> clazz = window.getClass();
            try {
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                // Reads a static field, so the object passed to getInt is ignored.
                int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                Method addExtraFlags = clazz.getMethod("setExtraFlags", new Class[] { Integer.TYPE, Integer.TYPE });
                if (enabled) {
                    addExtraFlags.invoke(window, Integer.valueOf(darkModeFlag), Integer.valueOf(darkModeFlag));
                } else {
                    addExtraFlags.invoke(window, 0, Integer.valueOf(darkModeFlag));
                }
            } catch (Exception e1) {
                return false;
            }
            try {
                // Below API 23 the standard light-status-bar flag is unavailable, so the vendor
                // flag alone counts as success.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    return true;
                }
                if (enabled) {
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
            } catch (Exception e2) {
            }
            return true;
        }
        return false;
    }

    /**
     * Return codes: -1 below API 19, 1 when isMiui detects the vendor system, 3 for the standard
     * flags on API 23 and later, 4 when a solid black bar is painted instead.
     */
    public static int applyStatusBarDark(Activity activity) {
        if (!isAtLeastKitKat()) {
            return -1;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // isMiui reads build.prop on every call, so this branch does file I/O on the calling
            // thread.
            if (isMiui()) {
                setMiuiDarkMode(activity, false);
                return 1;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Leaves out the light-status-bar flag, which returns the bar to light icons.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                return 3;
            } else {
                setStatusBarColor(activity, 0xff000000);
                return 4;
            }
        }
        return 0;
    }

    /**
     * Uses the same return codes as applyStatusBarDark, but tries the vendor call directly and
     * falls back when it returns false. Below API 23 it paints a near-white 0xfff5f5f5 bar,
     * because dark icons cannot be requested there.
     */
    public static int applyStatusBarLight(Activity activity) {
        if (!isAtLeastKitKat()) {
            return -1;
        }
        if (!setMiuiDarkMode(activity, true)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                return 3;
            } else {
                setStatusBarColor(activity, 0xfff5f5f5);
                return 4;
            }
        } else {
            return 1;
        }
    }

    public static boolean isAtLeastKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Returns the framework dimension status_bar_height in pixels, or 0 below API 19. If the
     * identifier lookup yields 0, getDimensionPixelSize throws Resources.NotFoundException.
     */
    public static int getStatusBarHeight(Context context) {
        if (!isAtLeastKitKat()) {
            return 0;
        }
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resId);
    }

    public static boolean isMiui() {
        Properties prop = new Properties();
        try {
            // Loads build.prop from the system root directory; try-with-resources closes the
            // stream even if loading fails.
            try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
                prop.load(in);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            // Any read failure counts as not the vendor system.
            return false;
        }
        // One of the three vendor properties being present is enough.
        boolean result = prop.getProperty("ro.miui.ui.version.code", null) != null ||
                prop.getProperty("ro.miui.ui.version.name", null) != null ||
                prop.getProperty("ro.miui.internal.storage", null) != null;
        return result;
    }

    /**
     * Sets all four paddings, so any left, right or bottom padding is reset to 0; nothing happens
     * before API 21.
     */
    public static void padViewForStatusBar(View view, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = getStatusBarHeight(context);
            view.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    public static void setFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void makeStatusBarTransparent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTransparentFlags(activity);
        }
    }

    /**
     * Unlike fitStatusBarLight, this runs applyStatusBarLight on every API level, including below
     * 21, where no padding is added. On API 21 and later the content frame must already have a
     * child, so call it after setContentView.
     */
    public static void setTransparentWithPadding(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTransparentFlags(activity);
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
            int statusBarHeight = getStatusBarHeight(activity);
            contentView.getChildAt(0).setPadding(0, statusBarHeight, 0, 0);
        }
        applyStatusBarLight(activity);
    }

    /**
     * On API 19 and 20 it only paints the near-white bar, without changing icon brightness or
     * padding.
     */
    public static void fitStatusBarLight(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTransparentFlags(activity);
            applyStatusBarLight(activity);
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
            int statusBarHeight = getStatusBarHeight(activity);
            contentView.getChildAt(0).setPadding(0, statusBarHeight, 0, 0);
        } else if (Build.VERSION.SDK_INT >= 19) {
            setStatusBarColor(activity, 0xfff5f5f5);
        }
    }

    /**
     * From API 21 the window colour is set directly. On API 19 and 20 a colour of 0 is ignored,
     * and any other colour sets the translucent flag and applies it through a new SystemBarTint
     * for the activity.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (color == 0) {
                return;
            }
            setTransparentFlags(activity);
            SystemBarTint systemBarTint = new SystemBarTint(activity);
            systemBarTint.setStatusBarTintEnabled(true);
            systemBarTint.setStatusBarTintColor(color);
        }
    }

    /**
     * On API 21 and later it clears translucency, lets content draw behind the bar and sets the
     * bar colour to 0, fully transparent; a later setStatusBarColor call overrides that colour. On
     * API 19 and 20 it can only make the bar translucent.
     */
    public static void setTransparentFlags(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    // ---- Other names callers use for the helpers above. ----
    public static void setStatusBarColor2(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }
    /**
     * Only makes the bar transparent, with no padding or icon change, unlike the names below,
     * which all run fitStatusBarLight.
     */
    public static void applyOverlayStatusBar(Activity activity) {
        makeStatusBarTransparent(activity);
    }
    public static void setStatusBar(Activity activity) {
        fitStatusBarLight(activity);
    }
    public static void applyStatusBar(Activity activity) {
        fitStatusBarLight(activity);
    }
    public static void applyStyle(Activity activity) {
        fitStatusBarLight(activity);
    }
    public static void initStatusBar(Activity activity) {
        fitStatusBarLight(activity);
    }
    public static void setStatusBarStyle(Activity activity) {
        fitStatusBarLight(activity);
    }
}
