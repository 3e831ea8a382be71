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
            AppTestSupport.tap(privacy.findViewById(R.id.privacy_authorize));
        }
        AppTestSupport.idle(10000);
        // the boot picture stays until the boot's answers come, in real time: the user waits for the guide or the next screen
        AppTestSupport.waitFor(() -> main.findViewById(R.id.boot_guide_next_bn) != null || !bootPicture(main.getWindow().getDecorView())
                || main.isFinishing() || shadowOf(app).peekNextStartedActivity() != null);
        // the guide takes no tap while its opening still plays (on a busy machine it may come only now): the user taps until it leads on
        View next = main.findViewById(R.id.boot_guide_next_bn);
        if (next != null) {
            AppTestSupport.waitFor(() -> {
                if (next.isShown() && next.getWidth() > 0) AppTestSupport.tap(next);
                AppTestSupport.idle(1000);
                return !next.isShown();
            });
            AppTestSupport.idle(5000);
        }
        return main;
    }

    /** Whether the boot picture page is shown. */
    private static boolean bootPicture(View v) {
        if (v instanceof com.elnenor.booting.BootImgPageV3) return v.isShown();
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (bootPicture(((android.view.ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }
}
