/*
 * Keeps the screen size, density, bar heights and notch inset in static fields that the scaling
 * methods read. A static block fills the sizes from the system metrics at class load; init
 * replaces them with the context's display, the framework's bar heights and, for an Activity, the
 * window flags and display cutout. init then passes the activity on to ViewUtils. Many fields hold
 * one value under several names and are written together by init, setTranslucent or setNotch.
 * Other methods change the window itself: translucent or full-screen bars, status bar colour, and
 * top padding.
 */
package cn.garmevio.tianutils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Screen metrics and pixel scaling. Layout sizes in the code are given for a 720 px wide
 * (xhdpi) design and are scaled to the real screen width; dp values use the display density.
 */
public class DisplayUtils {

    /** Width of the design the layout sizes are written for. */
    public static final float DESIGN_WIDTH = 720f;
    /** Height of the design the layout sizes are written for. */
    public static final float DESIGN_HEIGHT = 1280f;

    /**
     * screenWidth is the base of every 720 px design scaling below, so scaled sizes come out 0
     * while it is 0.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * The full display height, including system bars, as reported by getRealMetrics on API 17+;
     * otherwise it equals screenHeight.
     */
    public static int screenRealHeight;
    /**
     * init sets sScreenW, sScreenH, displayWidth and previewWidth as plain copies of screenWidth
     * and screenHeight.
     */
    public static int sScreenW;
    public static int sScreenH;
    public static int displayWidth;
    public static int previewWidth;
    /**
     * The longer screen side, such as 2340 on a 1080 x 2340 display.
     */
    public static int coverSize;
    /**
     * screenWidth times 9/16 in integer math: 1080 gives 9720 / 16 = 607.
     */
    public static int bannerHeight;
    /**
     * screenRealHeight minus screenHeight. It is set only by init and stays 0 before init runs.
     */
    public static int heightOffset;
    /**
     * Starts at 1 so dp conversions work before any metrics are read; a reported density of 0 or
     * less also falls back to 1.
     */
    public static float density = 1f;

    /**
     * Filled by init. getStatusBarHeight and getNavigationBarHeight return these when called
     * without a context.
     */
    public static int statusBarHeight;
    /**
     * topInset, northHeight and notchHeight hold one value set by setNotch: the larger of the
     * cutout's safe top inset and the status bar height, or 0 without a notch.
     */
    public static int topInset;
    public static int northHeight;
    public static int navBarHeight;
    public static int navigationBarHeight;
    public static int notchHeight;
    public static int statusBarColor = Color.TRANSPARENT;

    /**
     * setNotch writes all six notch flags from one boolean.
     */
    public static boolean hasNotch;
    public static boolean isNotchScreen;
    public static boolean notchEnabled;
    public static boolean hasNorthPadding;
    public static boolean hasTopInset;
    public static boolean needsTopInset;

    /**
     * readWindow clears this when the window has FLAG_FULLSCREEN; it is true until then.
     */
    public static boolean hasStatusBar = true;
    /**
     * setTranslucent writes the ten translucency flags from one value. Its callers here only ever
     * pass true, so a window that later drops the translucent flag leaves them true.
     */
    public static boolean translucentStatusBar;
    public static boolean isTranslucentStatus;
    public static boolean isTranslucentStatusBar;
    public static boolean translucentStatus;
    public static boolean statusBarTranslucent;
    public static boolean sImmersiveStatusBar;
    /**
     * Fixed at class load: true on API 19 or newer.
     */
    public static boolean immersiveSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    public static boolean statusBarOverlap;
    public static boolean hasStatusBarInset;
    public static boolean hasStatusBarOffset;
    public static boolean needStatusBarOffset;

    /**
     * Four names for one flag, set by init. It is true when the real height exceeds the app height
     * and the platform defines a navigation bar height above 0.
     */
    public static boolean hasNavigationBar;
    public static boolean navigationBarVisible;
    public static boolean hasNavBar;
    public static boolean hasVirtualKey;

    static {
        // The system resources give the display size but know nothing of any window. Failures are
        // swallowed so that loading the class does not fail on them.
        try {
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            density = dm.density > 0 ? dm.density : 1f;
            screenWidth = sScreenW = displayWidth = previewWidth = dm.widthPixels;
            screenHeight = sScreenH = screenRealHeight = dm.heightPixels;
            coverSize = Math.max(screenWidth, screenHeight);
            bannerHeight = screenWidth * 9 / 16;
        } catch (Throwable ignored) {
            // metrics are read again by init()
        }
    }

    // ---------------------------------------------------------------- init

    /** Reads the display metrics of the context (and its window, when it has one). */
    public static void init(Context context) {
        // A null context leaves every field unchanged.
        if (context == null) {
            return;
        }
        Resources res = context.getResources();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm != null ? wm.getDefaultDisplay() : null;
        // The default display's metrics come first. The resources' metrics are copied instead when
        // there is no window manager, and again when the display reports a width or height of 0 or
        // less.
        if (display != null) {
            display.getMetrics(dm);
        } else {
            dm.setTo(res.getDisplayMetrics());
        }
        if (dm.widthPixels <= 0 || dm.heightPixels <= 0) {
            dm.setTo(res.getDisplayMetrics());
        }
        density = dm.density > 0 ? dm.density : 1f;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenRealHeight = screenHeight;
        // On a 1920 px app area above a 126 px navigation bar, screenRealHeight becomes 2046 and
        // heightOffset becomes 126.
        if (display != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics real = new DisplayMetrics();
            display.getRealMetrics(real);
            if (real.heightPixels > 0) {
                screenRealHeight = real.heightPixels;
            }
        }
        sScreenW = screenWidth;
        sScreenH = screenHeight;
        displayWidth = screenWidth;
        previewWidth = screenWidth;
        coverSize = Math.max(screenWidth, screenHeight);
        bannerHeight = screenWidth * 9 / 16;
        heightOffset = screenRealHeight - screenHeight;

        // Bar heights come from the framework's dimension resources. The navigation bar counts as
        // present only when it also takes height from the app area, so when the real and app
        // heights match, all four navigation flags are false.
        statusBarHeight = getStatusBarHeight(context);
        navigationBarHeight = getNavigationBarHeight(context);
        navBarHeight = navigationBarHeight;
        boolean nav = screenRealHeight > screenHeight && navigationBarHeight > 0;
        hasNavigationBar = nav;
        navigationBarVisible = nav;
        hasNavBar = nav;
        hasVirtualKey = nav;

        // Window flags and the cutout can be read only through an Activity. Any other context
        // skips them and keeps the notch and translucency values from an earlier call.
        Activity activity = findActivity(context);
        if (activity != null) {
            readWindow(activity);
            // the other screen helper's sizes (ViewUtils.scaleToScreenWidth, ...) rest on the same screen
            app.dialog.ViewUtils.initScreenMetrics(activity);
        }
    }

    public static void init(Activity activity) {
        init((Context) activity);
    }

    /**
     * initScreen, initScreenInfo and initScreenSize are other names for init.
     */
    public static void initScreen(Context context) {
        init(context);
    }

    public static void initScreenInfo(Context context) {
        init(context);
    }

    public static void initScreenSize(Activity activity) {
        init(activity);
    }

    /** Re-reads the metrics after a configuration change. */
    public static void update(Activity activity, boolean force) {
        // Without force, init runs only while screenWidth is 0. The static block usually sets it
        // at class load, so a real re-read normally needs force.
        if (force || screenWidth == 0) {
            init(activity);
        }
    }

    /**
     * updateScreen, updateScreenSize and updateLayout are other names for update.
     */
    public static void updateScreen(Activity activity, boolean force) {
        update(activity, force);
    }

    public static void updateScreenSize(Activity activity, boolean force) {
        update(activity, force);
    }

    public static void updateLayout(Activity activity, boolean force) {
        update(activity, force);
    }

    /** Lays the activity's content under a translucent status bar and reads the insets. */
    public static void initWindow(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // The translucent flag is added before init runs, so the window readWindow sees already
        // has it. Below API 19 the window is left as it is.
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            setTranslucent(true);
        }
        init(activity);
    }

    private static void setTranslucent(boolean translucent) {
        translucentStatusBar = translucent;
        isTranslucentStatus = translucent;
        isTranslucentStatusBar = translucent;
        translucentStatus = translucent;
        sImmersiveStatusBar = translucent;
        statusBarOverlap = translucent;
        hasStatusBarInset = translucent;
        hasStatusBarOffset = translucent;
        needStatusBarOffset = translucent;
        statusBarTranslucent = translucent;
    }

    private static void readWindow(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        int flags = window.getAttributes().flags;
        if ((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
            setTranslucent(true);
        }
        // FLAG_FULLSCREEN on the window means the status bar is hidden.
        hasStatusBar = (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
        boolean notch = false;
        int inset = 0;
        // Root insets exist only once the decor view is attached. Called earlier,
        // getRootWindowInsets gives null and the screen counts as having no notch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View decor = window.peekDecorView();
            WindowInsets insets = decor != null ? decor.getRootWindowInsets() : null;
            if (insets != null && insets.getDisplayCutout() != null) {
                inset = insets.getDisplayCutout().getSafeInsetTop();
                notch = inset > 0;
            }
        }
        // The inset is at least the status bar height, so an 80 px cutout under a 96 px status bar
        // gives 96.
        setNotch(notch, notch ? Math.max(inset, statusBarHeight) : 0);
    }

    private static void setNotch(boolean notch, int inset) {
        hasNotch = notch;
        isNotchScreen = notch;
        hasNorthPadding = notch;
        hasTopInset = notch;
        needsTopInset = notch;
        topInset = inset;
        northHeight = inset;
        notchHeight = inset;
    }

    /** On a notch screen the content keeps clear of the cut-out by a top padding. */
    public static void applyNotchPadding(Activity activity, int extra) {
        if (activity == null) {
            return;
        }
        View content = activity.findViewById(android.R.id.content);
        if (content != null) {
            // Without a known notch inset this falls back to the status bar height, so padding is
            // applied on any screen. The top padding is replaced, not added to, and the left,
            // right and bottom paddings are kept.
            int top = (topInset > 0 ? topInset : getStatusBarHeight(activity)) + extra;
            content.setPadding(content.getPaddingLeft(), top, content.getPaddingRight(), content.getPaddingBottom());
        }
    }

    public static void applyFullScreen(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        applyFullScreen(dialog.getWindow());
    }

    public static void applyFullScreen(Activity activity) {
        if (activity == null) {
            return;
        }
        applyFullScreen(activity.getWindow());
    }

    private static void applyFullScreen(Window window) {
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Immersive sticky lets a swipe show the bars for a moment before they hide again. The
        // layout flags keep the content laid out as if the bars were absent.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void hideSystemUi(Activity activity) {
        applyFullScreen(activity);
    }

    public static Window getActivityWindow(Context context) {
        return getWindow(context);
    }

    /**
     * Shows or hides the system bars; see ShareData.showOrHideStatusAndNavigation (the flags
     * before a hide are returned, to be passed back as saved when showing again).
     */
    public static int changeSystemUi(Context context, boolean show, int saved, boolean showNavigation, boolean keepStatus) {
        return ShareData.showOrHideStatusAndNavigation(context, show, saved, showNavigation, keepStatus);
    }

    public static int setSystemUiVisible(Context context, boolean show, int saved, boolean showNavigation, boolean keepStatus) {
        return changeSystemUi(context, show, saved, showNavigation, keepStatus);
    }

    public static int updateNavigationBar(Context context, boolean show, int saved, boolean showNavigation, boolean keepStatus) {
        return changeSystemUi(context, show, saved, showNavigation, keepStatus);
    }

    public static int updateStatusBar(Context context, boolean show, int saved, boolean showNavigation, boolean keepStatus) {
        return changeSystemUi(context, show, saved, showNavigation, keepStatus);
    }

    /**
     * Null when the context is neither an Activity nor a wrapper around one.
     */
    public static Window getWindow(Context context) {
        Activity activity = findActivity(context);
        return activity != null ? activity.getWindow() : null;
    }

    /** Shows (View.VISIBLE) or hides the system bars of the context's window. */
    public static void setSystemBarState(Context context, int visibility) {
        Window window = getWindow(context);
        if (window == null) {
            return;
        }
        // Any value other than View.VISIBLE, such as GONE, goes full screen. Showing resets every
        // system UI flag at once, including layout flags set earlier.
        if (visibility == View.VISIBLE) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            applyFullScreen(window);
        }
    }

    /** Status bar colour (API 21+) and light or dark icons (API 23+). */
    public static void setStatusBarStyle(Activity activity, int color, boolean darkIcons) {
        setStatusBarStyle(activity, false, color, darkIcons, color);
    }

    public static void setStatusBarStyle(Activity activity, boolean fullScreen, int color, boolean darkIcons, int barColor) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        // fullScreen only adds FLAG_FULLSCREEN; passing false does not clear it.
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor takes effect only when FLAG_TRANSLUCENT_STATUS is off and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is on. The static translucency fields are not
            // reset here.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // A transparent color falls back to barColor. The three-argument form passes the same
            // value for both, so transparent stays transparent there.
            window.setStatusBarColor(color != Color.TRANSPARENT ? color : barColor);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // Only the light-status-bar bit is changed, so other system UI flags already on the
            // decor survive.
            int vis = decor.getSystemUiVisibility();
            if (darkIcons) {
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(vis);
        }
    }

    // ---------------------------------------------------------------- bars

    public static int getStatusBarHeight(Context context) {
        // Without a context the value from the last init is returned.
        if (context == null) {
            return statusBarHeight;
        }
        int h = dimenByName(context.getResources(), "status_bar_height");
        if (h <= 0) {
            // The fallback is 24 dp rounded, such as 72 px at density 3.
            h = (int) (24 * context.getResources().getDisplayMetrics().density + 0.5f);
        }
        return h;
    }

    public static int getStatusBarHeight(Activity activity) {
        return getStatusBarHeight((Context) activity);
    }

    public static int statusBarHeight(Activity activity) {
        return getStatusBarHeight(activity);
    }

    public static int getNavigationBarHeight(Context context) {
        if (context == null) {
            return navigationBarHeight;
        }
        return Math.max(0, dimenByName(context.getResources(), "navigation_bar_height"));
    }

    public static boolean hasNavigationBar(Context context) {
        if (context == null) {
            return hasNavigationBar;
        }
        // When the bool is not found, the value from the last init is returned.
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return context.getResources().getBoolean(id);
        }
        return hasNavigationBar;
    }

    /**
     * getIdentifier returns 0 for an unknown name, which then counts as a size of 0.
     */
    private static int dimenByName(Resources res, String name) {
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers, such as a theme wrapper around an activity, until an
        // Activity appears. An Application context unwraps to a base that is not a wrapper, so the
        // walk ends with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    // ---------------------------------------------------------------- sizes

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int screenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getScreenMinSide() {
        return Math.min(screenWidth, screenHeight);
    }

    /** Height of a 3:4 camera preview across the screen width, at most two fifths of the screen's height (the watermark page's list lies under it). */
    public static int getPreviewHeight() {
        // On 1080 x 1920 this compares 1440 with 768 and gives 768.
        return Math.min(screenWidth * 4 / 3, screenHeight * 2 / 5);
    }

    // ---------------------------------------------------------------- scaling (720 px design)

    /** A size of the 720 px wide design on this screen. */
    public static float scaleSizeF(float size) {
        // 100 on a 1080 px wide screen gives 100 * 1080 / 720 = 150.
        return size * screenWidth / DESIGN_WIDTH;
    }

    public static int scaleSize(float size) {
        // Rounds half away from zero: 7 on a 1080 px screen is 10.5 and becomes 11, while -7 gives
        // -10.5 and becomes -11.
        return (int) (scaleSizeF(size) + (size < 0 ? -0.5f : 0.5f));
    }

    public static int scaleSize(int size) {
        return scaleSize((float) size);
    }

    /**
     * Every alias from here through scaleByXhdpi calls scaleSize or scaleSizeF, so they all share
     * the 720 px base and its rounding.
     */
    public static int toPx(int size) {
        return scaleSize(size);
    }

    public static int toPx(float size) {
        return scaleSize(size);
    }

    public static float toPxFloat(int size) {
        return scaleSizeF(size);
    }

    public static int getRealPixel(int size) {
        return scaleSize(size);
    }

    public static int toPixel(int size) {
        return scaleSize(size);
    }

    public static int toPixel(float size) {
        return scaleSize(size);
    }

    public static int toPixels(int size) {
        return scaleSize(size);
    }

    public static int toPixels(float size) {
        return scaleSize(size);
    }

    public static int toPixelInt(int size) {
        return scaleSize(size);
    }

    public static int scalePx(int size) {
        return scaleSize(size);
    }

    public static int scalePx(float size) {
        return scaleSize(size);
    }

    public static float scalePxF(int size) {
        return scaleSizeF(size);
    }

    public static float scalePxF(float size) {
        return scaleSizeF(size);
    }

    public static int scaledPx(int size) {
        return scaleSize(size);
    }

    public static float scaledPxF(float size) {
        return scaleSizeF(size);
    }

    public static int scaleValue(int size) {
        return scaleSize(size);
    }

    public static int scale(int size) {
        return scaleSize(size);
    }

    public static int scaleToPx(int size) {
        return scaleSize(size);
    }

    public static int scalePixels(float size) {
        return scaleSize(size);
    }

    public static int scalePixelsInt(int size) {
        return scaleSize(size);
    }

    public static int scalePixel(int size) {
        return scaleSize(size);
    }

    public static int scaleSizeInt(int size) {
        return scaleSize(size);
    }

    public static int scaleSizeByWidth(int size) {
        return scaleSize(size);
    }

    public static int scaleToScreen(int size) {
        return scaleSize(size);
    }

    public static int toScreenPixel(int size) {
        return scaleSize(size);
    }

    public static int toRealPx(int size) {
        return scaleSize(size);
    }

    public static int scaleByXhdpi(int size) {
        return scaleSize(size);
    }

    /** A size of a 1080 px wide (xxhdpi) design on this screen. */
    public static int scaleByXxhdpi(int size) {
        // size * screenWidth is an int product divided as a float: 100 on a 720 px screen is
        // 66.67, and adding 0.5 then truncating gives 67.
        return (int) (size * screenWidth / 1080f + (size < 0 ? -0.5f : 0.5f));
    }

    public static int getRealPixelHd(int size) {
        return scaleByXxhdpi(size);
    }

    /** A height of the 1280 px high design on this screen. */
    public static int scaleHeight(int size) {
        return getRealPixelByHeight(size);
    }

    public static int getRealPixelByHeight(float size) {
        // 100 on a 1920 px high app area gives 150. The base is screenHeight, not
        // screenRealHeight.
        return (int) (size * screenHeight / DESIGN_HEIGHT + (size < 0 ? -0.5f : 0.5f));
    }

    // ---------------------------------------------------------------- dp

    public static int dpToPx(float dp) {
        // Uses the density from the last read: 10 dp at density 2.75 is 27.5, which rounds to 28.
        return (int) (dp * density + (dp < 0 ? -0.5f : 0.5f));
    }

    public static int dpToPx(int dp) {
        return dpToPx((float) dp);
    }

    public static int dp(int dp) {
        return dpToPx((float) dp);
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }
}
