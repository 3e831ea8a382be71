/*
 * Drives the vlog editor's save-and-publish path through to the backend. The helper exported
 * writes a clip file and registers a video track, metadata and a frame for its path with
 * Robolectric's media shadows. The test hands that path to the editor, follows the started
 * activities to the publish page, binds the video service by hand and then checks what the backend
 * stored. State shared across the steps is the Robolectric application, which queues started
 * activities and services, and the backend's state map, read under the keys social.articles and
 * oss.objects. The clip is written and registered before openVideoFile is called, and the service
 * binder is registered before the publish page launches.
 */
package com.elnenor.vlog.previewedit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.sociality.activity.LoginScreen;
import com.elnenor.socialitylib.SocialTestSupport;
import com.elnenor.socialitylib.mqttchat.OpusVideoCompService;
import com.elnenor.socialitylib.publish.PublishActivityVer2;
import com.elnenor.vlog.previewedit.utils.TempPathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import app.media.util.VideoCompressor;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/**
 * Job 11: "save and publish" in the vlog editor; the exported clip goes to the publish page and is
 * posted (video to the OSS stand-in, the post by article/article/create). The export itself renders
 * on the player's GL surface, which this host never gives (README): the test goes on from the
 * exported file as SaveCallback hands it on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestSupport.NumericHosts.class, VLogEditTest.Recorder.class})
public class VLogPublishTest {
    /** The exported clip, and what the phone's media parser reads in it: 3 s of 576x1024 H.264 (SaveTask's 9:16 size). */
    static void exported(File clip) throws Exception {
        // Fills 8192 bytes with i mod 251 so the file has varied content that the final
        // byte-for-byte comparison with the stored object can check; for example, byte 251 wraps
        // back to 0.
        byte[] bytes = new byte[8192];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i % 251);
        Files.write(clip.toPath(), bytes);
        // The shadows key their fake tracks and metadata by this DataSource, so it is built from
        // the same absolute path that is later passed to openVideoFile.
        DataSource source = DataSource.toDataSource(clip.getAbsolutePath());
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 576, 1024);
        video.setLong(MediaFormat.KEY_DURATION, 3_000_000L);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // One AVC track with an empty sample payload: the extractor reports its format, 3,000,000
        // µs at 30 fps, but yields no frame data.
        ShadowMediaExtractor.addTrack(source, video, new byte[0]);
        // The retriever is fed separately from the extractor, and its duration is in milliseconds,
        // so 3000 here matches the 3,000,000 µs track above.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "576");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1024");
        // 36x64 is 576x1024 divided by 16, which keeps the 9:16 shape at a small size for a frame
        // request at time 0.
        ShadowMediaMetadataRetriever.addFrame(source, 0, Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void savedVlogIsPosted() throws Exception {
        BackendServer server = AppTestSupport.backend();
        Application app = RuntimeEnvironment.getApplication();
        AccountEndpoints.User me = SocialTestSupport.signUp("Ann", "女");

        VLogPreviewEditActivity edit = VLogEditTest.openEditorFromCamera(VLogEditTest.recordedClip());
        VLogEditTest.tap(VLogEditTest.control(edit, R.string.preview_edit_save_and_push));
        assertTrue("saving shown", VLogEditTest.find(edit.getWindow().getDecorView(), TextView.class,
                t -> edit.getString(R.string.preview_edit_save_state).equals(t.getText().toString())).isShown());

        // the host stops at the export's GL surface: the clip as SaveTask writes it, handed on as SaveCallback does
        File clip = new File(TempPathUtils.createSavePath(edit));
        // mkdirs creates the folder that createSavePath points into, so the write below does not
        // fail when that folder is missing.
        clip.getParentFile().mkdirs();
        exported(clip);
        edit.openVideoFile(clip.getAbsolutePath(), 18);
        Intent next;
        // Other activities can be queued before the publish page, so the loop drains the queue
        // until it meets PublishActivityVer2; if the queue runs out first, next is null and the
        // assertion below fails.
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && !PublishActivityVer2.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull("publish page started", next);
        assertEquals(clip.getAbsolutePath(), next.getStringExtra("videoUrl"));

        // the system binds and starts the app's own video service
        Intent bind = new Intent(app, OpusVideoCompService.class);
        // Creates the service outside the system and registers its binder for this intent, so that
        // a bindService call with it gets this instance.
        ServiceController<OpusVideoCompService> service = Robolectric.buildService(OpusVideoCompService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.get().onBind(bind));
        PublishActivityVer2 page = AppTestSupport.launch(PublishActivityVer2.class, next);
        ((EditText) page.findViewById(R.id.publish_content_edit)).setText("Evening by the river");
        AppTestSupport.idle(200);
        // the first tap has the publish gate load my info; once it is in, a tap publishes
        Intent started = null;
        // Makes up to 10 taps. After each tap it waits for a started service and drains the whole
        // queue, keeping the one whose action is video_comp, and it stops early once that one is
        // found.
        for (int i = 0; i < 10 && started == null; i++) {
            AppTestSupport.tap(page.findViewById(R.id.publish_submit));
            LoginScreen.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
            for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
                if ("video_comp".equals(s.getAction())) started = s;
            }
        }
        assertNotNull("video service started", started);
        // Feeds the captured start intent to the real service's onStartCommand with flags 0 and
        // start id 1; the articles checked below are awaited only after this.
        service.withIntent(started).startCommand(0, 1);
        LoginScreen.waitFor(() -> server.state().get("social.articles") != null && !((List<JSONObject>) server.state().get("social.articles")).isEmpty());
        List<JSONObject> posts = (List<JSONObject>) server.state().get("social.articles");
        assertNotNull("post stored", posts);
        assertEquals(1, posts.size());
        JSONObject post = posts.get(0);
        assertEquals("Evening by the river", post.getString("content"));
        assertEquals(2, post.getIntValue("type"));
        String url = post.getString("video_url");
        assertTrue(url, url.startsWith(server.getBaseUrl()));
        // The object key is the URL minus the base URL and the "/feed-oss/" prefix: a base B and a
        // URL B/feed-oss/x give the key x.
        byte[] stored = ((Map<String, byte[]>) server.state().get("oss.objects")).get(url.substring(server.getBaseUrl().length() + "/feed-oss/".length()));
        assertArrayEquals("the exported clip stored", Files.readAllBytes(clip.toPath()), stored);
    }
}
