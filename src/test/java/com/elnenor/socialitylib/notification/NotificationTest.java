package com.elnenor.socialitylib.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.sociality.activity.SocialGateActivity;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.chat.ChatTest;
import com.elnenor.socialitylib.chat.IMChatActivity;
import com.elnenor.socialitylib.mqttchat.ChatMessageFactory;
import com.imsdk.mqtt.entity.ChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.im.chat.ChatManager;
import stubs.server.BackendServer;

/**
 * Job 50: a message from a match reaches the signed-in user while no chat is open: a notification
 * is posted whose intent (.sociality.action.open_social_page) goes through SocialGateActivity to
 * the chat with the sender.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /** Bob's client sends Alice a text through the IM service (as his app's ChatManager words it). */
    @SuppressWarnings("unchecked")
    static void bobSends(BackendServer server, String text) throws Exception {
        ChatMessage msg = ChatMessageFactory.createTextMessage("900381", "900380", text, false, 0);
        msg.timestamp = System.currentTimeMillis() / 1000;
        String sig = ((Map<String, String>) server.state().computeIfAbsent("social.usersig",
                k -> new ConcurrentHashMap<String, String>())).computeIfAbsent("900381", k -> "sig-bob");
        JSONObject elem = new JSONObject();
        elem.put("data", Base64.getEncoder().encodeToString(ChatManager.buildMessageJson(msg).getBytes(StandardCharsets.UTF_8)));
        JSONObject body = new JSONObject();
        body.put("from", "900381");
        body.put("sig", sig);
        body.put("to", "900380");
        body.put("id", System.currentTimeMillis());
        body.put("time", msg.timestamp);
        JSONArray elems = new JSONArray();
        elems.add(elem);
        body.put("elems", elems);
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/im/send").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void incomingMessageNotifiesAndOpensChat() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AppTestSupport.installSigned();
        ChatTest.matched(server, 900380L, "Alice", 900381L, "Bob");
        AppointmentActivity home = ChatTest.openSocialHome(900380L);
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ChatTest.await("Alice's IM is connected", () -> !server.requests("/im/pull").isEmpty());

        bobSends(server, "hi Alice");
        ChatTest.await("a notification is posted", () -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("Bob"));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(app.getPackageName() + ".sociality.action.open_social_page", open.getAction());

        // the user taps it: the gate hands the link to the open social home (single top), which opens the chat with Bob
        AppTestSupport.launch(SocialGateActivity.class, open.setClass(app, SocialGateActivity.class));
        Intent toHome = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && AppointmentActivity.class.getName().equals(i.getComponent().getClassName())) toHome = i;
        }
        assertNotNull("the gate did not go to the social home", toHome);
        Method onNewIntent = AppointmentActivity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(home, toHome);
        AppTestSupport.idle(1500);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertNotNull("the chat was not opened", chat);
        assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(String.valueOf(chat.getExtras()), String.valueOf(chat.getExtras()).contains("900381"));
    }
}
