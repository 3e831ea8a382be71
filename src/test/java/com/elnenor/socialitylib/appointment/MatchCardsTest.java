package com.elnenor.socialitylib.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnenor.sociality.activity.LoginScreen;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import app.dialog.UserPrefs;
import com.elnenor.certify.Certification;
import com.elnenor.sociality.activity.SocialGateShareActivity;
import com.elnenor.socialitylib.ui.widget.SayHiDialogView;
import com.elnenor.socialitylib.sayhi.ShareForMatchActivity;
import com.elnenor.socialitylib.ui.widget.RelaxDialogView;
import com.tencent.tauth.Tencent;
import com.elnenor.socialitylib.SocialTestSupport;
import com.elnenor.socialitylib.ui.widget.DialogIdentifyView;
import com.elnenor.socialitylib.routepage.MatchTwoActivity;
import com.elnenor.socialitylib.ui.widget.cardgroupview.CardItemView;
import com.elnenor.socialitylib.ui.widget.cardgroupview.MatchCardItemFooter;
import com.elnenor.socialitylib.ui.widget.CardMaskLayout;
import com.elnenor.socialitylib.chat.IMChatActivity;
import com.elnenor.socialitylib.discovery.view.OpusView;
import com.elnenor.socialitylib.mineedit.EditEmotionDialogView;
import com.elnenor.socialitylib.matchfilter.MatchFilterActivity;
import com.elnenor.socialitylib.publish.PublishActivityVer2;
import com.elnenor.socialitylib.publish.PublishTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.garmevio.albumlibs.model.Media;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/**
 * Job 32: on the match tab the card of a member who liked me shows her name, with her dating field; the hint
 * says "右滑想认识" (swipe right to like), so the user drags her card to the right (the screen drawing it as it moves): the backend keeps
 * a like, and the mutual match opens the match page with her name. At a card's foot the word 聊天 passes her. The match-mode entry opens the
 * page of the two modes, whose words stand out. Likes of a day end at the third: the next drag brings the limit's dialog,
 * whose share (to QQ, from the share-for-more page) gives more likes that day. Date mode asks her emotion
 * first (the emotion dialog), then the home keeps date mode. The share gave a say-hi too: on the feed
 * the say-hi of a member's post shows, its first tip counts that say-hi, and it pairs the two: the chat it opens
 * shows her name, no stray buttons, and its explanation. Bea, once VIP, finds his date-mode card with his emotion, and
 * says hi from her cards to members she has not matched: past her say-hi of the day the share offer shows its words, opens the share
 * page, and the share gives one more, which she says by 打招呼 at a card's foot. Cat's cards show each member's age; on the filter page 只看本地 leaves out the members never
 * placed, and an age range below Neo's leaves no one: the tab says so, and its retry opens the filter. Widened, it brings her cards
 * back; in date mode she passes each on one home, and each member comes on top once; Neo's, once certified, shows the mark, whose close
 * closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Certification.JpegCamera.class, LoginScreen.GenuineWeChat.class})
public class MatchCardsTest {
    /** The top card: the last card the stack holds. */
    public static CardItemView top(View v) {
        CardItemView found = null;
        if (v instanceof CardItemView) found = (CardItemView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CardItemView c = top(((ViewGroup) v).getChildAt(i));
                if (c != null) found = c;
            }
        }
        return found;
    }

    /** The cards are dealt: the top one shows, the loading layer over them (my avatar behind its animation) gone. */
    static boolean dealt(View group) {
        return top(group) != null && !group.findViewById(R.id.rl_match_loading).isShown();
    }

    public static void drag(View card, float dx) {
        dx *= card.getResources().getDisplayMetrics().density; // dx in dp: as far on a phone's denser screen
        View finger = card.findViewById(R.id.control_touch_view);
        int[] at = new int[2];
        finger.getLocationOnScreen(at);
        float x = at[0] + finger.getWidth() / 2f, y = at[1] + finger.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        finger.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            finger.dispatchTouchEvent(MotionEvent.obtain(t, t + 40L * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
            View window = finger.getRootView(); // the screen draws the card as the finger moves it
            window.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        }
        finger.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rightSwipeLikesAndMatchesHerWhoLikedMe() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AccountEndpoints.User her = LoginScreen.member(AppTestSupport.backend(), "139900033", null, "Trinity", "女");
        // a number of my own: the stand-in lists the members in an order their numbers decide, and a drawn one put my card fourth
        // of the men's on some runs, out of the three cards a deck shows (Bea and Cat then never found it)
        AccountEndpoints.User me = LoginScreen.member(server, "139900032", "secret123", "Neo", "男");
        // she likes me on her cards first
        LoginScreen.signIn("139900033", "pass0033");
        assertNull("her like alone makes no match", com.elnenor.socialitylib.chat.friendscall.FriendsCallTest.likeOnCards(server, her, me));
        LoginScreen.logOut(RuntimeEnvironment.getApplication());
        LoginScreen.signIn(me.phone, "secret123");

        // not yet certified, the user is asked to certify at the first right drag, and does; the home opened again lets the like through
        Intent next = null;
        boolean certified = false;
        for (int visit = 0; visit < 2 && next == null; visit++) {
            AppointmentActivity home = SocialTestSupport.openSocialHome(R.id.social_tab_match);
            if (certified) // the home opened again loads my profile, now under review, which its gate reads before it lets a like through
                SocialTestSupport.waitFor(() -> UserPrefs.getIdentifyState(home) != 3);
            View group = home.findViewById(R.id.card_group);
            SocialTestSupport.waitFor(() -> dealt(group) && SocialTestSupport.text(top(group), "Trinity") != null);
            CardItemView card = top(group);
            assertEquals("her card shows her name", "Trinity", AppTestSupport.read(SocialTestSupport.text(card, "Trinity")));

            View guide = home.findViewById(R.id.iv_guide_button);
            if (guide != null && guide.isShown()) AppTestSupport.tap(guide); // the first-visit swipe guide
            // the user waits for the swipe tips over the cards to play out
            SocialTestSupport.waitFor(() -> SocialTestSupport.find(group, CardMaskLayout.class) == null
                    || !SocialTestSupport.find(group, CardMaskLayout.class).isShown());
            // drag right, as the hint says; while the gate still loads my profile her card springs back, so the user drags her again
            boolean asked = false;
            for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && next == null && !asked; ) {
                if (top(group) != null && SocialTestSupport.text(top(group), "Trinity") != null) drag(top(group), 250);
                for (int i = 0; i < 50 && next == null; i++) {
                    Thread.sleep(40);
                    AppTestSupport.idle(100);
                    PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                    if (!certified && dialog != null && dialog.isShowing() && dialog.getContentView() instanceof DialogIdentifyView) {
                        Certification.passFromDialog(home);
                        certified = true;
                        asked = true;
                        break;
                    }
                    next = SocialTestSupport.started(MatchTwoActivity.class);
                }
            }
        }
        assertTrue("asked to certify before the like", certified);
        String mine = String.valueOf(me.userId);
        Map<String, Set<String>> passed = (Map<String, Set<String>>) server.state().get("social.passed");
        assertFalse("a right drag is no pass", passed != null && passed.containsKey(mine) && passed.get(mine).contains(String.valueOf(her.userId)));
        assertTrue("the backend keeps my like", ((Map<String, Set<String>>) server.state().get("social.likes")).get(mine).contains(String.valueOf(her.userId)));
        assertNotNull("the mutual match opens the match page", next);
        assertTrue(((Map<String, Set<String>>) server.state().get("social.matches")).get(mine).contains(String.valueOf(her.userId)));
        Activity matched = AppTestSupport.launch(MatchTwoActivity.class, next);
        TextView nickname = matched.findViewById(R.id.match_nickname);
        assertEquals(her.nickname, AppTestSupport.read(nickname).substring(0, her.nickname.length()));

        // the match-mode entry opens the page of the two modes
        List<AccountEndpoints.User> joined = new ArrayList<>();
        for (String[] m : new String[][]{{"139900034", "Amy"}, {"139900035", "Bea"}, {"139900036", "Cat"}, {"139900040", "Dee"}, {"139900041", "Eva"}}) joined.add(LoginScreen.member(server, m[0], null, m[1], "女"));
        for (String[] m : new String[][]{{"139900037", "Tank"}, {"139900038", "Dozer"}, {"139900039", "Mouse"}}) LoginScreen.member(server, m[0], null, m[1], "男");
        LoginScreen.signIn(me.phone, "secret123"); // eight more members joined meanwhile; I sign in again
        AppointmentActivity home = SocialTestSupport.openSocialHome(R.id.social_tab_match);
        SocialTestSupport.waitFor(() -> UserPrefs.getIdentifyState(home) != 3);
        // the voice switch (its word 语音) turns the cards' voice autoplay over; its first use tells so in a dialog, which he closes
        boolean autoPlay = UserPrefs.isVoiceAutoPlay(home);
        AppTestSupport.tap(home.findViewById(R.id.voice_toggle));
        assertEquals("the voice switch turned autoplay over", !autoPlay, UserPrefs.isVoiceAutoPlay(home));
        PopupWindow[] voiceTip = new PopupWindow[1];
        SocialTestSupport.waitFor(() -> (voiceTip[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null && voiceTip[0].isShowing()
                && SocialTestSupport.text(voiceTip[0].getContentView(), home.getString(R.string.ok)) != null && SocialTestSupport.text(voiceTip[0].getContentView(), home.getString(R.string.ok)).getWidth() > 0);
        AppTestSupport.tap(SocialTestSupport.text(voiceTip[0].getContentView(), home.getString(R.string.ok)));
        SocialTestSupport.waitFor(() -> !voiceTip[0].isShowing());
        // he reads the top card down to its foot: the word 聊天 beside its chat icon passes her, as a left swipe does
        View group = home.findViewById(R.id.card_group);
        SocialTestSupport.waitFor(() -> dealt(group));
        CardItemView read = top(group);
        View list = read.findViewById(R.id.recycler_view);
        SocialTestSupport.waitFor(() -> { // the user swipes up the card until its foot shows
            if (SocialTestSupport.text(read, home.getString(R.string.chatText)) != null) return true;
            list.scrollBy(0, 200);
            return false;
        });
        assertEquals(home.getString(R.string.chatText), AppTestSupport.read(SocialTestSupport.text(read, home.getString(R.string.chatText))));
        AppTestSupport.tap(SocialTestSupport.text(read, home.getString(R.string.chatText)));
        Set<String> passes = ((Map<String, Set<String>>) server.state().get("social.passed")).get(mine); // the cards' answer left out whom I passed: none yet
        SocialTestSupport.waitFor(() -> !passes.isEmpty());
        assertEquals("the backend keeps my pass", 1, passes.size());
        SocialTestSupport.waitFor(() -> top(group) != read);
        assertTrue("her card gone from the top", top(group) != read);
        AppTestSupport.tap(home.findViewById(R.id.match_entry));
        AppTestSupport.idle(300);
        Activity modes = AppTestSupport.launch(ChooseMatchModelActivity.class, SocialTestSupport.started(ChooseMatchModelActivity.class));
        assertNotNull("date mode offered", SocialTestSupport.text(modes.findViewById(R.id.view_pager), "约会模式"));
        assertNotNull("friend mode offered", SocialTestSupport.text(modes.findViewById(R.id.view_pager), "朋友模式"));
        // the page's title, the shown mode's title and line and Cancel stand out from the page's colour (the date mode's below, swiped to)
        for (String word : new String[]{"Match mode", "朋友", "遇见最暖心的朋友", "Cancel"})
            assertEquals(word, AppTestSupport.read(SocialTestSupport.text(modes.getWindow().getDecorView(), word)));
        AppTestSupport.tap(SocialTestSupport.text(modes.getWindow().getDecorView(), "Cancel")); // he keeps his mode
        assertTrue("Cancel leaves the page", modes.isFinishing());

        // my likes of the day end at the third (Trinity's was the first): the next one brings the limit's dialog, which offers a share
        Set<String> liked = ((Map<String, Set<String>>) server.state().get("social.likes")).get(mine);
        PopupWindow[] limit = new PopupWindow[1];
        CardItemView second = top(group); // he reads the next card down to its foot: 想认识 under its greet icon likes the member, as a right swipe does
        SocialTestSupport.waitFor(() -> {
            if (second.findViewById(R.id.iv_greet) != null && second.findViewById(R.id.iv_greet).isShown()) return true;
            second.findViewById(R.id.recycler_view).scrollBy(0, 200);
            return false;
        });
        AppTestSupport.tap(second.findViewById(R.id.iv_greet)); // the tap scrolls it whole into sight
        SocialTestSupport.waitFor(() -> liked.size() == 2);
        assertEquals("想认识 likes the member", 2, liked.size());
        dragUntil(group, () -> liked.size() == 3);
        dragUntil(group, () -> (limit[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && limit[0].isShowing() && limit[0].getContentView() instanceof RelaxDialogView);
        assertEquals("no fourth like today", 3, liked.size());
        TextView relax = SocialTestSupport.text(limit[0].getContentView(), home.getString(R.string.relax_positive));
        SocialTestSupport.waitFor(() -> relax.getWidth() > 0); // the user waits for the dialog to draw
        AppTestSupport.tap(relax);
        // the share page: QQ takes my link and answers that it was shared; the reported share gives me more likes today
        shareToQq();
        dragUntil(group, () -> liked.size() == 4); // the next card: the refused one's card has flown, and the deck deals each member once
        assertEquals("the share gave me more likes", 4, liked.size());

        // date mode: the page asks my emotion first; I pick 单身 and that I like the other sex, and the home keeps date mode
        AppTestSupport.tap(home.findViewById(R.id.match_entry));
        AppTestSupport.idle(300);
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        while (pick != null && !ChooseMatchModelActivity.class.getName().equals(pick.intent.getComponent().getClassName())) pick = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull("the match-mode page opened", pick);
        ChooseMatchModelActivity modePage = AppTestSupport.launch(ChooseMatchModelActivity.class, pick.intent);
        View dateButton = dateModeButton(modePage);
        for (String word : new String[]{"约会", "找到最合适的恋人"}) assertEquals(word, AppTestSupport.read(SocialTestSupport.text(modePage.getWindow().getDecorView(), word)));
        AppTestSupport.tap(dateButton);
        AppTestSupport.idle(300);
        PopupWindow[] asked = new PopupWindow[1];
        SocialTestSupport.waitFor(() -> (asked[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null && asked[0].isShowing()
                && SocialTestSupport.find(asked[0].getContentView(), EditEmotionDialogView.class) != null
                && SocialTestSupport.text(asked[0].getContentView(), "单身") != null && SocialTestSupport.text(asked[0].getContentView(), "单身").getWidth() > 0); // the user waits for the dialog to draw
        View emotion = SocialTestSupport.find(asked[0].getContentView(), EditEmotionDialogView.class);
        assertNotNull("the emotions offered", SocialTestSupport.text(emotion, "单身"));
        AppTestSupport.tap(SocialTestSupport.text(emotion, "单身"));
        AppTestSupport.tap(emotion.findViewById(R.id.tv_opposite_sex));
        AppTestSupport.tap(emotion.findViewById(R.id.btn_submit));
        SocialTestSupport.waitFor(modePage::isFinishing);
        assertTrue("the page closed with my choice", modePage.isFinishing());
        assertEquals("date mode chosen", 1, shadowOf(modePage).getResultIntent().getIntExtra("mode", 0));
        assertEquals("my emotion kept", "单身", ((Map<String, com.alibaba.fastjson.JSONObject>) server.state().get("social.profiles")).get(mine).getString("emotion_name"));
        shadowOf(home).receiveResult(pick.intent, shadowOf(modePage).getResultCode(), shadowOf(modePage).getResultIntent());
        AppTestSupport.idle(500);
        assertEquals("the home keeps date mode", 1, UserPrefs.getMatchMode(home));
        // his date cards, dealt anew, are of the sex he saved that he likes (异性): women's, none of the men's
        String[] men = {"Tank", "Dozer", "Mouse"};
        SocialTestSupport.waitFor(() -> dealt(group) && java.util.Arrays.stream(men).allMatch(man -> SocialTestSupport.holding(group, CardItemView.class, man) == null));
        assertNotNull("his date cards", top(group));
        for (String man : men) assertNull(man + "'s card", SocialTestSupport.holding(group, CardItemView.class, man));

        // the feed: Amy posts; the say-hi my share gave me shows on her post, and pairs us
        LoginScreen.logOut(RuntimeEnvironment.getApplication());
        LoginScreen.signIn("139900034", "pass0034");
        post("Walk by the river");
        LoginScreen.logOut(RuntimeEnvironment.getApplication());
        LoginScreen.signIn(me.phone, "secret123");
        AppointmentActivity feed = SocialTestSupport.openSocialHome(R.id.social_tab_discovery);
        View[] sayHi = new View[1]; // her post's say-hi, once the feed has loaded (a card drawn from the cache first may lack it)
        SocialTestSupport.waitFor(() -> SocialTestSupport.holding(feed.getWindow().getDecorView(), OpusView.class, "Walk by the river") != null
                && (sayHi[0] = SocialTestSupport.holding(feed.getWindow().getDecorView(), OpusView.class, "Walk by the river").findViewById(R.id.say_hi_ll)).isShown());
        assertNotNull("the feed shows Amy's post", SocialTestSupport.holding(feed.getWindow().getDecorView(), OpusView.class, "Walk by the river"));
        assertTrue("say hi offered on her post", sayHi[0].isShown());
        String amy = String.valueOf(joined.get(0).userId);
        Set<String> matches = ((Map<String, Set<String>>) server.state().get("social.matches")).get(mine);
        String told = null;
        for (int i = 0; i < 10 && !matches.contains(amy); i++) { // the first tap may only load my info for the gate
            AppTestSupport.tap(sayHi[0]); // the post's foot scrolled above the tabs
            AppTestSupport.idle(500);
            PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(); // a first say-hi tells the day's limit first: I go on
            SayHiDialogView limitTip = tip != null && tip.isShowing() ? SocialTestSupport.find(tip.getContentView(), SayHiDialogView.class) : null;
            if (limitTip != null) told = SocialTestSupport.text(limitTip, "You can say hi").getText().toString();
            TextView ok = limitTip != null ? SocialTestSupport.text(limitTip, home.getString(R.string.ok)) : null; // its labelled button, once drawn
            if (ok != null) SocialTestSupport.waitFor(() -> ok.getWidth() > 0);
            if (ok != null) AppTestSupport.tap(ok);
            SocialTestSupport.waitFor(() -> matches.contains(amy));
        }
        assertTrue("the say-hi pairs us", matches.contains(amy));
        assertEquals("the tip counts the say-hi my share gave me", "You can say hi to 1 people a day", told);
        Intent[] chat = new Intent[1]; // the stand-in keeps the match before it answers: the chat opens once its answer reaches the app
        SocialTestSupport.waitFor(() -> (chat[0] = SocialTestSupport.started(IMChatActivity.class)) != null);
        assertNotNull("the chat with her opens", chat[0]);
        // the chat shows her name atop, and its list's headers hold only their own views: no stray buttons
        View screen = AppTestSupport.launch(IMChatActivity.class, chat[0]).getWindow().getDecorView();
        SocialTestSupport.waitFor(() -> SocialTestSupport.text(screen, "Amy") != null);
        assertNotNull("her name atop the chat", SocialTestSupport.text(screen, "Amy"));
        assertNull("no stray buttons in the list", SocialTestSupport.text(screen.findViewById(R.id.message_list), "Confirm"));
        // a first matched chat explains itself in a popup over the emoji button
        PopupWindow[] explain = new PopupWindow[1];
        SocialTestSupport.waitFor(() -> (explain[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null && explain[0].isShowing()
                && explain[0].getContentView().findViewById(R.id.chat_explain_text) != null);
        assertNotNull("the chat explains itself", explain[0].getContentView().findViewById(R.id.chat_explain_text));

        // Bea, whom no one has matched yet, buys VIP (the 3-month plan, paid in WeChat) from her me tab, as in VipPurchaseTest
        LoginScreen.logOut(RuntimeEnvironment.getApplication());
        LoginScreen.signIn("139900035", "pass0035");
        SocialTestSupport.buyVip(server);
        String bea = String.valueOf(joined.get(1).userId);

        // on her cards Neo, in date mode, shows his emotion and the rest of his card: no VIP mark, the say-hi
        AppointmentActivity cards = SocialTestSupport.openSocialHome(R.id.social_tab_match);
        SocialTestSupport.waitFor(() -> dealt(cards.findViewById(R.id.card_group)) && SocialTestSupport.holding(cards.findViewById(R.id.card_group), CardItemView.class, "Neo") != null
                && SocialTestSupport.text(SocialTestSupport.holding(cards.findViewById(R.id.card_group), CardItemView.class, "Neo"), "单身") != null); // the cards may be bound again as the others' come
        CardItemView neo = SocialTestSupport.holding(cards.findViewById(R.id.card_group), CardItemView.class, "Neo");
        assertNotNull("his emotion on his card", SocialTestSupport.text(neo, "单身"));
        assertEquals("no VIP mark for him", View.GONE, neo.findViewById(R.id.match_vip_icon).getVisibility());
        assertEquals("her say-hi on his card", View.VISIBLE, neo.findViewById(R.id.say_hi_button).getVisibility());
        assertEquals("the top card's say-hi, one square with its word", cards.getString(R.string.say_hi_user_button),
                AppTestSupport.read(top(cards.findViewById(R.id.card_group)).findViewById(R.id.say_hi_word)));

        // not yet certified, she is asked to at her first say-hi, and does
        PopupWindow[] identify = new PopupWindow[1];
        SocialTestSupport.waitFor(() -> { // the first tap may only load her info for the gate
            AppTestSupport.tap(top(cards.findViewById(R.id.card_group)).findViewById(R.id.say_hi_button)); // the top card's: his may lie under it
            return (identify[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null && identify[0].isShowing() && identify[0].getContentView() instanceof DialogIdentifyView;
        });
        Certification.passFromDialog(cards);
        // she says hi from the cards, each time to a member she has not matched: past her three of the day the share offer shows its words, and its button opens the share page
        Map<String, com.alibaba.fastjson.JSONObject> daily = (Map<String, com.alibaba.fastjson.JSONObject>) server.state().get("social.daily");
        SayHiDialogView offer = null;
        for (int i = 0; i < 8 && offer == null; i++) offer = sayHiOnCards(() -> daily.get(bea).getIntValue("sayhi"));
        assertEquals("her three say-hi of the day", 3, daily.get(bea).getIntValue("sayhi"));
        assertNotNull("past them the share offer", offer);
        // she closes the offer first (关闭 on its card), and it is gone; her next say-hi brings it again
        SayHiDialogView closed = offer;
        AppTestSupport.tap(SocialTestSupport.text(closed, home.getString(R.string.close)));
        SocialTestSupport.waitFor(() -> !closed.isShown());
        assertFalse("关闭 closed the offer", closed.isShown());
        offer = sayHiOnCards(() -> daily.get(bea).getIntValue("sayhi"));
        assertNotNull("the share offer again", offer);
        assertNotNull("the share offer's title", SocialTestSupport.text(offer, home.getString(R.string.say_hi_share_title)));
        assertNotNull("the share offer's message", SocialTestSupport.text(offer, home.getString(R.string.say_hi_share_message)));
        TextView share = SocialTestSupport.text(offer, home.getString(R.string.say_hi_share_button));
        SocialTestSupport.waitFor(() -> share.getWidth() > 0); // the user waits for the offer to draw
        AppTestSupport.tap(share);
        shareToQq();
        assertNull("the share gave her one more say-hi, said by 打招呼 at a card's foot", sayHiOnCards(() -> daily.get(bea).getIntValue("sayhi"), true));
        assertEquals(4, daily.get(bea).getIntValue("sayhi"));
        assertEquals("each say-hi paired her with another member", 4, ((Map<String, Set<String>>) server.state().get("social.matches")).get(bea).size());

        // Cat's cards show each member's age (Neo kept the birthday picker's 1996-1-1), and members never placed among them (Tank,
        // Dozer and Mouse never opened the match tab, which sends the phone's place)
        LoginScreen.logOut(RuntimeEnvironment.getApplication());
        LoginScreen.signIn("139900036", "pass0036");
        AppointmentActivity ages = SocialTestSupport.openSocialHome(R.id.social_tab_match);
        View deck = ages.findViewById(R.id.card_group);
        SocialTestSupport.waitFor(() -> dealt(deck) && SocialTestSupport.holding(deck, CardItemView.class, "Neo") != null);
        int age = java.time.Period.between(java.time.LocalDate.of(1996, 1, 1), java.time.LocalDate.now()).getYears();
        assertNotNull("his age on his card", SocialTestSupport.text(SocialTestSupport.holding(deck, CardItemView.class, "Neo"), age + "岁"));
        String[] unplaced = {"Tank", "Dozer", "Mouse"};
        assertTrue("a member never placed among her cards", java.util.Arrays.stream(unplaced).anyMatch(n -> SocialTestSupport.holding(deck, CardItemView.class, n) != null));
        // on the filter page she turns 只看本地 on: her cards, laid anew, come again with Neo's (placed in Shanghai, as she is) and none of theirs
        filter(ages, page -> AppTestSupport.tap(page.findViewById(R.id.local_on)));
        SocialTestSupport.waitFor(() -> SocialTestSupport.holding(deck, CardItemView.class, "Neo") != null);
        assertNotNull("his card stays", SocialTestSupport.holding(deck, CardItemView.class, "Neo"));
        for (String n : unplaced) assertNull(n + " left out", SocialTestSupport.holding(deck, CardItemView.class, n));
        // she drags the upper bound of the age range below his age: no one is left, and the tab says so
        filter(ages, page -> {
            dragUpperAge(page, -1);
            assertTrue("the range ends below his age", Integer.parseInt(((TextView) page.findViewById(R.id.max_value_text)).getText().toString()) < age);
        });
        SocialTestSupport.waitFor(() -> SocialTestSupport.text(deck, "附近无更多人了") != null);
        assertNotNull("no one left, the tab says", SocialTestSupport.text(deck, "附近无更多人了，扩大筛选条件再试试"));
        assertNull("his card left out", SocialTestSupport.holding(deck, CardItemView.class, "Neo"));
        SocialTestSupport.waitFor(() -> deck.findViewById(R.id.rl_match_loading).getVisibility() == View.GONE); // the empty state has faded in
        // its retry (重试, under its picture) opens the filter again, to widen it
        while (shadowOf(ages).getNextStartedActivityForResult() != null) ; // what the pages opened before
        AppTestSupport.tap(deck.findViewById(R.id.iv_retry));
        ShadowActivity.IntentForResult widen = shadowOf(ages).getNextStartedActivityForResult();
        assertEquals("the retry opens the filter", MatchFilterActivity.class.getName(), widen.intent.getComponent().getClassName());

        // she widens the filter (the range's upper thumb to its end, 只看本地 off) and her cards come back
        filter(ages, widen, page -> {
            dragUpperAge(page, 1);
            AppTestSupport.tap(page.findViewById(R.id.local_off));
        });
        SocialTestSupport.waitFor(() -> SocialTestSupport.holding(deck, CardItemView.class, "Neo") != null);
        assertNotNull("his card back", SocialTestSupport.holding(deck, CardItemView.class, "Neo"));
        // a reviewer approves Neo's certification (at the stand-in, where none runs); in date mode she drags each top card left on
        // one home, past the tab's ask for more: each member comes on top once, each pass kept, until no one is left
        ((Map<String, com.alibaba.fastjson.JSONObject>) server.state().get("social.profiles")).get(mine).put("authenticate_status", "1");
        View dates = com.elnenor.socialitylib.chat.ChatTest.dateMode("单身").findViewById(R.id.card_group);
        String cat = String.valueOf(joined.get(2).userId);
        java.util.function.IntSupplier catPassed = () -> ((Map<String, Set<String>>) server.state().get("social.passed")).getOrDefault(cat, java.util.Collections.emptySet()).size();
        List<String> tops = new ArrayList<>();
        SocialTestSupport.waitFor(() -> dealt(dates) && !nickname(top(dates)).isEmpty());
        while (!nickname(top(dates)).isEmpty()) {
            CardItemView card = top(dates);
            String name = nickname(card);
            assertFalse(name + " on top again", tops.contains(name));
            tops.add(name);
            if (name.equals("Neo")) { // his card shows his certification mark whole; 关闭 beside its close icon closes the row
                assertEquals("真人头像认证", AppTestSupport.read(SocialTestSupport.text(card, "真人头像认证")));
                AppTestSupport.tap(SocialTestSupport.text((View) card.findViewById(R.id.match_cert_close_icon).getParent(), ages.getString(R.string.close)));
                assertEquals("the row closed", View.GONE, card.findViewById(R.id.match_cert_layout).getVisibility());
            }
            int before = catPassed.getAsInt();
            for (int i = 0; i < 5 && catPassed.getAsInt() == before; i++) { // a card may spring back while the page is busy: she drags again
                if (top(dates) == card) drag(card, -250);
                for (int j = 0; j < 50 && catPassed.getAsInt() == before; j++) AppTestSupport.idle(100);
            }
            assertEquals("her pass kept", before + 1, catPassed.getAsInt());
            SocialTestSupport.waitFor(() -> top(dates) != card && (dealt(dates) && !nickname(top(dates)).isEmpty() || SocialTestSupport.text(dates, "附近无更多人了") != null));
        }
        assertTrue("Neo and the unplaced back on her cards", tops.containsAll(java.util.Arrays.asList("Neo", "Tank", "Dozer", "Mouse")));
        assertEquals("each pass kept", tops.size(), catPassed.getAsInt());
        assertNotNull("no one left", SocialTestSupport.text(dates, "附近无更多人了"));
    }

    /** Drags the age range's upper thumb by the bar's width, left (-1) or right (1). */
    static void dragUpperAge(MatchFilterActivity page, int direction) {
        View upper = page.findViewById(R.id.right_thumb);
        float dx = direction * page.findViewById(R.id.age_seek_bar).getWidth();
        long t = SystemClock.uptimeMillis();
        upper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        upper.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, dx, 0, 0));
        upper.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, dx, 0, 0));
    }

    /** The member's name on a card, or "" for a card that holds no member. */
    static String nickname(CardItemView card) {
        TextView name = card == null ? null : card.findViewById(R.id.match_nickname_text);
        return name != null && name.isShown() ? name.getText().toString() : "";
    }

    /** The match tab's filter page, opened from its filter button: the user sets it, confirms, and the tab takes its answer. */
    static void filter(AppointmentActivity home, java.util.function.Consumer<MatchFilterActivity> set) throws InterruptedException {
        while (shadowOf(home).getNextStartedActivityForResult() != null) ; // what the pages opened before
        AppTestSupport.tap(home.findViewById(R.id.filter_button));
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        while (opened != null && !MatchFilterActivity.class.getName().equals(opened.intent.getComponent().getClassName())) opened = shadowOf(home).getNextStartedActivityForResult();
        filter(home, opened, set);
    }

    /** The filter page the tab opened: the user sets it, confirms, and the tab takes its answer. */
    static void filter(AppointmentActivity home, ShadowActivity.IntentForResult opened, java.util.function.Consumer<MatchFilterActivity> set) throws InterruptedException {
        MatchFilterActivity page = AppTestSupport.launch(MatchFilterActivity.class, opened.intent);
        set.accept(page);
        AppTestSupport.tap(page.findViewById(R.id.confirm_button));
        SocialTestSupport.waitFor(page::isFinishing);
        shadowOf(home).receiveResult(opened.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    /** Taps the say-hi of the top card on a match tab opened anew (going on past the first say-hi's tip): the share offer it brings, or null once the say-hi counted. */
    static SayHiDialogView sayHiOnCards(java.util.function.IntSupplier said) throws InterruptedException {
        return sayHiOnCards(said, false);
    }

    /** The same, atFoot: by the word 打招呼 at the top card's foot, the card swiped up until it shows. */
    static SayHiDialogView sayHiOnCards(java.util.function.IntSupplier said, boolean atFoot) throws InterruptedException {
        View deck = SocialTestSupport.openSocialHome(R.id.social_tab_match).findViewById(R.id.card_group);
        SocialTestSupport.waitFor(() -> dealt(deck) && top(deck).findViewById(R.id.say_hi_button).isShown() && top(deck).findViewById(R.id.say_hi_button).getWidth() > 0 && UserPrefs.getIdentifyState(deck.getContext()) != 3);
        int before = said.getAsInt();
        View card = top(deck);
        String hi = deck.getContext().getString(R.string.say_hi_user_button);
        SocialTestSupport.waitFor(() -> { // at the foot: she swipes up the card until its foot shows
            if (!atFoot || SocialTestSupport.text(SocialTestSupport.find(card, MatchCardItemFooter.class), hi) != null) return true;
            card.findViewById(R.id.recycler_view).scrollBy(0, 200);
            return false;
        });
        View word = atFoot ? SocialTestSupport.text(SocialTestSupport.find(card, MatchCardItemFooter.class), hi) : card.findViewById(R.id.say_hi_button);
        assertNotNull("打招呼 at the card's foot", word);
        AppTestSupport.tap(word);
        SayHiDialogView[] shown = new SayHiDialogView[1];
        SocialTestSupport.waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            shown[0] = popup != null && popup.isShowing() ? SocialTestSupport.find(popup.getContentView(), SayHiDialogView.class) : null;
            if (shown[0] != null && SocialTestSupport.text(shown[0], "You can say hi") != null && SocialTestSupport.text(shown[0], deck.getContext().getString(R.string.ok)).getWidth() > 0) AppTestSupport.tap(SocialTestSupport.text(shown[0], deck.getContext().getString(R.string.ok)));
            return said.getAsInt() > before || shown[0] != null && SocialTestSupport.text(shown[0], "You can say hi") == null;
        });
        return said.getAsInt() > before ? null : shown[0];
    }

    /** The share-for-more page, once opened: QQ takes my link and answers that it was shared; the page closes when the share is reported. */
    static void shareToQq() throws InterruptedException {
        Intent[] page = new Intent[1];
        SocialTestSupport.waitFor(() -> (page[0] = SocialTestSupport.started(ShareForMatchActivity.class)) != null);
        ShareForMatchActivity shareFor = AppTestSupport.launch(ShareForMatchActivity.class, page[0]);
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        ShadowActivity.IntentForResult[] share = new ShadowActivity.IntentForResult[1];
        SocialTestSupport.waitFor(() -> { // a tap before my link has come only fetches it: what the pages started before (this one too) is no share
            AppTestSupport.tap(shareFor.findViewById(R.id.shareSecondButton));
            return (share[0] = shadowOf(shareFor).getNextStartedActivityForResult()) != null && share[0].requestCode == 8001;
        });
        Tencent.setNextShareAnswer(true);
        SocialGateShareActivity gate = AppTestSupport.launch(SocialGateShareActivity.class, share[0].intent);
        SocialTestSupport.waitFor(gate::isFinishing);
        shadowOf(shareFor).receiveResult(share[0].intent, shadowOf(gate).getResultCode(), shadowOf(gate).getResultIntent());
        SocialTestSupport.waitFor(shareFor::isFinishing);
        assertTrue("the share reported, the page closes", shareFor.isFinishing());
    }

    /** The member signed in posts a photo with the text from the discovery tab: the camera answers with a photo, as in PublishTest. */
    static void post(String text) throws Exception {
        ArrayList<Media> picked = new ArrayList<>();
        picked.add(PublishTest.photo("river.jpg", Color.rgb(30, 130, 60)));
        PublishActivityVer2 page = PublishTest.openFromMoodEntry(SocialTestSupport.openSocialHome(R.id.social_tab_discovery), picked);
        PublishTest.publish(page, text);
        assertTrue("the post published", page.isFinishing());
    }

    /**
     * The match-mode page opens on the mode the member is in: the user swipes right to the date mode's page (each frame
     * steps the pager's slide), whose button then shows.
     */
    public static View dateModeButton(ChooseMatchModelActivity page) throws InterruptedException {
        View pager = page.findViewById(R.id.view_pager);
        float y = pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() * 0.2f, y, 0));
        for (int i = 1; i <= 5; i++) pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, MotionEvent.ACTION_MOVE, pager.getWidth() * (0.2f + 0.12f * i), y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, pager.getWidth() * 0.8f, y, 0));
        SocialTestSupport.waitFor(() -> {
            AppTestSupport.frame(page);
            return pager.getScrollX() == 0;
        });
        return (View) SocialTestSupport.text(pager, "选择约会模式").getParent();
    }

    /** Drags the top card right until done, waiting for each drag's answer (a card may spring back while the page is busy). */
    static void dragUntil(View group, java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            if (top(group) != null) drag(top(group), 250);
            for (int i = 0; i < 75 && !done.getAsBoolean(); i++) {
                Thread.sleep(40);
                AppTestSupport.idle(100);
            }
        }
    }
}
