package com.elnenor.socialitylib.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.amap.api.location.AMapLocationClient;
import com.elnenor.sociality.activity.LoginScreen;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.socialitylib.SocialTestSupport;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.commentviewpage.CommentActivity;
import com.elnenor.socialitylib.discovery.view.OpusView;
import com.elnenor.socialitylib.opusbrowser.OpusBrowserActivity;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.elnenor.socialitylib.publish.PublishActivityVer2;
import com.elnenor.socialitylib.publish.PublishTest;
import com.elnenor.socialitylib.topic.TopicActivity;
import com.elnenor.socialitylib.topic.TopicSearchActivity;
import com.elnenor.socialitylib.ui.widget.LoadMoreRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.garmevio.albumlibs.model.Media;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/**
 * Job 34: Cleo posts once, with her mood of today; Bob posts from the discovery tab's publish page
 * (photos, a topic, the place he picks, his mood on the last), two posts in Shanghai and one in Beijing; on her Recommended
 * page, whose header plays her mood (the one she picks there is kept: the home opened afresh plays it), she sees his post with its mood
 * and when he was last active; she likes it, comments on it 22 times and opens it: the post's page tells
 * when it was posted; she comments there too and, scrolled to its end, it lists each comment once; his
 * photo opens the photo browser, and the topic search offers the post's topic, whose page lists it.
 * Her Nearby page lists his posts near her in Shanghai, nearest first, not the one from Beijing. On
 * Recommended she picks 只看男生 from the type picker: to its end it lists his posts, not hers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.NumericHosts.class)
public class DiscoveryFeedTest {
    /** The post's card on the page shown, across the screen (the pager keeps the page beside it laid out, off the screen). */
    static OpusView card(View v, String content) {
        Rect seen = new Rect();
        if (v instanceof OpusView && v.getGlobalVisibleRect(seen) && seen.width() == v.getWidth()) return SocialTestSupport.holding(v, OpusView.class, content);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            OpusView found = card(((ViewGroup) v).getChildAt(i), content);
            if (found != null) return found;
        }
        return null;
    }

    /** The shown rows (not the input) whose text is exactly the given one. */
    static int rows(View v, String text) {
        int n = v instanceof TextView && !(v instanceof EditText) && v.isShown() && text.equals(((TextView) v).getText().toString()) ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) n += rows(((ViewGroup) v).getChildAt(i), text);
        return n;
    }

    /** The phone is at that place (its fix), and its geocoder names the given place there. */
    static void at(double latitude, double longitude, Address place) {
        Application app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(AMapLocationClient.geocoder(app)).setFromLocation(Collections.singletonList(place));
    }

    /** The member signed in posts a photo with the text from the discovery tab, at the place he picks, under the topic he types (or none), with the mood he picks (or none). */
    static void post(String text, int color, String place, String topic, String mood) throws Exception {
        AppointmentActivity home = SocialTestSupport.openSocialHome(R.id.social_tab_discovery);
        ArrayList<Media> picked = new ArrayList<>();
        picked.add(PublishTest.photo(text.hashCode() + ".jpg", color));
        PublishActivityVer2 page = PublishTest.openFromMoodEntry(home, picked);
        if (topic != null) {
            AppTestSupport.tap(page.findViewById(R.id.publish_topic_entry));
            ShadowActivity.IntentForResult topicPick = shadowOf(page).getNextStartedActivityForResult();
            TopicSearchActivity search = AppTestSupport.launch(TopicSearchActivity.class, topicPick.intent);
            ((EditText) search.findViewById(R.id.et_input)).setText(topic);
            SocialTestSupport.waitFor(() -> SocialTestSupport.text(search.findViewById(R.id.rv_result), topic) != null);
            AppTestSupport.tap((View) SocialTestSupport.text(search.findViewById(R.id.rv_result), topic).getParent());
            shadowOf(page).receiveResult(topicPick.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        }
        if (mood != null) {
            AppTestSupport.tap(page.findViewById(R.id.publish_mood_entry));
            MoodActivity moods = AppTestSupport.launch(MoodActivity.class, SocialTestSupport.started(MoodActivity.class));
            SocialTestSupport.waitFor(() -> SocialTestSupport.text(moods.findViewById(R.id.mood_list), mood) != null);
            AppTestSupport.tap((View) SocialTestSupport.text(moods.findViewById(R.id.mood_list), mood).getParent());
            SocialTestSupport.waitFor(moods::isFinishing);
        }
        PublishTest.pickPlace(page, place);
        PublishTest.publish(page, text);
        assertTrue("the post published", page.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void feedShowsPostWithItsTimesLikeCommentOpen() throws Exception {
        BackendServer server = AppTestSupport.backend();
        Application app = RuntimeEnvironment.getApplication();
        AccountEndpoints.User me = SocialTestSupport.signUp("Cleo", "女"); // in Shanghai
        at(31.1950, 121.4370, SocialTestSupport.place("徐家汇", "漕溪北路", "徐汇区", 31.1950, 121.4370));
        post("Rain in Xujiahui", Color.GRAY, "徐家汇", null, "满足"); // her own post, a woman's, before his
        LoginScreen.logOut(app);
        LoginScreen.member(server, "139900342", null, "Bob", "男");
        // Bob posts from Beijing, then by People's Square in Shanghai, then on the Bund (his photo of the lake, under the topic Dawn)
        LoginScreen.signIn("139900342", "pass0342");
        Address beijing = SocialTestSupport.place("故宫", "景山前街4号", "东城区", 39.9163, 116.3972);
        beijing.setLocality("北京市");
        beijing.setAdminArea("北京市");
        at(39.9163, 116.3972, beijing);
        post("Hutong noon", Color.rgb(40, 110, 50), "故宫", null, null); // a photo of the green lanes
        post(String.join("", Collections.nCopies(90, "😀")), Color.rgb(120, 60, 160), "故宫", null, null); // smiles alone, more than a card's four lines
        at(31.2317, 121.4726, SocialTestSupport.place("人民广场", "人民大道", "黄浦区", 31.2317, 121.4726));
        post("Tea by the square", Color.RED, "人民广场", null, null);
        at(31.2400, 121.4900, SocialTestSupport.place("外滩", "中山东一路", "黄浦区", 31.2400, 121.4900));
        post("Lake at dawn", Color.BLUE, "外滩", "Dawn", "兴奋");
        LoginScreen.logOut(app);
        at(31.23, 121.47, SocialTestSupport.place("人民广场", "人民大道", "黄浦区", 31.2317, 121.4726)); // she is in Shanghai
        LoginScreen.signIn(me.phone, "secret123");
        JSONObject post = null;
        for (JSONObject a : (List<JSONObject>) server.state().get("social.articles")) if (a.getString("content").endsWith("Lake at dawn")) post = a;

        // her Recommended page shows his post, with the mood he posted it with, and when he was last active
        AppointmentActivity home = SocialTestSupport.openSocialHome(R.id.social_tab_discovery);
        SocialTestSupport.waitFor(() -> card(home.getWindow().getDecorView(), "Lake at dawn") != null);
        android.widget.ImageView mood = card(home.getWindow().getDecorView(), "Lake at dawn").findViewById(R.id.recommand_mood);
        SocialTestSupport.waitFor(() -> mood.isShown() && mood.getDrawable() != null);
        assertTrue("his post's mood on its card", mood.isShown() && mood.getDrawable() != null);
        // the feed's header plays her mood of today (满足, set on her post's page)
        LoadMoreRecyclerView feed = (LoadMoreRecyclerView) card(home.getWindow().getDecorView(), "Lake at dawn").getParent();
        LottieAnimationView header = feed.getChildAt(0).findViewById(R.id.anim_mood);
        String manzu = LottieCompositionFactory.fromAssetSync(home, "mood/small/a4manzu.json").getValue().toString(); // 满足's animation
        SocialTestSupport.waitFor(() -> manzu.equals(String.valueOf(header.getComposition())));
        assertEquals("the header plays her mood", manzu, String.valueOf(header.getComposition()));
        // she taps the header's mood and picks 开心 on the mood page: its big animation plays there, and the social home opened afresh plays 开心
        AppTestSupport.tap(header);
        MoodActivity moods = AppTestSupport.launch(MoodActivity.class, SocialTestSupport.started(MoodActivity.class));
        SocialTestSupport.waitFor(() -> SocialTestSupport.text(moods.findViewById(R.id.mood_list), "开心") != null);
        AppTestSupport.tap((View) SocialTestSupport.text(moods.findViewById(R.id.mood_list), "开心").getParent());
        LottieAnimationView big = moods.findViewById(R.id.mood_animation);
        SocialTestSupport.waitFor(() -> big.getComposition() != null);
        assertEquals("开心's big animation plays", LottieCompositionFactory.fromAssetSync(moods, "mood/big/b1kaixin.json").getValue().toString(), String.valueOf(big.getComposition()));
        SocialTestSupport.waitFor(() -> { // the panels turn as the screen draws
            AppTestSupport.frame(moods);
            View panel = moods.findViewById(R.id.mood_back_panel);
            return panel.isShown() && panel.getAlpha() == 1f && panel.getScaleX() == 1f;
        });
        assertTrue("the tip says one shares 开心 today", AppTestSupport.read(moods.findViewById(R.id.mood_tip_text)).startsWith("今日有1人"));
        AppTestSupport.tap(moods.findViewById(R.id.mood_back_button)); // she closes the mood page by its word
        SocialTestSupport.waitFor(moods::isFinishing);
        assertTrue("the mood page closed", moods.isFinishing());
        AppointmentActivity again = SocialTestSupport.openSocialHome(R.id.social_tab_discovery);
        SocialTestSupport.waitFor(() -> card(again.getWindow().getDecorView(), "Lake at dawn") != null);
        LottieAnimationView kept = ((ViewGroup) card(again.getWindow().getDecorView(), "Lake at dawn").getParent()).getChildAt(0).findViewById(R.id.anim_mood);
        String kaixin = LottieCompositionFactory.fromAssetSync(again, "mood/small/a1kaixin.json").getValue().toString(); // 开心's animation
        SocialTestSupport.waitFor(() -> kaixin.equals(String.valueOf(kept.getComposition())));
        assertEquals("开心 kept: the header plays it", kaixin, String.valueOf(kept.getComposition()));
        again.finish();
        OpusView card = card(home.getWindow().getDecorView(), "Lake at dawn");
        assertNotNull("the feed shows Bob's post", card);
        String active = ((TextView) card.findViewById(R.id.time)).getText().toString();
        assertTrue(active, active.matches("\\d+分钟前活跃 · "));

        // like: the first tap may only load my info for the gate; the user taps until it shows
        TextView likeCount = card.findViewById(R.id.tv_like_count);
        for (int i = 0; i < 10 && !"1".equals(likeCount.getText().toString()); i++) {
            AppTestSupport.tap(card.findViewById(R.id.like_layout));
            SocialTestSupport.waitFor(() -> "1".equals(likeCount.getText().toString()));
        }
        assertEquals("1", likeCount.getText().toString());
        assertEquals("[\"" + me.userId + "\"]", post.getJSONArray("likers").toJSONString());
        android.widget.ImageView liker = (android.widget.ImageView) SocialTestSupport.find(card, com.elnenor.socialitylib.discovery.view.LikeCountView.class).getChildAt(0);
        SocialTestSupport.waitFor(() -> liker.isShown() && liker.getDrawable() != null); // her avatar among the likers
        for (int i = 0; i < 4; i++) AppTestSupport.frame(home); // and faded in as the screen draws

        // she comments 22 times; the comment page lists each as it is sent
        AppTestSupport.tap(card.findViewById(R.id.answer_layout));
        Intent comment = SocialTestSupport.started(CommentActivity.class);
        assertNotNull("comment page started", comment);
        CommentActivity page = AppTestSupport.launch(CommentActivity.class, comment);
        assertEquals("its Send, dimmed while she has typed nothing", "Send", AppTestSupport.read(page.findViewById(R.id.send_button)));
        List<String> sent = new ArrayList<>(java.util.Arrays.asList("Beautiful!❤", "So calm"));
        for (int i = 3; i <= 22; i++) sent.add("Comment " + i);
        EditText box = page.findViewById(R.id.input_edit);
        assertEquals("the box's hint shows where to type", page.getString(R.string.comment_hint), box.getHint().toString());
        AppTestSupport.tap(box);
        box.append("Beautiful!"); // typed: the cursor after her words
        ViewGroup quick = page.findViewById(R.id.comment_emoji_view); // the quick emojis lie just above the box's bar: ❤ there types itself into the box
        AppTestSupport.tap(((ViewGroup) quick.getChildAt(0)).getChildAt(0));
        assertEquals("Beautiful!❤", box.getText().toString());
        int[] row = new int[2], bar = new int[2];
        quick.getLocationOnScreen(row);
        page.findViewById(R.id.input_bar).getLocationOnScreen(bar);
        assertEquals("the quick emojis' row ends where the box's bar begins", bar[1], row[1] + quick.getHeight());
        for (String said : sent) {
            AppTestSupport.tap(box); // she taps the box (its hint, or what she typed last, shows whole) and types
            if (box.length() == 0) box.setText(said); // (her first is typed already)
            AppTestSupport.tap(page.findViewById(R.id.send_button));
            SocialTestSupport.waitFor(() -> rows(page.getWindow().getDecorView(), said) == 1);
            assertEquals(said, 1, rows(page.getWindow().getDecorView(), said));
        }
        // a tap on a comment's row answers it, as a tap and not a long press: her own she may not answer
        AppTestSupport.tap(SocialTestSupport.text(page.getWindow().getDecorView(), "Comment 22"));
        AppTestSupport.idle(400); // the row tells a tap from a double tap
        assertEquals("不能回复自己", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        AppTestSupport.tap(page.findViewById(R.id.back_button)); // and goes back to the feed
        SocialTestSupport.waitFor(page::isFinishing);
        JSONArray comments = post.getJSONArray("comments");
        assertEquals("Beautiful!❤", comments.getJSONObject(0).getString("content"));
        assertEquals(String.valueOf(me.userId), comments.getJSONObject(0).getString("user_id"));

        // open the post from its text (the card is taller than the screen): its page tells when it was posted
        AppTestSupport.tap(card.findViewById(R.id.msg_content_text));
        Intent detail = SocialTestSupport.started(OpusDetailActivity.class);
        assertNotNull("post page started", detail);
        OpusDetailActivity opened = AppTestSupport.launch(OpusDetailActivity.class, detail);
        SocialTestSupport.waitFor(() -> card(opened.getWindow().getDecorView(), "Lake at dawn") != null);
        OpusView shown = card(opened.getWindow().getDecorView(), "Lake at dawn");
        assertNotNull("the post page shows the post", shown);
        String posted = ((TextView) shown.findViewById(R.id.time)).getText().toString();
        assertTrue(posted, posted.matches("\\d+(秒|分钟)前 · "));
        LoadMoreRecyclerView list = opened.findViewById(R.id.act_opus_detail_act_comment_list);
        // there she sends one more (the first tap may only load my info for the gate; sent, the input empties)
        EditText input = opened.findViewById(R.id.view_comment_edit_id);
        input.setText("Lovely light");
        for (int i = 0; i < 10 && input.length() > 0; i++) {
            AppTestSupport.tap(opened.findViewById(R.id.view_comment_send_button_id));
            SocialTestSupport.waitFor(() -> input.length() == 0);
        }
        sent.add("Lovely light");
        // she drags the list up to its end, reading the comment at each row: each of her 23 comments once
        Map<Integer, String> listed = new HashMap<>();
        for (int i = 0; i < 40 && (list.hasMore() || list.canScrollVertically(1)); i++) {
            read(list, listed);
            list.scrollBy(0, list.getHeight() / 2);
            SocialTestSupport.waitFor(() -> !list.hasMore() || list.canScrollVertically(1));
        }
        read(list, listed);
        for (String said : sent) assertEquals(said + " listed once in " + listed, 1, Collections.frequency(listed.values(), said));
        AppTestSupport.tap(opened.findViewById(R.id.act_opus_detail_act_back_btn)); // back to the feed
        SocialTestSupport.waitFor(opened::isFinishing);

        // his photo on the card opens the browser, which shows it
        AppTestSupport.tap(((ViewGroup) card.findViewById(R.id.dynamic_media_layout)).getChildAt(0));
        AppTestSupport.idle(500);
        Intent browser = SocialTestSupport.started(OpusBrowserActivity.class);
        assertNotNull("photo browser started", browser);
        OpusBrowserActivity photos = AppTestSupport.launch(OpusBrowserActivity.class, browser);
        SocialTestSupport.waitFor(() -> SocialTestSupport.find(photos.getWindow().getDecorView(), SubsamplingScaleImageView.class) != null
                && SocialTestSupport.find(photos.getWindow().getDecorView(), SubsamplingScaleImageView.class).hasImage());
        assertTrue("the browser has his photo", SocialTestSupport.find(photos.getWindow().getDecorView(), SubsamplingScaleImageView.class).hasImage());
        photos.onBackPressed(); // the phone's back key: to the feed
        SocialTestSupport.waitFor(photos::isFinishing);

        // the topic search lists the topic of his post; its page lists the post
        AppTestSupport.tap(home.findViewById(R.id.topicSearch));
        TopicSearchActivity search = AppTestSupport.launch(TopicSearchActivity.class, SocialTestSupport.started(TopicSearchActivity.class));
        SocialTestSupport.waitFor(() -> SocialTestSupport.text(search.findViewById(R.id.fl_hot), "Dawn") != null);
        AppTestSupport.tap((View) SocialTestSupport.text(search.findViewById(R.id.fl_hot), "Dawn").getParent());
        Intent topicPage = SocialTestSupport.started(TopicActivity.class);
        assertNotNull("topic page started", topicPage);
        TopicActivity topic = AppTestSupport.launch(TopicActivity.class, topicPage);
        SocialTestSupport.waitFor(() -> card(topic.getWindow().getDecorView(), "Lake at dawn") != null);
        assertNotNull("the topic page lists his post", card(topic.getWindow().getDecorView(), "Lake at dawn"));
        assertEquals("Dawn", ((TextView) topic.findViewById(R.id.tv_toolbar_title)).getText().toString());
        AppTestSupport.tap(topic.findViewById(R.id.iv_back)); // back to the feed
        SocialTestSupport.waitFor(topic::isFinishing);

        // her Nearby tab: his posts near her, nearest first, each with when it was posted; to its end, none from Beijing
        View tab = SocialTestSupport.text(home.getWindow().getDecorView(), home.getString(R.string.feed_news_tab));
        while (!tab.isClickable()) tab = (View) tab.getParent(); // the tab around its label
        AppTestSupport.tap(tab);
        SocialTestSupport.waitFor(() -> { // each frame steps the pager's slide to the page tapped
            AppTestSupport.frame(home);
            return card(home.getWindow().getDecorView(), "Tea by the square") != null;
        });
        OpusView tea = card(home.getWindow().getDecorView(), "Tea by the square");
        assertNotNull("Nearby lists the post by the square first", tea);
        String when = ((TextView) tea.findViewById(R.id.time)).getText().toString();
        assertTrue(when, when.matches("\\d+(秒|分钟)前 · "));
        LoadMoreRecyclerView nearby = (LoadMoreRecyclerView) tea.getParent();
        assertEquals("the nearest first", 1, nearby.getChildAdapterPosition(tea)); // under the list's header
        OpusView lake = null;
        for (int i = 0; i < 20 && (nearby.hasMore() || lake == null); i++) {
            swipeUp(nearby);
            SocialTestSupport.waitFor(() -> !nearby.hasMore() || nearby.canScrollVertically(1));
            if (lake == null) lake = card(home.getWindow().getDecorView(), "Lake at dawn");
            assertNull("Nearby lists no post from Beijing", card(home.getWindow().getDecorView(), "Hutong noon"));
        }
        assertNotNull("Nearby lists the post on the Bund", lake);
        assertEquals("the Bund next", 2, nearby.getChildAdapterPosition(lake));
        assertTrue("Nearby listed to its end", !nearby.hasMore());

        // back on Recommended she taps its tab again and picks 只看男生 from the type picker: to its end, his posts and not hers
        View recommended = home.findViewById(R.id.opusTypeLabel);
        while (!recommended.isClickable()) recommended = (View) recommended.getParent();
        AppTestSupport.tap(recommended);
        SocialTestSupport.waitFor(() -> {
            AppTestSupport.frame(home);
            return card(home.getWindow().getDecorView(), "Lake at dawn") != null;
        });
        AppTestSupport.tap(recommended);
        java.util.function.Supplier<TextView> men = () -> shadowOf(app).getLatestPopupWindow() == null ? null : SocialTestSupport.text(shadowOf(app).getLatestPopupWindow().getContentView(), "只看男生");
        SocialTestSupport.waitFor(() -> men.get() != null && men.get().getHeight() > 0);
        AppTestSupport.tap(men.get());
        SocialTestSupport.waitFor(() -> card(home.getWindow().getDecorView(), "Lake at dawn") != null);
        LoadMoreRecyclerView his = (LoadMoreRecyclerView) card(home.getWindow().getDecorView(), "Lake at dawn").getParent();
        boolean hutong = false, smiles = false;
        for (int i = 0; i < 20 && (his.hasMore() || !hutong); i++) {
            swipeUp(his);
            SocialTestSupport.waitFor(() -> card(home.getWindow().getDecorView(), "Hutong noon") != null && !his.hasMore() || his.canScrollVertically(1)); // his last post shows at the end, or more to swipe to
            hutong |= card(home.getWindow().getDecorView(), "Hutong noon") != null;
            smiles |= card(home.getWindow().getDecorView(), "😀😀😀😀") != null; // folded, his post of smiles still shows them
            assertNull("only the men's posts", card(home.getWindow().getDecorView(), "Rain in Xujiahui"));
        }
        assertTrue("his posts to the list's end", hutong && !his.hasMore());
        assertTrue("his post of smiles shows them", smiles);
    }

    /** Notes the comment she reads at each row of the post page's list shown. */
    static void read(RecyclerView list, Map<Integer, String> listed) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView said = list.getChildAt(i).findViewById(R.id.user_comment_text);
            int at = list.getChildAdapterPosition(list.getChildAt(i));
            if (said != null && at >= 0) listed.put(at, said.getText().toString());
        }
    }

    /** A finger's swipe up the list. */
    public static void swipeUp(View list) {
        float x = list.getWidth() / 2f, y = list.getHeight() * 0.8f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, MotionEvent.ACTION_MOVE, x, y - list.getHeight() * 0.12f * i, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - list.getHeight() * 0.6f, 0));
        AppTestSupport.idle(300);
    }
}
