package com.elnenor.camera.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;

import com.elnenor.camera2.CameraPageV3;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.CameraSteps;
import com.elnenor.camera21.FirstRun;
import com.elnenor.camera21.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 13: another app's IMAGE_CAPTURE without an output Uri gets the shot back as the "data" thumbnail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureIntentTest {
    @Test
    public void imageCaptureAnswersWithThumbnail() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        MainActivity main = FirstRun.start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        assertTrue(String.valueOf(main.getCurrentPage()), main.getCurrentPage() instanceof CameraPageV3);
        assertTrue(((CameraPageV3) main.getCurrentPage()).getSite() instanceof CameraMainResultSite);

        int shot = Color.rgb(0x50, 0x20, 0x50);
        CameraSteps.shoot(main, shot, 300, 400);
        assertTrue("finished", main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        Intent result = shadowOf(main).getResultIntent();
        // nothing of the app's private storage is handed out
        assertNull(result.getData());
        Bitmap thumb = result.getParcelableExtra("data");
        assertNotNull("thumbnail", thumb);
        assertTrue(thumb.getWidth() <= 256 && thumb.getHeight() <= 256);
        assertEquals(shot, thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2));
    }
}
