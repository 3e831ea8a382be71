package com.elnenor.camera21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: start the app, accept the privacy terms, pass the boot pages and land on the social home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void acceptPrivacyThenLandOnSocialHome() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        MainActivity main = AppTestSupport.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));

        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotNull("privacy dialog", privacy);
        View agree = privacy.findViewById(R.id.privacy_authorize);
        assertNotNull(agree);
        agree.performClick();
        AppTestSupport.idle(2000);
        // the user grants what the start asks for
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertNotNull("permission request", asked);
        int[] granted = new int[asked.requestedPermissions.length];
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        AppTestSupport.idle(10000);
        // first run: the guide page, whose button goes on
        View next = main.findViewById(R.id.boot_guide_next_bn);
        assertNotNull("first-run guide", next);
        next.performClick();
        AppTestSupport.idle(5000);

        // the newest started activity: the social home; the boot activity is done
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String landed = started.getComponent() == null ? started.getAction() : started.getComponent().getClassName();
        assertTrue(main.isFinishing());
        assertEquals("com.elnenor.socialitylib.appointment.AppointmentActivity", landed);
    }
}
