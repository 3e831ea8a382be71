package com.elnenor.socialitylib.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.commentviewpage.CommentActivity;
import com.elnenor.socialitylib.discovery.view.OpusView;
import com.elnenor.socialitylib.publish.PublishTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/** Job 34: the discovery feed shows the posts the backend keeps; like one, comment on it, open it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.NumericHosts.class)
public class DiscoveryFeedTest {
    static <T> T field(Object o, String name) throws Exception {
        Field f = OpusView.class.getDeclaredField(name);
        f.setAccessible(true);
        @SuppressWarnings("unchecked") T v = (T) f.get(o);
        return v;
    }

    static OpusView find(View v, String content) throws Exception {
        if (v instanceof OpusView && field(v, "opusInfo") != null
                && content.equals(((com.elnenor.socialitylib.bean.discovery.OpusDetailInfo) field(v, "opusInfo")).content)) {
            return (OpusView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                OpusView found = find(((ViewGroup) v).getChildAt(i), content);
                if (found != null) return found;
            }
        }
        return null;
    }

    static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static Intent started(Application app, Class<?> cls) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) return next;
        }
        return null;
    }

    static void settle() throws InterruptedException {
        Thread.sleep(100);
        AppTestSupport.idle(200);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void feedShowsPostLikeCommentOpen() throws Exception {
        BackendServer server = PublishTest.signIn(900341, "Cleo");
        Application app = RuntimeEnvironment.getApplication();
        // Bob, another member, has posted
        AccountEndpoints.User bob = new AccountEndpoints.User();
        bob.userId = 900342;
        bob.nickname = "Bob";
        ((Map<String, AccountEndpoints.User>) server.state().get("account.users")).put("86:139900342", bob);
        JSONObject post = new JSONObject();
        post.put("art_id", 3401);
        post.put("user_id", "900342");
        post.put("type", 0);
        post.put("content", "Lake at dawn");
        post.put("add_time", String.valueOf(System.currentTimeMillis() / 1000));
        ((List<JSONObject>) server.state().computeIfAbsent("social.articles", k -> new CopyOnWriteArrayList<JSONObject>())).add(post);

        AppointmentActivity home = PublishTest.openDiscovery();
        OpusView card = null;
        for (int i = 0; i < 50 && (card = find(home.getWindow().getDecorView(), "Lake at dawn")) == null; i++) settle();
        assertNotNull("the feed shows Bob's post", card);

        // like: the first tap may only load my info for the gate; tap until the backend has my like
        View like = field(card, "likeLayout");
        JSONArray likers = null;
        for (int i = 0; i < 30 && (likers == null || likers.isEmpty()); i++) {
            if (like.isEnabled()) like.performClick();
            settle();
            likers = post.getJSONArray("likers");
        }
        assertNotNull(likers);
        assertEquals("[\"900341\"]", likers.toJSONString());
        TextView likeCount = field(card, "likeCountText");
        for (int i = 0; i < 20 && !"1".equals(likeCount.getText().toString()); i++) settle();
        assertEquals("1", likeCount.getText().toString());

        // comment
        ((View) field(card, "commentLayout")).performClick();
        Intent comment = started(app, CommentActivity.class);
        assertNotNull("comment page started", comment);
        CommentActivity page = AppTestSupport.launch(CommentActivity.class, comment);
        ((EditText) page.findViewById(R.id.input_edit)).setText("Beautiful!");
        page.findViewById(R.id.send_button).performClick();
        JSONArray comments = null;
        for (int i = 0; i < 50 && (comments == null || comments.isEmpty()); i++) {
            settle();
            comments = post.getJSONArray("comments");
        }
        assertNotNull(comments);
        assertEquals("Beautiful!", comments.getJSONObject(0).getString("content"));
        assertEquals("900341", comments.getJSONObject(0).getString("user_id"));

        // open the post
        card.performClick();
        Intent detail = started(app, OpusDetailActivity.class);
        assertNotNull("post page started", detail);
        OpusDetailActivity opened = AppTestSupport.launch(OpusDetailActivity.class, detail);
        for (int i = 0; i < 50 && !shows(opened.getWindow().getDecorView(), "Lake at dawn"); i++) settle();
        assertTrue("the post page shows the post", shows(opened.getWindow().getDecorView(), "Lake at dawn"));
        // the comments sit below the post: scroll to them
        androidx.recyclerview.widget.RecyclerView list = opened.findViewById(R.id.act_opus_detail_act_comment_list);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        assertTrue("and its comment", shows(opened.getWindow().getDecorView(), "Beautiful!"));
    }
}
