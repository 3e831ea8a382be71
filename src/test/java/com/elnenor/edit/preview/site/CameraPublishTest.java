package com.elnenor.edit.preview.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.camera21.SocialGoMainActivity;
import com.elnenor.edit.preview.PreviewPageV4;
import com.elnenor.socialitylib.publish.PublishActivityVer2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import cn.garmevio.albumlibs.model.Media;

/** Job 7: "save and publish" on the shot's review page (PreviewSite.publishCameraResult → 9006) opens the publish page with the photo. */
@RunWith(RobolectricTestRunner.class)
public class CameraPublishTest {
    @Test
    public void savedShotArrivesInPublishPage() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // the camera as the app's start opens it (job 5), a shot taken (job 6's review page)
        SocialGoMainActivity go = AppTestSupport.launch(SocialGoMainActivity.class,
                new Intent("com.elnenor.camera21.sociality.action.normal_camera").setClass(app, SocialGoMainActivity.class));
        AppTestSupport.idle(2000);
        File shot = new File(app.getCacheDir(), "shot.jpg");
        try (FileOutputStream fos = new FileOutputStream(shot)) {
            Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, fos);
        }
        Object page = go.getCurrentPage();
        Field lf = page.getClass().getDeclaredField("cameraLayout");
        lf.setAccessible(true);
        Object layout = lf.get(page);
        Method shotTaken = layout.getClass().getDeclaredMethod("openBeautyPage", Object.class, boolean.class);
        shotTaken.setAccessible(true);
        shotTaken.invoke(layout, shot.getAbsolutePath(), false);
        AppTestSupport.idle(2000);
        assertTrue(String.valueOf(go.getCurrentPage()), go.getCurrentPage() instanceof PreviewPageV4);
        PreviewPageV4 preview = (PreviewPageV4) go.getCurrentPage();

        // the user taps "save and publish"
        View publish = preview.findViewById(R.id.iv_save_publish);
        long t = SystemClock.uptimeMillis();
        publish.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        publish.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 2, 2, 0));
        publish.performClick();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            AppTestSupport.idle(100);
            Thread.sleep(20);
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(PublishActivityVer2.class.getName())) {
                    next = started;
                }
            }
        }
        assertNotNull("publish page started", next);
        Field saved = PreviewPageV4.class.getDeclaredField("lastBeautyPath");
        saved.setAccessible(true);
        String photo = (String) saved.get(preview);

        // the publish page shows the photo handed on
        PublishActivityVer2 pub = AppTestSupport.launch(PublishActivityVer2.class, next);
        Field ff = PublishActivityVer2.class.getDeclaredField("fragment");
        ff.setAccessible(true);
        Object fragment = ff.get(pub);
        Field rf = fragment.getClass().getDeclaredField("imageRecycler");
        rf.setAccessible(true);
        ArrayList<Media> shown = (ArrayList<Media>) rf.get(fragment).getClass().getMethod("getImages").invoke(rf.get(fragment));
        assertEquals(1, shown.size());
        assertEquals(photo, shown.get(0).path);
        assertTrue(new File(shown.get(0).path).length() > 0);
    }
}
