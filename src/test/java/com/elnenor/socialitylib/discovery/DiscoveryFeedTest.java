package com.elnenor.socialitylib.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnenor.sociality.activity.LoginScreen;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.socialitylib.SocialTestSupport;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.commentviewpage.CommentActivity;
import com.elnenor.socialitylib.discovery.view.OpusView;
import com.elnenor.socialitylib.opusbrowser.OpusBrowserActivity;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.elnenor.socialitylib.publish.PublishTest;
import com.elnenor.socialitylib.topic.TopicActivity;
import com.elnenor.socialitylib.topic.TopicSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/**
 * Job 34: the discovery feed shows a member's post of two hours ago, with when he was last active;
 * the user likes it, comments on it and opens it, and the post's page tells when it was posted; his
 * photo opens the photo browser, and the topic search offers the post's topic, whose page lists it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.NumericHosts.class)
public class DiscoveryFeedTest {
    static OpusView card(View v, String content) {
        return SocialTestSupport.holding(v, OpusView.class, content);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void feedShowsPostWithItsTimesLikeCommentOpen() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AccountEndpoints.User bob = LoginScreen.member(AppTestSupport.backend(), "139900342", null, "Bob", "男");
        AccountEndpoints.User me = SocialTestSupport.signUp("Cleo", "女");
        // Bob posted two hours ago, and has not been on since
        JSONObject post = new JSONObject();
        post.put("art_id", 3401);
        post.put("user_id", String.valueOf(bob.userId));
        post.put("content", "Lake at dawn");
        post.put("add_time", String.valueOf(System.currentTimeMillis() / 1000 - 2 * 3600 - 60));
        // with his photo of it, under the topic Dawn
        post.put("type", 1);
        post.put("img_urls", JSONArray.parseArray("[{\"image_url\":\"" + PublishTest.photo("lake.jpg", Color.BLUE).path + "\",\"width\":120,\"height\":90}]"));
        post.put("topic_list", JSONArray.parseArray("[{\"title\":\"Dawn\"}]"));
        ((List<JSONObject>) server.state().computeIfAbsent("social.articles", k -> new CopyOnWriteArrayList<JSONObject>())).add(post);

        AppointmentActivity home = SocialTestSupport.openSocialHome(R.id.social_tab_discovery);
        SocialTestSupport.waitFor(() -> card(home.getWindow().getDecorView(), "Lake at dawn") != null);
        OpusView card = card(home.getWindow().getDecorView(), "Lake at dawn");
        assertNotNull("the feed shows Bob's post", card);
        assertEquals("2小时前活跃 · ", ((TextView) card.findViewById(R.id.time)).getText().toString());

        // like: the first tap may only load my info for the gate; the user taps until it shows
        TextView likeCount = card.findViewById(R.id.tv_like_count);
        for (int i = 0; i < 10 && !"1".equals(likeCount.getText().toString()); i++) {
            card.findViewById(R.id.like_layout).performClick();
            SocialTestSupport.waitFor(() -> "1".equals(likeCount.getText().toString()));
        }
        assertEquals("1", likeCount.getText().toString());
        assertEquals("[\"" + me.userId + "\"]", post.getJSONArray("likers").toJSONString());

        // comment
        card.findViewById(R.id.answer_layout).performClick();
        Intent comment = SocialTestSupport.started(CommentActivity.class);
        assertNotNull("comment page started", comment);
        CommentActivity page = AppTestSupport.launch(CommentActivity.class, comment);
        ((EditText) page.findViewById(R.id.input_edit)).setText("Beautiful!");
        page.findViewById(R.id.send_button).performClick();
        SocialTestSupport.waitFor(() -> post.getJSONArray("comments") != null && !post.getJSONArray("comments").isEmpty());
        JSONArray comments = post.getJSONArray("comments");
        assertEquals("Beautiful!", comments.getJSONObject(0).getString("content"));
        assertEquals(String.valueOf(me.userId), comments.getJSONObject(0).getString("user_id"));

        // open the post: its page tells when it was posted
        card.performClick();
        Intent detail = SocialTestSupport.started(OpusDetailActivity.class);
        assertNotNull("post page started", detail);
        OpusDetailActivity opened = AppTestSupport.launch(OpusDetailActivity.class, detail);
        SocialTestSupport.waitFor(() -> card(opened.getWindow().getDecorView(), "Lake at dawn") != null);
        OpusView shown = card(opened.getWindow().getDecorView(), "Lake at dawn");
        assertNotNull("the post page shows the post", shown);
        assertEquals("2小时前 · ", ((TextView) shown.findViewById(R.id.time)).getText().toString());

        // his photo on the card opens the browser, which shows it
        PublishTest.tap(((ViewGroup) card.findViewById(R.id.dynamic_media_layout)).getChildAt(0));
        AppTestSupport.idle(500);
        Intent browser = SocialTestSupport.started(OpusBrowserActivity.class);
        assertNotNull("photo browser started", browser);
        OpusBrowserActivity photos = AppTestSupport.launch(OpusBrowserActivity.class, browser);
        SocialTestSupport.waitFor(() -> SocialTestSupport.find(photos.getWindow().getDecorView(), SubsamplingScaleImageView.class) != null
                && SocialTestSupport.find(photos.getWindow().getDecorView(), SubsamplingScaleImageView.class).hasImage());
        assertTrue("the browser has his photo", SocialTestSupport.find(photos.getWindow().getDecorView(), SubsamplingScaleImageView.class).hasImage());

        // the topic search lists the topic of his post; its page lists the post
        home.findViewById(R.id.topicSearch).performClick();
        TopicSearchActivity search = AppTestSupport.launch(TopicSearchActivity.class, SocialTestSupport.started(TopicSearchActivity.class));
        SocialTestSupport.waitFor(() -> SocialTestSupport.text(search.findViewById(R.id.fl_hot), "Dawn") != null);
        ((View) SocialTestSupport.text(search.findViewById(R.id.fl_hot), "Dawn").getParent()).performClick();
        Intent topicPage = SocialTestSupport.started(TopicActivity.class);
        assertNotNull("topic page started", topicPage);
        TopicActivity topic = AppTestSupport.launch(TopicActivity.class, topicPage);
        SocialTestSupport.waitFor(() -> card(topic.getWindow().getDecorView(), "Lake at dawn") != null);
        assertNotNull("the topic page lists his post", card(topic.getWindow().getDecorView(), "Lake at dawn"));
        assertEquals("Dawn", ((TextView) topic.findViewById(R.id.tv_toolbar_title)).getText().toString());
    }
}
