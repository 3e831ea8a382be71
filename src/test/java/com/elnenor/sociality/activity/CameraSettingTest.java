package com.elnenor.sociality.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.setting.adapter.WaterMarkRecyclerAdapter2;
import com.elnenor.vlog.previewedit.VLogEditTest;
import com.elnenor.vlog.previewedit.VLogPreviewEditActivity;
import com.elnenor.vlog.previewedit.view.mainplayer.EndVideoTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 25: camera settings from the social gate; the photo watermark page draws its preview and keeps the watermark chosen; the video watermark name reaches the vlog editor's end clip. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = VLogEditTest.Recorder.class)
public class CameraSettingTest {
    private static View openWatermarkPage(SocialGateActivity gate) {
        AppTestSupport.tap(((View) gate.getCurrentPage()).findViewById(R.id.rl_watermark_photo_selection));
        AppTestSupport.idle(1000);
        assertEquals("WaterMarkPageV2", gate.getCurrentPage().getClass().getSimpleName());
        return (View) gate.getCurrentPage();
    }

    private static RecyclerView list(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = list(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    @Test
    public void chosenPhotoWatermarkIsKept() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        SocialGateActivity gate = AppTestSupport.launch(SocialGateActivity.class,
                new Intent("com.elnenor.camera21.sociality.action.camerasetting"));
        assertEquals("CameraSettingPage", gate.getCurrentPage().getClass().getSimpleName());
        // 使用模式 opens its page, which she leaves by its back
        AppTestSupport.tap(((View) gate.getCurrentPage()).findViewById(R.id.rl_app_user_mode));
        AppTestSupport.idle(1000);
        assertEquals("SettingAppUserModePage", gate.getCurrentPage().getClass().getSimpleName());
        AppTestSupport.tap(((View) gate.getCurrentPage()).findViewById(R.id.ic_back));
        AppTestSupport.idle(1000);
        assertEquals("CameraSettingPage", gate.getCurrentPage().getClass().getSimpleName());
        View page = openWatermarkPage(gate);

        // the preview shows the sample photo with the current watermark drawn on it (by the page's worker thread)
        ImageView preview = page.findViewById(R.id.watermark_image_iv);
        Bitmap plain = BitmapFactory.decodeResource(gate.getResources(), R.drawable.ic_watermark_temp);
        AppTestSupport.waitFor(() -> !((BitmapDrawable) preview.getDrawable()).getBitmap().sameAs(plain));
        assertFalse("watermark drawn on the preview", ((BitmapDrawable) preview.getDrawable()).getBitmap().sameAs(plain));

        // the user picks the fourth watermark and leaves the page
        RecyclerView list = list(page);
        list.scrollToPosition(3);
        AppTestSupport.idle(300);
        AppTestSupport.tap(list.findViewHolderForAdapterPosition(3).itemView);
        AppTestSupport.idle(500);
        AppTestSupport.tap(page.findViewById(R.id.ic_back));
        AppTestSupport.idle(1000);
        assertEquals("CameraSettingPage", gate.getCurrentPage().getClass().getSimpleName());

        // opened again, the page shows that watermark chosen
        WaterMarkRecyclerAdapter2 again = (WaterMarkRecyclerAdapter2) list(openWatermarkPage(gate)).getAdapter();
        AppTestSupport.idle(500);
        assertEquals(3, again.getSelectedPosition());

        // a video watermark name typed on its page, kept on back; the vlog editor then opens and
        // its end clip draws the name under its grey line
        AppTestSupport.tap(((View) gate.getCurrentPage()).findViewById(R.id.ic_back));
        AppTestSupport.idle(1000);
        AppTestSupport.tap(((View) gate.getCurrentPage()).findViewById(R.id.rl_watermark_video_selection));
        AppTestSupport.idle(1000);
        View video = (View) gate.getCurrentPage();
        VLogEditTest.find(video, EditText.class, e -> true).setText("Ann");
        AppTestSupport.tap(video.findViewById(R.id.ic_back));
        AppTestSupport.idle(1000);
        VLogPreviewEditActivity edit = VLogEditTest.openEditorFromCamera(VLogEditTest.recordedClip());
        Bitmap end = VLogEditTest.find(edit.getWindow().getDecorView(), EndVideoTextView.class, v -> true).getBitmap();
        boolean line = false;
        for (int y = 0; y < end.getHeight(); y++) line |= end.getPixel(end.getWidth() / 2, y) == 0xFFCCCCCC;
        assertTrue("the name's line drawn", line);
    }
}
