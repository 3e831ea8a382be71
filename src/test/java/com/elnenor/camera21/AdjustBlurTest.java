package com.elnenor.camera21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.elnenor.edit.AdjustPageV2;
import com.elnenor.edit.EditPageV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

/** Job 18: the tone page's micro-scene blur (radial), confirmed: the page is left for the editor (the native blur's stand-in loads) and the picture written keeps the photo's aspect. */
@RunWith(RobolectricTestRunner.class)
public class AdjustBlurTest {
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void radialBlurThenLeave() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // a photo of fine black and white stripes, opened with the app (job 16's entry)
        Bitmap stripes = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 320; x++)
            for (int y = 0; y < 240; y++)
                stripes.setPixel(x, y, x % 2 == 0 ? Color.BLACK : Color.WHITE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        stripes.compress(Bitmap.CompressFormat.PNG, 100, png);
        MainActivity main = EditToolsTest.openEditor(app, png.toByteArray());
        EditPageV2 edit = (EditPageV2) main.getCurrentPage();
        EditToolsTest.tap(main, EditToolsTest.text(main, R.string.edit_edit));
        assertTrue(String.valueOf(main.getCurrentPage()), main.getCurrentPage() instanceof AdjustPageV2);
        // the tools' names show whole under their icons
        for (int word : new int[]{R.string.edit_adjust_brightness, R.string.edit_adjust_contrast, R.string.edit_adjust_clarity, R.string.edit_adjust_warm_tones,
                R.string.edit_adjust_saturation, R.string.edit_adjust_highlight_color, R.string.edit_adjust_shadow_color, R.string.edit_adjust_fade,
                R.string.edit_adjust_highlight, R.string.edit_adjust_shadow, R.string.edit_adjust_vignette, R.string.edit_adjust_blur, R.string.edit_adjust_sharpness})
            EditToolsTest.readWhole(main, word);

        // the micro-scene tool, its radial effect, then confirm: the page is left for the editor
        EditToolsTest.tap(main, EditToolsTest.text(main, R.string.edit_adjust_blur));
        EditToolsTest.word(main, "辐射"); // the radial effect, by the name it shows
        EditToolsTest.settle(main); // the preview renders
        EditToolsTest.word(main, R.string.finish);
        AppTestSupport.waitFor(() -> main.getCurrentPage() == edit); // the effect is written, then the page is left
        assertTrue(String.valueOf(main.getCurrentPage()), main.getCurrentPage() == edit);
        Bitmap shown = EditToolsTest.lastEdit();
        assertEquals(shown.getWidth() + "x" + shown.getHeight(), 320 * shown.getHeight(), 240 * shown.getWidth(), 2 * shown.getWidth());
    }
}
