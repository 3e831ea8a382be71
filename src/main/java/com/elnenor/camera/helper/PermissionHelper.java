/*
 * Asks for camera and microphone access together and reports the outcome through a
 * PermissionCallback. If both are already held, the callback runs at once on the calling thread.
 * Otherwise the request goes through ActivityProvider, and an adapter reports the result later.
 * PermissionCallback maps Checkable's isReady and isBusy onto onGranted and onDenied. Implementers
 * write only those two, and the boolean results are ignored here.
 */
package com.elnenor.camera.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import cn.garmevio.framework2.permission.PermissionManager;

import com.elnenor.framework.ActivityProvider;
import com.elnenor.framework.BaseFwActivity;
import com.elnenor.utils.Checkable;

/**
 * 申请相机与录音权限，授权后回调 isReady，被拒绝时回调 isBusy
 */
public class PermissionHelper {
    public interface PermissionCallback extends Checkable {
        /** Camera and microphone granted; the callers' name for isReady. */
        boolean onGranted();

        /** A permission was refused; the callers' name for isBusy. */
        boolean onDenied();

        @Override
        default boolean isReady() {
            return onGranted();
        }

        @Override
        default boolean isBusy() {
            return onDenied();
        }
    }

    public static void requestPermissions(Context context, final PermissionCallback callback) {
        // Both permissions are checked and requested as a pair; holding only one counts as not
        // granted.
        final String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        if (PermissionManager.hasPermissions(context, permissions)) {
            if (callback != null) callback.isReady();
        } else {
            // The system prompt is shown even when callback is null; the outcome is then simply
            // not reported.
            ActivityProvider.requestPermissions(context, permissions, new BaseFwActivity.PermissionAdapter() {
                @Override
                public void onPermissionResult(@NonNull Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults) {
                    if (callback != null) {
                        // Inside this method the parameter hides the outer array, so both
                        // permission arguments are the result's own array.
                        if (PermissionManager.allGranted(permissions, grantResults, permissions)) {
                            callback.isReady();
                        } else {
                            // Any refusal, including a result where only one of the two was
                            // granted, goes to isBusy and so to onDenied.
                            callback.isBusy();
                        }
                    }
                }
            });
        }
    }
}
