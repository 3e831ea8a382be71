/*
 * A Dialog whose show does nothing unless its context resolves to an Activity that NetworkUtils
 * does not report as finished.
 */
package com.elnenor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class SafeDialog extends Dialog {
    public SafeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public final boolean isSafeToShow() {
        // 如果是Activity并且正在结束或已经销毁，不再弹出窗口; a wrapped context is unwrapped to its Activity.
        Activity activity = NetworkUtils.findActivity(getContext());
        // A context with no Activity behind it also blocks showing.
        return activity != null && !NetworkUtils.isActivityFinished(activity);
    }

    @Override
    public void show() {
        if (isSafeToShow()) {
            super.show();
        }
    }
}
