package com.elnenor.socialitylib.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.elnenor.camera21.AppTestSupport;
import com.elnenor.socialitylib.discovery.view.OpusUserinfoView;
import com.elnenor.socialitylib.mine.vip.PurchaseVipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.dialog.ActivityRouter;
import app.dialog.UserPrefs;
import app.res.IdRes2;
import app.router.ActivityRoutes;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/**
 * Job 35: the meet-me route lists who liked me (matching/index/get-be-liked-list); for a member
 * without VIP every row is behind the gate: the VIP banner shows, the rows are blurred, and a
 * row's action opens the VIP purchase page instead of the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetMeTest {
    static void rows(View v, List<OpusUserinfoView> out) {
        if (v instanceof OpusUserinfoView) out.add((OpusUserinfoView) v);
        else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) rows(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void whoLikedMeStaysBehindTheVipGate() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AppTestSupport.installSigned();
        Map<String, AccountEndpoints.User> users = (Map<String, AccountEndpoints.User>) server.state()
                .computeIfAbsent("account.users", k -> new ConcurrentHashMap<String, AccountEndpoints.User>());
        Map<String, Set<String>> likes = (Map<String, Set<String>>) server.state()
                .computeIfAbsent("social.likes", k -> new ConcurrentHashMap<String, Set<String>>());
        String[] names = {"Me", "Ava", "Mia"};
        for (int i = 0; i < 3; i++) {
            AccountEndpoints.User u = new AccountEndpoints.User();
            u.userId = 900350 + i;
            u.nickname = names[i];
            u.accessToken = "tok-35-" + i;
            users.put("86:1390000035" + i, u);
            if (i > 0) likes.computeIfAbsent(String.valueOf(u.userId), k -> ConcurrentHashMap.newKeySet()).add("900350");
        }
        UserPrefs.setUserId(RuntimeEnvironment.getApplication(), "900350");
        UserPrefs.setToken(RuntimeEnvironment.getApplication(), "tok-35-0");
        assertFalse(UserPrefs.isVip(RuntimeEnvironment.getApplication()));

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityRouter.open(from, ActivityRoutes.meetMePage, new HashMap<String, Object>());
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MeetMeActivity.class.getName(), next.getComponent().getClassName());

        MeetMeActivity meetMe = AppTestSupport.launch(MeetMeActivity.class, next);
        List<OpusUserinfoView> found = new ArrayList<>();
        for (int i = 0; i < 100 && found.size() < 2; i++) {
            Thread.sleep(20);
            AppTestSupport.idle(100);
            found.clear();
            rows(meetMe.findViewById(IdRes2.recyclerView), found);
        }
        assertEquals("both likers listed", 2, found.size());
        assertEquals(View.VISIBLE, meetMe.findViewById(IdRes2.vipBanner).getVisibility());
        for (OpusUserinfoView row : found) {
            assertEquals("row blurred", View.VISIBLE, row.findViewById(IdRes2.blurView).getVisibility());
        }

        found.get(0).moreContainer.performClick();
        ShadowActivity.IntentForResult gate = shadowOf(meetMe).getNextStartedActivityForResult();
        assertNotNull("the row opens the VIP gate", gate);
        assertEquals(PurchaseVipActivity.class.getName(), gate.intent.getComponent().getClassName());
        assertEquals(0x1111, gate.requestCode);
        assertFalse(UserPrefs.isVip(RuntimeEnvironment.getApplication()));
    }
}
