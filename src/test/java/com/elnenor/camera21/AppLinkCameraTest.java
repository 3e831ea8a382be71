package com.elnenor.camera21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.elnenor.camera.site.CameraPageSite;
import com.elnenor.camera2.CameraPageV3;
import com.elnenor.tracker.STLicenseCheck;
import app.prefs.PrefsStore;
import cn.garmevio.tianutils.FileUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 5: app link camera21://page?open=0 opens the camera (SocialGoMainActivity normal_camera → CameraPageV3);
 *  then job 8 (composition lines), job 6 (review and save the shot) and job 48 (screenshot share). */
@RunWith(RobolectricTestRunner.class)
public class AppLinkCameraTest {
    @Test
    public void appLinkOpensCameraPage() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        Application app = RuntimeEnvironment.getApplication();
        // the user grants what the app asks for
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // the first-run guide was already seen on this version
        PrefsStore.putString(app, "boot_guide_version", Integer.toString(FileUtils2.getVersionCode(app)));
        MainActivity main = AppTestSupport.launch(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("camera21://page?open=0")));
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.findViewById(R.id.privacy_authorize) != null) {
            privacy.findViewById(R.id.privacy_authorize).performClick();
        }
        AppTestSupport.idle(10000);

        Intent next, camera = null;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("started: " + next);
            if (next.getComponent() != null && next.getComponent().getClassName().equals(SocialGoMainActivity.class.getName())) {
                camera = next;
            }
        }
        System.out.println("main page: " + main.getCurrentPage());
        assertNotNull("SocialGoMainActivity started", camera);
        assertEquals("com.elnenor.camera21.sociality.action.normal_camera", camera.getAction());

        SocialGoMainActivity go = AppTestSupport.launch(SocialGoMainActivity.class, camera);
        AppTestSupport.idle(2000);
        Object page = go.getCurrentPage();
        System.out.println("page: " + page);
        assertTrue(String.valueOf(page), page instanceof CameraPageV3);
        assertTrue(((CameraPageV3) page).getSite() instanceof CameraPageSite);
        // job 6: the shot goes to the review page (PreviewSite → PreviewPageV4)
        java.io.File shot = new java.io.File(app.getCacheDir(), "shot.jpg");
        try (java.io.FileOutputStream fos = new java.io.FileOutputStream(shot)) {
            android.graphics.Bitmap.createBitmap(48, 64, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, fos);
        }
        java.lang.reflect.Field lf = CameraPageV3.class.getDeclaredField("cameraLayout");
        lf.setAccessible(true);
        Object layout = lf.get(page);
        // job 8: composition lines (CameraLineSite → CameraLinePageV2), then back to the camera
        java.lang.reflect.Method lines = layout.getClass().getDeclaredMethod("openCompositionSite");
        lines.setAccessible(true);
        lines.invoke(layout);
        AppTestSupport.idle(2000);
        System.out.println("lines: " + go.getCurrentPage());
        assertTrue(String.valueOf(go.getCurrentPage()), go.getCurrentPage() instanceof com.elnenor.camera.teacheline.CameraLinePageV2);
        go.onBackPressed();
        AppTestSupport.idle(2000);
        System.out.println("back: " + go.getCurrentPage());
        assertTrue(String.valueOf(go.getCurrentPage()), go.getCurrentPage() == page);
        java.lang.reflect.Method shotTaken = layout.getClass().getDeclaredMethod("openBeautyPage", Object.class, boolean.class);
        shotTaken.setAccessible(true);
        shotTaken.invoke(layout, shot.getAbsolutePath(), false);
        AppTestSupport.idle(2000);
        System.out.println("preview: " + go.getCurrentPage());
        assertTrue(String.valueOf(go.getCurrentPage()), go.getCurrentPage() instanceof com.elnenor.edit.preview.PreviewPageV4);
        com.elnenor.edit.preview.PreviewPageV4 preview = (com.elnenor.edit.preview.PreviewPageV4) go.getCurrentPage();
        android.view.View save = preview.findViewById(R.id.iv_only_save);
        long t = android.os.SystemClock.uptimeMillis();
        save.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 2, 2, 0));
        save.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 80, android.view.MotionEvent.ACTION_UP, 2, 2, 0));
        save.performClick();
        java.lang.reflect.Field saved = preview.getClass().getDeclaredField("lastSavedPath");
        saved.setAccessible(true);
        for (int i = 0; i < 50 && saved.get(preview) == null; i++) {
            AppTestSupport.idle(100);
            Thread.sleep(20);
        }
        System.out.println("saved: " + saved.get(preview));
        assertNotNull("photo saved", saved.get(preview));
        assertTrue(new java.io.File((String) saved.get(preview)).length() > 0);
        // job 48: a screenshot taken while the camera activity is shown offers to share it
        go.onScreenshotTaken(null, shot.getAbsolutePath());
        AppTestSupport.idle(1000);
        java.lang.reflect.Field popup = SocialGoMainActivity.class.getDeclaredField("popupDialog");
        popup.setAccessible(true);
        System.out.println("screenshot popup: " + popup.get(go));
        assertTrue(popup.get(go) instanceof com.elnenor.album.ui.ScreenShareDialog);
        assertTrue("share dialog shown", ((android.app.Dialog) popup.get(go)).isShowing());
        // the face SDK licence stand-in refuses; the check stays in force
        assertFalse(STLicenseCheck.checkLicense(app));
    }
}
