package com.elnenor.socialitylib.publishVoicePicker.helper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Back for the voice picker: a page pushed over the list (search) is popped first; only with
 * nothing to pop does back reach the activity.
 */
public class BackHandlerHelper {

    /** Returns true when back was used to pop a fragment. */
    public static boolean handleBackPressed(FragmentActivity activity) {
        if (activity == null) return false;
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return true;
        }
        return false;
    }
}
