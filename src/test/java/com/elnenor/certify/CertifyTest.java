package com.elnenor.certify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.mineedit.RegisterInfoTest;
import com.elnenor.socialitylib.realavatarupload.ReloadAvatarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.dialog.UserPrefs;
import app.res.IdRes2;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/** Job 41 (certification): ReloadAvatarActivity's "take photo" sends the certify action, which opens CertifyActivity; the shot goes to the OSS bucket, its url to user/user-authentication, and the page closes with RESULT_OK. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestSupport.NumericHosts.class, CertifyTest.JpegCamera.class})
public class CertifyTest {
    /** The sandbox camera hands over an empty picture; this one hands over a JPEG, as a device does. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        static byte[] jpeg;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            jpegCallback.onPictureTaken(jpeg, null);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void photoIsSubmittedForCertification() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AppTestSupport.installSigned();
        AccountEndpoints.User u = new AccountEndpoints.User();
        u.userId = 900141;
        u.accessToken = "tok-141";
        ((Map<String, AccountEndpoints.User>) server.state().computeIfAbsent("account.users",
                k -> new ConcurrentHashMap<String, AccountEndpoints.User>())).put("86:13900000141", u);
        UserPrefs.setUserId(RuntimeEnvironment.getApplication(), "900141");
        UserPrefs.setToken(RuntimeEnvironment.getApplication(), "tok-141");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Bitmap face = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.rgb(200, 160, 140));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        face.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        JpegCamera.jpeg = bytes.toByteArray();

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionChecker2.startReloadAvatar(from);
        ReloadAvatarActivity reload = AppTestSupport.launch(ReloadAvatarActivity.class, shadowOf(from).getNextStartedActivity());
        reload.findViewById(IdRes2.takePhotoLayout).performClick();
        Intent certify = shadowOf(reload).getNextStartedActivity();
        assertNotNull("the certify action is sent", certify);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(certify, 0);
        assertNotNull("an activity handles " + certify.getAction(), target);
        assertEquals(CertifyActivity.class.getName(), target.activityInfo.name);

        CertifyActivity page = AppTestSupport.launch(CertifyActivity.class, certify.setClassName(target.activityInfo.packageName, target.activityInfo.name));
        SurfaceView preview = (SurfaceView) ((ViewGroup) page.findViewById(R.id.certify_preview)).getChildAt(0);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder);
            c.surfaceChanged(holder, 0, 720, 1280);
        }
        page.findViewById(R.id.certify_shoot).performClick();
        for (int i = 0; i < 300 && !page.isFinishing(); i++) {
            Thread.sleep(20);
            AppTestSupport.idle(100);
        }
        assertTrue("closed after the upload", page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        JSONObject profile = ((Map<String, JSONObject>) server.state().get("social.profiles")).get("900141");
        String key = profile.getString("authentication_photo_url");
        assertNotNull("the certification photo reached the backend", key);
        assertEquals("2", profile.getString("authenticate_status"));
        Map<String, byte[]> objects = (Map<String, byte[]>) server.state().get("oss.objects");
        String stored = objects.keySet().stream().filter(key::endsWith).findFirst().orElse(null);
        assertNotNull("the photo " + key + " is in the OSS bucket", stored);
        assertEquals(JpegCamera.jpeg.length, objects.get(stored).length);
    }
}
