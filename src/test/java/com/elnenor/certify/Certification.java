package com.elnenor.certify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.socialitylib.realavatarupload.ReloadAvatarActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import app.dialog.UserPrefs;

import app.res.IdRes2;

/**
 * Real-person certification as a member passes it when the app asks for it: the "certify first"
 * dialog's confirm button, the avatar page's "take photo", the certification camera's shoot
 * button. Tests using it add {@link JpegCamera} and AppTestSupport.NumericHosts to their shadows.
 */
public final class Certification {
    private Certification() {
    }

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

    /** Taps the visible view in the tree showing the given text (or its clickable parent), as a user does. */
    public static void clickText(View root, String text) {
        for (int attempt = 0; ; attempt++) {
            View v = find(root, text);
            assertNotNull("\"" + text + "\" on screen", v);
            while (!v.isClickable()) v = (View) v.getParent();
            try {
                AppTestSupport.tap(v);
                return;
            } catch (AssertionError e) { // a list bound anew while she looked put the word on another row: she taps it there
                if (v.isShown() || attempt == 5) throw e;
            }
        }
    }

    public static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The "certify first" dialog is up over host: the member confirms, takes the certification photo, and comes back to host. */
    @SuppressWarnings("unchecked")
    public static void passFromDialog(Activity host) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Bitmap face = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.rgb(200, 160, 140));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        face.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        JpegCamera.jpeg = bytes.toByteArray();

        PopupWindow dialog = shadowOf(app).getLatestPopupWindow();
        assertNotNull("the certify-first dialog", dialog);
        AppTestSupport.waitFor(() -> find(dialog.getContentView(), app.getString(R.string.identify_positive)) != null); // she waits for the dialog to show its words
        clickText(dialog.getContentView(), app.getString(R.string.identify_positive));
        Intent toReload = shadowOf(host).getNextStartedActivity();
        assertNotNull("the avatar page opens", toReload);
        assertEquals(ReloadAvatarActivity.class.getName(), toReload.getComponent().getClassName());
        ReloadAvatarActivity reload = AppTestSupport.launch(ReloadAvatarActivity.class, toReload);
        AppTestSupport.tap(reload.findViewById(IdRes2.takePhotoLayout));
        Intent certify = shadowOf(reload).getNextStartedActivity();
        ResolveInfo target = app.getPackageManager().resolveActivity(certify, 0);
        assertNotNull("an activity handles " + certify.getAction(), target);
        CertifyActivity page = AppTestSupport.launch(CertifyActivity.class, new Intent(certify).setClassName(target.activityInfo.packageName, target.activityInfo.name));
        SurfaceView preview = (SurfaceView) ((ViewGroup) page.findViewById(R.id.certify_preview)).getChildAt(0);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder);
            c.surfaceChanged(holder, 0, 720, 1280);
        }
        // the screen blinks off and on: the preview's surface goes and comes back at once, and the camera stays open
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceDestroyed(holder);
            c.surfaceCreated(holder);
            c.surfaceChanged(holder, 0, 720, 1280);
        }
        AppTestSupport.idle(300);
        AppTestSupport.tap(page.findViewById(R.id.certify_shoot));
        AppTestSupport.waitFor(page::isFinishing);
        assertEquals("certification photo sent", Activity.RESULT_OK, shadowOf(page).getResultCode());
        // the photo is in the OSS bucket, its key with the member's profile, now under review
        Map<String, Object> state = AppTestSupport.backend().state();
        JSONObject profile = ((Map<String, JSONObject>) state.get("social.profiles")).get(UserPrefs.getUserId(app));
        String key = profile.getString("authentication_photo_url");
        assertEquals("2", profile.getString("authenticate_status"));
        Map<String, byte[]> objects = (Map<String, byte[]>) state.get("oss.objects");
        String stored = objects.keySet().stream().filter(key::endsWith).findFirst().orElse(null);
        assertNotNull("the photo " + key + " is in the OSS bucket", stored);
        assertEquals(JpegCamera.jpeg.length, objects.get(stored).length);
        shadowOf(reload).receiveResult(certify, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        AppTestSupport.idle(1000);
        shadowOf(host).receiveResult(toReload, shadowOf(reload).getResultCode(), shadowOf(reload).getResultIntent());
        AppTestSupport.idle(1000);
    }
}
