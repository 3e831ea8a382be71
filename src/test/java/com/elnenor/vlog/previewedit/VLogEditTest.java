package com.elnenor.vlog.previewedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnenor.camera2.CameraPageV3;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.camera21.SocialGoMainActivity;
import com.elnenor.videotemplatelibs.gles.filter.common.entry.UnCoverFrame;
import com.elnenor.videotemplatelibs.rhythm.entity.Image;
import com.elnenor.videotemplatelibs.template.bean.MusicRhythmData;
import com.elnenor.videotemplatelibs.template.bean.MusicTemplateBean;
import com.elnenor.videotemplatelibs.template.bean.OrderType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Predicate;

import cn.garmevio.character.special_effect.SpecialEffectView;
import cn.garmevio.character.special_effect.info.StyledEffectInfo;
import cn.garmevio.character.special_effect.info.TextEffectInfo;

/**
 * Job 9: a clip recorded in the camera opens in the vlog editor with its text effect, and Save
 * starts the export. The export renders on the player's GL surface, which this host never gives
 * (README), so the test ends where the editor shows it is saving.
 */
@RunWith(RobolectricTestRunner.class)
public class VLogEditTest {
    /**
     * The camera (action normal_camera) hands a recorded clip to the editor the way CameraLayout
     * does when a recording ends (the recording itself needs the camera device).
     */
    static VLogPreviewEditActivity openEditorFromCamera(File clip) throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        SocialGoMainActivity camera = AppTestSupport.launch(SocialGoMainActivity.class,
                new Intent("com.elnenor.camera21.sociality.action.normal_camera").setClass(app, SocialGoMainActivity.class));
        AppTestSupport.idle(2000);
        Image image = new Image(clip.getPath(), 1, new UnCoverFrame());
        image.setDuration(3000);
        image.setWidth(576);
        image.setHeight(1024);
        MusicRhythmData data = new MusicRhythmData();
        data.orderType = OrderType.ORDER;
        data.images = new ArrayList<>();
        data.images.add(image);
        data.templateData = new MusicTemplateBean();
        HashMap<String, Object> params = new HashMap<>();
        params.put("preview_edit_video_data", data);
        params.put("preview_video_frame_rate", 30);
        params.put("is_from_camera", true);
        ((CameraPageV3) camera.getCurrentPage()).getSite().openVlogPreviewEdit(camera, params);
        VLogPreviewEditActivity edit = AppTestSupport.launch(VLogPreviewEditActivity.class, shadowOf(camera).getNextStartedActivity());
        AppTestSupport.idle(2000);
        return edit;
    }

    /** A clip as the camera's recording leaves it. */
    static File recordedClip() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rec_1.mp4");
        java.nio.file.Files.write(clip.toPath(), new byte[4096]);
        return clip;
    }

    static <T extends View> T find(View v, Class<T> cls, Predicate<T> p) {
        if (cls.isInstance(v) && p.test(cls.cast(v))) return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls, p);
            if (t != null) return t;
        }
        return null;
    }

    /** The editor's control labelled with the string (the label's nearest parent that takes touches). */
    static View control(VLogPreviewEditActivity edit, int label) {
        View v = find(edit.getWindow().getDecorView(), TextView.class, t -> edit.getString(label).equals(t.getText().toString()));
        while (shadowOf(v).getOnTouchListener() == null) v = (View) v.getParent();
        return v;
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        AppTestSupport.idle(1500);
    }

    @Test
    public void recordedClipShowsTextEffectAndSaves() throws Exception {
        VLogPreviewEditActivity edit = openEditorFromCamera(recordedClip());

        // the first text template ("VLOG") lies over the clip
        SpecialEffectView effects = find(edit.getWindow().getDecorView(), SpecialEffectView.class, v -> !v.getAllText().isEmpty());
        assertNotNull("text effect shown", effects);
        TextEffectInfo text = null;
        for (StyledEffectInfo child : effects.getAllText().get(0).info.children) {
            if (child instanceof TextEffectInfo) text = (TextEffectInfo) child;
        }
        assertEquals("VLOG", text.lines.get(0));

        // Save: the editor shows it is saving
        tap(control(edit, R.string.preview_edit_main_save));
        assertTrue(find(edit.getWindow().getDecorView(), TextView.class,
                t -> edit.getString(R.string.preview_edit_save_state).equals(t.getText().toString())).isShown());
    }
}
