package com.elnenor.socialitylib.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elnenor.sociality.activity.LoginScreen;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.socialitylib.SocialTestSupport;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.discovery.OpusDetailActivity;
import com.elnenor.socialitylib.discovery.view.OpusView;
import com.elnenor.socialitylib.mine.view.MineOpusView;
import com.elnenor.socialitylib.ui.widget.DialogIdentifyView;
import com.elnenor.socialitylib.ui.widget.LoadMoreRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.dialog.ActivityRouter;
import app.router.ActivityRoutes;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/**
 * Job 36: from his post in the discovery feed the user, a VIP, opens another member's profile: his name,
 * the say-hi at its foot (which asks him to certify first), his dating field and his posts; from his post's page, more → report, and the backend keeps the
 * report on him. A link to someone who no longer exists shows no one's profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestSupport.NumericHosts.class, LoginScreen.GenuineWeChat.class})
public class TaInfoTest {
    @Test
    @SuppressWarnings("unchecked")
    public void hisProfileShowsHimAndReportsHim() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AccountEndpoints.User him = LoginScreen.member(AppTestSupport.backend(), "139900362", null, "Smith", "男", "头部1", "身体2"); // his cartoon: the first head, the second body
        AccountEndpoints.User me = SocialTestSupport.signUp("Neo", "男");
        Application app = RuntimeEnvironment.getApplication();
        JSONObject his = new JSONObject();
        his.put("art_id", 3621);
        his.put("user_id", String.valueOf(him.userId));
        his.put("type", 0);
        his.put("content", "Rainy street");
        his.put("add_time", String.valueOf(System.currentTimeMillis() / 1000));
        ((List<JSONObject>) server.state().computeIfAbsent("social.articles", k -> new CopyOnWriteArrayList<JSONObject>())).add(his);

        SocialTestSupport.buyVip(server); // as a VIP he may say hi to anyone from their profile
        // his post in the feed: his name on it opens his profile
        AppointmentActivity home = SocialTestSupport.openSocialHome(R.id.social_tab_discovery);
        SocialTestSupport.waitFor(() -> SocialTestSupport.text(home.getWindow().getDecorView(), "Rainy street") != null);
        OpusView post = SocialTestSupport.holding(home.getWindow().getDecorView(), OpusView.class, "Rainy street");
        AppTestSupport.tap(post.findViewById(R.id.name_ly)); // his name on the card
        Intent profileIntent = SocialTestSupport.started(TaInfoActivity.class);
        assertNotNull("his profile opened", profileIntent);
        TaInfoActivity profile = AppTestSupport.launch(TaInfoActivity.class, profileIntent);
        View page = profile.getWindow().getDecorView();
        SocialTestSupport.waitFor(() -> SocialTestSupport.text(page, "Smith") != null);
        assertNotNull("his name", SocialTestSupport.text(page, "Smith"));
        // the page's loading fades and its first-visit guide plays, frame by frame: then he reads the say-hi at its foot
        View loading = profile.findViewById(R.id.loading_view), guide = profile.findViewById(R.id.masking_layout);
        android.widget.ImageView photo = profile.findViewById(R.id.avatar).findViewById(R.id.photoImage); // his photo on his card
        SocialTestSupport.waitFor(() -> {
            AppTestSupport.frame(profile);
            return !loading.isShown() && (loading.getAnimation() == null || loading.getAnimation().hasEnded()) && !guide.isShown() && photo.getDrawable() != null;
        });
        assertEquals(profile.getString(R.string.say_hi_user_button), AppTestSupport.read(profile.findViewById(R.id.action_text)));
        // he taps it: not yet certified, he is asked to certify first (a first tap may only load his info), and puts it off
        PopupWindow[] asked = new PopupWindow[1];
        SocialTestSupport.waitFor(() -> {
            if ((asked[0] = shadowOf(app).getLatestPopupWindow()) != null && asked[0].isShowing() && asked[0].getContentView() instanceof DialogIdentifyView) return true;
            AppTestSupport.tap(profile.findViewById(R.id.action_text));
            return false;
        });
        assertTrue("打招呼 asks him to certify", asked[0] != null && asked[0].getContentView() instanceof DialogIdentifyView);
        TextView later = SocialTestSupport.text(asked[0].getContentView(), app.getString(R.string.identify_negative));
        SocialTestSupport.waitFor(() -> later.getWidth() > 0);
        AppTestSupport.tap(later);
        // his posts are below his card: the user scrolls down to them, and the list comes to its end
        // (its next page answers none: the list is laid out anew with its foot)
        LoadMoreRecyclerView list = profile.findViewById(R.id.ta_info_list);
        SocialTestSupport.waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return !list.hasMore() && !list.hasPendingAdapterUpdates() && SocialTestSupport.find(page, MineOpusView.class) != null;
        });
        MineOpusView card = SocialTestSupport.find(page, MineOpusView.class);
        assertNotNull("his post", card);
        assertEquals("Rainy street", card.getData().content);

        // his post's page: more → report (the menu's action for someone else's post)
        AppTestSupport.tap(card.findViewById(R.id.dayText)); // the post, at its date (a tap on its text is the text's)
        Intent detail = SocialTestSupport.started(OpusDetailActivity.class);
        assertNotNull("post page started", detail);
        OpusDetailActivity postPage = AppTestSupport.launch(OpusDetailActivity.class, detail);
        SocialTestSupport.waitFor(() -> postPage.findViewById(R.id.recommand_more_icon) != null
                && SocialTestSupport.text(postPage.getWindow().getDecorView(), "Rainy street") != null);
        AppTestSupport.tap(postPage.findViewById(R.id.recommand_more_icon));
        AppTestSupport.idle(300);
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertNotNull("more opens the menu", menu);
        TextView report = menu.getContentView().findViewById(R.id.action_label);
        assertEquals("Report", report.getText().toString());
        AppTestSupport.tap(report);
        SocialTestSupport.waitFor(() -> server.state().get("social.reports") != null);
        List<JSONObject> reports = (List<JSONObject>) server.state().get("social.reports");
        assertNotNull("the backend got the report", reports);
        JSONObject stored = reports.get(0);
        assertEquals(String.valueOf(me.userId), stored.getString("reporter"));
        assertEquals(String.valueOf(him.userId), stored.getString("reportUserId"));
        assertEquals("3621", stored.getString("item_id"));
        assertEquals("其他", stored.getString("content"));

        // a profile link to an id no one has: the page shows no one, and says so
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", "999999");
        ActivityRouter.open(from, ActivityRoutes.USER_PAGE, params);
        TaInfoActivity nobody = AppTestSupport.launch(TaInfoActivity.class, shadowOf(from).getNextStartedActivity());
        SocialTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("不存在"));
        assertNull("not my own profile", SocialTestSupport.text(nobody.getWindow().getDecorView(), "Neo"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("不存在"));
    }
}
