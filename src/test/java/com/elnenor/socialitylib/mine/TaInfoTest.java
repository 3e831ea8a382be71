package com.elnenor.socialitylib.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnenor.camera21.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.dialog.ActivityRouter;
import app.dialog.UserPrefs;
import app.router.ActivityRoutes;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/** Job 36: USER_PAGE opens another user's profile: his nickname (user info by his_user_id) and his posts (personage-article). */
@RunWith(RobolectricTestRunner.class)
public class TaInfoTest {
    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void profileShowsHisInfoAndPosts() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AppTestSupport.installSigned();
        Map<String, AccountEndpoints.User> users = (Map<String, AccountEndpoints.User>) server.state()
                .computeIfAbsent("account.users", k -> new ConcurrentHashMap<String, AccountEndpoints.User>());
        AccountEndpoints.User me = new AccountEndpoints.User();
        me.userId = 900036;
        me.accessToken = "tok-36";
        me.nickname = "Neo";
        users.put("86:13900000036", me);
        AccountEndpoints.User him = new AccountEndpoints.User();
        him.userId = 900037;
        him.nickname = "Trinity";
        users.put("86:13900000037", him);
        JSONObject post = new JSONObject();
        post.put("art_id", 3601);
        post.put("user_id", "900037");
        post.put("content", "Morning run by the river");
        post.put("add_time", "1797300000");
        post.put("likers", new JSONArray());
        post.put("comments", new JSONArray());
        ((List<JSONObject>) server.state().computeIfAbsent("social.articles", k -> new CopyOnWriteArrayList<JSONObject>())).add(post);
        UserPrefs.setUserId(RuntimeEnvironment.getApplication(), "900036");
        UserPrefs.setToken(RuntimeEnvironment.getApplication(), "tok-36");

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", "900037");
        ActivityRouter.open(from, ActivityRoutes.USER_PAGE, params);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(TaInfoActivity.class.getName(), next.getComponent().getClassName());

        TaInfoActivity ta = AppTestSupport.launch(TaInfoActivity.class, next);
        View page = ta.getWindow().getDecorView();
        for (int i = 0; i < 100 && !(shows(page, "Trinity") && shows(page, "Morning run by the river")); i++) {
            Thread.sleep(20);
            AppTestSupport.idle(100);
        }
        assertTrue("his nickname shown", shows(page, "Trinity"));
        assertTrue("his post shown", shows(page, "Morning run by the river"));
    }
}
