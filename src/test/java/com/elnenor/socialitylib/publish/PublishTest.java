package com.elnenor.socialitylib.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.elnenor.booting.SocialLaunchHelper;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.mqttchat.OpusVideoCompService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.dialog.UserPrefs;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingStorage;
import cn.garmevio.albumlibs.model.Media;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/** Job 33: a photo picked on the discovery page opens the publish page; text + photo are published (photo to the OSS stand-in, post by article/article/create). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.NumericHosts.class)
public class PublishTest {
    /** A signed-in member the backend knows; returns the backend. */
    @SuppressWarnings("unchecked")
    public static BackendServer signIn(long id, String nickname) throws Exception {
        BackendServer server = AppTestSupport.backend();
        AppTestSupport.installSigned();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        AccountEndpoints.User u = new AccountEndpoints.User();
        u.userId = id;
        u.accessToken = "tok-" + id;
        u.nickname = nickname;
        u.userIcon = server.getBaseUrl() + "/feed-oss/icon/" + id + ".jpg";
        ((Map<String, AccountEndpoints.User>) server.state().computeIfAbsent("account.users",
                k -> new ConcurrentHashMap<String, AccountEndpoints.User>())).put("86:139" + id, u);
        // signed in on the app's account, which the social centre takes over when it opens
        SettingInfo login = SettingStorage.getSettingsCompat(app);
        login.setUserId(String.valueOf(id));
        login.setAccessToken(u.accessToken);
        SettingStorage.getInstance().commit(app);
        UserPrefs.setUserId(app, String.valueOf(id));
        UserPrefs.setToken(app, u.accessToken);
        // a registered member: cartoon avatar made and dating field chosen (job 31)
        JSONObject profile = new JSONObject();
        profile.put("cartoon_icon", server.getBaseUrl() + "/feed-oss/cartoon/" + id + ".png");
        profile.put("dating_field", com.alibaba.fastjson.JSON.parseArray("[{\"dating_field_id\":1,\"dating_field_name\":\"Travel\"}]"));
        ((Map<String, JSONObject>) server.state().computeIfAbsent("social.profiles",
                k -> new ConcurrentHashMap<String, JSONObject>())).put(String.valueOf(id), profile);
        return server;
    }

    /** The social home (event 9002) with its discovery tab shown. */
    public static AppointmentActivity openDiscovery() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SocialLaunchHelper.openSocialCenter(host, null);
        Intent started = shadowOf(host).getNextStartedActivity();
        if (started == null) started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AppointmentActivity home = AppTestSupport.launch(AppointmentActivity.class, started);
        home.findViewById(R.id.social_tab_discovery).performClick();
        AppTestSupport.idle(1000);
        return home;
    }

    @SuppressWarnings("unchecked")
    static List<JSONObject> articles(BackendServer server) {
        return (List<JSONObject>) server.state().getOrDefault("social.articles", new ArrayList<JSONObject>());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void photoPostIsPublished() throws Exception {
        BackendServer server = signIn(900333, "Ann");
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getFilesDir(), "picked.jpg");
        Bitmap bmp = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(200, 120, 60));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AppointmentActivity home = openDiscovery();
        Fragment discovery = home.getSupportFragmentManager().findFragmentByTag("tab_discovery");
        // the photo picker answers the discovery page with the picked photo
        ArrayList<Media> picked = new ArrayList<>();
        picked.add(new Media(1, "image/jpeg", photo.getAbsolutePath(), photo.length(), 0, null, 0));
        discovery.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("check_imgs", picked));
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(PublishActivityVer2.class.getName()))) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("publish page started", next);

        // binding the app's own video service hands back its binder, as on a device
        Intent bind = new Intent(app, OpusVideoCompService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(OpusVideoCompService.class, bind).create().get().onBind(bind));
        PublishActivityVer2 page = AppTestSupport.launch(PublishActivityVer2.class, next);
        ((EditText) page.findViewById(R.id.publish_content_edit)).setText("Sunny afternoon");
        AppTestSupport.idle(200);
        assertTrue("publish enabled", page.findViewById(R.id.publish_submit).isEnabled());
        // the first tap has the publish gate (PermissionChecker2) load my info ("refreshing user data"); a few seconds later the next one publishes
        page.findViewById(R.id.publish_submit).performClick();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            AppTestSupport.idle(100);
        }
        page.findViewById(R.id.publish_submit).performClick();
        for (int i = 0; i < 200 && articles(server).isEmpty(); i++) {
            Thread.sleep(50);
            AppTestSupport.idle(100);
        }
        assertTrue("publish page closed", page.isFinishing());
        assertEquals(1, articles(server).size());
        JSONObject post = articles(server).get(0);
        assertEquals("900333", post.getString("user_id"));
        assertEquals("Sunny afternoon", post.getString("content"));
        assertEquals(1, post.getIntValue("type"));
        String url = post.getJSONArray("img_urls").getJSONObject(0).getString("image_url");
        assertTrue(url, url.startsWith(server.getBaseUrl()));
        // the photo was stored by the OSS stand-in under that address
        byte[] stored = ((Map<String, byte[]>) server.state().get("oss.objects")).get(url.substring(server.getBaseUrl().length() + "/feed-oss/".length()));
        assertNotNull(stored);
        Bitmap uploaded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertNotNull(uploaded);
        assertEquals(post.getJSONArray("img_urls").getJSONObject(0).getIntValue("width"), uploaded.getWidth());
    }
}
