package com.elnenor.socialitylib.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.elnenor.sociality.activity.LoginScreen;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.camera21.SocialSignIn;
import com.elnenor.certify.Certification;
import com.elnenor.socialitylib.SocialTestSupport;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.chat.friendscall.FriendsCallTest;
import com.elnenor.socialitylib.discovery.view.OpusUserinfoView;
import com.elnenor.socialitylib.mine.vip.PurchaseVipActivity;
import com.elnenor.socialitylib.routepage.MatchTwoActivity;
import com.elnenor.socialitylib.ui.widget.RoundedImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;
import stubs.server.WalletEndpoints;

/**
 * Job 35: two members like her on their cards; once she signs in, the discovery tab's who-liked-me
 * entry shows them (the IM's MatchBeLiked), and from it, a member without VIP sees who liked her
 * (matching/index/get-be-liked-list) behind the VIP gate: the rows blurred, the liker who is a VIP
 * marked as one, and a tap on a row or its action opening the VIP purchase page instead of the profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Certification.JpegCamera.class) // a liker may be asked to certify on the cards
public class MeetMeTest {
    static void rows(View v, List<OpusUserinfoView> out) {
        if (v instanceof OpusUserinfoView) out.add((OpusUserinfoView) v);
        else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) rows(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The user taps the who-liked-me entry (the first tap may only load her info for the gate; she taps again) and the page opens. */
    static MeetMeActivity open(View entry) throws Exception {
        Intent next = null;
        for (int i = 0; i < 5 && next == null; i++) {
            AppTestSupport.tap(entry);
            for (int k = 0; k < 20 && next == null; k++) {
                Thread.sleep(25);
                AppTestSupport.idle(100);
                next = SocialTestSupport.started(MeetMeActivity.class);
            }
        }
        assertNotNull("who-liked-me opened nothing", next);
        return AppTestSupport.launch(MeetMeActivity.class, next);
    }

    /** The page's rows, once it lists n of them. */
    static List<OpusUserinfoView> listed(MeetMeActivity meetMe, int n) throws InterruptedException {
        List<OpusUserinfoView> found = new ArrayList<>();
        SocialTestSupport.waitFor(() -> {
            found.clear();
            rows(meetMe.findViewById(R.id.recyclerView), found);
            return found.size() == n;
        });
        return found;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void whoLikedMeStaysBehindTheVipGate() throws Exception {
        BackendServer server = AppTestSupport.backend();
        Application app = RuntimeEnvironment.getApplication();
        AccountEndpoints.User me = LoginScreen.member(server, "139900350", "secret35", "Eve", "女");
        AccountEndpoints.User avaUser = LoginScreen.member(server, "139900351", null, "Ava", "男");
        AccountEndpoints.User maxUser = LoginScreen.member(server, "139900352", null, "Max", "男");
        // Ava and then Max sign in on this phone and like her on their cards
        for (AccountEndpoints.User liker : new AccountEndpoints.User[]{avaUser, maxUser}) {
            LoginScreen.signIn(liker.phone, "pass" + liker.phone.substring(liker.phone.length() - 4));
            assertNull("a like alone makes no match", FriendsCallTest.likeOnCards(server, liker, me));
            LoginScreen.logOut(app);
        }
        // Ava bought VIP earlier: her order, marked paid by the pay gateway
        ((Map<String, String>) server.state().computeIfAbsent("social.vip.orders", k -> new ConcurrentHashMap<String, String>())).put("VIP-ava", String.valueOf(avaUser.userId));
        WalletEndpoints.materialOrders(server).put("VIP-ava", "paid");

        // she signs in: the discovery tab's who-liked-me entry shows the two who liked her (their avatars, then their count)
        LoginScreen.signIn("139900350", "secret35");
        AppointmentActivity home = SocialSignIn.startApp(new Intent(Intent.ACTION_MAIN));
        AppTestSupport.tap(home.findViewById(R.id.social_tab_discovery));
        View entry = home.findViewById(R.id.beLikeEntry);
        SocialSignIn.await("the entry shows who liked her", () -> SocialSignIn.shown(entry, RoundedImageView.class).size() == 2);
        SocialSignIn.await("their avatars fold into their count", () -> SocialSignIn.text(entry, "2") != null);
        assertEquals("2", AppTestSupport.read(SocialSignIn.text(entry, "2")));
        MeetMeActivity meetMe = open(entry);
        List<OpusUserinfoView> found = listed(meetMe, 2);
        assertEquals("both likers listed", 2, found.size());
        // the page's loading fades away over the list as the screen draws
        View loading = SocialTestSupport.find(meetMe.getWindow().getDecorView(), com.elnenor.socialitylib.ui.widget.DefaultLoadingView.class);
        SocialTestSupport.waitFor(() -> {
            AppTestSupport.frame(meetMe);
            return !loading.isShown() && (loading.getAnimation() == null || loading.getAnimation().hasEnded());
        });
        assertEquals(View.VISIBLE, meetMe.findViewById(R.id.vipBanner).getVisibility());
        for (OpusUserinfoView row : found) {
            assertEquals("row blurred", View.VISIBLE, row.findViewById(R.id.blurView).getVisibility());
            boolean ava = SocialTestSupport.text(row, "Ava") != null;
            assertEquals((ava ? "Ava" : "Max") + "'s VIP mark", ava ? View.VISIBLE : View.GONE, row.findViewById(R.id.vipIcon).getVisibility());
        }

        android.widget.ImageView blur = found.get(1).findViewById(R.id.blurView);
        SocialTestSupport.waitFor(() -> blur.getDrawable() != null); // the row's blur is drawn over it
        AppTestSupport.tap(blur); // a tap on the row itself, blurred over
        assertEquals("a locked row's tap opens the VIP gate, not the profile", PurchaseVipActivity.class.getName(),
                shadowOf(meetMe).getNextStartedActivity().getComponent().getClassName());
        AppTestSupport.tap(found.get(0).moreContainer);
        ShadowActivity.IntentForResult gate = shadowOf(meetMe).getNextStartedActivityForResult();
        assertNotNull("the row opens the VIP gate", gate);
        assertEquals(PurchaseVipActivity.class.getName(), gate.intent.getComponent().getClassName());
        AppTestSupport.tap(meetMe.findViewById(R.id.backButton));
        assertTrue("back closes the page", meetMe.isFinishing());
    }

    /** Job 35: she is a VIP, so Tom's row is free, and its action ignores him: the row goes away and no match page opens. */
    @Test
    @SuppressWarnings("unchecked")
    public void vipIgnoresALikerWithoutAMatch() throws Exception {
        BackendServer server = AppTestSupport.backend();
        // her number puts her card after Eve's when Ava and Max like Eve on theirs (the stand-in deals in its map's order)
        AccountEndpoints.User me = LoginScreen.member(server, "139900360", "secret36", "Zoe", "女");
        AccountEndpoints.User tom = LoginScreen.member(server, "139900361", null, "Tom", "男");
        LoginScreen.signIn(tom.phone, "pass0361");
        assertNull("a like alone makes no match", FriendsCallTest.likeOnCards(server, tom, me));
        LoginScreen.logOut(RuntimeEnvironment.getApplication());
        // she bought VIP earlier (her order, marked paid by the pay gateway), and a reviewer approved her certification
        ((Map<String, String>) server.state().computeIfAbsent("social.vip.orders", k -> new ConcurrentHashMap<String, String>())).put("VIP-zoe", String.valueOf(me.userId));
        WalletEndpoints.materialOrders(server).put("VIP-zoe", "paid");
        ((Map<String, com.alibaba.fastjson.JSONObject>) server.state().get("social.profiles")).get(String.valueOf(me.userId)).put("authenticate_status", "1");

        LoginScreen.signIn("139900360", "secret36");
        AppointmentActivity home = SocialSignIn.startApp(new Intent(Intent.ACTION_MAIN));
        AppTestSupport.tap(home.findViewById(R.id.social_tab_discovery));
        View entry = home.findViewById(R.id.beLikeEntry);
        SocialSignIn.await("the entry shows who liked her", () -> SocialSignIn.shown(entry, RoundedImageView.class).size() == 1);
        MeetMeActivity meetMe = open(entry);
        OpusUserinfoView row = listed(meetMe, 1).get(0);
        assertEquals("a VIP sees him unblurred", View.GONE, row.findViewById(R.id.blurView).getVisibility());
        // the first tap may only load her info for the check; she taps again
        for (int i = 0; i < 5 && row.isShown(); i++) {
            AppTestSupport.tap(row.moreContainer);
            for (int k = 0; k < 20 && row.isShown(); k++) { Thread.sleep(25); AppTestSupport.idle(100); }
        }
        assertTrue("his row is gone", listed(meetMe, 0).isEmpty());
        assertNull("ignoring him opens no match page", SocialTestSupport.started(MatchTwoActivity.class));
    }
}
