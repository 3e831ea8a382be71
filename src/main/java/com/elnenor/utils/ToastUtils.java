package com.elnenor.utils;

/**
 * The same toasts as {@link app.dialog.ToastUtils}, under the name the camera and editor code
 * import.
 */
public class ToastUtils extends app.dialog.ToastUtils {
}
