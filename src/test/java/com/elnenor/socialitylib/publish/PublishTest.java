package com.elnenor.socialitylib.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.elnenor.album.sites.AlbumBrowseTest;
import com.elnenor.album2.PhotoPickerItemView;
import com.elnenor.album2.activity.PhotoAlbumActivity;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.socialitylib.SocialTestSupport;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.discovery.MoodActivity;
import com.elnenor.socialitylib.discovery.view.OpusView;
import com.elnenor.socialitylib.publish.addr.SearchKeyWordPage;
import com.elnenor.socialitylib.publish.addr.SearchNearActivity;
import com.elnenor.socialitylib.topic.TopicSearchActivity;
import com.elnenor.socialitylib.ui.widget.ContinueView;
import com.elnenor.socialitylib.mqttchat.OpusVideoCompService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.garmevio.albumlibs.model.Media;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/**
 * Job 33: on the discovery tab the mood entry opens the camera for a post; the photo picked there
 * comes back (request 100) and opens the publish page with it; the add cell there opens the album,
 * where she picks a second photo in its grid; the mood, topic and location entries open their pages, where she picks
 * a mood (the page shows its word and picture), a new topic and a place near her (the phone's geocoder
 * names them), then a place found by a typed name; she records a voice take, plays it and keeps it (and plays it on the page); text, mood,
 * topic, place, both photos and the take are published (media to the OSS stand-in, the post by article/article/create).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestSupport.NumericHosts.class, PublishTest.Microphone.class})
public class PublishTest {
    /**
     * The phone's microphone: Robolectric's recorder writes no file, so the take is in the file that
     * the app handed the recorder once the recorder stops, as a device's recorder leaves it.
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        static final byte[] TAKE = new byte[4096];

        static {
            new java.util.Random(33).nextBytes(TAKE);
        }

        @Implementation
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(TAKE);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static Media photo(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap bmp = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        android.graphics.Paint sun = new android.graphics.Paint();
        sun.setColor(Color.WHITE);
        new android.graphics.Canvas(bmp).drawCircle(100, 20, 12, sun); // a photo shows more than one colour: a sun in its corner
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new Media(name.hashCode(), "image/jpeg", file.getAbsolutePath(), file.length(), 0, null, 0);
    }

    @SuppressWarnings("unchecked")
    static List<JSONObject> articles(BackendServer server) {
        return (List<JSONObject>) server.state().getOrDefault("social.articles", new ArrayList<JSONObject>());
    }

    /**
     * The mood entry at the top of the feed: the camera opens, asked for the picked media (request
     * 100), and answers with the photos picked in its album; the publish page opens with them.
     */
    public static PublishActivityVer2 openFromMoodEntry(AppointmentActivity home, ArrayList<Media> picked) throws Exception {
        return openFromMoodEntry(home, new Intent().putExtra("isVideo", false).putExtra("check_imgs", picked));
    }

    /** The video service the system bound for the publish page last. */
    static org.robolectric.android.controller.ServiceController<OpusVideoCompService> videoService;

    /** As above, the camera answering with what she picked or shot there (photos, or a video and its first frame). */
    public static PublishActivityVer2 openFromMoodEntry(AppointmentActivity home, Intent answer) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the entry shows once the feed has loaded (its header plays a mood); until then it does nothing, so the user taps it again (up to 20 s)
        com.airbnb.lottie.LottieAnimationView entry = home.findViewById(R.id.anim_mood);
        SocialTestSupport.waitFor(() -> entry.getComposition() != null);
        ShadowActivity.IntentForResult camera = null;
        for (long end = System.currentTimeMillis() + 20000; camera == null && System.currentTimeMillis() < end; ) {
            AppTestSupport.tap(SocialTestSupport.text(home.findViewById(R.id.cl_mood), home.getString(R.string.moodWord))); // its word (its animation opens the mood page)
            AppTestSupport.idle(500);
            do {
                camera = shadowOf(home).getNextStartedActivityForResult(); // (the social home's own re-opening may come first)
            } while (camera != null && !"com.elnenor.camera21.SocialGoMainActivity".equals(camera.intent.getComponent().getClassName()));
            if (camera == null) Thread.sleep(200);
        }
        assertNotNull("the mood entry opened no camera", camera);
        assertEquals("com.elnenor.camera21.SocialGoMainActivity", camera.intent.getComponent().getClassName());
        assertEquals(100, camera.requestCode);
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, answer);
        Intent next = SocialTestSupport.started(PublishActivityVer2.class);
        assertNotNull("publish page started", next);

        // binding the app's own video service hands back its binder, as on a device (one instance of it in the app)
        Intent bind = new Intent(app, OpusVideoCompService.class);
        if (videoService == null || videoService.get().getApplication() != app) videoService = Robolectric.buildService(OpusVideoCompService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), videoService.get().onBind(bind));
        PublishActivityVer2 page = AppTestSupport.launch(PublishActivityVer2.class, next);
        RecyclerView cells = page.findViewById(R.id.publish_image_list);
        SocialTestSupport.waitFor(() -> cells.getChildCount() > 0 && ((ImageView) ((ViewGroup) cells.getChildAt(0)).getChildAt(0)).getDrawable() != null); // she sees her first photo (or her video's frame) in its cell
        View tip = page.findViewById(R.id.publish_record_tips_container); // the first time, a tip above the voice entry points at it, over no other entry: she reads the topic entry beside it and taps the tip away
        if (tip != null && tip.isShown()) {
            assertEquals(page.getString(R.string.feed_publish_topic), AppTestSupport.read(SocialTestSupport.text(page.findViewById(R.id.publish_topic_entry), page.getString(R.string.feed_publish_topic))));
            AppTestSupport.tap(tip);
        }
        SocialTestSupport.waitFor(() -> tip == null || !tip.isShown());
        return page;
    }

    /** The location entry opens the places near the phone's fix; the user picks the row of that title. Returns the rows offered. */
    public static List<String> pickPlace(PublishActivityVer2 page, String title) throws Exception {
        AppTestSupport.tap(page.findViewById(R.id.publish_location_entry));
        ShadowActivity.IntentForResult placePick = shadowOf(page).getNextStartedActivityForResult();
        SearchNearActivity near = AppTestSupport.launch(SearchNearActivity.class, placePick.intent);
        ListView places = near.findViewById(R.id.search_near_list);
        List<String> rows = new ArrayList<>();
        SocialTestSupport.waitFor(() -> {
            rows.clear();
            for (int i = 0; i < places.getAdapter().getCount(); i++) { // the places, then the list's loading footer
                TextView row = places.getAdapter().getView(i, null, places).findViewById(R.id.poi_title);
                if (row != null) rows.add(row.getText().toString());
            }
            return rows.size() > 1;
        });
        int at = rows.indexOf(title);
        assertTrue(title + " offered in " + rows, at > 0);
        AppTestSupport.tap(places.getChildAt(at - places.getFirstVisiblePosition()).findViewById(R.id.poi_title));
        SocialTestSupport.waitFor(near::isFinishing); // the list takes the tap once its row has shown pressed
        assertEquals(0, shadowOf(near).getResultIntent().getIntExtra("stateCode", -1));
        shadowOf(page).receiveResult(placePick.intent, Activity.RESULT_OK, shadowOf(near).getResultIntent());
        AppTestSupport.idle(300);
        return rows;
    }

    /** On the location page she taps search and types a keyword; the places found by it are listed and she picks the row of that title. */
    static void searchPlace(PublishActivityVer2 page, String keyword, String title) throws Exception {
        AppTestSupport.tap(page.findViewById(R.id.publish_location_entry));
        ShadowActivity.IntentForResult placePick = shadowOf(page).getNextStartedActivityForResult();
        SearchNearActivity near = AppTestSupport.launch(SearchNearActivity.class, placePick.intent);
        AppTestSupport.tap(near.findViewById(R.id.search_near_search_btn));
        SearchKeyWordPage search = SocialTestSupport.find(near.getWindow().getDecorView(), SearchKeyWordPage.class);
        SocialTestSupport.find(search, EditText.class).setText(keyword);
        ListView places = SocialTestSupport.find(search, ListView.class);
        SocialTestSupport.waitFor(() -> SocialTestSupport.text(places, title) != null);
        TextView row = SocialTestSupport.text(places, title);
        assertNotNull(title + " listed for " + keyword, row);
        // while it lists them, the keyword page covers the nearby list under it
        Rect covered = new Rect(), nearby = new Rect();
        search.getGlobalVisibleRect(covered);
        near.findViewById(R.id.search_near_list).getGlobalVisibleRect(nearby);
        assertTrue("the keyword page " + covered + " covers the nearby list " + nearby, covered.contains(nearby));
        AppTestSupport.tap(row);
        SocialTestSupport.waitFor(near::isFinishing);
        shadowOf(page).receiveResult(placePick.intent, Activity.RESULT_OK, shadowOf(near).getResultIntent());
        AppTestSupport.idle(300);
    }

    /** Types the text; the first tap may have the publish gate load my info, so the user taps again until the page takes the post and closes. */
    public static void publish(PublishActivityVer2 page, String text) throws Exception {
        ((EditText) page.findViewById(R.id.publish_content_edit)).append(text);
        AppTestSupport.idle(200);
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !page.isFinishing(); ) {
            if (page.findViewById(R.id.publish_submit).isEnabled()) AppTestSupport.tap(page.findViewById(R.id.publish_submit));
            for (int j = 0; j < 10 && !page.isFinishing(); j++) {
                Thread.sleep(50);
                AppTestSupport.idle(100);
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void photoPostFromTheDiscoveryTabIsPublished() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AccountEndpoints.User me = SocialTestSupport.signUp("Ann", "女");
        Application app = RuntimeEnvironment.getApplication();
        // the phone's geocoder names the places at her fix (in Shanghai)
        shadowOf(AMapLocationClient.geocoder(app)).setFromLocation(java.util.Arrays.asList(
                SocialTestSupport.place("和平饭店", "南京东路20号", "黄浦区", 31.2405, 121.4850),
                SocialTestSupport.place("外滩", "中山东一路", "黄浦区", 31.2400, 121.4900)));
        AppointmentActivity home = SocialTestSupport.openSocialHome(R.id.social_tab_discovery);

        ArrayList<Media> picked = new ArrayList<>();
        picked.add(photo("sunny.jpg", Color.rgb(200, 120, 60)));
        PublishActivityVer2 page = openFromMoodEntry(home, picked);
        RecyclerView cells = page.findViewById(R.id.publish_image_list);
        assertEquals("the photo and the add cell", 2, cells.getChildCount());

        // the add cell opens the album, where she picks a photo of her phone in its grid and goes on; it answers with the photos now chosen
        AlbumBrowseTest.Media.images.clear();
        AlbumBrowseTest.Media.images.add(new File(photo("lake.jpg", Color.rgb(40, 90, 200)).path));
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new AlbumBrowseTest.Media());
        PhotoAlbumActivity albumPage = null;
        ShadowActivity.IntentForResult album = null;
        for (int open = 0; open < 2; open++) { // the first time she goes back from it by its back, then opens it again
            AppTestSupport.tap(cells.getChildAt(1));
            AppTestSupport.idle(300);
            album = shadowOf(page).getNextStartedActivityForResult();
            assertNotNull("the add cell opened nothing", album);
            assertEquals(app.getPackageName() + ".sociality.action.album", album.intent.getAction());
            albumPage = AppTestSupport.launch(PhotoAlbumActivity.class, new Intent(album.intent)); // the page the system finds for its action
            if (open == 0) AppTestSupport.tap(albumPage.findViewById(R.id.iv_back));
            assertTrue("the album closed by its back", open > 0 || albumPage.isFinishing());
        }
        View grid = albumPage.getWindow().getDecorView();
        SocialTestSupport.waitFor(() -> SocialTestSupport.find(grid, PhotoPickerItemView.class) != null);
        PhotoPickerItemView cell = SocialTestSupport.find(grid, PhotoPickerItemView.class);
        assertEquals("her photo's cell", AlbumBrowseTest.Media.images.get(0).getPath(), cell.getInfo().path);
        AppTestSupport.tap((View) SocialTestSupport.find(cell, ContinueView.class).getParent()); // its check, 选 until picked
        AppTestSupport.tap(albumPage.findViewById(R.id.tv_next));
        assertTrue("the album closed", albumPage.isFinishing());
        shadowOf(page).receiveResult(album.intent, shadowOf(albumPage).getResultCode(), shadowOf(albumPage).getResultIntent());
        AppTestSupport.idle(300);

        // with two photos the page tells her once that she can hold one and drag it to reorder them
        TextView reorder = page.findViewById(R.id.publish_exchange_tips);
        AppTestSupport.waitFor(() -> reorder.getAnimation() != null);
        assertEquals(app.getString(R.string.feed_publish_exchange_tips), AppTestSupport.read(reorder));
        // the mood entry: she picks 满足 on the mood page, which closes
        AppTestSupport.tap(page.findViewById(R.id.publish_mood_entry));
        MoodActivity mood = AppTestSupport.launch(MoodActivity.class, SocialTestSupport.started(MoodActivity.class));
        SocialTestSupport.waitFor(() -> SocialTestSupport.text(mood.findViewById(R.id.mood_list), "满足") != null);
        AppTestSupport.tap((View) SocialTestSupport.text(mood.findViewById(R.id.mood_list), "满足").getParent());
        SocialTestSupport.waitFor(mood::isFinishing);
        TextView moodName = page.findViewById(R.id.publish_mood_name);
        ImageView moodImage = page.findViewById(R.id.publish_mood_image);
        SocialTestSupport.waitFor(() -> "满足".contentEquals(moodName.getText()) && moodImage.isShown() && moodImage.getDrawable() != null);
        assertEquals("the picked mood's word", "满足", moodName.getText().toString());
        assertTrue("the picked mood's picture", moodImage.isShown() && moodImage.getDrawable() != null);
        // the topic entry: she types a topic no one has yet, and picks it
        AppTestSupport.tap(page.findViewById(R.id.publish_topic_entry));
        ShadowActivity.IntentForResult topicPick = shadowOf(page).getNextStartedActivityForResult();
        TopicSearchActivity search = AppTestSupport.launch(TopicSearchActivity.class, topicPick.intent);
        ((EditText) search.findViewById(R.id.et_input)).setText("Sunset");
        SocialTestSupport.waitFor(() -> SocialTestSupport.text(search.findViewById(R.id.rv_result), "Sunset") != null);
        AppTestSupport.tap((View) SocialTestSupport.text(search.findViewById(R.id.rv_result), "Sunset").getParent());
        assertTrue("the topic page closed", search.isFinishing());
        shadowOf(page).receiveResult(topicPick.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // the location entry: "no location", her city and the places near her fix; she picks the hotel
        assertEquals(java.util.Arrays.asList(app.getString(R.string.no_location), "上海市", "和平饭店", "外滩"), pickPlace(page, "和平饭店"));
        assertEquals("上海市和平饭店", ((TextView) page.findViewById(R.id.publish_location_text)).getText().toString());
        // then she searches the location page by a name and picks the Bund among the places the geocoder finds
        searchPlace(page, "外滩", "外滩");
        assertEquals("上海市外滩", ((TextView) page.findViewById(R.id.publish_location_text)).getText().toString());
        // the voice entry: she records until the recorder counts 3 s, stops and keeps the take
        AppTestSupport.tap(page.findViewById(R.id.publish_record_entry));
        View start = page.findViewById(R.id.startButtonId);
        SocialTestSupport.waitFor(() -> start.isShown() && start.getWidth() > 0);
        AppTestSupport.tap(start);
        TextView seconds = page.findViewById(R.id.hintTextId);
        SocialTestSupport.waitFor(() -> seconds.getText().toString().matches("[3-9]"));
        assertTrue("the recorder counts 3 s: " + seconds.getText(), seconds.getText().toString().matches("[3-9]"));
        AppTestSupport.tap(page.findViewById(R.id.stopButtonId));
        View keep = page.findViewById(R.id.confirmButtonId);
        SocialTestSupport.waitFor(() -> keep.isShown() && keep.getWidth() > 0);
        // she plays the take by the recorder's play (播放), which gives way to its pause (暂停) while it plays, and stops it there
        View recorder = page.findViewById(R.id.publish_recorder);
        AppTestSupport.tap(recorder.findViewById(R.id.playButtonId));
        assertTrue("the take plays", recorder.findViewById(R.id.pauseButtonId).isShown());
        AppTestSupport.tap(recorder.findViewById(R.id.pauseButtonId));
        assertTrue("the take stopped", recorder.findViewById(R.id.playButtonId).isShown());
        AppTestSupport.tap(keep);
        View row = page.findViewById(R.id.publish_voice_player);
        assertTrue("the take is on the page", row.isShown());
        AppTestSupport.tap(row.findViewById(R.id.playButtonId)); // and plays it again from its row on the page
        assertTrue("the take plays on the page", row.findViewById(R.id.pauseButtonId).isShown());

        publish(page, "Sunny afternoon");
        SocialTestSupport.waitFor(() -> !articles(server).isEmpty());
        assertEquals(1, articles(server).size());
        JSONObject post = articles(server).get(0);
        assertEquals(String.valueOf(me.userId), post.getString("user_id"));
        assertTrue(post.getString("content"), post.getString("content").endsWith("Sunny afternoon"));
        assertEquals(10004, post.getIntValue("mood_id"));
        assertEquals("Sunset", post.getJSONArray("topic_list").getJSONObject(0).getString("title"));
        JSONObject place = post.getJSONObject("location_info");
        assertEquals("上海市外滩", place.getString("loca_summary"));
        assertEquals("上海市黄浦区中山东一路", place.getString("loca_description"));
        assertEquals(31.2400, place.getDoubleValue("latitude"), 1e-9);
        assertEquals(121.4900, place.getDoubleValue("longitude"), 1e-9);
        // the take was stored by the OSS stand-in, as the microphone wrote it
        String voice = post.getString("voice_url");
        assertNotNull("the post has her voice", voice);
        assertTrue(post.toJSONString(), post.getIntValue("voice_time") >= 3);
        assertArrayEquals(Microphone.TAKE, ((Map<String, byte[]>) server.state().get("oss.objects")).get(voice.substring(voice.indexOf("/feed-oss/") + "/feed-oss/".length())));
        JSONArray images = post.getJSONArray("img_urls");
        assertEquals("both photos", 2, images.size());
        for (Object o : images) {
            // each photo was stored by the OSS stand-in under its address
            String url = ((JSONObject) o).getString("image_url");
            byte[] stored = ((Map<String, byte[]>) server.state().get("oss.objects")).get(url.substring(server.getBaseUrl().length() + "/feed-oss/".length()));
            assertNotNull(url, stored);
            assertEquals(((JSONObject) o).getIntValue("width"), BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
        }
        SocialTestSupport.waitFor(page::isFinishing);
        assertTrue("publish page closed", page.isFinishing());

        // a video: the camera answers with her clip (576x1024) and its first frame (72x128); posted, her card on the feed shows the frame in the clip's shape
        File clip = new File(app.getFilesDir(), "walk.mp4"), cover = new File(app.getFilesDir(), "walk.jpg");
        java.nio.file.Files.write(clip.toPath(), Microphone.TAKE);
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 576, 1024);
        format.setLong(MediaFormat.KEY_DURATION, 3_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.getAbsolutePath()), format, new byte[0]);
        Bitmap frame = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(30, 160, 90));
        try (FileOutputStream out = new FileOutputStream(cover)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PublishActivityVer2 second = openFromMoodEntry(SocialTestSupport.openSocialHome(R.id.social_tab_discovery), new Intent().putExtra("isVideo", true).putExtra("videoUrl", clip.getAbsolutePath()).putExtra("firstFramePath", cover.getAbsolutePath()));
        SocialTestSupport.waitFor(() -> SocialTestSupport.text(second.findViewById(R.id.publish_topic_list), "Sunset") != null); // her topic is recommended beside 推荐话题: she picks it
        AppTestSupport.tap((View) SocialTestSupport.text(second.findViewById(R.id.publish_topic_list), "Sunset").getParent());
        publish(second, "Walk by the river");
        Intent[] comp = new Intent[1]; // the system starts the app's video service as it asks
        SocialTestSupport.waitFor(() -> {
            for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) if ("video_comp".equals(s.getAction())) comp[0] = s;
            return comp[0] != null;
        });
        videoService.withIntent(comp[0]).startCommand(0, 1);
        SocialTestSupport.waitFor(() -> articles(server).size() == 2);
        assertEquals("the recommended topic", "Sunset", articles(server).get(1).getJSONArray("topic_list").getJSONObject(0).getString("title"));
        assertEquals("the clip's size sent", "576x1024", articles(server).get(1).getIntValue("video_width") + "x" + articles(server).get(1).getIntValue("video_height"));
        View feed = SocialTestSupport.openSocialHome(R.id.social_tab_discovery).getWindow().getDecorView();
        SocialTestSupport.waitFor(() -> SocialTestSupport.holding(feed, OpusView.class, "Walk by the river") != null);
        ImageView shown = SocialTestSupport.find(SocialTestSupport.holding(feed, OpusView.class, "Walk by the river").findViewById(R.id.dynamic_media_layout), ImageView.class);
        SocialTestSupport.waitFor(() -> shown.isShown() && shown.getDrawable() instanceof BitmapDrawable && Color.green(((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0)) > 120);
        assertTrue("her clip's frame on the card", shown.isShown() && shown.getDrawable() instanceof BitmapDrawable && Color.green(((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0)) > 120);
        assertTrue(shown.getWidth() + "x" + shown.getHeight() + " in the clip's shape", shown.getHeight() > 0 && Math.abs(shown.getWidth() * 128 - shown.getHeight() * 72) < 128);

        // three more clips, posted before the video service takes any: the feed's bar shows one sending, and her 删除 there drops
        // every post still waiting; a fourth clip posted after it is published, and none of the three
        int posted = articles(server).size();
        Intent walk = new Intent().putExtra("isVideo", true).putExtra("videoUrl", clip.getAbsolutePath()).putExtra("firstFramePath", cover.getAbsolutePath());
        AppointmentActivity feedTab = null;
        for (String lap : new String[] {"First lap", "Second lap", "Third lap"}) publish(openFromMoodEntry(feedTab = SocialTestSupport.openSocialHome(R.id.social_tab_discovery), walk), lap);
        View bar = feedTab.findViewById(R.id.opusProgressBar); // the feed she posted the third from shows it sending
        SocialTestSupport.waitFor(bar::isShown);
        AppTestSupport.tap(bar.findViewById(R.id.opus_delete_button));
        AppTestSupport.tap(SocialTestSupport.text(shadowOf(app).getLatestPopupWindow().getContentView(), "删除"));
        publish(openFromMoodEntry(SocialTestSupport.openSocialHome(R.id.social_tab_discovery), walk), "Fourth lap");
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) if ("video_comp".equals(s.getAction())) videoService.withIntent(s).startCommand(0, 1);
        SocialTestSupport.waitFor(() -> articles(server).size() > posted);
        for (int i = 0; i < 20; i++) { // the deleted clips went to the service before it: 2 s more, and any of them would be published
            Thread.sleep(100);
            AppTestSupport.idle(100);
        }
        assertEquals("only the clip posted after the delete", 1, articles(server).size() - posted);
        assertTrue(articles(server).get(posted).getString("content"), articles(server).get(posted).getString("content").endsWith("Fourth lap"));
    }
}
