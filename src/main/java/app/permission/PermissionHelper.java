/*
 * Static front end that keeps one current PermissionRequester and routes the Activity's permission
 * and activity results to it. requestWithCallback releases any earlier requester and makes a new
 * one. It then reports granted at once, reports denied at once when alwaysCall is set, or starts
 * the system request. The Activity must forward onRequestPermissionsResult and onActivityResult
 * here for a started request to finish. checkAndRequest only checks, using a throwaway requester.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

public class PermissionHelper {

    /**
     * Only one request is tracked at a time, and starting another releases this one first.
     */
    private static PermissionRequester current;

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * Checks without prompting with a separate requester and resets it right after, leaving any pending request alone.
     * context must be an Activity or the cast throws.
     */
    public static boolean checkAndRequest(String[] permissions, Context context) {
        // A separate requester is used, so a pending request keeps its own permission list.
        PermissionRequester checker = new PermissionRequester((Activity) context, permissions);
        boolean result = checker.hasPermissions();
        checker.reset();
        return result;
    }

    /**
     * Does nothing when no request is active.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (current != null) {
            current.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void release() {
        if (current != null) {
            current.reset();
            current = null;
        }
    }

    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (current != null) {
            current.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Passes alwaysCall false, so missing permissions lead to the system prompt rather than an
     * immediate onDenied.
     */
    public static void request(String[] permissions, Context context, final PermissionCallback callback) {
        requestWithCallback(permissions, context, callback, false);
    }

    public static void requestWithCallback(String[] permissions, Context context, final PermissionCallback callback, boolean alwaysCall) {
        // Releases the earlier requester first, so a request still waiting for its result is
        // dropped without calling its callback.
        release();
        current = new PermissionRequester((Activity) context, permissions);
        if (current.hasPermissions()) {
            // Reset clears the requester but current keeps pointing at it. Results that arrive
            // later are then ignored through its isInvalid and recheck checks.
            current.reset();
            if (callback != null) {
                callback.onGranted();
            }
        } else if (alwaysCall) {
            current.reset();
            if (callback != null) {
                callback.onDenied();
            }
        } else {
            current.request();
        }

        // Attached after the system request has started; its result only arrives later through
        // onRequestPermissionsResult, so the listener is in place by then. In the two immediate
        // cases the requester is already reset and ignores later results, so this listener is not
        // reached.
        current.setListener(new PermissionRequester.PermissionListener() {
            @Override
            public void onGranted() {
                if (callback != null) {
                    callback.onGranted();
                }
            }

            @Override
            public void onDenied() {
                if (callback != null) {
                    callback.onDenied();
                }
            }
        });
    }
}
