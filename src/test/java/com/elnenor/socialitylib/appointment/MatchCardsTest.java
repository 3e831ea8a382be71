package com.elnenor.socialitylib.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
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
import com.elnenor.socialitylib.sayhi.ShareForMatchActivity;
import com.elnenor.socialitylib.ui.widget.RelaxDialogView;
import com.tencent.tauth.Tencent;
import com.elnenor.socialitylib.SocialTestSupport;
import com.elnenor.socialitylib.ui.widget.DialogIdentifyView;
import com.elnenor.socialitylib.routepage.MatchTwoActivity;
import com.elnenor.socialitylib.ui.widget.cardgroupview.CardItemView;
import com.elnenor.socialitylib.ui.widget.CardMaskLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/**
 * Job 32: on the match tab the card of a member who liked me shows, with her dating field; the hint
 * says "右滑想认识" (swipe right to like), so the user drags her card to the right: the backend keeps
 * a like, and the mutual match opens the match page with her name. The match-mode entry opens the
 * page of the two modes. Likes of a day end at the third: the next drag brings the limit's dialog,
 * whose share (to QQ, from the share-for-more page) gives more likes that day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Certification.JpegCamera.class)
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

    public static void drag(View card, float dx) {
        View finger = card.findViewById(R.id.control_touch_view);
        int[] at = new int[2];
        finger.getLocationOnScreen(at);
        float x = at[0] + finger.getWidth() / 2f, y = at[1] + finger.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        finger.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            finger.dispatchTouchEvent(MotionEvent.obtain(t, t + 40L * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        }
        finger.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rightSwipeLikesAndMatchesHerWhoLikedMe() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AccountEndpoints.User her = LoginScreen.member(AppTestSupport.backend(), "139900033", null, "Trinity", "女");
        AccountEndpoints.User me = SocialTestSupport.signUp("Neo", "男");
        ((Map<String, Set<String>>) server.state().computeIfAbsent("social.likes", k -> new ConcurrentHashMap<>()))
                .computeIfAbsent(String.valueOf(her.userId), k -> ConcurrentHashMap.newKeySet()).add(String.valueOf(me.userId));

        // not yet certified, the user is asked to certify at the first right drag, and does; the home opened again lets the like through
        Intent next = null;
        boolean certified = false;
        for (int visit = 0; visit < 2 && next == null; visit++) {
            AppointmentActivity home = SocialTestSupport.openSocialHome(R.id.social_tab_match);
            if (certified) // the home opened again loads my profile, now under review, which its gate reads before it lets a like through
                SocialTestSupport.waitFor(() -> UserPrefs.getIdentifyState(home) != 3);
            View group = home.findViewById(R.id.card_group);
            SocialTestSupport.waitFor(() -> top(group) != null && SocialTestSupport.text(top(group), "Trinity") != null);
            CardItemView card = top(group);
            assertNotNull("her card shown", SocialTestSupport.text(card, "Trinity"));

            View guide = home.findViewById(R.id.iv_guide_button);
            if (guide != null && guide.isShown()) guide.performClick(); // the first-visit swipe guide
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
        assertEquals(her.nickname, nickname.getText().toString().substring(0, her.nickname.length()));

        // the match-mode entry opens the page of the two modes
        for (String[] m : new String[][]{{"139900034", "Amy"}, {"139900035", "Bea"}, {"139900036", "Cat"}}) LoginScreen.member(server, m[0], null, m[1], "女");
        LoginScreen.signIn(me.phone, "secret123"); // three more members joined meanwhile; I sign in again
        AppointmentActivity home = SocialTestSupport.openSocialHome(R.id.social_tab_match);
        SocialTestSupport.waitFor(() -> UserPrefs.getIdentifyState(home) != 3);
        home.findViewById(R.id.match_entry).performClick();
        AppTestSupport.idle(300);
        Activity modes = AppTestSupport.launch(ChooseMatchModelActivity.class, SocialTestSupport.started(ChooseMatchModelActivity.class));
        assertNotNull("date mode offered", SocialTestSupport.text(modes.findViewById(R.id.view_pager), "约会模式"));
        assertNotNull("friend mode offered", SocialTestSupport.text(modes.findViewById(R.id.view_pager), "朋友模式"));

        // my likes of the day end at the third (Trinity's was the first): the next one brings the limit's dialog, which offers a share
        View group = home.findViewById(R.id.card_group);
        Set<String> liked = ((Map<String, Set<String>>) server.state().get("social.likes")).get(mine);
        PopupWindow[] limit = new PopupWindow[1];
        dragUntil(group, () -> liked.size() == 2);
        dragUntil(group, () -> liked.size() == 3);
        dragUntil(group, () -> (limit[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && limit[0].isShowing() && limit[0].getContentView() instanceof RelaxDialogView);
        assertEquals("no fourth like today", 3, liked.size());
        SocialTestSupport.text(limit[0].getContentView(), home.getString(R.string.relax_positive)).performClick();
        // the share page: QQ takes my link and answers that it was shared; the reported share gives me more likes today
        Intent[] page = new Intent[1];
        SocialTestSupport.waitFor(() -> (page[0] = SocialTestSupport.started(ShareForMatchActivity.class)) != null);
        ShareForMatchActivity shareFor = AppTestSupport.launch(ShareForMatchActivity.class, page[0]);
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        ShadowActivity.IntentForResult[] share = new ShadowActivity.IntentForResult[1];
        SocialTestSupport.waitFor(() -> { // a tap before my link has come only fetches it
            shareFor.findViewById(R.id.shareSecondButton).performClick();
            return (share[0] = shadowOf(shareFor).getNextStartedActivityForResult()) != null;
        });
        Tencent.setNextShareAnswer(true);
        SocialGateShareActivity gate = AppTestSupport.launch(SocialGateShareActivity.class, share[0].intent);
        SocialTestSupport.waitFor(gate::isFinishing);
        shadowOf(shareFor).receiveResult(share[0].intent, shadowOf(gate).getResultCode(), shadowOf(gate).getResultIntent());
        SocialTestSupport.waitFor(shareFor::isFinishing);
        dragUntil(group, () -> liked.size() == 4);
        assertEquals("the share gave me more likes", 4, liked.size());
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
