package com.elnenor.camera21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;

/** Job 16: an image shared (ACTION_SEND) from another app opens the photo editor; mirrored and saved, the picture written keeps the photo's own aspect. */
@RunWith(RobolectricTestRunner.class)
public class SendImageEditTest {
    @Test
    public void sharedImageEditedAndSaved() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // a photo served by another app's provider
        Uri uri = Uri.parse("content://com.example.gallery/images/1");
        // Registered before launch, because the intent carries only the URI and the app reads the
        // bytes through the content resolver.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(EditToolsTest.photo()));
        MainActivity main = EditToolsTest.editor(AppTestSupport.launch(MainActivity.class,
                new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)));

        EditToolsTest.tap(main, EditToolsTest.text(main, R.string.edit_clip));
        EditToolsTest.tap(main, EditToolsTest.text(main, R.string.edit_flip));
        EditToolsTest.word(main, R.string.crop_flip_h);
        EditToolsTest.word(main, R.string.finish);
        EditToolsTest.tap(main, EditToolsTest.text(main, R.string.page_preview_save_and_publish));
        Bitmap saved = EditToolsTest.lastEdit();
        // The delta form of assertEquals checks |240h - 180w| <= 2w, a 4:3 aspect within w/120
        // pixels of height: for a 480-wide picture, heights 356 to 364 pass; the size string is
        // the failure message.
        assertEquals(saved.getWidth() + "x" + saved.getHeight(), 240 * saved.getHeight(), 180 * saved.getWidth(), 2 * saved.getWidth());
    }
}
