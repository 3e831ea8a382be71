package com.elnenor.socialitylib.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.mqttchat.VideoCompService;
import com.elnenor.socialitylib.notification.NotificationService;
import com.elnenor.socialitylib.socialcenter.EventMessage;
import com.elnenor.socialitylib.socialcenter.SocialCenterExtras;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import com.imsdk.mqtt.entity.ChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import app.dialog.UserPrefs;
import cn.garmevio.albumlibs.model.Media;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;
import stubs.server.ImEndpoints;

/**
 * Job 37: from the social home's chat list (MatchListFragment) a match opens CHAT_PAGE; a text
 * typed and sent shows in the chat and reaches the other user's IM mailbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.NumericHosts.class)
public class ChatTest {
    static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The list's row (below its header) that shows the text. */
    static View row(RecyclerView list, String text) {
        for (int i = 1; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    public static void await(String what, BooleanSupplier ok) throws Exception {
        for (int i = 0; i < 150 && !ok.getAsBoolean(); i++) {
            Thread.sleep(20);
            AppTestSupport.idle(100);
        }
        assertTrue(what, ok.getAsBoolean());
    }

    /** Two users with filled profiles, matched with each other. */
    @SuppressWarnings("unchecked")
    public static void matched(BackendServer server, long a, String nameA, long b, String nameB) {
        Map<String, AccountEndpoints.User> users = (Map<String, AccountEndpoints.User>) server.state()
                .computeIfAbsent("account.users", k -> new ConcurrentHashMap<String, AccountEndpoints.User>());
        for (Object[] u : new Object[][]{{a, nameA}, {b, nameB}}) {
            AccountEndpoints.User user = new AccountEndpoints.User();
            user.userId = (Long) u[0];
            user.accessToken = "tok-" + u[0];
            user.nickname = (String) u[1];
            user.userIcon = "http://cdn.example/avatar/" + u[0] + ".png";
            users.put("86:139" + u[0], user);
        }
        Map<String, Set<String>> matches = (Map<String, Set<String>>) server.state()
                .computeIfAbsent("social.matches", k -> new ConcurrentHashMap<String, Set<String>>());
        matches.computeIfAbsent("" + a, k -> ConcurrentHashMap.newKeySet()).add("" + b);
        matches.computeIfAbsent("" + b, k -> ConcurrentHashMap.newKeySet()).add("" + a);
        // both have filled their dating profile (as user/user/save-user-datum leaves it)
        Map<String, com.alibaba.fastjson.JSONObject> profiles = (Map<String, com.alibaba.fastjson.JSONObject>) server.state()
                .computeIfAbsent("social.profiles", k -> new ConcurrentHashMap<String, com.alibaba.fastjson.JSONObject>());
        for (long u : new long[]{a, b}) profiles.computeIfAbsent("" + u, k -> new com.alibaba.fastjson.JSONObject()).put("userInfo", new com.alibaba.fastjson.JSONObject());
    }

    /** The app opens the social centre for a signed-in user (event 9002); its IM service starts. */
    public static AppointmentActivity openSocialHome(long userId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, Object> params = new HashMap<>();
        params.put(SocialCenterExtras.contextKey, host);
        params.put(SocialCenterExtras.userIdKey, "" + userId);
        params.put(SocialCenterExtras.tokenKey, "tok-" + userId);
        // a bound service runs here only when the test hands its binder over: the chat's video compressor
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoCompService.class),
                Robolectric.buildService(VideoCompService.class).create().get().onBind(new Intent()));
        SocialCenterManager.getInstance().handleEvent(new EventMessage<>(params, 9002));
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull("no IM service started", service);
        Robolectric.buildService(NotificationService.class, service).create().startCommand(0, 1);
        Intent home = shadowOf(host).getNextStartedActivity();
        assertEquals(AppointmentActivity.class.getName(), home.getComponent().getClassName());
        return AppTestSupport.launch(AppointmentActivity.class, home);
    }

    /** The texts of the messages of a user's mailbox at the backend. */
    static List<String> mailbox(BackendServer server, String userId) {
        List<String> out = new ArrayList<>();
        for (JSONObject m : ImEndpoints.mailbox(server, userId)) {
            for (Object e : m.getJSONArray("elems")) {
                out.add(new String(Base64.getDecoder().decode(((JSONObject) e).getString("data")), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    /** Alice (a) opens the chat with her match Bob (b) from the social home's chat list. */
    static IMChatActivity openChat(BackendServer server, long a, long b) throws Exception {
        AppTestSupport.installSigned();
        matched(server, a, "Alice", b, "Bob");
        AppointmentActivity home = openSocialHome(a);

        home.findViewById(R.id.social_tab_chats).performClick();
        AppTestSupport.idle(500);
        Fragment list = home.getSupportFragmentManager().findFragmentByTag("tab_match_list");
        assertNotNull(list);
        RecyclerView matches = list.getView().findViewById(R.id.message_delete_list);
        await("Bob in the match list", () -> row(matches, "Bob") != null);
        View row = row(matches, "Bob");
        row.performClick();
        Intent chatIntent = shadowOf(home).getNextStartedActivity();
        assertNotNull("no chat opened", chatIntent);
        assertEquals(IMChatActivity.class.getName(), chatIntent.getComponent().getClassName());

        IMChatActivity chat = AppTestSupport.launch(IMChatActivity.class, chatIntent);
        EditText input = (EditText) field(chat, IMChatActivity.class, "inputEditText");
        await("input enabled", input::isEnabled);
        // Alice has a cartoon avatar (a rule chatting rests on)
        UserPrefs.setCartoonIcon(chat, "http://cdn.example/cartoon/" + a + ".png");
        return chat;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sendTextFromMatchList() throws Exception {
        BackendServer server = AppTestSupport.backend();
        IMChatActivity chat = openChat(server, 900370L, 900371L);
        EditText input = (EditText) field(chat, IMChatActivity.class, "inputEditText");
        input.setText("hello Bob");
        View send = (View) field(chat, IMChatActivity.class, "countText");
        List<ChatMessage> shown = (List<ChatMessage>) field(chat, IMChatActivity.class, "messages");
        send.performClick();
        // a first tap may only start loading the user's data ("refreshing"); the user taps again
        for (int i = 0; i < 50 && !shown.stream().anyMatch(m -> "hello Bob".equals(m.text)); i++) {
            Thread.sleep(100);
            AppTestSupport.idle(300);
            if (input.getText().length() > 0) send.performClick();
        }
        await("sent text in the chat list", () -> find(chat.getWindow().getDecorView(), "hello Bob") != null);
        await("Bob's mailbox holds the text", () -> mailbox(server, "900371").stream().anyMatch(s -> s.contains("hello Bob")));
        // Alice's row of the delivered text shows it as sent: no sending progress, no failed mark
        await("the sent text shows as sent", () -> {
            View v = find(chat.getWindow().getDecorView(), "hello Bob");
            while (v != null && v.getParent() instanceof View && !(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
            return v != null && v.getParent() instanceof RecyclerView
                    && v.findViewById(R.id.iv_message_sendfail).getVisibility() == View.GONE
                    && v.findViewById(R.id.pb_message_sending).getVisibility() == View.GONE;
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sendPhotoFromChat() throws Exception {
        BackendServer server = AppTestSupport.backend();
        IMChatActivity chat = openChat(server, 900372L, 900373L);
        File photo = new File(chat.getFilesDir(), "chat-photo.jpg");
        Bitmap bmp = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(60, 120, 200));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the chat's photo entry opens the media picker (a first tap may only load the user's data)
        View photoEntry = (View) field(chat, IMChatActivity.class, "photoLayout");
        Intent picker = null;
        for (int i = 0; i < 50 && picker == null; i++) {
            photoEntry.performClick();
            Thread.sleep(100);
            AppTestSupport.idle(300);
            picker = shadowOf(chat).getNextStartedActivity();
        }
        assertNotNull("no media picker opened", picker);
        // the picker answers with the picked photo
        ArrayList<Media> picked = new ArrayList<>();
        picked.add(new Media(1, "image/jpeg", photo.getAbsolutePath(), photo.length(), 0, null, 0));
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("check_imgs", picked));
        Map<String, byte[]> oss = (Map<String, byte[]>) server.state().computeIfAbsent("oss.objects", k -> new ConcurrentHashMap<String, byte[]>());
        String base = server.getBaseUrl() + "/feed-oss/";
        await("Bob's mailbox holds a photo", () -> !mailbox(server, "900373").isEmpty());
        JSONObject sent = JSONObject.parseObject(mailbox(server, "900373").get(0)).getJSONObject("params").getJSONObject("message");
        assertEquals("image", sent.getString("type"));
        String url = sent.getJSONObject("items").getString("img_url");
        assertTrue(url, url.startsWith(base));
        assertEquals("its thumbnail", url, sent.getJSONObject("items").getString("img_thumb"));
        // the photo was stored by the OSS stand-in under that address
        byte[] stored = oss.get(url.substring(base.length()));
        assertNotNull("the photo was uploaded", stored);
        assertNotNull(BitmapFactory.decodeByteArray(stored, 0, stored.length));
    }
}
