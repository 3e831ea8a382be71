/*
 * Drives one end-to-end publish flow under Robolectric against a stub backend. A member is
 * registered and signed in, the camera is opened from a link, a synthetic frame is shot, and the
 * review page's save-and-publish button leads to the publish page, where a caption is submitted.
 * The test then reads the backend's stored state to check that it holds exactly one article from
 * that member with that caption. It also decodes the uploaded image to check that it keeps the
 * frame's purple at its centre. Each step depends on the page the previous step left open, so the
 * order matters.
 */
package com.elnenor.edit.preview.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.CameraSteps;
import com.elnenor.camera21.R;
import com.elnenor.camera21.SocialGoMainActivity;
import com.elnenor.edit.preview.PreviewPageV4;
import com.elnenor.socialitylib.mqttchat.OpusVideoCompService;
import com.elnenor.socialitylib.publish.PublishActivityVer2;
import com.elnenor.sociality.activity.LoginScreen;
import com.elnenor.socialitylib.SocialTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

import stubs.server.BackendServer;

/**
 * Job 7: a signed-in user opens the camera from the app link, shoots, taps "save and publish" on
 * the review page (PreviewSite.publishCameraResult → 9006) and publishes the photo to the feed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppTestSupport.NumericHosts.class)
public class CameraPublishTest {
    @Test
    @SuppressWarnings("unchecked")
    public void shotIsPublished() throws Exception {
        // a member with her profile (and so her name) signs in: the app's start drops a login without a name (AccountHelper.validateSession)
        BackendServer server = AppTestSupport.backend();
        stubs.server.AccountEndpoints.User me = LoginScreen.member(server, "13900070071", "secret71", "Bea", "女");
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the package's manifest requests, so permission prompts can't
        // halt the camera or the upload.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        LoginScreen.signIn("13900070071", "secret71");
        SocialGoMainActivity go = CameraSteps.openFromLink();
        CameraSteps.photoMode(go);
        // Red 0x90 and green 0x40 are the values the last assertion checks in the uploaded image.
        int shot = Color.rgb(0x90, 0x40, 0x90);
        int[] frame = new int[48 * 64];
        // The frame is 48 wide and 64 tall in row order, with x = i % 48 and y = i / 48. Pixels
        // within 7 of (34, 20) are white; for example, i = 994 gives (34, 20), distance 0. The
        // centre (24, 32) is about 15.6 away, so it stays purple.
        for (int i = 0; i < frame.length; i++) frame[i] = Math.hypot(i % 48 - 34, i / 48 - 20) < 7 ? Color.WHITE : shot; // a photo shows more than one colour: a lamp by her
        CameraSteps.shoot(go, frame, 48, 64);
        // The cast holds only if the shot has moved the camera to its review page.
        PreviewPageV4 preview = (PreviewPageV4) go.getCurrentPage();
        CameraSteps.tap(preview.findViewById(R.id.iv_save_publish));
        // A one-element array, so the lambda below can store the intent it finds.
        Intent[] started = {null};
        AppTestSupport.waitFor(() -> {
            // Each poll drains the whole queue of started activities and keeps only an intent for
            // the publish page; any other started activity is dropped.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(PublishActivityVer2.class.getName())) started[0] = next;
            }
            return started[0] != null;
        });
        Intent next = started[0];
        assertNotNull("publish page started", next);

        // binding the app's own video service hands back its binder, as on a device
        Intent bind = new Intent(app, OpusVideoCompService.class);
        // Registers the real service's binder for this intent, so a bind from the publish page
        // connects instead of hanging.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(OpusVideoCompService.class, bind).create().get().onBind(bind));
        PublishActivityVer2 page = AppTestSupport.launch(PublishActivityVer2.class, next);
        ((EditText) page.findViewById(R.id.publish_content_edit)).setText("From the camera");
        AppTestSupport.idle(200);
        // a first tap may only have the publish gate load my info ("refreshing"); the user taps again until the page takes the post and closes
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !page.isFinishing(); ) {
            AppTestSupport.tap(page.findViewById(R.id.publish_submit));
            for (int j = 0; j < 10 && !page.isFinishing(); j++) {
                Thread.sleep(50);
                AppTestSupport.idle(100);
            }
        }
        // The article may reach the server after the page closes, so the test waits until the
        // stored list is non-empty.
        SocialTestSupport.waitFor(() -> server.state().get("social.articles") != null && !((List<JSONObject>) server.state().get("social.articles")).isEmpty());
        List<JSONObject> articles = (List<JSONObject>) server.state().get("social.articles");
        assertNotNull("published", articles);
        assertEquals(1, articles.size());
        JSONObject post = articles.get(0);
        assertEquals(String.valueOf(me.userId), post.getString("user_id"));
        assertEquals("From the camera", post.getString("content"));
        String url = post.getJSONArray("img_urls").getJSONObject(0).getString("image_url");
        // Image URLs are the base URL, then "/feed-oss/", then the object key. Stripping that
        // prefix gives the key into the stored objects; for example, base + "/feed-oss/a.jpg"
        // gives "a.jpg".
        byte[] stored = ((Map<String, byte[]>) server.state().get("oss.objects")).get(url.substring(server.getBaseUrl().length() + "/feed-oss/".length()));
        assertNotNull("the photo was uploaded", stored);
        Bitmap uploaded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        int centre = uploaded.getPixel(uploaded.getWidth() / 2, uploaded.getHeight() / 2);
        // A tolerance of 12 on red and green allows for lossy re-encoding; the message shows the
        // actual pixel in hex.
        assertTrue(Integer.toHexString(centre), Math.abs(Color.green(centre) - 0x40) < 12 && Math.abs(Color.red(centre) - 0x90) < 12);
    }
}
