package com.elnenor.camera21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.elnenor.sociality.activity.SocialGateActivity;
import com.elnenor.socialitylib.socialcenter.SocialCenterExtras;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendServer;

/** Job 4: open the app from a link (camera21://page?open=N) and from a chat notification (open_social_page). */
@RunWith(RobolectricTestRunner.class)
public class AppLinkTest {
    @Test
    public void linksLandOnTheirPages() throws Exception {
        new BackendServer(0).start();
        AppTestSupport.installSigned();
        Application app = RuntimeEnvironment.getApplication();

        // camera21://page?open=3 → content centre inside SocialGoMainActivity
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("camera21://page?open=3&id=12"));
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        FirstRun.start(view);
        Intent go = lastStarted();
        assertEquals(SocialGoMainActivity.class.getName(), go.getComponent().getClassName());
        assertEquals("com.elnenor.camera21.sociality.action.open_cmd_applink", go.getAction());
        assertEquals(3, go.getIntExtra("cmd_applink_open_page_code", -1));
        AppTestSupport.launch(SocialGoMainActivity.class, go);

        // chat notification tap: the implicit action reaches the social gate, which boots the app with the link
        String link = "mrs://goto?type=inner_app&pid=1000023&chatID=7";
        Intent tap = new Intent("com.elnenor.camera21.sociality.action.open_social_page").setPackage(app.getPackageName())
                .putExtra(SocialCenterExtras.linkKey, link);
        ResolveInfo gate = app.getPackageManager().resolveActivity(tap, 0);
        assertNotNull("nothing handles open_social_page", gate);
        assertEquals(SocialGateActivity.class.getName(), gate.activityInfo.name);
        AppTestSupport.launch(SocialGateActivity.class, tap);
        Intent main = lastStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(link, main.getStringExtra(SocialCenterExtras.linkKey));
        FirstRun.start(main);
        Intent home = lastStarted();
        assertEquals("com.elnenor.socialitylib.appointment.AppointmentActivity", home.getComponent().getClassName());
        assertEquals(link, home.getStringExtra(SocialCenterExtras.linkKey));
    }

    static Intent lastStarted() {
        Intent last = null, next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("started: " + next);
            last = next;
        }
        assertNotNull("nothing started", last);
        return last;
    }
}
