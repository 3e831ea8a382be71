package com.elnenor.socialitylib.chat.friendscall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnenor.sociality.activity.LoginScreen;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.SocialSignIn;
import com.elnenor.certify.Certification;
import com.elnenor.socialitylib.SocialTestSupport;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.appointment.MatchCardsTest;
import com.elnenor.socialitylib.chat.ChatTest;
import com.elnenor.socialitylib.chat.IMChatActivity;
import com.elnenor.socialitylib.chat.voice.VoiceCallService;
import com.elnenor.socialitylib.mqttchat.ChatMessageFactory;
import com.elnenor.socialitylib.routepage.MatchTwoActivity;
import com.elnenor.socialitylib.ui.widget.CardMaskLayout;
import com.elnenor.socialitylib.ui.widget.DialogIdentifyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.dialog.UserPrefs;
import app.res.IdRes2;
import app.res.StringRes2;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;
import stubs.server.ImEndpoints;

/**
 * Job 39: in the chat with a friend, a long press on the voice button opens the friend-call screen;
 * the call request reaches the friend's IM, the friend answers and joins the channel, the screen
 * shows the call connected; there her 静音 mutes her to him and her 免提 turns the speaker on. While she dials she sees the dialing buttons only. A call hung up before the answer, and one hung up once connected, each
 * leave their record in the chat, which reads what became of the call. Then Bob calls her: her phone rings, she declines; he calls again, she answers and hangs up. The two match on the cards (Bob's like on
 * his match tab, then Alice's on hers) and become friends as she first opens the new match's chat; after the calls the chats
 * tab lists the conversation with the call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Certification.JpegCamera.class)
public class FriendsCallTest {
    /** The latest ask_call command in Bob's IM mailbox, as his phone decodes it (null until one arrives). */
    static JSONObject askCall(BackendServer server, String bob) {
        JSONObject last = null;
        java.util.List<JSONObject> box = ImEndpoints.mailbox(server, bob);
        synchronized (box) {
        for (JSONObject m : box) {
            for (Object e : m.getJSONArray("elems")) {
                JSONObject message = JSON.parseObject(new String(Base64.getDecoder().decode(((JSONObject) e).getString("data")),
                        StandardCharsets.UTF_8)).getJSONObject("params").getJSONObject("message");
                JSONObject content = JSON.parseObject(message.getJSONObject("items").getString("content"));
                if (content != null && "ask_call".equals(content.getString("command"))) last = content;
            }
        }
        }
        return last;
    }

    /** A long press on the chat's voice button opens the call screen (a first press may only load the friendship). */
    static FriendsCallActivity call(IMChatActivity chat) throws Exception {
        Intent started = null;
        for (int i = 0; i < 30 && started == null; i++) {
            AppTestSupport.longPress(ChatTest.own(chat.getWindow().getDecorView(), IdRes2.bottom_layout3));
            Thread.sleep(100);
            AppTestSupport.idle(300);
            started = shadowOf(chat).getNextStartedActivity();
        }
        assertNotNull("no call screen opened", started);
        assertEquals(FriendsCallActivity.class.getName(), started.getComponent().getClassName());
        return AppTestSupport.launch(FriendsCallActivity.class, started);
    }

    /** The member's friends at the backend (as friend/friend/add-friend left them). */
    @SuppressWarnings("unchecked")
    static Set<String> friends(BackendServer server, AccountEndpoints.User who) {
        Map<String, Set<String>> friends = (Map<String, Set<String>>) server.state().get("social.friends");
        return friends == null || friends.get("" + who.userId) == null ? java.util.Collections.emptySet() : friends.get("" + who.userId);
    }

    /** He sends her the call request until her phone rings: her phone, still ending its last call, answers him busy, and he calls again. */
    private static Intent ring(BackendServer server, AccountEndpoints.User bob, AccountEndpoints.User alice, String channel) throws Exception {
        Intent ringing = null;
        for (int redial = 0; redial < 3 && ringing == null; redial++) {
            ChatTest.send(server, bob, alice, ChatMessageFactory.createAskCallMessage("" + bob.userId, "" + alice.userId, "token-" + bob.userId, channel, "Bob", "", 1));
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && (ringing = SocialTestSupport.started(FriendsCallActivity.class)) == null; ) {
                Thread.sleep(50);
                AppTestSupport.idle(100);
            }
        }
        assertNotNull("her phone rings", ringing);
        return ringing;
    }

    /**
     * The signed-in member likes the other on the match tab: drags the other's card right, as the hint says (should the first
     * right drag ask to certify, the member does, and the home opened again lets the like through). Returns the page the
     * like opened (the match page of a mutual like), or null.
     */
    public static Intent likeOnCards(BackendServer server, AccountEndpoints.User me, AccountEndpoints.User other) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        Location here = new Location(LocationManager.GPS_PROVIDER); // the phone is in Shanghai
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
        BooleanSupplier liked = () -> server.state().get("social.likes") instanceof Map
                && ((Map<?, ?>) server.state().get("social.likes")).get("" + me.userId) instanceof Set
                && ((Set<?>) ((Map<?, ?>) server.state().get("social.likes")).get("" + me.userId)).contains("" + other.userId);
        boolean certified = false;
        for (int visit = 0; visit < 3 && !liked.getAsBoolean(); visit++) {
            AppointmentActivity home = SocialTestSupport.openSocialHome(com.elnenor.camera21.R.id.social_tab_match);
            if (certified) SocialTestSupport.waitFor(() -> UserPrefs.getIdentifyState(home) != 3);
            View group = home.findViewById(com.elnenor.camera21.R.id.card_group);
            SocialTestSupport.waitFor(() -> MatchCardsTest.top(group) != null && SocialTestSupport.text(MatchCardsTest.top(group), other.nickname) != null);
            assertNotNull(other.nickname + "'s card shown", SocialTestSupport.text(MatchCardsTest.top(group), other.nickname));
            View guide = home.findViewById(com.elnenor.camera21.R.id.iv_guide_button);
            if (guide != null && guide.isShown()) AppTestSupport.tap(guide); // the first-visit swipe guide
            SocialTestSupport.waitFor(() -> SocialTestSupport.find(group, CardMaskLayout.class) == null
                    || !SocialTestSupport.find(group, CardMaskLayout.class).isShown());
            boolean asked = false;
            for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !liked.getAsBoolean() && !asked; ) {
                if (MatchCardsTest.top(group) != null && SocialTestSupport.text(MatchCardsTest.top(group), other.nickname) != null) MatchCardsTest.drag(MatchCardsTest.top(group), 250);
                for (int i = 0; i < 50 && !liked.getAsBoolean(); i++) {
                    Thread.sleep(40);
                    AppTestSupport.idle(100);
                    PopupWindow dialog = shadowOf(app).getLatestPopupWindow();
                    if (!certified && dialog != null && dialog.isShowing() && dialog.getContentView() instanceof DialogIdentifyView) {
                        Certification.passFromDialog(home);
                        certified = asked = true;
                        break;
                    }
                }
            }
        }
        assertTrue(me.nickname + " likes " + other.nickname, liked.getAsBoolean());
        Object matches = server.state().get("social.matches");
        Intent[] match = new Intent[1];
        BooleanSupplier opened = () -> (match[0] = SocialTestSupport.started(MatchTwoActivity.class)) != null;
        if (matches instanceof Map && ((Map<?, ?>) matches).get("" + me.userId) instanceof Set
                && ((Set<?>) ((Map<?, ?>) matches).get("" + me.userId)).contains("" + other.userId)) {
            SocialTestSupport.waitFor(opened); // a match at the stand-in: the like's answer, once it arrives, opens the match page
        } else {
            for (int i = 0; i < 20 && !opened.getAsBoolean(); i++) AppTestSupport.idle(100);
        }
        return match[0];
    }

    @Test
    public void callFriendFromChatAndHangUp() throws Exception {
        BackendServer server = AppTestSupport.backend();
        Application app = RuntimeEnvironment.getApplication();
        AccountEndpoints.User alice = LoginScreen.member(server, "13900390039", "secret39", "Alice", "女");
        AccountEndpoints.User bob = LoginScreen.member(server, "13900390040", null, "Bob", "男");
        // Bob signs in and likes Alice on his match tab, then logs out; she signs in and likes him on hers: they match
        LoginScreen.signIn("13900390040", "pass0040");
        assertNull("his like alone makes no match", likeOnCards(server, bob, alice));
        LoginScreen.logOut(app);
        LoginScreen.signIn("13900390039", "secret39");
        assertNotNull("the mutual like opens the match page", likeOnCards(server, alice, bob));
        AppointmentActivity home = SocialSignIn.startApp(new Intent(Intent.ACTION_MAIN));
        // the system binds the app's voice service
        Intent bind = new Intent(app, VoiceCallService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, VoiceCallService.class),
                Robolectric.setupService(VoiceCallService.class).onBind(bind));

        // a match not yet a friend: opening his chat makes them friends; she goes back and opens it again
        IMChatActivity opened = AppTestSupport.launch(IMChatActivity.class, ChatTest.openChatWith(home, "Bob"));
        SocialSignIn.await("friends once she opened the chat", () -> friends(server, alice).contains("" + bob.userId)
                && friends(server, bob).contains("" + alice.userId));
        opened.onBackPressed();
        assertTrue(opened.isFinishing());
        IMChatActivity chat = AppTestSupport.launch(IMChatActivity.class, ChatTest.openChatWith(home, "Bob"));
        AppTestSupport.idle(1000); // his card atop the chat slides down into place for a second
        JSONObject[] ask = new JSONObject[1];

        // a first call: Bob's IM gets the request; Alice hangs up before he answers, and the chat keeps the call's record
        FriendsCallActivity first = call(chat);
        SocialSignIn.await("Bob's IM got the call request", () -> (ask[0] = askCall(server, "" + bob.userId)) != null);
        assertEquals("Alice", ask[0].getString("nickname"));
        // while she dials she sees the dialing buttons only: hang up and speaker (with its word), no mute, answer or decline
        assertTrue("hang-up and speaker while she dials", first.findViewById(IdRes2.hangup_button).isShown() && first.findViewById(IdRes2.speaker_button).isShown()
                && "免提".equals(AppTestSupport.read(first.findViewById(IdRes2.speaker_label))));
        for (int id : new int[]{IdRes2.mute_button, IdRes2.retry_button, IdRes2.cancel_button}) assertFalse("a button of another state while she dials", first.findViewById(id).isShown());
        RecyclerView list = chat.findViewById(IdRes2.message_list);
        int rows = list.getAdapter().getItemCount();
        AppTestSupport.tap(first.findViewById(IdRes2.hangup_button));
        SocialSignIn.await("the call's record in the chat", () -> list.getAdapter().getItemCount() == rows + 1);
        SocialSignIn.await("its row reads", () -> SocialSignIn.text(chat.getWindow().getDecorView(), "呼叫失败") != null);
        Thread.sleep(1200); // a moment passes before she calls again (the ringing timer's last tick)

        // she calls again; Bob's phone answers: joins the channel and tells Alice's app
        String firstToken = ask[0].getString("token");
        FriendsCallActivity call = call(chat);
        SocialSignIn.await("Bob's IM got the second request", () -> !firstToken.equals((ask[0] = askCall(server, "" + bob.userId)).getString("token")));
        java.util.concurrent.atomic.AtomicReference<Boolean> hearsHerMuted = new java.util.concurrent.atomic.AtomicReference<>();
        RtcEngine.create(app, "local", new IRtcEngineEventHandler() {
            @Override
            public void onUserMuteAudio(int uid, boolean muted) {
                hearsHerMuted.set(muted);
            }
        }).joinChannel(ask[0].getString("token"), ask[0].getString("channel"), null, (int) bob.userId);
        ChatTest.send(server, bob, alice, ChatMessageFactory.createResponseAskCallMessage("" + bob.userId, "" + alice.userId, true, ask[0].getString("token"), ask[0].getString("channel")));
        SocialSignIn.await("the call is connected: mute shows", () -> call.findViewById(IdRes2.mute_button).isShown() && SocialSignIn.text(call.getWindow().getDecorView(), "静音") != null);
        assertEquals(call.getString(StringRes2.call_hint_connected), ((TextView) call.findViewById(IdRes2.hint_text)).getText().toString());
        // she taps 静音: Bob hears her muted, the call stays on the earpiece; then 免提: the call plays on the speaker, she stays muted
        android.media.AudioManager audio = (android.media.AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
        AppTestSupport.tap(call.findViewById(IdRes2.mute_button));
        SocialSignIn.await("Bob hears her muted", () -> Boolean.TRUE.equals(hearsHerMuted.get()));
        assertFalse("the call stays on the earpiece", audio.isSpeakerphoneOn());
        AppTestSupport.tap(call.findViewById(IdRes2.speaker_button));
        assertTrue("the call plays on the speaker", audio.isSpeakerphoneOn());
        AppTestSupport.idle(300);
        assertTrue("she stays muted", hearsHerMuted.get());

        // they talk a while, the call's timer counting; Alice hangs up, and the chat shows the ended call with its length
        Thread.sleep(2500);
        AppTestSupport.idle(500);
        assertTrue("the call's timer counts", AppTestSupport.read(call.findViewById(IdRes2.timer_text)).matches("(?!00:00)\\d\\d:\\d\\d"));
        int before = list.getAdapter().getItemCount();
        AppTestSupport.tap(call.findViewById(IdRes2.hangup_button));
        SocialSignIn.await("the ended call's record in the chat", () -> list.getAdapter().getItemCount() == before + 1);
        SocialSignIn.await("its row reads", () -> SocialSignIn.shown(chat.getWindow().getDecorView(), TextView.class).stream()
                .anyMatch(t -> t.getText().toString().matches("通话结束 (?!00:00)\\d\\d:\\d\\d")));

        // Bob calls her back: his phone joins a channel of its own and sends her the call request; her phone rings with his name,
        // answer and decline; she declines, and the chat reads the declined call
        Thread.sleep(1200);
        String channel = "friend_" + bob.userId + "_" + alice.userId;
        RtcEngine bobPhone = RtcEngine.create(app, "local", new IRtcEngineEventHandler() { });
        bobPhone.joinChannel("token-" + bob.userId, channel, null, (int) bob.userId);
        FriendsCallActivity declined = AppTestSupport.launch(FriendsCallActivity.class, ring(server, bob, alice, channel));
        assertEquals("Bob", AppTestSupport.read(declined.findViewById(IdRes2.nickname_text)));
        AppTestSupport.tap(declined.findViewById(IdRes2.cancel_button));
        SocialSignIn.await("the declined call's screen closes", declined::isFinishing);
        SocialSignIn.await("the chat reads the declined call", () -> SocialSignIn.text(chat.getWindow().getDecorView(), "已拒绝") != null);

        // he calls again
        Thread.sleep(1200);
        FriendsCallActivity incoming = AppTestSupport.launch(FriendsCallActivity.class, ring(server, bob, alice, channel));
        assertTrue("answer and decline while it rings", incoming.findViewById(IdRes2.cancel_button).isShown() && !incoming.findViewById(IdRes2.hangup_button).isShown());
        AppTestSupport.tap(incoming.findViewById(IdRes2.retry_button)); // she answers
        SocialSignIn.await("the call she answered is connected: hang-up and mute show", () -> SocialSignIn.text(incoming.getWindow().getDecorView(), "挂断") != null
                && SocialSignIn.text(incoming.getWindow().getDecorView(), "静音") != null);
        assertFalse("no answer once connected", incoming.findViewById(IdRes2.retry_button).isShown());
        AppTestSupport.tap(incoming.findViewById(IdRes2.hangup_button));
        SocialSignIn.await("the call screen closes", incoming::isFinishing);
        bobPhone.leaveChannel();

        // back from his chat to the chats tab, Bob's conversation holds the call
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
        AppTestSupport.tap(home.findViewById(com.elnenor.camera21.R.id.social_tab_chats));
        AppTestSupport.idle(500);
        RecyclerView chats = home.getSupportFragmentManager().findFragmentByTag("tab_match_list").getView().findViewById(com.elnenor.camera21.R.id.message_delete_list);
        View[] row = new View[1];
        SocialSignIn.await("Bob's row", () -> {
            for (int i = 1; i < chats.getChildCount() && row[0] == null; i++) if (SocialSignIn.text(chats.getChildAt(i), "Bob") != null) row[0] = chats.getChildAt(i);
            return row[0] != null;
        });
        // its last message is the call, of a moment ago
        String now = DateUtils.getRelativeTimeSpanString(System.currentTimeMillis(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
        SocialSignIn.await("the row shows the call's time", () -> SocialSignIn.text(row[0], now) != null);
    }
}
