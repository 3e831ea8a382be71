package app.dialog;

import android.app.Activity;

/** The soft keyboard (see {@link ViewUtils#getSoftInputHeight}). */
public class KeyboardUtils {

    public static int getKeyboardHeight(Activity activity) {
        return ViewUtils.getSoftInputHeight(activity);
    }
}
