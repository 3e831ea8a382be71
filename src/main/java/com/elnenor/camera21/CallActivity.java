/*
 * Decides how the activity's init task runs, based on the action of the launching intent. Camera,
 * video, edit and send actions go through checkPrivacyAndRun with a per-action permission array
 * and a second, shared array, and the task then runs from its callback after initApplication. Any
 * other or missing action runs the task at once.
 */
package com.elnenor.camera21;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import cn.garmevio.framework2.BaseFrameworkActivity;

import com.elnenor.framework.BaseFwActivity;
import com.elnenor.utils.NetworkUtils;

import java.util.Arrays;

public class CallActivity extends BaseFwActivity {
    /**
     * Null when the activity has no intent or the intent carries no action.
     */
    @Nullable
    private String getIntentAction() {
        return getIntent() != null ? getIntent().getAction() : null;
    }

    @Override
    protected void restorePages(Context app, Bundle savedInstanceState, boolean fromLauncher) {
        isTaskRoot();
        getIntentAction();
    }

    @Override
    protected void runInit(final BaseFrameworkActivity.InitTask task) {
        // Each action maps to a permission array: image capture and still camera, and video
        // capture, list storage, camera and audio recording, while edit and send list only
        // storage. withPermission marks that one of these actions matched.
        String action = getIntentAction();
        boolean withPermission = false;
        String[] permissions = null;
        if (action != null) {
            switch (action) {
                case MediaStore.ACTION_IMAGE_CAPTURE:
                case MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA:
                    withPermission = true;
                    permissions = new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO,
                    };
                    break;
                case MediaStore.ACTION_VIDEO_CAPTURE:
                    withPermission = true;
                    permissions = new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO,
                    };
                    break;
                case Intent.ACTION_EDIT:
                case Intent.ACTION_SEND:
                    withPermission = true;
                    permissions = new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                    };
                default:
                    break;
            }
        }

        // The second array is built only for the matched actions and is the same for each of them.
        if (withPermission) {
            String[] permissionArr = new String[]{
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WAKE_LOCK,
                    Manifest.permission.REORDER_TASKS,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS,
            };
            if (NetworkUtils.shouldRequestPhoneState()) {
                // Arrays.copyOf grows the array by one slot, so the eight entries become nine,
                // with READ_PHONE_STATE last.
                permissionArr = Arrays.copyOf(permissionArr, permissionArr.length + 1);
                permissionArr[permissionArr.length - 1] = Manifest.permission.READ_PHONE_STATE;
            }

            checkPrivacyAndRun(permissions, permissionArr, new Runnable() {
                @Override
                public void run() {
                    // initApplication runs before task.execute inside the callback, so on this
                    // path the task starts after application setup.
                    CallActivity.this.initApplication();
                    task.execute();
                }
            });
        } else {
            // Unknown or missing actions skip both checkPrivacyAndRun and initApplication and run
            // the task directly.
            task.execute();
        }
    }
}
