package cn.garmevio.framework2.permission;

import android.app.Activity;

import androidx.annotation.NonNull;

/**
 * Hooks the manager calls while a request is processed; an implementation decides whether to go on
 * by invoking the callback it receives.
 */
public interface PermissionCallback {
    /**
     * 处理并向用户展示拒绝权限后的说明，让用户决定是否需要继续申请刚刚被拒绝的权限
     * @param activity The permission requester
     * @param permissionRejected Permissions that were rejected last time
     * @param callback If user agreed to continue request permissions, call
     * {@link RationaleCallback#requestPermissions()}. Otherwise, just ignore.
     */
    void showRationale(@NonNull Activity activity, @NonNull String[] permissionRejected,
                       @NonNull RationaleCallback callback);

    /**
     * 申请的权限未全部获得授权，可引导用户跳转到设置页
     * @param activity activity
     * @param permissionsDenied permissions that are still denied
     * @param callback callback
     */
    void showDenied(@NonNull Activity activity, @NonNull String[] permissionsDenied,
                    @NonNull DeniedCallback callback);

    /**
     * 申请结果
     * @param activity permission requester
     * @param permissions permission names
     * @param grantResults results
     */
    void onResult(@NonNull Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults);

    interface RationaleCallback {
        /**
         * 继续申请权限
         */
        void requestPermissions();
    }

    /**
     * In PermissionManager, requestPermissions on this callback reports the current result and
     * then opens the app's settings page instead of the system dialog.
     */
    interface DeniedCallback extends RationaleCallback {
        /**
         * 跳过权限申请
         */
        void onSkip();
    }
}
