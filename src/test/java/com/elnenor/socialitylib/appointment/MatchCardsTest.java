package com.elnenor.socialitylib.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elnenor.booting.SocialLaunchHelper;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.certify.Certification;
import com.elnenor.socialitylib.ui.widget.cardgroupview.CardGroupView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingStorage;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/** Job 32: the match tab shows the other user's card; swiping it right (like) when they already liked me opens the mutual-match page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestSupport.NumericHosts.class, Certification.JpegCamera.class})
public class MatchCardsTest {
    static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void drag(View card, float dx) {
        int[] at = new int[2];
        card.getLocationOnScreen(at);
        float x = at[0] + card.getWidth() / 2f, y = at[1] + card.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = card.findViewById(com.elnenor.camera21.R.id.control_touch_view); // the finger on the card
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40L * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void likeOfAUserWhoLikedMeOpensMutualMatch() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AppTestSupport.installSigned();
        Map<String, AccountEndpoints.User> users = (Map<String, AccountEndpoints.User>) server.state()
                .computeIfAbsent("account.users", k -> new ConcurrentHashMap<String, AccountEndpoints.User>());
        AccountEndpoints.User me = new AccountEndpoints.User();
        me.userId = 900032;
        me.accessToken = "tok-32";
        me.nickname = "Neo";
        me.userIcon = "file:///sdcard/neo.jpg";
        users.put("86:13900000032", me);
        // my dating profile is complete: cartoon avatar and dating field chosen
        ((Map<String, JSONObject>) server.state().computeIfAbsent("social.profiles", k -> new ConcurrentHashMap<>()))
                .put("900032", JSON.parseObject("{\"cartoon_icon\":\"file:///sdcard/neo-cartoon.png\",\"dating_field\":[{\"id\":1,\"name\":\"Music\"}]}"));
        AccountEndpoints.User him = new AccountEndpoints.User();
        him.userId = 900033;
        him.nickname = "Trinity";
        users.put("86:13900000033", him);
        ((Map<String, Set<String>>) server.state().computeIfAbsent("social.likes", k -> new ConcurrentHashMap<>()))
                .computeIfAbsent("900033", k -> ConcurrentHashMap.newKeySet()).add("900032");
        SettingInfo login = SettingStorage.getSettingsCompat(RuntimeEnvironment.getApplication());
        login.setUserId("900032");
        login.setAccessToken("tok-32");
        SettingStorage.getInstance().commit(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        // a member not yet certified is asked to certify first, and does; the social home opened again then lets the like through
        Intent next = null;
        AppointmentActivity home = null;
        boolean certified = false;
        for (int visit = 0; visit < 2 && next == null; visit++) {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            SocialLaunchHelper.openSocialCenter(host, null);
            Intent started = shadowOf(host).getNextStartedActivity();
            if (started == null) started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            home = AppTestSupport.launch(AppointmentActivity.class, started);
            AppointmentFragment cards = (AppointmentFragment) home.getSupportFragmentManager().findFragmentByTag("tab_appointment");
            CardGroupView group = (CardGroupView) field(cards, AppointmentFragment.class, "cardGroup");
            List<?> list = (List<?>) field(group, CardGroupView.class, "cardList");
            for (int i = 0; i < 300 && (list.isEmpty() || !"900033".equals(field(list.get(0), list.get(0).getClass(), "userId"))); i++) {
                Thread.sleep(40);
                AppTestSupport.idle(100);
                list = (List<?>) field(group, CardGroupView.class, "cardList");
            }
            assertTrue("his card shown", !list.isEmpty());
            assertEquals("900033", field(list.get(0), list.get(0).getClass(), "userId"));

            View guide = (View) field(group, CardGroupView.class, "guideButton");
            if ((Boolean) field(group, CardGroupView.class, "isGuideShowing")) guide.performClick(); // the first-visit swipe guide
            AppTestSupport.idle(1000);
            // once certified, the home has read my certification state (under review) before the swipe
            for (int i = 0; i < 100 && certified && app.dialog.UserPrefs.getIdentifyState(home) == 3; i++) {
                Thread.sleep(40);
                AppTestSupport.idle(100);
            }
            // swipe right (like); the first swipe may only start loading my profile ("refreshing user data"), so the user swipes again
            for (int attempt = 0; attempt < 4 && next == null; attempt++) {
                for (int i = 0; i < 50 && !(Boolean) field(group, CardGroupView.class, "isSettled"); i++) AppTestSupport.idle(100);
                drag((View) field(group, CardGroupView.class, "topCard"), 250);
                for (int i = 0; i < 50 && next == null; i++) {
                    Thread.sleep(40);
                    AppTestSupport.idle(100);
                    android.widget.PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                    if (!certified && dialog != null && dialog.isShowing() && dialog.getContentView() instanceof com.elnenor.socialitylib.ui.widget.DialogIdentifyView) {
                        Certification.passFromDialog(home);
                        certified = true;
                        attempt = 4;
                        break;
                    }
                    next = shadowOf(home).getNextStartedActivity();
                }
            }
        }
        assertTrue("asked to certify before the like", certified);
        assertNotNull("mutual match opened nothing", next);
        assertEquals("com.elnenor.socialitylib.routepage.MatchTwoActivity", next.getComponent().getClassName());
        assertTrue(((Map<String, Set<String>>) server.state().get("social.matches")).get("900032").contains("900033"));
        Activity matched = AppTestSupport.launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        TextView nickname = matched.findViewById(com.elnenor.camera21.R.id.match_nickname);
        assertTrue("his nickname on the match page", nickname.getText().toString().startsWith("Trinity"));
    }
}
