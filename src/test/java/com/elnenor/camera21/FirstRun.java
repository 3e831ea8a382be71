package com.elnenor.camera21;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A first start from an intent: the user grants the permissions, accepts the privacy terms and passes the first-run guide. */
public final class FirstRun {
    private FirstRun() {
    }

    public static MainActivity start(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        MainActivity main = AppTestSupport.launch(MainActivity.class, intent);
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing() && privacy.findViewById(R.id.privacy_authorize) != null) {
            privacy.findViewById(R.id.privacy_authorize).performClick();
        }
        AppTestSupport.idle(10000);
        View next = main.findViewById(R.id.boot_guide_next_bn);
        if (next != null) {
            next.performClick();
            AppTestSupport.idle(5000);
        }
        return main;
    }
}
