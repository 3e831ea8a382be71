/*
 * Shows toasts through one show method, which every other public form calls with a duration and a
 * placement. show checks its input and builds a Runnable that cancels the last toast and shows the
 * new one. It runs that Runnable at once on the main thread and posts it there from any other
 * thread. The last toast is kept in a static field that only this Runnable reads and writes, so
 * the field is touched only on the main thread.
 */
package app.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short messages for the user. Every toast shows on the main thread; a new toast replaces the
 * one still on screen. The duration arguments take the Toast constants (0 short, 1 long); the
 * "style" or "type" argument of the four-argument forms places the toast: 0 at the bottom,
 * any other value in the middle of the screen.
 */
public class ToastUtils {

    /**
     * The handler that carries calls from background threads to the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast current;

    public static void show(final Context context, final CharSequence msg, final int duration, final int style) {
        // A null context or null or empty text shows nothing, and the previous toast stays on
        // screen.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // The given context is used only when it has no application context.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    current.cancel();
                }
                // Any duration other than LENGTH_LONG becomes short; e.g. 1 is long, while 2 or
                // 3500 is short.
                Toast toast = Toast.makeText(app, msg, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                // e.g. style 1 or -1 centres the toast, and 0 keeps the default bottom position.
                if (style != 0) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                current = toast;
                toast.show();
            }
        };
        // On the main thread the toast is showing when show returns; from other threads it appears
        // later, in the order of the posts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    public static void show(Context context, CharSequence msg, int duration) {
        show(context, msg, duration, 0);
    }

    public static void show(Context context, CharSequence msg) {
        show(context, msg, Toast.LENGTH_SHORT, 0);
    }

    public static void show(Context context, int resId) {
        // The null check is needed here because getString runs before show can check the context.
        if (context != null) {
            show(context, context.getString(resId), Toast.LENGTH_SHORT, 0);
        }
    }

    public static void showToast(Context context, CharSequence msg) {
        show(context, msg, Toast.LENGTH_SHORT, 0);
    }

    public static void showToast(Context context, CharSequence msg, int duration) {
        show(context, msg, duration, 0);
    }

    public static void showToast(Context context, CharSequence msg, int duration, int style) {
        show(context, msg, duration, style);
    }

    public static void showToastSimple(Context context, CharSequence msg, int duration) {
        show(context, msg, duration, 0);
    }

    public static void showToastWithStyle(Context context, CharSequence msg, int duration) {
        show(context, msg, duration, 0);
    }

    public static void showToastWithStyle(Context context, CharSequence msg, int duration, int style) {
        show(context, msg, duration, style);
    }

    /**
     * The style comes before the duration in this form, unlike the others; both are handed to show
     * in its own order.
     */
    public static void showToastWithStyleAndDuration(Context context, CharSequence msg, int style, int duration) {
        show(context, msg, duration, style);
    }

    /**
     * Always centred, because it passes style 1.
     */
    public static void showCenterToast(Context context, CharSequence msg, int duration) {
        show(context, msg, duration, 1);
    }

    public static void showMessage(Context context, CharSequence msg) {
        show(context, msg, Toast.LENGTH_SHORT, 0);
    }

    public static void showTextToast(Context context, CharSequence msg, int duration) {
        show(context, msg, duration, 0);
    }

    public static void showText(Context context, CharSequence msg) {
        show(context, msg, Toast.LENGTH_SHORT, 0);
    }

    public static void showText(Context context, CharSequence msg, int duration) {
        show(context, msg, duration, 0);
    }

    public static void showTextRes(Context context, int resId) {
        show(context, resId);
    }

    /**
     * Same as show(context, resId): a short toast at the bottom.
     */
    public static void showError(Context context, int resId) {
        show(context, resId);
    }

    /**
     * The only form with a style argument that fixes the duration to short.
     */
    public static void showShort(Context context, CharSequence msg, int style) {
        show(context, msg, Toast.LENGTH_SHORT, style);
    }

    public static void showShortToast(Context context, CharSequence msg) {
        show(context, msg, Toast.LENGTH_SHORT, 0);
    }

    public static void showWithDuration(Context context, CharSequence msg, int duration) {
        show(context, msg, duration, 0);
    }

    public static void showTip(Context context, CharSequence msg) {
        show(context, msg, Toast.LENGTH_SHORT, 0);
    }

    /**
     * Like the other showTip form, it always shows at the bottom.
     */
    public static void showTip(Context context, CharSequence msg, int duration) {
        show(context, msg, duration, 0);
    }
}
