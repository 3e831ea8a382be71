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

import com.elnenor.vlog.previewedit.VLogEditTest;
import com.elnenor.camera2.CameraPageV3;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.CameraSteps;
import com.elnenor.camera21.FirstRun;
import com.elnenor.camera21.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;


/**
 * Job 13: another app's IMAGE_CAPTURE without an output Uri gets the shot back as the "data"
 * thumbnail; its VIDEO_CAPTURE opens the camera in video mode, whose shutter records the clip
 * that goes back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = VLogEditTest.Recorder.class)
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

        // VIDEO_CAPTURE: the camera comes up in video mode with its recorder; the host stops at
        // the take (README), whose reports reach the camera as the recorder makes them
        MainActivity video = AppTestSupport.launch(MainActivity.class, new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
        AppTestSupport.idle(2000);
        CameraSteps.tap(video.findViewById(com.elnenor.camera21.R.id.iv_shutter));
        File clip = new File(video.getFilesDir(), "take_13.mp4");
        java.nio.file.Files.write(clip.toPath(), new byte[4096]);
        assertNotNull("the video mode's recorder", VLogEditTest.Recorder.listener);
        VLogEditTest.Recorder.listener.onRecordFinished(true, 3000, clip.getPath());
        VLogEditTest.Recorder.listener.onRecordSaved(3000, clip.getPath());
        AppTestSupport.idle(3000);
        assertTrue("finished", video.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
        assertEquals(clip.getPath(), shadowOf(video).getResultIntent().getData().getPath());
    }
}
