package com.elnenor.camera21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.res.IdRes2;
import stubs.server.BackendServer;

/** Job 4: open the app from a link: camera21://page?open=N to a camera-side page, camera21://goto to a social page. */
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
        Intent go = lastStarted(SocialGoMainActivity.class);
        assertEquals(SocialGoMainActivity.class.getName(), go.getComponent().getClassName());
        assertEquals("com.elnenor.camera21.sociality.action.open_cmd_applink", go.getAction());
        assertEquals(3, go.getIntExtra("cmd_applink_open_page_code", -1));
        AppTestSupport.launch(SocialGoMainActivity.class, go);

        // camera21://goto: the link is handed to the social home, whose router opens the page it names (1000030: settings)
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("camera21://goto?type=inner_app&pid=1000030"));
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        FirstRun.start(link);
        Intent home = lastStarted(AppointmentActivity.class);
        assertEquals(AppointmentActivity.class.getName(), home.getComponent().getClassName());
        AppTestSupport.launch(AppointmentActivity.class, home);
        Intent page = lastStarted(SettingActivity.class);
        assertEquals(SettingActivity.class.getName(), page.getComponent().getClassName());
        SettingActivity settings = AppTestSupport.launch(SettingActivity.class, page);
        View privacy = settings.findViewById(IdRes2.third_item_layout);
        assertTrue("the settings rows show", privacy.isShown() && privacy.getHeight() > 0);
    }

    /** The page started last, once the page the link leads to has been started (the user waits for it, up to 20 s). */
    static Intent lastStarted(Class<?> awaited) throws InterruptedException {
        Intent[] last = {null};
        AppTestSupport.waitFor(() -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) last[0] = next;
            return last[0] != null && awaited.getName().equals(last[0].getComponent().getClassName());
        });
        assertNotNull("nothing started", last[0]);
        return last[0];
    }
}
