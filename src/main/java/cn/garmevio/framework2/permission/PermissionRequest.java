/*
 * Holds one permission request: a distinct request code, the owning Activity, the callback, and
 * one PermissionItem per name with its latest grant result and rationale flags. refreshStatus
 * fills the items from the current system state before prompting, and onPermissionResult
 * overwrites them from the system reply. The query methods then read those items for
 * PermissionManager. Name arrays and result arrays come out in item order, so they stay parallel.
 */
package cn.garmevio.framework2.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * 权限申请封装
 * <p>不要直接使用，请使用{@link PermissionManager}进行申请操作。</p>
 */
public class PermissionRequest {
    /**
     * Shared counter starting at 888; each new instance takes the current value and then
     * increments it.
     */
    private static int nextRequestCode = 888;
    /**
     * This field initializer runs before the constructor body, so every instance gets its own
     * code, which PermissionManager matches against the system reply.
     */
    public final int requestCode = nextRequestCode();
    public boolean pending = true;
    public ArrayList<PermissionItem> items = new ArrayList<PermissionItem>();
    public boolean mandatory;
    public boolean canOpenSettings;
    public Activity activity;
    public PermissionCallback callback;

    public PermissionRequest(@NonNull Activity activity,
                             boolean mandatory, boolean canOpenSettings,
                             String[] coreDesc,
                             String[] permissions,
                             @NonNull PermissionCallback callback) {
        this.activity = activity;
        this.mandatory = mandatory;
        this.canOpenSettings = canOpenSettings;
        // Core names go in first as required, so a name listed in both arrays stays required. For
        // example, coreDesc {A} with permissions {A, B} gives items A (required) and B (optional).
        if (coreDesc != null) {
            for (String cd : coreDesc) {
                if (cd != null && !contains(items, cd)) {
                    items.add(new PermissionItem(cd, true));
                }
            }
        }
        // Null entries and names already present are skipped, so there is one item per name.
        if (permissions != null) {
            for (String per : permissions) {
                if (per != null && !contains(items, per)) {
                    items.add(new PermissionItem(per, false));
                }
            }
        }
        this.callback = callback;
    }

    public static class PermissionItem {
        public String permission;
        /**
         * Stays denied until refreshStatus or onPermissionResult sets it.
         */
        public int grantResult = android.content.pm.PackageManager.PERMISSION_DENIED;
        public boolean required;
        /**
         * Set from shouldShowRequestPermissionRationale right after the system reply;
         * filterPermissions drops any item that has it set.
         */
        public boolean permanentlyDenied;
        /**
         * Set by the same system check, but before the prompt, in refreshStatus.
         */
        public boolean shouldShowRationale;

        public PermissionItem() {
        }

        public PermissionItem(String permission, boolean required) {
            this.permission = permission;
            this.required = required;
        }
    }

    public static boolean contains(ArrayList<PermissionItem> list, String permission) {
        return findItem(list, permission) != null;
    }

    /**
     * Keeps list order; returns null for a null list and an empty array for an empty one.
     */
    public static String[] namesOf(ArrayList<PermissionItem> itemList) {
        String[] result = null;
        if (itemList != null) {
            result = new String[itemList.size()];
            int index = 0;
            for (PermissionItem item : itemList) {
                result[index] = item.permission;
                index++;
            }
        }
        return result;
    }

    /**
     * Returns the first item with an equal name, or null when permission is null or not found.
     */
    public static PermissionItem findItem(ArrayList<PermissionItem> list, String permission) {
        if (permission != null) {
            for (PermissionItem item : list) {
                if (item.permission.equals(permission)) {
                    return item;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Synchronized so two concurrent constructions never get the same code.
     */
    public static synchronized int nextRequestCode() {
        return nextRequestCode++;
    }

    /**
     * True when no required item is missing, including when there are no required items at all.
     */
    public boolean allRequiredGranted() {
        boolean result = true;
        for (PermissionItem item : items) {
            if (item.required && item.grantResult != PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Also true for an empty item list.
     */
    public boolean allGranted() {
        boolean result = true;
        for (PermissionItem item : items) {
            if (item.grantResult != PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Overwrites every item's result and pre-prompt rationale flag with the Activity's current
     * state; processNext calls this before deciding anything.
     */
    public void refreshStatus() {
        for (PermissionItem item : items) {
            item.grantResult = ContextCompat.checkSelfPermission(activity, item.permission);
            item.shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, item.permission);
        }
    }

    /**
     * core limits the result to required items, and denied also drops items whose pre-prompt
     * rationale flag is set. Granted items and items flagged permanentlyDenied are always dropped.
     */
    public String[] filterPermissions(boolean core, boolean denied) {
        ArrayList<PermissionItem> _items = new ArrayList<PermissionItem>(10);
        for (PermissionItem item : items) {
            if (core && !item.required) {
                continue;
            }
            if (item.grantResult == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            if (denied && item.shouldShowRationale) {
                continue;
            }
            if (item.permanentlyDenied) {
                continue;
            }
            _items.add(item);
        }
        return namesOf(_items);
    }

    public String[] allNames() {
        return namesOf(items);
    }

    // 返回尚未授权的权限名称
    public String[] grantedNames() {
        ArrayList<PermissionItem> grantedItems = new ArrayList<PermissionItem>(10);
        for (PermissionItem item : items) {
            if (item.grantResult != PackageManager.PERMISSION_GRANTED) {
                grantedItems.add(item);
            }
        }
        return namesOf(grantedItems);
    }

    /**
     * Parallel to allNames: result[i] belongs to items.get(i).
     */
    public int[] grantResults() {
        int[] result = new int[items.size()];
        int index = 0;
        for (PermissionItem item : items) {
            result[index] = item.grantResult;
            index++;
        }
        return result;
    }

    /**
     * Ignores other request codes and returns false. For a match, names in the reply that are not
     * in this request are skipped, and items missing from the reply keep their earlier values. It
     * returns true even when the reply arrays are empty.
     */
    public boolean onPermissionResult(int requestCode,
                                      @NonNull String[] permissions,
                                      @NonNull int[] permissionResults) {
        if (requestCode == this.requestCode) {
            pending = false;

            for (int i = 0; i < permissions.length; i++) {
                PermissionRequest.PermissionItem item = findItem(items, permissions[i]);
                if (item != null) {
                    item.grantResult = permissionResults[i];
                    item.permanentlyDenied = ActivityCompat.shouldShowRequestPermissionRationale(activity, item.permission);
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
