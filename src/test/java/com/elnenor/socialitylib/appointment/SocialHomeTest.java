package com.elnenor.socialitylib.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.elnenor.booting.SocialLaunchHelper;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Social home: SocialLaunchHelper.openSocialCenter sends event 9002, which opens AppointmentActivity; each of its four tabs shows its page. */
@RunWith(RobolectricTestRunner.class)
public class SocialHomeTest {
    @Test
    public void event9002OpensHomeAndEachTabShows() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SocialLaunchHelper.openSocialCenter(host, null);
        Intent started = shadowOf(host).getNextStartedActivity();
        if (started == null) started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("9002 started nothing", started);
        assertEquals(AppointmentActivity.class.getName(), started.getComponent().getClassName());
        AppointmentActivity home = AppTestSupport.launch(AppointmentActivity.class, started);

        int[] tabIds = {R.id.social_tab_match, R.id.social_tab_discovery, R.id.social_tab_chats, R.id.social_tab_mine};
        String[] pages = {"com.elnenor.socialitylib.appointment.AppointmentFragment",
                "com.elnenor.socialitylib.discovery.DiscoveryFragment",
                "com.elnenor.socialitylib.engagementlist.MatchListFragment",
                "com.elnenor.socialitylib.mine.MineFragmentV2"};
        String[] tags = {"tab_appointment", "tab_discovery", "tab_match_list", "tab_mine"};
        for (int i : new int[]{1, 2, 0, 3}) {
            AppTestSupport.tap(home.findViewById(tabIds[i]));
            AppTestSupport.idle(500);
            assertEquals(i, home.getCurrentTab());
            Fragment page = home.getSupportFragmentManager().findFragmentByTag(tags[i]);
            assertNotNull(tags[i], page);
            assertEquals(pages[i], page.getClass().getName());
            assertTrue(tags[i] + " shown", page.isVisible() && page.getView() != null);
        }
    }
}
