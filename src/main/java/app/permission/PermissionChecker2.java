/*
 * Answers runtime-permission questions against a held Activity: whether one or several permissions
 * are granted, which entries of a list are still denied, and whether the platform has runtime
 * permissions at all. release clears the Activity reference. filterDenied takes its own Context
 * and does not use the held Activity.
 */
package app.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionChecker2 {

    public PermissionChecker2(Activity activity) {
        this.activity = activity;
    }

    private Activity activity;

    /**
     * Returns whether the permission specified is granted to the app.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns whether all the permissions are granted to the app.
     */
    public boolean hasAllPermissions(String... permissions) {
        // An empty list counts as all granted, and the loop alone would give the same result.
        if (permissions.length == 0) {
            return true;
        }

        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the denied entries in input order, possibly none. It does not use the held Activity,
     * so it still works after release.
     */
    public String[] filterDenied(String[] permissions, Context context) {
        final List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[denied.size()]);
    }

    public void release() {
        activity = null;
    }

    /**
     * Returns true if the Android framework supports runtime permissions.
     */
    public boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
