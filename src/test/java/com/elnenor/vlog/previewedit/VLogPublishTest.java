package com.elnenor.vlog.previewedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elnenor.camera21.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Job 11: "save and publish" in the vlog editor opens the social publish page with the saved video. */
@RunWith(RobolectricTestRunner.class)
public class VLogPublishTest {
    @Test
    public void savedVlogOpensPublishPage() throws Exception {
        VLogPreviewEditActivity edit = VLogEditTest.openEditor();
        VLogEditTest.tap(VLogEditTest.control(edit, "pushView"));
        assertNotNull("export started", edit.saveCallback);
        assertTrue(edit.returnAfterSave);

        // The encoder (MediaCodec) can't run here: end the export as SaveCallback does on success.
        String saved = edit.getFilesDir() + "/rec_1.mp4";
        edit.pendingVideoPath = saved;
        edit.saveCallback.onFinish(true);
        edit.saveCallback = null;
        AppTestSupport.idle(1500);
        VLogEditTest.tap(VLogEditTest.control(edit, "pushView"));

        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && (next.getComponent() == null
                || !next.getComponent().getClassName().endsWith("PublishActivityVer2"))) {
            next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("publish page started", next);
        assertEquals("com.elnenor.socialitylib.publish.PublishActivityVer2", next.getComponent().getClassName());
        assertEquals(saved, next.getStringExtra("videoUrl"));
    }
}
