package com.elnenor.socialitylib.realavatarupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.alibaba.fastjson.JSONObject;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.mineedit.RegisterInfoTest;
import com.elnenor.socialitylib.toolspage.ImageClipAvtivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.dialog.UserPrefs;
import app.res.IdRes2;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/** Job 41: PermissionChecker2.startRealAvatar opens RealAvatarNewActivity; the picked photo goes to the OSS bucket, its record to the social API, and the page closes with the uploaded photo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.NumericHosts.class)
public class RealAvatarTest {
    @Test
    @SuppressWarnings("unchecked")
    public void pickedPhotoIsUploaded() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AppTestSupport.installSigned();
        AccountEndpoints.User u = new AccountEndpoints.User();
        u.userId = 900041;
        u.accessToken = "tok-41";
        ((Map<String, AccountEndpoints.User>) server.state().computeIfAbsent("account.users",
                k -> new ConcurrentHashMap<String, AccountEndpoints.User>())).put("86:13900000041", u);
        UserPrefs.setUserId(RuntimeEnvironment.getApplication(), "900041");
        UserPrefs.setToken(RuntimeEnvironment.getApplication(), "tok-41");

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionChecker2.startRealAvatar(from);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(RealAvatarNewActivity.class.getName(), next.getComponent().getClassName());
        RealAvatarNewActivity page = AppTestSupport.launch(RealAvatarNewActivity.class, next);

        page.findViewById(IdRes2.upload_button).performClick();
        Intent picker = shadowOf(page).getNextStartedActivity();
        assertNotNull("the photo picker opens", picker);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        Bitmap bmp = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(200, 160, 140));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(ImageClipAvtivity.outPathKey, photo.getAbsolutePath()));
        for (int i = 0; i < 300 && !page.isFinishing(); i++) {
            Thread.sleep(20);
            AppTestSupport.idle(100);
        }
        assertTrue("closed after the upload", page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(photo.getAbsolutePath(), shadowOf(page).getResultIntent().getStringExtra("uploadImgPath"));
        JSONObject profile = ((Map<String, JSONObject>) server.state().get("social.profiles")).get("900041");
        String key = profile.getString("user_icon");
        assertNotNull("the photo record reached the backend", key);
        Map<String, byte[]> objects = (Map<String, byte[]>) server.state().get("oss.objects");
        String stored = objects.keySet().stream().filter(key::endsWith).findFirst().orElse(null);
        assertNotNull("the photo " + key + " is in the OSS bucket", stored);
        assertEquals(photo.length(), objects.get(stored).length);
    }
}
