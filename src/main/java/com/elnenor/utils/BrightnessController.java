/*
 * Keeps one shared controller for the current activity and changes only that window's brightness
 * override, not the system setting. setBrightnessToMax and resetToDefault set the atMax flag that
 * the observer reads, so the observer re-applies full brightness only while at max.
 * registerBrightnessObserver should be paired with unregisterBrightnessObserver, and destroy
 * unregisters and clears the shared instance only if it is still this one.
 */
package com.elnenor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen brightness of the camera's activity: full brightness while it runs (a front flash),
 * the system's brightness again afterwards. While the observer is registered, a change of the
 * system brightness re-applies full brightness.
 */
public class BrightnessController {

    /**
     * getInstance, current and destroy all reach this under the class lock.
     */
    private static BrightnessController instance;

    private final Activity activity;
    private boolean atMax;
    private ContentObserver observer;

    private BrightnessController(Activity activity) {
        this.activity = activity;
    }

    /** The controller of the activity behind the context (null for a context without one). */
    public static synchronized BrightnessController getInstance(Context context) {
        Activity a = findActivity(context);
        if (a == null) {
            return null;
        }
        // The comparison is by reference, so a new activity object, even of the same page, gets a
        // new controller and the previous one is dropped here.
        if (instance == null || instance.activity != a) {
            instance = new BrightnessController(a);
        }
        return instance;
    }

    /** The controller made last, or null. */
    static synchronized BrightnessController current() {
        return instance;
    }

    private static Activity findActivity(Context context) {
        // Unwraps wrappers until an Activity appears; an application context ends the loop and
        // yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void apply(float value) {
        Window window = activity.getWindow();
        // getWindow is null before the activity is attached, and the change is skipped then.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // BRIGHTNESS_OVERRIDE_FULL is 1f, and BRIGHTNESS_OVERRIDE_NONE is -1f, which hands control
        // back to the system setting.
        lp.screenBrightness = value;
        window.setAttributes(lp);
    }

    public void setBrightnessToMax() {
        atMax = true;
        apply(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
    }

    public void resetToDefault() {
        atMax = false;
        apply(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    public void registerBrightnessObserver() {
        // A second call is ignored, so the resolver never holds two observers from this
        // controller.
        if (observer != null) {
            return;
        }
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                // This runs on the main thread through the handler, and after resetToDefault a
                // change is ignored.
                if (atMax) {
                    apply(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
                }
            }
        };
        // With notifyForDescendants true, changes reported on child URIs of the setting also
        // arrive.
        activity.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), true, observer);
    }

    public void unregisterBrightnessObserver() {
        if (observer != null) {
            activity.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    public void destroy() {
        unregisterBrightnessObserver();
        synchronized (BrightnessController.class) {
            // A newer controller for another activity may already be the shared one, and it is
            // left in place.
            if (instance == this) {
                instance = null;
            }
        }
    }
}
