package com.elnenor.socialitylib.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.elnenor.booting.SocialLaunchHelper;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.socialitylib.SocialTestSupport;
import com.elnenor.socialitylib.mqttchat.OpusVideoCompService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Social home: SocialLaunchHelper.openSocialCenter sends event 9002, which opens AppointmentActivity; each of its four tabs shows its page (the chats tab's header and menu work signed out). */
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
            if (i == 2) chatsTab(home, page.getView());
        }

        // on the chats tab she opens the menu and turns the phone: the system recreates the home (laid out at once, as Robolectric's
        // recreate wants) and closes the menu's window with the old page (Robolectric leaves it); on the new chats tab more opens it again
        AppTestSupport.tap(home.findViewById(R.id.social_tab_chats));
        AppTestSupport.idle(500);
        AppTestSupport.tap(home.getSupportFragmentManager().findFragmentByTag("tab_match_list").getView().findViewById(R.id.avatar));
        AppTestSupport.idle(500);
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("the menu shows", before.isShowing());
        // binding the app's own video service (the recreated discovery tab's uploads) hands back its binder, as on a device
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), OpusVideoCompService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(OpusVideoCompService.class, bind).create().get().onBind(bind));
        AppointmentActivity turned = (AppointmentActivity) AppTestSupport.turn(home, () -> home.getWindowManager().removeViewImmediate(before.getContentView().getRootView()));
        assertTrue("the home recreated", turned != home);
        AppTestSupport.tap(turned.findViewById(R.id.social_tab_chats));
        AppTestSupport.idle(500);
        AppTestSupport.tap(turned.getSupportFragmentManager().findFragmentByTag("tab_match_list").getView().findViewById(R.id.avatar));
        AppTestSupport.idle(500);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("more opens the menu again", menu != before && menu.isShowing());
        assertNotNull(SocialTestSupport.text(menu.getContentView(), "删除所有聊天记录"));
    }

    /**
     * The chats tab, signed out: its voice-match row reads its title; its avatar (头像) opens the cartoon avatar page; its
     * more (更多) opens its menu, whose 删除所有聊天记录 asks her to sign in first.
     */
    private static void chatsTab(AppointmentActivity home, View tab) throws Exception {
        while (shadowOf(home).getNextStartedActivity() != null) ; // what the app opened before
        assertEquals(home.getString(R.string.chat_radio_title), AppTestSupport.read(tab.findViewById(R.id.title)));
        AppTestSupport.tap(tab.findViewById(R.id.id_avatar));
        Intent cartoon = shadowOf(home).getNextStartedActivity();
        assertEquals("com.elnenor.socialitylib.mineedit.RegisterAvatarActivity", cartoon.getComponent().getClassName());
        AppTestSupport.tap(tab.findViewById(R.id.avatar));
        AppTestSupport.idle(500);
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AppTestSupport.tap(SocialTestSupport.text(menu, "删除所有聊天记录"));
        Intent login = shadowOf(home).getNextStartedActivity();
        assertNotNull("asked to sign in", login);
        assertTrue(login.getAction(), login.getAction().endsWith("applogin"));
    }
}
