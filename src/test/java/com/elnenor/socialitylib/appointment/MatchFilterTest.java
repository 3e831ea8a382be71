package com.elnenor.socialitylib.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import app.api.AliyunApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnenor.booting.SocialLaunchHelper;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingStorage;
import com.elnenor.socialitylib.matchfilter.MatchFilterActivity;
import com.elnenor.socialitylib.ui.widget.cardgroupview.CardGroupView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/** Job 32: from the match tab the user opens the filter, picks "women only" and confirms; the backend holds the setting and the cards follow it. */
@RunWith(RobolectricTestRunner.class)
public class MatchFilterTest {
    static Set<String> cardIds(CardGroupView group) throws Exception {
        Set<String> ids = new TreeSet<>();
        for (Object c : (List<?>) MatchCardsTest.field(group, CardGroupView.class, "cardList")) {
            Object id = MatchCardsTest.field(c, c.getClass(), "userId");
            if (id != null) ids.add((String) id); // cards without a user (e.g. the empty/ad card) aren't people
        }
        return ids;
    }

    static AccountEndpoints.User user(Map<String, AccountEndpoints.User> users, int id, String nick, String sex) {
        AccountEndpoints.User u = new AccountEndpoints.User();
        u.userId = id;
        u.nickname = nick;
        u.sex = sex;
        users.put("86:13" + id, u);
        return u;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void womenOnlyFilterIsSavedAndNarrowsTheCards() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AppTestSupport.installSigned();
        Map<String, AccountEndpoints.User> users = (Map<String, AccountEndpoints.User>) server.state()
                .computeIfAbsent("account.users", k -> new ConcurrentHashMap<String, AccountEndpoints.User>());
        AccountEndpoints.User me = user(users, 900132, "Neo", "");
        me.accessToken = "tok-132";
        me.userIcon = "file:///sdcard/neo.jpg";
        ((Map<String, JSONObject>) server.state().computeIfAbsent("social.profiles", k -> new ConcurrentHashMap<>()))
                .put("900132", JSON.parseObject("{\"cartoon_icon\":\"file:///sdcard/neo-cartoon.png\",\"dating_field\":[{\"id\":1,\"name\":\"Music\"}]}"));
        user(users, 900133, "Morpheus", "男");
        user(users, 900134, "Trinity", "女");
        SettingInfo login = SettingStorage.getSettingsCompat(RuntimeEnvironment.getApplication());
        login.setUserId("900132");
        login.setAccessToken("tok-132");
        SettingStorage.getInstance().commit(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SocialLaunchHelper.openSocialCenter(host, null);
        Intent started = shadowOf(host).getNextStartedActivity();
        if (started == null) started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AppointmentActivity home = AppTestSupport.launch(AppointmentActivity.class, started);
        // as the app's start does for a signed-in user (HomeConfig.checkUserInfoOnStart): my account info, with my picture, is fetched and kept
        assertNotNull(AliyunApi.fetchAppSideUserInfo(home, "900132", "tok-132"));
        AppointmentFragment cards = (AppointmentFragment) home.getSupportFragmentManager().findFragmentByTag("tab_appointment");
        CardGroupView group = (CardGroupView) MatchCardsTest.field(cards, AppointmentFragment.class, "cardGroup");
        for (int i = 0; i < 300 && cardIds(group).size() < 2; i++) {
            Thread.sleep(40);
            AppTestSupport.idle(100);
        }
        assertEquals("[900133, 900134]", cardIds(group).toString());

        // the filter button of the match tab opens the filter page
        cards.getView().findViewById(R.id.filter_button).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull("filter opened nothing", asked);
        assertEquals(MatchFilterActivity.class.getName(), asked.intent.getComponent().getClassName());
        MatchFilterActivity filter = AppTestSupport.launch(MatchFilterActivity.class, asked.intent);
        filter.findViewById(R.id.gender_female).performClick();
        filter.findViewById(R.id.confirm_button).performClick();
        AppTestSupport.idle(1000);
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        shadowOf(home).receiveResult(asked.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());

        for (int i = 0; i < 300 && !"[900134]".equals(cardIds(group).toString()); i++) {
            Thread.sleep(40);
            AppTestSupport.idle(100);
        }
        assertEquals("only her card after the filter", "[900134]", cardIds(group).toString());
        JSONObject saved = (JSONObject) ((Map<String, Object>) server.state().get("social.settings")).get("900132");
        assertEquals(2, saved.getIntValue("sex"));
    }
}
