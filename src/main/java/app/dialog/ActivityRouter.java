/*
 * Starts activities by route name. find looks the name up in ActivityRoutes and registers all
 * routes on first use. open builds the intent and starts it from the nearest activity, or as a new
 * task when there is none. The many short forms all end in open with a request code, a mode and
 * flags; those without a request code ask code() for the route's own. The recharge route is
 * handled separately and is never looked up.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import app.router.ActivityRoutes;

import java.io.Serializable;
import java.util.Map;

/**
 * Opens the activity a route name (or a server pid) stands for in {@link ActivityRoutes}.
 * The params become intent extras (a Bundle value is merged into the extras), and the route
 * name goes in extra "ActivityId" for BaseActivity. requestCode >= 0 starts for a result when
 * the context is an activity; the forms without one use the route's own code (if > 0).
 * mode > 0 fades the page in; flags are added to the intent.
 */
public class ActivityRouter {
    private static final String TAG = "ActivityRouter";
    /**
     * Set once under the class lock; ActivityRoutes.registerAll runs only on the first find, even
     * when that call's route is null.
     */
    private static boolean registered;

    public static ActivityRoutes.Route find(String route) {
        synchronized (ActivityRouter.class) {
            if (!registered) {
                ActivityRoutes.registerAll();
                registered = true;
            }
        }
        // The lookup runs outside the lock, after registration is done.
        return route == null ? null : ActivityRoutes.find(route);
    }

    public static boolean open(Context context, String route, Map<String, ?> params, int requestCode, int mode, int flags) {
        if (context == null) return false;
        // Checked before the lookup: the recharge page goes through WalletLauncher with the stored
        // user id and always returns true, ignoring params, requestCode and mode. A null route
        // fails this check and then fails below.
        if (ActivityRoutes.routeRecharge.equals(route)) {
            WalletLauncher.openRecharging(context, UserPrefs.getUserId(context));
            return true;
        }
        ActivityRoutes.Route target = find(route);
        // A null route, an unknown route or a route without an activity class logs a warning and
        // returns false without starting anything.
        if (target == null || target.activityClass == null) {
            Log.w(TAG, "no activity for route " + route);
            return false;
        }
        Intent intent = new Intent(context, target.activityClass);
        // Set before the params, so a param with key "ActivityId", or a Bundle param holding that
        // key, overwrites it.
        intent.putExtra("ActivityId", route);
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                putExtra(intent, e.getKey(), e.getValue());
            }
        }
        // Only positive flags are added; 0, the value most forms pass, adds nothing.
        if (flags > 0) intent.addFlags(flags);
        Activity activity = findActivity(context);
        // A context that is not an activity and wraps none can only start with
        // FLAG_ACTIVITY_NEW_TASK; the request code and mode are then ignored.
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // requestCode 0 still starts for a result; only negative codes, such as the -1 from
            // code(), start plainly.
            if (requestCode >= 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
            // Applied after the start call; e.g. mode 1 fades, while 0 or -1 keeps the default
            // transition.
            if (mode > 0) activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        return true;
    }

    private static void putExtra(Intent intent, String key, Object value) {
        if (value == null) return;
        // Null values are dropped, and a Bundle is merged whole with its map key ignored. The
        // checks run in order, so a String goes in as a String rather than a CharSequence, and a
        // value that is both Parcelable and Serializable goes in as Parcelable. A value of none of
        // the listed types goes in as its String.valueOf text.
        if (value instanceof Bundle) intent.putExtras((Bundle) value);
        else if (value instanceof String) intent.putExtra(key, (String) value);
        else if (value instanceof Integer) intent.putExtra(key, (Integer) value);
        else if (value instanceof Boolean) intent.putExtra(key, (Boolean) value);
        else if (value instanceof Long) intent.putExtra(key, (Long) value);
        else if (value instanceof Float) intent.putExtra(key, (Float) value);
        else if (value instanceof Double) intent.putExtra(key, (Double) value);
        else if (value instanceof String[]) intent.putExtra(key, (String[]) value);
        else if (value instanceof int[]) intent.putExtra(key, (int[]) value);
        else if (value instanceof CharSequence) intent.putExtra(key, (CharSequence) value);
        else if (value instanceof Parcelable) intent.putExtra(key, (Parcelable) value);
        else if (value instanceof Serializable) intent.putExtra(key, (Serializable) value);
        else intent.putExtra(key, String.valueOf(value));
    }

    /**
     * Walks down the ContextWrapper chain to the first Activity; e.g. a ContextThemeWrapper around
     * an activity yields that activity, and the application context yields null.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Returns the route's configured request code only when it is positive; otherwise -1, so open
     * starts without waiting for a result.
     */
    private static int code(String route) {
        ActivityRoutes.Route target = find(route);
        return target != null && target.requestCode > 0 ? target.requestCode : -1;
    }

    // The forms callers use.
    public static void open(Context c, String r, Map<String, ?> p) { open(c, r, p, code(r), -1, 0); }
    /**
     * These forms and the one above pass their arguments to open and drop its boolean result.
     * Forms without a requestCode use code(r), forms without a mode use -1, and only
     * openActivityWithFlags and startWithFlags pass flags.
     */
    public static void open(Context c, String r, Map<String, ?> p, int requestCode) { open(c, r, p, requestCode, -1, 0); }
    public static void open(Context c, String r, Map<String, ?> p, int requestCode, int mode) { open(c, r, p, requestCode, mode, 0); }
    public static void openForResult(Context c, String r, Map<String, ?> p, int requestCode) { open(c, r, p, requestCode, -1, 0); }
    public static void openForResult(Context c, String r, Map<String, ?> p, int requestCode, int mode) { open(c, r, p, requestCode, mode, 0); }
    public static void openActivity(Context c, String pid, Map<String, ?> p, int requestCode) { open(c, pid, p, requestCode, -1, 0); }
    public static void openActivity(Context c, String pid, Map<String, ?> p, int requestCode, int mode) { open(c, pid, p, requestCode, mode, 0); }
    public static void openActivityWithFlags(Context c, String pid, Map<String, ?> p, int requestCode, int mode, int flags) { open(c, pid, p, requestCode, mode, flags); }
    public static void openPage(Context c, String r, Map<String, ?> p) { open(c, r, p, code(r), -1, 0); }
    public static void openPage(Context c, String r, Map<String, ?> p, int requestCode) { open(c, r, p, requestCode, -1, 0); }
    public static void openPage(Context c, String r, Map<String, ?> p, int requestCode, int mode) { open(c, r, p, requestCode, mode, 0); }
    public static void openPageForResult(Context c, String r, Map<String, ?> p, int requestCode) { open(c, r, p, requestCode, -1, 0); }
    public static void openWithAnimation(Context c, String r, Map<String, ?> p, int requestCode, int mode) { open(c, r, p, requestCode, mode, 0); }
    /**
     * Keeps the route's own request code and adds only the mode.
     */
    public static void openWithMode(Context c, String r, Map<String, ?> p, int mode) { open(c, r, p, code(r), mode, 0); }
    public static void route(Context c, String r, Map<String, ?> p) { open(c, r, p, code(r), -1, 0); }
    public static void route(Context c, String r, Map<String, ?> p, int requestCode) { open(c, r, p, requestCode, -1, 0); }
    public static void route(Context c, String r, Map<String, ?> p, int requestCode, int mode) { open(c, r, p, requestCode, mode, 0); }
    public static void routeForResult(Context c, String r, Map<String, ?> p, int requestCode, int mode) { open(c, r, p, requestCode, mode, 0); }
    public static void routeWithFlag(Context c, String r, Map<String, ?> p, int requestCode, int mode) { open(c, r, p, requestCode, mode, 0); }
    public static void navigate(Context c, String r, Map<String, ?> p) { open(c, r, p, code(r), -1, 0); }
    public static void navigate(Context c, String r, Map<String, ?> p, int requestCode) { open(c, r, p, requestCode, -1, 0); }
    public static void start(Context c, String r, Map<String, ?> p) { open(c, r, p, code(r), -1, 0); }
    /**
     * There is no mode here; the flags go to open's last parameter.
     */
    public static void startWithFlags(Context c, String r, Map<String, ?> p, int requestCode, int flags) { open(c, r, p, requestCode, -1, flags); }
    public static void startForResult(Context c, String r, Map<String, ?> p, int requestCode) { open(c, r, p, requestCode, -1, 0); }
    public static void startForResultWithFlag(Context c, String r, Map<String, ?> p, int requestCode, int mode) { open(c, r, p, requestCode, mode, 0); }
    public static void startPage(Context c, String r, Map<String, ?> p, int requestCode) { open(c, r, p, requestCode, -1, 0); }
    public static void startPageForResult(Context c, String r, Map<String, ?> p, int requestCode) { open(c, r, p, requestCode, -1, 0); }
}
