package com.elnenor.vlog.previewedit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;

import com.elnenor.camera21.AppTestSupport;
import com.elnenor.videotemplatelibs.gles.filter.common.entry.UnCoverFrame;
import com.elnenor.videotemplatelibs.rhythm.entity.Image;
import com.elnenor.videotemplatelibs.template.bean.MusicRhythmData;
import com.elnenor.videotemplatelibs.template.bean.MusicTemplateBean;
import com.elnenor.videotemplatelibs.template.bean.OrderType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Job 9: a clip just recorded opens in the vlog editor as the camera opens it. */
@RunWith(RobolectricTestRunner.class)
public class VLogEditTest {
    /** Opens the editor on a clip made for the run, with the extras CameraPageSite.openVlogPreviewEdit puts. */
    static VLogPreviewEditActivity openEditor() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        File clip = new File(app.getFilesDir(), "rec_1.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[4096]);
        }
        Image image = new Image(clip.getPath(), 1, new UnCoverFrame());
        image.setDuration(3000);
        image.setWidth(720);
        image.setHeight(1280);
        MusicRhythmData data = new MusicRhythmData();
        data.orderType = OrderType.ORDER;
        data.images = new ArrayList<>();
        data.images.add(image);
        data.templateData = new MusicTemplateBean();

        Intent intent = new Intent(app, VLogPreviewEditActivity.class);
        intent.putExtra("random_music_theme_id", 0);
        intent.putExtra("random_music_res_id", 0);
        intent.putExtra("preview_edit_video_data", data);
        intent.putExtra("is_from_camera", true);
        intent.putExtra("preview_video_frame_rate", 30);
        VLogPreviewEditActivity edit = AppTestSupport.launch(VLogPreviewEditActivity.class, intent);
        AppTestSupport.idle(2000);
        return edit;
    }

    static android.view.View control(VLogPreviewEditActivity edit, String name) throws Exception {
        java.lang.reflect.Field f = com.elnenor.vlog.previewedit.view.PreviewEditBaseLayout.class.getDeclaredField("preEditMainLayout");
        f.setAccessible(true);
        Object main = f.get(edit.editLayout);
        java.lang.reflect.Field sv = main.getClass().getDeclaredField(name);
        sv.setAccessible(true);
        return (android.view.View) sv.get(main);
    }

    static void tap(android.view.View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        AppTestSupport.idle(1500);
    }

    @Test
    public void recordedClipOpensInEditor() throws Exception {
        VLogPreviewEditActivity edit = openEditor();
        assertFalse("editor stays open", edit.isFinishing());
        assertNotNull(edit.editLayout);

        // Save: the save control starts the export (the encoder itself needs a device).
        tap(control(edit, "saveView"));
        assertNotNull("export started", edit.saveCallback);
    }
}
