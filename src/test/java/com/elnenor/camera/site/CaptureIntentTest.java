package com.elnenor.camera.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.MainActivity;
import com.elnenor.camera21.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/** Job 13: another app's IMAGE_CAPTURE intent opens the camera page for a result. */
@RunWith(RobolectricTestRunner.class)
public class CaptureIntentTest {
    @Test
    public void imageCaptureOpensResultCamera() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the caller's output Uri, served by the caller's provider
        Uri out = Uri.parse("content://com.example.caller.files/capture.jpg");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(out, written);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
        MainActivity main = AppTestSupport.launch(MainActivity.class, intent);
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.findViewById(R.id.privacy_authorize) != null) {
            privacy.findViewById(R.id.privacy_authorize).performClick();
        }
        AppTestSupport.idle(3000);

        Object page = main.getCurrentPage();
        System.out.println("page: " + page);
        assertNotNull(page);
        assertTrue(String.valueOf(page), page instanceof com.elnenor.camera2.CameraPageV3);
        CameraPageSite site = ((com.elnenor.camera2.CameraPageV3) page).getSite();
        assertTrue(String.valueOf(site), site instanceof CameraMainResultSite);

        // the shot the camera hands its site: a small JPEG made for the run
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        try (FileOutputStream fos = new FileOutputStream(shot)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, fos);
        }
        HashMap<String, Object> result = new HashMap<>();
        result.put("final_beauty_path", shot.getAbsolutePath());
        site.openEditPreview(main, result);
        AppTestSupport.idle(500);
        assertTrue("finished", main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        assertEquals(out, shadowOf(main).getResultIntent().getData());
        assertEquals(shot.length(), written.size());
    }
}
