/*
 * Runs the chat's camera path end to end against the test backend: two members are matched and
 * Alice signed in, then her chat with Bob is opened from the home's chat list. The camera button
 * is tapped until the chat records the start of SocialGateActivity, whose camera page shoots a
 * solid colour and returns a file path. That result is handed back to the chat by hand, since
 * Robolectric does not deliver it. The preview it opens sends the photo, and the test reads Bob's
 * IM mailbox and the backend's uploaded objects to check it.
 */
package com.elnenor.socialitylib.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.elnenor.sociality.activity.LoginScreen;
import com.elnenor.camera.site.SocialGateSite;
import com.elnenor.camera2.CameraPageV3;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.SocialSignIn;
import com.elnenor.certify.Certification;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.camera21.CameraSteps;
import com.elnenor.camera21.R;
import com.elnenor.sociality.activity.SocialGateActivity;
import com.elnenor.socialitylib.send.SendPhotoActivity;
import com.elnenor.socialitylib.socialcenter.SocialCenterExtras;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/**
 * Job 14: the chat's camera button (event 8002) opens the camera in SocialGateActivity
 * (SocialGateSite); the shot comes back to the chat, which previews and sends it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {AppTestSupport.NumericHosts.class, Certification.JpegCamera.class})
public class ChatCameraTest {
    @Test
    @SuppressWarnings("unchecked")
    public void chatCameraShotIsSent() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AccountEndpoints.User alice = LoginScreen.member(server, "13900140014", "secret14", "Alice", "女");
        AccountEndpoints.User bob = LoginScreen.member(server, "13900140015", null, "Bob", "男");
        // matched signs each member in and out in turn, so Alice must sign in again before the
        // home starts.
        ChatTest.matched(server, alice, "secret14", bob, "pass0015");
        LoginScreen.signIn("13900140014", "secret14");
        AppointmentActivity home = SocialSignIn.startApp(new Intent(Intent.ACTION_MAIN));
        IMChatActivity chat = AppTestSupport.launch(IMChatActivity.class, ChatTest.openChatWith(home, "Bob"));
        AppTestSupport.idle(1000); // his card atop the chat slides down into place for a second
        // the chat's camera button, seen by its word (a first tap may only load the user's data)
        View camera = (View) SocialSignIn.text(chat.getWindow().getDecorView(), chat.getString(R.string.chat_more_camera)).getParent();
        assertEquals(R.id.call_layout, camera.getId());
        assertTrue("camera button shown", camera.getWidth() > 0 && camera.getHeight() > 0);
        Intent gate = null;
        // At most 50 rounds of 100 ms sleep plus 300 ms idle, about 20 s; the loop stops at the
        // first recorded activity start.
        for (int i = 0; i < 50 && gate == null; i++) {
            AppTestSupport.tap(camera);
            Thread.sleep(100);
            AppTestSupport.idle(300);
            gate = shadowOf(chat).getNextStartedActivity();
        }
        assertNotNull("no camera opened", gate);
        assertEquals(SocialGateActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals("com.elnenor.camera21.sociality.action.camera", gate.getAction());

        SocialGateActivity gateActivity = AppTestSupport.launch(SocialGateActivity.class, gate);
        AppTestSupport.idle(2000);
        assertTrue(String.valueOf(gateActivity.getCurrentPage()), gateActivity.getCurrentPage() instanceof CameraPageV3);
        assertTrue(((CameraPageV3) gateActivity.getCurrentPage()).getSite() instanceof SocialGateSite);
        // Red 0x70 is 112, so the check on the saved file below accepts a centre red of 101 to
        // 123; the 48 by 64 frame is the shot's size.
        int shot = Color.rgb(0x70, 0x30, 0x70);
        CameraSteps.shoot(gateActivity, shot, 48, 64);
        assertTrue("camera closed", gateActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gateActivity).getResultCode());
        Intent result = shadowOf(gateActivity).getResultIntent();
        String path = result.getStringExtra(SocialCenterExtras.KEY_MEDIA_PATH);
        assertNotNull("the shot's file", path);
        // The path is read from disk, not from the intent, so this proves the camera wrote a
        // decodable image file.
        byte[] kept = Files.readAllBytes(new File(path).toPath());
        Bitmap photo = BitmapFactory.decodeByteArray(kept, 0, kept.length);
        assertTrue(Integer.toHexString(photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2)),
                Math.abs(Color.red(photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2)) - 0x70) < 12);

        // back in the chat: the shot is previewed; she goes back from the preview, the camera hands the shot again and she sends it
        SendPhotoActivity send = null;
        // Pass 0 opens the preview and leaves it by its back key; pass 1 feeds the same result
        // again and keeps the new preview for sending.
        for (int shown = 0; shown < 2; shown++) {
            shadowOf(chat).receiveResult(gate, Activity.RESULT_OK, result);
            AppTestSupport.idle(500);
            Intent preview = shadowOf(chat).getNextStartedActivity();
            assertNotNull("no photo preview", preview);
            assertEquals(SendPhotoActivity.class.getName(), preview.getComponent().getClassName());
            // The first preview has finished, so the chat is brought back on top before the second
            // preview is launched over it.
            if (send != null) AppTestSupport.resumeBeneath(send, chat);
            send = AppTestSupport.launch(SendPhotoActivity.class, preview);
            if (shown == 0) AppTestSupport.tap(SocialSignIn.text(send.getWindow().getDecorView(), send.getString(R.string.back))); // its back, by its word
            assertTrue("the preview closed by its back", shown > 0 || send.isFinishing());
        }
        // Leaving the preview by its back key must not have sent anything; this also makes the
        // first mailbox entry read below the photo.
        assertTrue("nothing sent from the preview left", ChatTest.mailbox(server, "" + bob.userId).isEmpty());
        AppTestSupport.tap(SocialSignIn.text(send.getWindow().getDecorView(), send.getString(R.string.send_button_text)));
        // The image URL is this base followed by the object's key, so cutting the base off gives
        // the key used in the backend's oss.objects map.
        String base = server.getBaseUrl() + "/feed-oss/";
        SocialSignIn.await("Bob's mailbox holds the photo", () -> !ChatTest.mailbox(server, "" + bob.userId).isEmpty());
        // Index 0 holds because the mailbox was checked empty before the send, and Alice sends
        // nothing else in this test.
        JSONObject sent = JSONObject.parseObject(ChatTest.mailbox(server, "" + bob.userId).get(0)).getJSONObject("params").getJSONObject("message");
        assertEquals("image", sent.getString("type"));
        String url = sent.getJSONObject("items").getString("img_url");
        byte[] stored = ((Map<String, byte[]>) server.state().get("oss.objects")).get(url.substring(base.length()));
        assertNotNull("the photo was uploaded", stored);
        Bitmap uploaded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        // The uploaded bytes must decode to the same width as the camera's file, so the send path
        // uploads that picture rather than a thumbnail of another size.
        assertEquals(photo.getWidth(), uploaded.getWidth());
    }
}
