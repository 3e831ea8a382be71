package com.elnenor.camera21;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** Job 16: an image shared (ACTION_SEND) from another app opens the photo editor. */
@RunWith(RobolectricTestRunner.class)
public class SendImageEditTest {
    @Test
    public void sharedImageOpensEditor() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        // a small PNG made for the run, served by another app's provider
        Bitmap bmp = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://com.example.gallery/images/1");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));

        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri);
        MainActivity main = AppTestSupport.launch(MainActivity.class, intent);
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.findViewById(R.id.privacy_authorize) != null) {
            privacy.findViewById(R.id.privacy_authorize).performClick();
        }
        AppTestSupport.idle(3000);

        Object page = main.getCurrentPage();
        System.out.println("page: " + page);
        assertNotNull(page);
        assertTrue(String.valueOf(page), page instanceof com.elnenor.edit.EditPageV2);
        assertTrue(main.getSite() != null);
    }
}
