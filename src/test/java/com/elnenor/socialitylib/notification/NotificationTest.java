/*
 * Drives a signed-in member's app against a stub backend. Two members are registered and matched,
 * the recipient signs in and the app starts, and the test waits for her IM client to pull. The
 * match then sends two texts and a photo, and after each the single notification's count is
 * checked. The notification's saved content intent is then replayed through the gate and the
 * activities it starts, in that order, with nextOf picking each started intent. Last, the test
 * checks that the chat shows the photo and both texts and that her reply reaches his mailbox.
 */
package com.elnenor.socialitylib.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.sociality.activity.LoginScreen;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.SocialSignIn;
import com.elnenor.certify.Certification;
import com.elnenor.sociality.activity.SocialGateActivity;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.chat.ChatTest;
import com.elnenor.socialitylib.chat.IMChatActivity;
import com.elnenor.socialitylib.mqttchat.ChatMessageFactory;
import com.imsdk.mqtt.entity.ChatMessage;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.res.IdRes2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/**
 * Job 50: two messages from a match reach the signed-in user while no chat is open: one
 * notification, under the app's name, counts both; tapping it opens the chat with the sender,
 * which shows them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Certification.JpegCamera.class)
public class NotificationTest {
    /**
     * Drains every started activity from the shadow queue and keeps the last one whose component
     * class is cls. Entries for other classes are thrown away, so a later call cannot find them.
     * It fails if nothing matched.
     */
    static Intent nextOf(Application app, Class<?> cls) {
        Intent found = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Implicit intents have no component and are skipped rather than dereferenced.
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) found = i;
        }
        assertNotNull("nothing started " + cls.getSimpleName(), found);
        return found;
    }

    @Test
    public void messagesNotifyAndOpenChat() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AccountEndpoints.User alice = LoginScreen.member(server, "13900500050", "secret50", "Alice", "女");
        AccountEndpoints.User bob = LoginScreen.member(server, "13900500051", null, "Bob", "男");
        ChatTest.matched(server, alice, "secret50", bob, "pass0051");
        LoginScreen.signIn("13900500050", "secret50");
        SocialSignIn.startApp(new Intent(Intent.ACTION_MAIN));
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until the stub has logged at least one /im/pull request, so the sends below happen
        // after her client has begun pulling.
        SocialSignIn.await("Alice's IM is connected", () -> !server.requests("/im/pull").isEmpty());

        // Sender and receiver ids go in as strings, built by concatenating with the empty literal.
        ChatTest.send(server, bob, alice, ChatMessageFactory.createTextMessage("" + bob.userId, "" + alice.userId, "hi Alice", false, 0));
        ChatTest.send(server, bob, alice, ChatMessageFactory.createTextMessage("" + bob.userId, "" + alice.userId, "are you there?", false, 0));
        // The predicate needs exactly one notification whose text counts 2. If each message posted
        // its own notification, the size would reach 2 and the wait would fail.
        SocialSignIn.await("one notification counts both", () -> shadowOf(nm).getAllNotifications().size() == 1
                && String.valueOf(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)).equals("Bob 给你发了2条消息"));
        // The object is captured here. The title assertion below reads it, while the count check
        // re-reads the current first notification.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        ChatMessage photo = ChatMessageFactory.createImageMessage("" + bob.userId, "" + alice.userId, null, null, false, false, 0);
        // The full image and the thumbnail share one address under the stub's /feed-oss/ path,
        // keyed by the sender's id.
        photo.imgUrl = photo.imgThumb = server.getBaseUrl() + "/feed-oss/chat/" + bob.userId + "/p.jpg"; // and a photo, which his phone uploads first
        // Uploads the JPEG body with an HTTP PUT, and requires 200 before the message naming it is
        // sent.
        HttpURLConnection put = (HttpURLConnection) new URL(photo.imgUrl).openConnection();
        put.setDoOutput(true);
        put.setRequestMethod("PUT");
        try (OutputStream out = put.getOutputStream()) {
            // A 60x40 frame with a white circle of radius 8 at (45,12).
            Bitmap shot = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888); // his photo: a white sun on blue
            shot.eraseColor(android.graphics.Color.BLUE);
            android.graphics.Paint sun = new android.graphics.Paint();
            sun.setColor(android.graphics.Color.WHITE);
            new android.graphics.Canvas(shot).drawCircle(45, 12, 8, sun);
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertEquals(200, put.getResponseCode());
        ChatTest.send(server, bob, alice, photo);
        // The third message must raise the same notification's count from 2 to 3.
        SocialSignIn.await("the photo is counted", () -> String.valueOf(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)).equals("Bob 给你发了3条消息"));
        assertEquals(app.getString(com.elnenor.camera21.R.string.app_name), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));

        // the user taps it: the gate starts the app with the link, the social home opens the chat with Bob
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(app.getPackageName() + ".sociality.action.open_social_page", open.getAction());
        // setClass replaces only the component, so the action checked above and any extras reach
        // the gate.
        AppTestSupport.launch(SocialGateActivity.class, open.setClass(app, SocialGateActivity.class));
        // the social home (still open) gets the link and opens the chat it names
        AppTestSupport.launch(AppointmentActivity.class, nextOf(app, AppointmentActivity.class));
        // Must follow the home's launch, since nextOf discards whatever was started before it.
        IMChatActivity chat = AppTestSupport.launch(IMChatActivity.class, nextOf(app, IMChatActivity.class));
        View screen = chat.getWindow().getDecorView();
        List<ImageView> covers = new ArrayList<>();
        RecyclerView list = (RecyclerView) ChatTest.own(screen, IdRes2.message_list);
        // Exactly one image row must exist and have a drawable loaded.
        SocialSignIn.await("his photo shown in the chat", () -> ChatTest.covers(list, covers).size() == 1 && covers.get(0).getDrawable() != null);
        // the texts above it, as she scrolls up
        SocialSignIn.await("Bob's second text in the chat", () -> { if (SocialSignIn.text(list, "are you there?") != null) return true; list.scrollBy(0, -40); return false; });
        // Each failed poll scrolls up 40 px to bring older rows into layout; the first text sits
        // above the second.
        SocialSignIn.await("Bob's first text in the chat", () -> { if (SocialSignIn.text(list, "hi Alice") != null) return true; list.scrollBy(0, -40); return false; });
        // A 1 px wide rect, as tall as the row, is mapped into the list's coordinates.
        android.graphics.Rect first = new android.graphics.Rect(0, 0, 1, SocialSignIn.text(list, "hi Alice").getHeight());
        list.offsetDescendantRectToMyCoords(SocialSignIn.text(list, "hi Alice"), first);
        // If the row's top is at -20, this scrolls by -28, leaving an 8 px margin. If the top is
        // at 30, min(0,22) is 0 and nothing scrolls.
        list.scrollBy(0, Math.min(0, first.top - 8)); // she scrolls it whole into sight, and reads it
        AppTestSupport.idle(300);
        assertEquals("hi Alice", AppTestSupport.read(SocialSignIn.text(list, "hi Alice")));
        // she answers from the chat: the answer reaches Bob
        ((android.widget.EditText) ChatTest.own(screen, IdRes2.input_edit_text)).setText("I'm here");
        SocialSignIn.await("her answer in Bob's mailbox", () -> {
            // Taps send only while the field still holds text, so each poll retries until the
            // field empties.
            if (((android.widget.EditText) ChatTest.own(screen, IdRes2.input_edit_text)).length() > 0) AppTestSupport.tap(ChatTest.own(screen, IdRes2.count_text)); // a first tap may only load her data
            // The wait ends once any message in Bob's mailbox contains the reply.
            return ChatTest.mailbox(server, "" + bob.userId).stream().anyMatch(m -> m.contains("I'm here"));
        });
    }
}
