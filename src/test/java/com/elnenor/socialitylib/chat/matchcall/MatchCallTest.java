package com.elnenor.socialitylib.chat.matchcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnenor.account.util.AccountHelper;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.SocialSignIn;
import com.alipay.sdk.app.PayTask;
import com.elnenor.datingwalletlib.WalletScreens;
import com.elnenor.datingwalletlib.buds.activity.FlowerBudsRechargingActivity;
import com.elnenor.datingwalletlib.buds.customview.FlowerCheckbox;
import com.elnenor.sociality.activity.LoginScreen;
import com.elnenor.socialitylib.SocialTestSupport;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.chat.voice.VoiceCallService;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import app.res.IdRes2;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;
import stubs.server.WalletEndpoints;

/**
 * Job 38: from the chats tab's voice-match entry, start a random voice match; a woman joins the match pool (a man who looks for men
 * waiting there is passed over, as his sex filter, which he confirms on the filter page, takes women) and the call channel; the call screen opens
 * with her; he mutes, turns the speaker on (Mute still reads), hangs up and rates the call. A paid match's call he folds away by its 收起.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the call first: VoiceCallManager is one per process and keeps the first test's application
public class MatchCallTest {
    /** The other phone (a woman who takes anyone) joins the match pool a moment after me, with her picture; returns the pairing it got. */
    static JSONObject paired(BackendServer server, String userId, String nickname, String avatar) throws Exception {
        AtomicReference<JSONObject> pairing = joining(server, 1500, userId, nickname, 2, 0, avatar);
        for (int i = 0; i < 100 && pairing.get() == null; i++) {
            Thread.sleep(50);
            AppTestSupport.idle(100);
        }
        assertNotNull("the other user was paired", pairing.get());
        return pairing.get().getJSONObject("result");
    }

    /** Another user's phone joins the match pool after a delay, as that user (gender 1 man, 2 woman) with his filter (0 anyone); holds his answer once it comes. */
    static AtomicReference<JSONObject> joining(BackendServer server, long delay, String userId, String nickname, int gender, int matchGender, String avatar) {
        String pool = server.getBaseUrl().replaceAll("/+$", "") + "/voicecall/pool";
        AtomicReference<JSONObject> pairing = new AtomicReference<>();
        new Thread(() -> {
            try {
                Thread.sleep(delay);
                pairing.set(joinPool(pool, userId, nickname, gender, matchGender, avatar));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        return pairing;
    }

    /** The other user's phone: joins the match pool (the address get-match-info gave) and answers with the pairing. */
    static JSONObject joinPool(String address, String userId, String nickname, int gender, int matchGender, String avatar) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"jsonrpc\":\"2.0\",\"method\":\"ChatRadio.join\",\"id\":" + userId + ",\"params\":{\"user_id\":" + userId
                    + ",\"user_gender\":" + gender + ",\"match_gender\":" + matchGender + ",\"user_nickname\":\"" + nickname + "\",\"user_avatar\":\"" + avatar + "\"}}").getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return JSON.parseObject(s.next());
        }
    }

    /** Signs the member in on the login screen, on a device that has the voice service. */
    static String signIn(BackendServer server, Application app, String phone, String nickname) throws Exception {
        String me = String.valueOf(LoginScreen.member(server, phone, "secret38", nickname, "男").userId);
        LoginScreen.signIn(phone, "secret38");
        // the voice service, bound as the system binds it
        Intent bind = new Intent(app, VoiceCallService.class);
        voiceService = Robolectric.buildService(VoiceCallService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, VoiceCallService.class),
                voiceService.get().onBind(bind));
        return me;
    }

    /** The voice match's page: its match button's tip comes first (once a day), which he closes by its 我知道了. */
    static MatchCallMainActivity mainPage(Intent intent) throws Exception {
        MatchCallMainActivity main = AppTestSupport.launch(MatchCallMainActivity.class, intent);
        PopupWindow[] tips = new PopupWindow[1];
        SocialSignIn.await("the match tips", () -> (tips[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && tips[0].isShowing() && tips[0].getContentView().findViewById(IdRes2.tipsIKnowText) != null);
        AppTestSupport.tap(tips[0].getContentView().findViewById(IdRes2.tipsIKnowText));
        assertFalse("the tips close", tips[0].isShowing());
        return main;
    }

    /** The call screen, once the match has opened it (from the matching page or the app). */
    static CallingActivity callScreen(Activity main) throws InterruptedException {
        Intent call = null;
        for (int i = 0; i < 150 && call == null; i++) {
            Thread.sleep(40);
            AppTestSupport.idle(100);
            call = shadowOf(main).getNextStartedActivity();
            if (call == null) call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (call != null && (call.getComponent() == null || !CallingActivity.class.getName().equals(call.getComponent().getClassName()))) call = null;
        }
        assertNotNull("the call screen opened", call);
        return AppTestSupport.launch(CallingActivity.class, call);
    }

    /** The voice service of the test's device. */
    static ServiceController<VoiceCallService> voiceService;

    /** The device is switched off after each test: the system destroys its voice service (the voice engine is one per process here). */
    @After
    public void destroyVoiceService() {
        if (voiceService != null) voiceService.destroy();
        voiceService = null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the start button's shape is drawn
    @SuppressWarnings("unchecked")
    public void matchedStrangerJoinsAndCallOpens() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AppTestSupport.installSigned();
        Application app = RuntimeEnvironment.getApplication();
        AccountEndpoints.User she = LoginScreen.member(server, "13900900039", null, "Trinity", "女"); // a member with her picture
        String her = String.valueOf(she.userId);
        String me = signIn(server, app, "13900900038", "Neo");
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);

        // the chats tab's voice-match entry shows the match and his free matches; he taps it
        AppointmentActivity home = SocialSignIn.startApp(new Intent(Intent.ACTION_MAIN));
        AppTestSupport.tap(home.findViewById(com.elnenor.camera21.R.id.social_tab_chats));
        ViewGroup heads = home.getSupportFragmentManager().findFragmentByTag("tab_match_list").getView().findViewById(com.elnenor.camera21.R.id.head_container);
        SocialSignIn.await("the voice-match entry", () -> SocialSignIn.text(heads, "语音匹配") != null && SocialSignIn.text(heads, "今日还可免费匹配 3 次") != null);
        // the first tap may only load his info for the gate; after a moment he taps again
        Intent[] started = new Intent[1];
        for (int i = 0; i < 5 && started[0] == null; i++) {
            AppTestSupport.tap(heads.getChildAt(0));
            for (int k = 0; k < 25 && (started[0] = SocialTestSupport.started(MatchCallMainActivity.class)) == null; k++) {
                Thread.sleep(100);
                AppTestSupport.idle(100);
            }
        }
        assertNotNull("the voice match opens", started[0]);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // the device plays the match sounds
        MatchCallMainActivity main = mainPage(started[0]);

        // he opens the sex filter from its button: it shows his filter, women, chosen; he picks 女生 and confirms
        AppTestSupport.tap(main.findViewById(com.elnenor.camera21.R.id.sexFilterButton));
        Intent filter = shadowOf(main).getNextStartedActivity();
        assertEquals(SexFilterActivity.class.getName(), filter.getComponent().getClassName());
        SexFilterActivity sexes = AppTestSupport.launch(SexFilterActivity.class, filter);
        TextView women = sexes.findViewById(IdRes2.id_tv_woman_button);
        AppTestSupport.tap(women);
        assertEquals("女生", AppTestSupport.read(women));
        AppTestSupport.tap(sexes.findViewById(IdRes2.id_tv_comfirm_button));
        SocialSignIn.await("the filter closes", sexes::isFinishing);
        shadowOf(main).receiveResult(filter, shadowOf(sexes).getResultCode(), shadowOf(sexes).getResultIntent());

        // the start button draws its shape
        View start = main.findViewById(com.elnenor.camera21.R.id.buttonAnim);
        Bitmap drawn = Bitmap.createBitmap(start.getWidth(), start.getHeight(), Bitmap.Config.ARGB_8888);
        start.draw(new Canvas(drawn));
        assertTrue("the start button draws", Color.alpha(drawn.getPixel(start.getWidth() / 2, start.getHeight() / 2)) > 0);

        // his filter takes women (as the match page set it from his sex): a man who looks for men waits in the pool, and a woman joins after him
        AtomicReference<JSONObject> cypher = joining(server, 0, "900042", "Cypher", 1, 1, "");
        SocialSignIn.await("the man waits in the pool", () -> server.state().get("social.voice.pool") instanceof Map
                && ((Map<?, ?>) server.state().get("social.voice.pool")).containsKey("900042"));
        AppTestSupport.tap(start); // "start matching"
        TextView status = main.findViewById(com.elnenor.camera21.R.id.statusText);
        SocialSignIn.await("the page tells him it is matching", () -> status.getText().length() > 0);
        assertEquals(main.getString(com.elnenor.camera21.R.string.strSearchStage1), AppTestSupport.read(status));
        // while it matches, the start button shows whole (its animation's height) and the matching info with its size, on the screen
        View info = main.findViewById(com.elnenor.camera21.R.id.matchingInfoLayout);
        SocialSignIn.await("the matching info shows", info::isShown);
        for (View v : new View[]{start, info, main.findViewById(com.elnenor.camera21.R.id.loopAnim)}) {
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            assertTrue("shown with its size on the screen: " + v, v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && at[1] + v.getHeight() <= v.getRootView().getHeight());
        }
        assertTrue("the start button shows whole", start.getHeight() >= ((com.airbnb.lottie.LottieAnimationView) start).getDrawable().getIntrinsicHeight());
        JSONObject result = paired(server, her, "Trinity", she.userIcon);
        assertEquals(me, result.getString("user_id"));
        // the other phone joins the call channel
        AtomicReference<Boolean> hearsHimMuted = new AtomicReference<>();
        RtcEngine trinity = RtcEngine.create(app, "local", new IRtcEngineEventHandler() {
            @Override
            public void onUserMuteAudio(int uid, boolean muted) {
                hearsHimMuted.set(muted);
            }
        });
        trinity.joinChannel(result.getString("token"), result.getString("channel"), null, Integer.parseInt(her));

        CallingActivity calling = callScreen(main);
        // a stranger stays anonymous ("TA") on the call screen until they make themselves public; his own name reads under both pictures
        SocialSignIn.await("both pictures", () -> ((android.widget.ImageView) calling.findViewById(com.elnenor.camera21.R.id.friendAvatarId)).getDrawable() != null);
        assertEquals("Neo", AppTestSupport.read(calling.findViewById(com.elnenor.camera21.R.id.mineNameTextId)));
        assertEquals("TA", ((TextView) calling.findViewById(com.elnenor.camera21.R.id.friendNameTextId)).getText().toString());
        assertEquals("her sex stays hidden too", View.GONE, calling.findViewById(IdRes2.friendGenderIconId).getVisibility());
        // the call used one of the 3 free matches
        assertEquals(Integer.valueOf(2), ((Map<String, Integer>) server.state().get("social.voice.free")).get(me));

        // he mutes his microphone: she hears him muted, the call stays on the earpiece; then he turns the speaker on
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        AppTestSupport.tap(calling.findViewById(com.elnenor.camera21.R.id.muteButtonId));
        SocialSignIn.await("she hears him muted", () -> Boolean.TRUE.equals(hearsHimMuted.get()));
        assertFalse("the call stays on the earpiece", audio.isSpeakerphoneOn());
        AppTestSupport.tap(calling.findViewById(com.elnenor.camera21.R.id.loudSpeakerButtonId));
        assertTrue("the call plays on the speaker", audio.isSpeakerphoneOn());
        assertEquals("Mute", AppTestSupport.read(calling.findViewById(com.elnenor.camera21.R.id.muteLabelId))); // the speaker's tip takes no room from the row
        assertTrue("he stays muted", hearsHimMuted.get());

        // they talk half a minute (the call's clock counts down from 05:00), then he hangs up: the end page opens with the
        // rating panel (a shorter call he ends gets the retry panel); a like is stored with the call's record
        TextView clock = calling.findViewById(com.elnenor.camera21.R.id.timerTextId);
        SocialSignIn.await("half a minute into the call", () -> clock.getText().length() == 5 && clock.getText().toString().compareTo("04:30") <= 0);
        AppTestSupport.tap(calling.findViewById(com.elnenor.camera21.R.id.hangUpButtonId));
        Intent end = null;
        for (int i = 0; i < 100 && end == null; i++) {
            Thread.sleep(50);
            AppTestSupport.idle(100);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && CallEndActivity.class.getName().equals(next.getComponent().getClassName())) end = next;
        }
        assertNotNull("the call end page opened", end);
        CallEndActivity ended = AppTestSupport.launch(CallEndActivity.class, end);
        assertEquals(View.VISIBLE, ended.findViewById(com.elnenor.camera21.R.id.evaluate_layout).getVisibility());
        AppTestSupport.tap(ended.findViewById(com.elnenor.camera21.R.id.like_button));
        List<JSONObject> records = (List<JSONObject>) server.state().get("social.voice.records");
        for (int i = 0; i < 50 && records == null; i++) {
            Thread.sleep(40);
            AppTestSupport.idle(100);
            records = (List<JSONObject>) server.state().get("social.voice.records");
        }
        assertNotNull("the rating reached the backend", records);
        assertEquals(1, records.get(0).getIntValue("evaluation_type"));
        assertEquals(her, records.get(0).getString("to_user_id"));
        AppTestSupport.idle(300);
        assertEquals(View.VISIBLE, ended.findViewById(com.elnenor.camera21.R.id.thanks_layout).getVisibility());

        // he reports the call: the reasons show, he picks one; the report is stored and he stays signed in
        AppTestSupport.tap(ended.findViewById(IdRes2.report_button));
        View reason = null;
        for (int i = 0; i < 50 && reason == null; i++) {
            Thread.sleep(40);
            AppTestSupport.idle(100);
            PopupWindow menu = shadowOf(app).getLatestPopupWindow();
            if (menu != null && menu.isShowing()) reason = SocialSignIn.text(menu.getContentView(), "Harassment or abuse");
        }
        assertNotNull("the report reasons show", reason);
        AppTestSupport.idle(300); // the menu draws its first frame
        assertEquals("Cancel", AppTestSupport.read(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(IdRes2.cancelButton))); // on its card
        AppTestSupport.tap(reason);
        SocialSignIn.await("the report is stored", () -> server.state().get("social.reports") != null);
        JSONObject report = ((List<JSONObject>) server.state().get("social.reports")).get(0);
        assertEquals(me, report.getString("reporter"));
        assertEquals(her, report.getString("reportUserId"));
        assertEquals("3", report.getString("type"));
        assertEquals(5, report.getIntValue("channel"));
        assertTrue("still signed in", AccountHelper.isLoggedIn(app));
        SocialSignIn.await("the man's wait ended", () -> cypher.get() != null);
        assertNull("no one matched the man who looks for men", cypher.get().get("result"));
    }

    /**
     * The free matches are used up and no buds are left: start asks to buy a match, then to recharge buds; no match starts unpaid.
     * He recharges buds and buys a match: once the other user joins the call, its price is taken from his buds.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void noFreeMatchLeftAsksToPayBuds() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AppTestSupport.installSigned();
        Application app = RuntimeEnvironment.getApplication();
        String me = signIn(server, app, "13900900040", "Morpheus");
        ((Map<String, Integer>) server.state().computeIfAbsent("social.voice.free", k -> new ConcurrentHashMap<String, Integer>())).put(me, 0);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MatchCallMainActivity.launch(host);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // the device plays the match sounds
        MatchCallMainActivity main = mainPage(shadowOf(host).getNextStartedActivity());

        AppTestSupport.tap(main.findViewById(com.elnenor.camera21.R.id.buttonAnim)); // "start matching"
        View buyButton = null;
        PopupWindow buy = null;
        for (int i = 0; i < 50 && buyButton == null; i++) {
            Thread.sleep(40);
            AppTestSupport.idle(100);
            buy = shadowOf(app).getLatestPopupWindow();
            if (buy != null && buy.isShowing()) buyButton = buy.getContentView().findViewById(com.elnenor.camera21.R.id.buy_flowers_primary_btn);
        }
        assertNotNull("start asks to buy a match", buyButton);
        AppTestSupport.idle(300); // the popup draws its first frame
        assertEquals("购买花蕾", AppTestSupport.read((android.widget.TextView) buyButton)); // on the popup's card
        AppTestSupport.tap(buyButton); // "buy": 0 buds < the price
        AppTestSupport.idle(300);
        PopupWindow recharge = shadowOf(app).getLatestPopupWindow();
        assertTrue(recharge != buy && recharge.isShowing());
        assertEquals("充值", AppTestSupport.read(recharge.getContentView().findViewById(com.elnenor.camera21.R.id.investTitle))); // on its card
        AppTestSupport.tap(recharge.getContentView().findViewById(com.elnenor.camera21.R.id.investContainer)); // "recharge"
        AppTestSupport.idle(300);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FlowerBudsRechargingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Integer.valueOf(0), ((Map<String, Integer>) server.state().get("social.voice.free")).get(me));
        assertFalse("no match was made unpaid", ((Map<String, JSONObject>) server.state().getOrDefault("social.voice.pool", new ConcurrentHashMap<>())).containsKey(me));

        // he recharges 300 buds on that page (Alipay pays), comes back and pays buds for a match
        FlowerBudsRechargingActivity page = AppTestSupport.launch(FlowerBudsRechargingActivity.class, next);
        WalletScreens.waitFor(() -> WalletScreens.text(page, "300 buds") != null);
        FlowerCheckbox box = WalletScreens.find((View) WalletScreens.text(page, "300 buds").getParent(), FlowerCheckbox.class);
        if (WalletScreens.text(page, "¥28.00元") == null) AppTestSupport.tap(box);
        AppTestSupport.idle(500);
        WalletScreens.click(WalletScreens.text(page, "立即支付"));
        PayTask.setNextResult("9000", null, "paid");
        WalletScreens.click(WalletScreens.dialogText("支付宝支付"));
        WalletScreens.waitFor(() -> WalletScreens.dialogText("支付成功") != null);
        assertEquals(300, WalletEndpoints.account(server, me).buds);
        page.finish();

        AppTestSupport.tap(main.findViewById(com.elnenor.camera21.R.id.buttonAnim)); // "start matching" again
        View pay = null;
        for (int i = 0; i < 50 && pay == null; i++) {
            Thread.sleep(40);
            AppTestSupport.idle(100);
            PopupWindow asked = shadowOf(app).getLatestPopupWindow();
            if (asked != buy && asked != recharge && asked != null && asked.isShowing()) pay = asked.getContentView().findViewById(com.elnenor.camera21.R.id.buy_flowers_primary_btn);
        }
        assertNotNull("start asks to buy a match again", pay);
        AppTestSupport.idle(300); // the popup draws its first frame
        AppTestSupport.tap(pay); // "buy": 300 buds cover the price
        JSONObject result = paired(server, "900041", "Tank", "");
        assertEquals(me, result.getString("user_id"));
        RtcEngine.create(app, "local", new IRtcEngineEventHandler() { }).joinChannel(result.getString("token"), result.getString("channel"), null, 900041);
        // the other user joined the call: the match's price is taken from his buds
        for (int i = 0; i < 100 && WalletEndpoints.account(server, me).buds == 300; i++) {
            Thread.sleep(50);
            AppTestSupport.idle(100);
        }
        assertEquals("the paid match cost its price in buds", 290, WalletEndpoints.account(server, me).buds);
        assertEquals(Integer.valueOf(0), ((Map<String, Integer>) server.state().get("social.voice.free")).get(me));
        // on the call's page he folds the call away by its word 收起 (the app may draw over others): the call goes on in its small window
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        CallingActivity calling = callScreen(main);
        AppTestSupport.tap(calling.findViewById(com.elnenor.camera21.R.id.backButtonId));
        assertTrue("the page folds away", calling.isFinishing());
        android.view.WindowManager windows = (android.view.WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        assertTrue("the call's small window shows", ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windows)).getViews().stream().anyMatch(v -> v instanceof com.elnenor.socialitylib.ui.widget.FloatingCircleView));
    }
}
