package com.elnenor.socialitylib.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.socialitylib.discovery.OpusDetailActivity;
import com.elnenor.socialitylib.mine.view.MineOpusView;
import com.elnenor.socialitylib.publish.PublishTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.dialog.ActivityRouter;
import app.router.ActivityRoutes;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/** Job 36 (report): from his profile open his post, more → report; the backend keeps the report on him with its reason. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.NumericHosts.class)
public class ReportUserTest {
    static MineOpusView post(View v, String content) {
        if (v instanceof MineOpusView && ((MineOpusView) v).getData() != null
                && content.equals(((MineOpusView) v).getData().content)) return (MineOpusView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                MineOpusView found = post(((ViewGroup) v).getChildAt(i), content);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void settle() throws InterruptedException {
        Thread.sleep(50);
        AppTestSupport.idle(150);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void reportHimFromHisPost() throws Exception {
        BackendServer server = PublishTest.signIn(900361, "Neo");
        Application app = RuntimeEnvironment.getApplication();
        AccountEndpoints.User him = new AccountEndpoints.User();
        him.userId = 900362;
        him.nickname = "Smith";
        ((Map<String, AccountEndpoints.User>) server.state().get("account.users")).put("86:139900362", him);
        JSONObject his = new JSONObject();
        his.put("art_id", 3621);
        his.put("user_id", "900362");
        his.put("type", 0);
        his.put("content", "Rainy street");
        his.put("add_time", String.valueOf(System.currentTimeMillis() / 1000));
        ((List<JSONObject>) server.state().computeIfAbsent("social.articles", k -> new CopyOnWriteArrayList<JSONObject>())).add(his);

        // his profile
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", "900362");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityRouter.open(from, ActivityRoutes.USER_PAGE, params);
        TaInfoActivity profile = AppTestSupport.launch(TaInfoActivity.class, shadowOf(from).getNextStartedActivity());
        MineOpusView card = null;
        for (int i = 0; i < 60 && (card = post(profile.getWindow().getDecorView(), "Rainy street")) == null; i++) settle();
        assertNotNull("his profile lists his post", card);

        // his post's page
        card.performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertNotNull("post page started", detail);
        assertEquals(OpusDetailActivity.class.getName(), detail.getComponent().getClassName());
        OpusDetailActivity page = AppTestSupport.launch(OpusDetailActivity.class, detail);
        View more = null;
        for (int i = 0; i < 60 && ((more = page.findViewById(R.id.recommand_more_icon)) == null || !TaInfoTest.shows(page.getWindow().getDecorView(), "Rainy street")); i++) settle();
        assertNotNull("the post page has its more button", more);

        // more → report (the menu's action for someone else's post)
        more.performClick();
        settle();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertNotNull("more opens the menu", menu);
        assertTrue(menu.isShowing());
        TextView report = menu.getContentView().findViewById(R.id.action_label);
        assertEquals("Report", report.getText().toString());
        report.performClick();
        List<JSONObject> reports = null;
        for (int i = 0; i < 60 && (reports == null || reports.isEmpty()); i++) {
            settle();
            reports = (List<JSONObject>) server.state().get("social.reports");
        }
        assertNotNull("the backend got the report", reports);
        assertEquals(1, reports.size());
        JSONObject stored = reports.get(0);
        assertEquals("900361", stored.getString("reporter"));
        assertEquals("900362", stored.getString("reportUserId"));
        assertEquals("3621", stored.getString("item_id"));
        // the reason this menu gives: type "other", content "其他" (other)
        assertEquals("other", stored.getString("type"));
        assertEquals("其他", stored.getString("content"));
    }
}
