/*
 * Runs one runtime-permission request for an Activity and reports one granted or denied outcome to
 * its listener. The constructor keeps only the permissions not yet granted. request asks the
 * system for them with code 44, and the answer comes back through onRequestPermissionsResult. If
 * every one is granted the listener hears onGranted. Otherwise a dialog offers to open the app's
 * settings page with code 45, and coming back from settings rechecks and asks again. The grant
 * path and the dialog's second button both end in reset, which nulls every field, so a reset
 * requester ignores further results.
 */
package app.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import app.api.AppConfig;
import app.dialog.DialogUtils;

public class PermissionRequester {

    private PermissionChecker2 checker;
    private String[] permissions;
    private Activity activity;
    private PermissionListener listener;
    private AlertDialog dialog;

    public interface PermissionListener {
        void onGranted();

        void onDenied();
    }

    private boolean pending = false;

    public PermissionRequester(Activity activity, String[] permissions) {
        /*动态权限申请*/
        this.checker = new PermissionChecker2(activity);
        this.activity = activity;
        // Keeps only the denied subset, so hasPermissions and later prompts look only at what is
        // still missing.
        this.permissions = checker.filterDenied(permissions, activity);
    }

    /**
     * This is the success path despite its name: it calls onGranted and then resets. Because reset
     * nulls the listener, a second call reports nothing.
     */
    private void dismissDialog() {
        if (listener != null) {
            listener.onGranted();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        reset();
    }

    /**
     * An empty result counts as not granted, and any entry equal to -1 (PERMISSION_DENIED) fails
     * the whole set.
     */
    private boolean allGranted(@NonNull int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int i : grantResults) {
            if (i == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Filters the list again against current grants. Example: camera and storage were asked for
     * and the user enabled camera in settings, so only storage is requested again. If none are
     * left, hasAllPermissions on the empty array is true and success is reported.
     */
    private void recheck() {
        // Returns at once after reset has cleared the checker.
        if (checker == null) {
            return;
        }
        permissions = checker.filterDenied(permissions, activity);
        if (checker.hasAllPermissions(permissions)) {
            dismissDialog();
        } else {
            requestPermissions(permissions);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissions(String... permissions) {
        // Code 44 is matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, permissions, 44);
    }

    private void showRationale(String[] permissions) {
        if (permissions == null || permissions.length <= 0) {
            return;
        }
        String name = "";
        // Any app name not listed leaves the name empty, so the location text shows empty quotes.
        switch (AppConfig.appName) {
            case "twenty_one_android":
                name = "21";
                break;
            case "beauty_camera_android":
                name = "美人相机";
                break;
            case "camhomme_android":
                name = "型男相机";
                break;
            case "jianpin_app_android":
                name = "简拼";
                break;
        }

        String msg;
        String title;

        // Only the first permission decides the text: fine location gets the location message, and
        // anything else gets the generic one.
        if (Permissions.LOCATION_PERMISSIONS[0].equals(permissions[0])) {
            msg = "为了准确找到附近的用户" +
                    "\n你需要在手机的 系统设置>隐私>定位服务 中" +
                    "\n允许\u201C" + name + "\u201D进行定位";
            title = "无法定位";
        } else {
            title = "无法获取权限";
            msg = "为了App功能正常的使用" +
                    "\n你需要在手机的 系统设置>隐私>授权管理 中" +
                    "\n允许App使用该权限";
        }

        View decorView = activity.getWindow().getDecorView();

        DialogUtils.showGrantTipsDialog(activity, decorView, msg, title,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After a reset the activity is null, so this button does nothing.
                        if (!isInvalid()) {
                            /*去设置*/
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + activity.getPackageName()));
                            // Code 45 is matched in onActivityResult, which rechecks when the user
                            // returns.
                            activity.startActivityForResult(intent, 45);
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Second button: reports denial, then resets so later results are ignored.
                        if (listener != null) {
                            listener.onDenied();
                        }
                        reset();
                    }
                });
    }


    /**
     * True when the checker has been cleared by reset, when the platform has no runtime
     * permissions, or when nothing is left denied. A reset requester therefore reports true.
     */
    public boolean hasPermissions() {
        return checker == null || !checker.isMarshmallowOrLater()
                || checker.hasAllPermissions(permissions);

    }

    public boolean isInvalid() {
        return activity == null || checker == null || permissions == null;

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 45:
                recheck();
                break;
            default:
                break;
        }
    }


    /**
     * After this, isInvalid is true and recheck returns at once, so any results that arrive are
     * dropped.
     */
    public void reset() {
        if (checker != null) {
            checker.release();
        }
        this.activity = null;
        this.dialog = null;
        this.checker = null;
        this.permissions = null;
        this.listener = null;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (isInvalid()) {
            return;
        }
        switch (requestCode) {
            case 44:
                /*动态权限申请结果*/
                if (grantResults != null && grantResults.length > 0 && allGranted(grantResults)) {
                    dismissDialog();
                } else {
                    showRationale(permissions);
                }
                break;

            default:
                break;

        }
    }

    public void setListener(PermissionListener listener) {
        this.listener = listener;
    }

    public void request() {
        // Without runtime permissions, or after reset, it takes the success path directly without
        // asking the system.
        if (checker == null || !checker.isMarshmallowOrLater()) {
            dismissDialog();
        } else {
            recheck();
        }
    }
}
