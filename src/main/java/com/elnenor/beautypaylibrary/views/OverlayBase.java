/*
 * Common contract for overlays: root view access, show, dismiss, showing state and attaching to an
 * activity.
 */
package com.elnenor.beautypaylibrary.views;

import android.app.Activity;
import android.view.View;

public abstract class OverlayBase {
    public abstract View getView();

    public abstract void show();

    public abstract void dismiss();

    public abstract boolean isShowing();

    public abstract void attachToActivity(Activity activity);
}
