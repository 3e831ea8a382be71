package cn.garmevio.tianutils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen data shared by the pages: sizes of the usable and the real screen, notch and status
 * bar, and the scaling of sizes given for 720 px (xhdpi) or 1080 px (xxhdpi) wide designs.
 * The values come from {@link DisplayUtils}; {@link #InitData(Context)} reads them again.
 */
public class ShareData {

    public static int m_screenWidth;
    public static int m_screenHeight;
    public static int m_screenRealWidth;
    public static int m_screenRealHeight;
    public static int m_realStatusBarHeight;
    public static int m_dpi;
    public static boolean m_HasNotch;
    public static boolean m_HasShowVirtualKey;

    static {
        copy(null);
    }

    public static void InitData(Context context) {
        DisplayUtils.init(context);
        copy(context);
    }

    public static void InitData(Activity activity) {
        InitData((Context) activity);
    }

    private static void copy(Context context) {
        m_screenWidth = DisplayUtils.screenWidth;
        m_screenHeight = DisplayUtils.screenHeight;
        m_screenRealWidth = DisplayUtils.screenWidth;
        m_screenRealHeight = Math.max(DisplayUtils.screenRealHeight, DisplayUtils.screenHeight);
        m_HasNotch = DisplayUtils.hasNotch;
        m_HasShowVirtualKey = DisplayUtils.hasNavigationBar;
        m_realStatusBarHeight = context != null ? DisplayUtils.getStatusBarHeight(context) : DisplayUtils.statusBarHeight;
        if (context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            m_dpi = dm.densityDpi;
        } else {
            m_dpi = (int) (DisplayUtils.density * DisplayMetrics.DENSITY_DEFAULT);
        }
    }

    public static int getScreenW() {
        return m_screenWidth;
    }

    public static int getScreenH() {
        return m_screenHeight;
    }

    /** A size of the 720 px wide design on this screen. */
    public static int PxToDpi_xhdpi(int size) {
        return (int) (size * m_screenWidth / 720f + (size < 0 ? -0.5f : 0.5f));
    }

    /** A size of the 1080 px wide design on this screen. */
    public static int PxToDpi_xxhdpi(int size) {
        return (int) (size * m_screenWidth / 1080f + (size < 0 ? -0.5f : 0.5f));
    }

    public static int getRealPixel_720P(int size) {
        return PxToDpi_xhdpi(size);
    }

    public static int GetStatusBarHeight2(Activity activity) {
        return DisplayUtils.getStatusBarHeight(activity);
    }

    public static int getNavigationBarHeight(Context context) {
        return DisplayUtils.getNavigationBarHeight(context);
    }

    /** Height of the navigation bar the device shows now (0 when it shows none). */
    public static int getDeviceNavigationBarHeight(Context context) {
        Window window = getWindow(context);
        if (window != null) {
            View decor = window.getDecorView();
            if ((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) {
                return 0;
            }
        }
        return DisplayUtils.hasNavigationBar ? DisplayUtils.getNavigationBarHeight(context) : 0;
    }

    public static Window getWindow(Context context) {
        return DisplayUtils.getWindow(context);
    }

    public static void setStatusBarColor(Context context, int color) {
        Window window = getWindow(context);
        if (window != null && android.os.Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    public static void hideStatusAndNavigation(Dialog dialog) {
        DisplayUtils.applyFullScreen(dialog);
    }

    /**
     * Shows or hides the status bar and the navigation bar of the context's window. Hiding
     * returns the system UI flags the window had before, so that a later show can put them back
     * (saved; -1 for none). With keepStatus (a notch or a translucent bar) the status bar stays
     * and only the navigation bar hides. Returns -1 without a window.
     */
    public static int showOrHideStatusAndNavigation(Context context, boolean showStatus, int saved, boolean showNavigation, boolean keepStatus) {
        Window window = getWindow(context);
        if (window == null) {
            return -1;
        }
        View decor = window.getDecorView();
        int before = decor.getSystemUiVisibility();
        if (showStatus && showNavigation) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            decor.setSystemUiVisibility(saved != -1 ? saved : View.SYSTEM_UI_FLAG_VISIBLE);
            return before;
        }
        int flags = before | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (!showStatus && !keepStatus) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else if (showStatus) {
            flags &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (!showNavigation) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decor.setSystemUiVisibility(flags);
        return before;
    }
}
