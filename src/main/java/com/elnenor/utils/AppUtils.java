/*
 * Wraps intent and package-manager calls for other apps. launchApp and canOpenBrowser resolve an
 * intent first and report the outcome as a boolean, while openMarket starts its intent and only
 * logs a failure.
 */
package com.elnenor.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.garmevio.tianutils.FileUtils2;

/** Other apps: installed, started, the store page, the browser. */
public class AppUtils {

    public static boolean isAppInstalled(Context context, String pkg) {
        return FileUtils2.isAppInstalled(context, pkg);
    }

    public static boolean launchApp(Activity activity, String pkg) {
        // This is null when the package is not installed or has no launcher activity, and false is
        // returned then, so callers need no separate installed check.
        Intent i = activity.getPackageManager().getLaunchIntentForPackage(pkg);
        if (i == null) {
            return false;
        }
        activity.startActivity(i);
        return true;
    }

    public static void openMarket(Context context, String pkg) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // A context that is not an activity has no task to start into, so NEW_TASK is added;
        // without it startActivity from such a context throws.
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static boolean canOpenBrowser(Activity activity) {
        // Any handler for a bare https link counts as a browser; the scheme alone is enough to
        // resolve.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
        return i.resolveActivity(activity.getPackageManager()) != null;
    }

    public static void openBrowser(Activity activity, String url) {
        FileUtils2.openUrl(activity, url, false);
    }
}
