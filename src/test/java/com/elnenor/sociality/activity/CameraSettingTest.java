package com.elnenor.sociality.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 25: camera settings from the social gate; photo and video watermark, app user mode. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingTest {
    private static String page(SocialGateActivity a) {
        return a.getCurrentPage().getClass().getSimpleName();
    }

    @Test
    public void settingsOpenWatermarkAndModePages() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        SocialGateActivity gate = AppTestSupport.launch(SocialGateActivity.class,
                new Intent("com.elnenor.camera21.sociality.action.camerasetting"));
        assertEquals("CameraSettingPage", page(gate));

        int[] rows = {R.id.rl_watermark_photo_selection, R.id.rl_watermark_video_selection, R.id.rl_app_user_mode};
        String[] pages = {"WaterMarkPageV2", "VideoWaterMarkPage", "SettingAppUserModePage"};
        for (int i = 0; i < rows.length; i++) {
            android.view.View row = ((android.view.View) gate.getCurrentPage()).findViewById(rows[i]);
            row.setClickable(true);
            row.performClick();
            AppTestSupport.idle(1000);
            assertEquals(pages[i], page(gate));
            gate.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            gate.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
            AppTestSupport.idle(1000);
            assertEquals("CameraSettingPage", page(gate));
        }
    }
}
