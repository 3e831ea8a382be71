/*
 * Queues permission requests and takes each one through a status check, a rationale, the system
 * prompt and a settings-page fallback. enqueue builds a PermissionRequest and calls processNext,
 * which takes the head request and refreshes its status. It then either reports results at once,
 * or puts the request back in the queue and asks the callback for a rationale before
 * ActivityCompat.requestPermissions runs with the request's code. The hosting Activity must
 * forward its results to onRequestPermissionsResult, which finds the queued request by that code,
 * removes it, and either reports results or sends still-missing permissions to showDenied. Queue
 * access is synchronized on the manager.
 */
package cn.garmevio.framework2.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * 权限申请管理器。具体用法请见{@link PermissionCallback}及相关子类。
 */
public class PermissionManager {

    /**
     * Returns true only if every name is granted to context right now; a null or empty array also
     * gives true.
     */
    public static boolean hasPermissions(@NonNull Context context, @NonNull String[] permissions) {
        if (permissions != null) {
            for (String per : permissions) {
                if (ContextCompat.checkSelfPermission(context, per) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks each target name against a parallel name/result pair from the system. A name absent
     * from permissions counts as not granted, because resultFor then returns 88, which is not
     * PERMISSION_GRANTED. An empty target gives true.
     */
    public static boolean allGranted(@NonNull String[] permissions,
                                     @NonNull int[] permissionResults,
                                     @NonNull String[] target) {
        boolean result = true;
        for (String t : target) {
            if (resultFor(permissions, permissionResults, t) != PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Finds the first index of target by linear search, then reads the result at that same index,
     * so the two arrays must be parallel.
     */
    public static int resultFor(@NonNull String[] permissions,
                                @NonNull int[] permissionResults,
                                @NonNull String target) {
        int index = -1;
        int i = 0;
        for (String p : permissions) {
            if (p.equals(target)) {
                index = i;
                break;
            }
            i++;
        }
        return index > -1 ? permissionResults[index] : 88;
    }

    /**
     * Posts the immediate onResult callbacks so they reach the callback on the main thread,
     * whichever thread called processNext.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds requests waiting to be processed or waiting for their system result. processNext takes
     * from the front, and a request that needs the system prompt is appended back until
     * onRequestPermissionsResult removes it.
     */
    protected ArrayList<PermissionRequest> pendingRequests = new ArrayList<PermissionRequest>();

    /**
     * Handles only the head request per call; other queued requests are not started here.
     */
    public synchronized void processNext() {
        if (pendingRequests.size() > 0) {
            //获取首个权限申请
            final PermissionRequest request = pendingRequests.remove(0);
            //刷新权限权限状态
            request.refreshStatus();
            //如果申请的权限都已经获得授权，立即回调授权结果
            if (request.allGranted()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.callback.onResult(request.activity,
                                request.allNames(),
                                request.grantResults());
                    }
                });
            } else {
                // A mandatory request that may not open settings counts as satisfied once all core
                // permissions are granted, even if optional ones are missing.
                if (request.mandatory && !request.canOpenSettings && request.allRequiredGranted()) {
                    //如果是强制权限，但只要有必要权限即可，则获取权限后直接回调授权结果
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.callback.onResult(request.activity,
                                    request.allNames(),
                                    request.grantResults());
                        }
                    });
                } else {
                    // Putting the request back keeps it findable by requestCode when the system
                    // result reaches onRequestPermissionsResult.
                    pendingRequests.add(request);
                    // 否则，开始申请权限。
                    final String[] names;
                    // These are the names not yet granted, so the rationale and the system prompt
                    // cover only what is missing. For example, items A granted and B denied give
                    // names [B].
                    names = request.grantedNames();
                    request.callback.showRationale(request.activity, names,
                            new PermissionCallback.RationaleCallback() {
                                @Override
                                public void requestPermissions() {
                                    // The system prompt starts only if the callback calls
                                    // requestPermissions; if it never does, the request stays
                                    // queued.
                                    ActivityCompat.requestPermissions(request.activity,
                                            names,
                                            request.requestCode);
                                }
                            });
                }
            }
        }
    }

    protected synchronized void enqueue(@NonNull Activity activity,
                                        boolean mandatory,
                                        boolean canOpenSettings,
                                        String[] coreDesc,
                                        String[] permissions,
                                        @NonNull PermissionCallback callback) {
        // Null entries and duplicate names are dropped, and a name in coreDesc becomes required.
        PermissionRequest request = new PermissionRequest(activity,
                mandatory, canOpenSettings, coreDesc, permissions, callback);
        // If nothing is left after filtering, the request is dropped without any callback.
        if (request.items.size() > 0) {
            pendingRequests.add(request);
            processNext();
        }
    }

    /**
     * 申请权限，无论是否被授权都进行回调
     * @param activity 申请者Activity
     * @param permissions 待申请的权限列表
     * @param callback 权限申请结果回调
     */
    public void request(@NonNull Activity activity, String[] permissions,
                        @NonNull PermissionCallback callback) {
        // Non-mandatory and without core permissions, so after the system result, any denied
        // permission that had no rationale flag before or after the prompt is offered through
        // showDenied.
        enqueue(activity, false, false, null, permissions, callback);
    }

    protected void requestWithSettings(final PermissionRequest request, final String[] names) {
        // Both choices end in onResult with the current item states. Unlike the processNext paths,
        // this runs on the caller's thread rather than being posted.
        request.callback.showDenied(request.activity, names, new PermissionCallback.DeniedCallback() {

            @Override
            public void onSkip() {
                // 跳过，无需申请
                request.callback.onResult(request.activity,
                        request.allNames(),
                        request.grantResults());
            }

            // Reports the current results through onSkip before opening the app's details settings
            // page; nothing in this class reports again after the user returns.
            @Override
            public void requestPermissions() {
                // 跳转到权限设置页面
                this.onSkip();
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                // The package: URI points the settings page at this app's own details entry.
                intent.setData(Uri.fromParts("package", request.activity.getApplicationContext().getPackageName(), null));
                request.activity.startActivity(intent);
            }
        });
    }

    /**
     * 必须在{@link Activity#onRequestPermissionsResult(int, String[], int[])}中调用该方法，以便完成整个堆栈的调用
     * @param requestCode 权限申请requestCode
     * @param permissions 待申请的权限列表
     * @param grantResults 与待申请权限列表对应的权限授权结果列表
     */
    public synchronized void onRequestPermissionsResult(int requestCode,
                                                        @NonNull String[] permissions,
                                                        @NonNull int[] grantResults) {
        // size is read once, and the loop stops right after its single remove, so the index shift
        // caused by removal never reaches a later iteration.
        int size = pendingRequests.size();
        for (int i = 0; i < size; i++) {
            final PermissionRequest request = pendingRequests.get(i);
            // onPermissionResult returns true only for the matching requestCode, and it copies the
            // system results into the request's items.
            if (request.onPermissionResult(requestCode, permissions, grantResults)) {
                pendingRequests.remove(i);
                // 是否强制处理权限
                if (request.mandatory) {
                    // 必要权限全部已授权
                    if (request.allRequiredGranted()) {
                        // 能够打开权限页面时，询问用户是否跳转到权限设置页
                        if (request.canOpenSettings) {
                            // Picks names that are not granted, had no rationale flag before the
                            // prompt and have none after it. For example, core A granted and
                            // optional B denied, with both rationale checks false, gives [B], so
                            // showDenied is called with [B].
                            final String[] names = request.filterPermissions(false, true);
                            if (names.length > 0) {
                                // 进入设置页，处理全部权限
                                requestWithSettings(request, names);
                            } else {
                                // 没有需要跳转设置页处理的权限，立即回调
                                request.callback.onResult(request.activity,
                                        request.allNames(),
                                        request.grantResults());
                            }
                        } else {
                            // 不允许跳转权限页，立即回调
                            request.callback.onResult(request.activity,
                                    request.allNames(),
                                    request.grantResults());
                        }
                    } else {
                        // 必要权限未全部授权
                        final String[] names = request.filterPermissions(true, false);
                        // filterPermissions(true, false) keeps only required items that are
                        // neither granted nor flagged permanentlyDenied. If every missing core
                        // item is flagged, the result goes straight to onResult.
                        if (names.length > 0) {
                            // 弹出提示，引导用户跳转到设置页授权
                            requestWithSettings(request, names);
                        } else {
                            request.callback.onResult(request.activity,
                                    request.allNames(),
                                    request.grantResults());
                        }
                    }
                } else {
                    // 筛选需要跳转设置页处理的权限
                    final String[] names = request.filterPermissions(false, true);
                    if (names.length > 0) {
                        requestWithSettings(request, names);
                    } else {
                        // 没有需要跳转设置页处理的权限，立即回调
                        request.callback.onResult(request.activity,
                                request.allNames(),
                                request.grantResults());
                    }
                }
                // Only the first request with this code is handled.
                break;
            }
        }
    }
}
