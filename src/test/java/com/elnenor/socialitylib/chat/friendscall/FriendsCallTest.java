package com.elnenor.socialitylib.chat.friendscall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.chat.ChatTest;
import com.elnenor.socialitylib.chat.IMChatActivity;
import com.elnenor.socialitylib.chat.voice.VoiceCallService;
import com.elnenor.socialitylib.mqttchat.ChatMessageFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.dialog.UserPrefs;
import app.im.chat.ChatManager;
import app.res.IdRes2;
import app.res.StringRes2;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import stubs.server.BackendServer;
import stubs.server.ImEndpoints;

/**
 * Job 39: in the chat with a friend, a long press on the voice button opens the friend-call screen;
 * the call request reaches the friend's IM, the friend answers and joins the channel, and the
 * screen shows the call connected.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsCallTest {
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The ask_call command in Bob's IM mailbox, as his phone decodes it (null until it arrives). */
    static JSONObject askCall(BackendServer server) {
        for (JSONObject m : ImEndpoints.mailbox(server, "900391")) {
            for (Object e : m.getJSONArray("elems")) {
                JSONObject message = JSON.parseObject(new String(Base64.getDecoder().decode(((JSONObject) e).getString("data")),
                        StandardCharsets.UTF_8)).getJSONObject("params").getJSONObject("message");
                JSONObject content = JSON.parseObject(message.getJSONObject("items").getString("content"));
                if (content != null && "ask_call".equals(content.getString("command"))) return content;
            }
        }
        return null;
    }

    /** Bob's phone sends a message to Alice through the IM service. */
    @SuppressWarnings("unchecked")
    static void bobSends(BackendServer server, com.imsdk.mqtt.entity.ChatMessage message) throws Exception {
        JSONObject elem = new JSONObject();
        elem.put("data", Base64.getEncoder().encodeToString(ChatManager.buildMessageJson(message).getBytes(StandardCharsets.UTF_8)));
        JSONObject body = new JSONObject();
        body.put("from", "900391");
        body.put("sig", ((Map<String, String>) server.state().computeIfAbsent("social.usersig",
                k -> new ConcurrentHashMap<String, String>())).computeIfAbsent("900391", k -> "sig-bob"));
        body.put("to", "900390");
        body.put("id", System.currentTimeMillis());
        body.put("time", System.currentTimeMillis() / 1000);
        body.put("elems", new JSONArray().fluentAdd(elem));
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/im/send").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void callFriendFromChat() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AppTestSupport.installSigned();
        Application app = RuntimeEnvironment.getApplication();
        ChatTest.matched(server, 900390L, "Alice", 900391L, "Bob");
        // and friends (as friend/friend/add-friend leaves it)
        Map<String, Set<String>> friends = (Map<String, Set<String>>) server.state()
                .computeIfAbsent("social.friends", k -> new ConcurrentHashMap<String, Set<String>>());
        friends.computeIfAbsent("900390", k -> ConcurrentHashMap.newKeySet()).add("900391");
        friends.computeIfAbsent("900391", k -> ConcurrentHashMap.newKeySet()).add("900390");
        AppointmentActivity home = ChatTest.openSocialHome(900390L);
        // the voice service, bound as the system binds it
        Intent bind = new Intent(app, VoiceCallService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, VoiceCallService.class),
                Robolectric.setupService(VoiceCallService.class).onBind(bind));

        // Bob's row in the chat list opens the chat
        home.findViewById(R.id.social_tab_chats).performClick();
        AppTestSupport.idle(500);
        RecyclerView matches = home.getSupportFragmentManager().findFragmentByTag("tab_match_list").getView().findViewById(R.id.message_delete_list);
        View[] row = new View[1];
        ChatTest.await("Bob in the chat list", () -> {
            for (int i = 1; i < matches.getChildCount(); i++) if (shows(matches.getChildAt(i), "Bob")) row[0] = matches.getChildAt(i);
            return row[0] != null;
        });
        row[0].performClick();
        IMChatActivity chat = AppTestSupport.launch(IMChatActivity.class, shadowOf(home).getNextStartedActivity());
        // the user pulls the chat down: a chat opened from the list loads the friendship then
        Field pull = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) pull.get(field(chat, "refreshLayout"))).onRefresh();
        ChatTest.await("the friendship loaded", () -> {
            try {
                return field(chat, "relationModel") != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // Alice has a cartoon avatar (a rule chatting rests on); a first press may only load her data: she presses again
        UserPrefs.setCartoonIcon(chat, "http://cdn.example/cartoon/900390.png");
        Intent started = null;
        for (int i = 0; i < 20 && started == null; i++) {
            ((View) field(chat, "bottomLayout3")).performLongClick(); // long press: voice call
            Thread.sleep(100);
            AppTestSupport.idle(300);
            started = shadowOf(chat).getNextStartedActivity();
        }
        assertNotNull("no call screen opened", started);
        assertEquals(FriendsCallActivity.class.getName(), started.getComponent().getClassName());
        FriendsCallActivity call = AppTestSupport.launch(FriendsCallActivity.class, started);
        JSONObject[] ask = new JSONObject[1];
        ChatTest.await("Bob's IM got the call request", () -> (ask[0] = askCall(server)) != null);
        assertEquals("Alice", ask[0].getString("nickname"));

        // Bob's phone answers: joins the channel and tells Alice's app
        RtcEngine.create(app, "local", new IRtcEngineEventHandler() { }).joinChannel(ask[0].getString("token"), ask[0].getString("channel"), null, 900391);
        bobSends(server, ChatMessageFactory.createResponseAskCallMessage("900391", "900390", true, ask[0].getString("token"), ask[0].getString("channel")));
        ChatTest.await("the call is connected", () -> call.findViewById(IdRes2.calling_layout).getVisibility() == View.VISIBLE);
        assertEquals(call.getString(StringRes2.call_hint_connected), ((TextView) call.findViewById(IdRes2.hint_text)).getText().toString());
    }
}
