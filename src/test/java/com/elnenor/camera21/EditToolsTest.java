package com.elnenor.camera21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.elnenor.edit.AdjustPageV2;
import com.elnenor.edit.ClipPageV2;
import com.elnenor.edit.EditPageV2;
import com.elnenor.edit.adapter.EditRecyclerViewAdapter;
import com.elnenor.edit.HeightenPageV2;
import com.elnenor.edit.ModifiedFacePageV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/** Jobs 18, 19, 21, 22: the editor's tools (adjust, clip, heighten, portrait) open from EditPageV2 and return. */
@RunWith(RobolectricTestRunner.class)
public class EditToolsTest {
    /** Lets the page animations run and the image workers answer. */
    static void settle(MainActivity main) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            AppTestSupport.idle(100);
            Thread.sleep(20);
        }
    }

    /** Job 16's entry: an image "opened with" the app (ACTION_EDIT, a PNG made for the run). */
    static MainActivity openEditor(Application app) {
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(230, 180, 160));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://com.example.gallery/images/2");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        MainActivity main = AppTestSupport.launch(MainActivity.class,
                new Intent(Intent.ACTION_EDIT).setDataAndType(uri, "image/png"));
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing() && privacy.findViewById(R.id.privacy_authorize) != null) {
            privacy.findViewById(R.id.privacy_authorize).performClick();
        }
        AppTestSupport.idle(3000);
        assertTrue(String.valueOf(main.getCurrentPage()), main.getCurrentPage() instanceof EditPageV2);
        return main;
    }

    @Test
    public void editorToolsOpen() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        Map<Integer, Class<?>> tools = new LinkedHashMap<>();
        tools.put(3, AdjustPageV2.class);       // job 18
        tools.put(0, ClipPageV2.class);         // job 19
        tools.put(1, ModifiedFacePageV2.class); // job 22
        tools.put(4, HeightenPageV2.class);     // job 21
        StringBuilder got = new StringBuilder();
        for (Map.Entry<Integer, Class<?>> tool : tools.entrySet()) {
            MainActivity main = openEditor(app);
            EditPageV2 edit = (EditPageV2) main.getCurrentPage();
            Field f = EditPageV2.class.getDeclaredField("itemClickListener");
            f.setAccessible(true);
            // the user taps the tool in the editor's bottom list
            ((EditRecyclerViewAdapter.OnItemActionListener) f.get(edit)).onItemClick(null, tool.getKey());
            settle(main);
            Object page = main.getCurrentPage();
            System.out.println("tool " + tool.getKey() + " -> " + page);
            got.append(tool.getValue().isInstance(page) ? tool.getValue().getSimpleName() : String.valueOf(page)).append(' ');
        }
        assertEquals("AdjustPageV2 ClipPageV2 ModifiedFacePageV2 HeightenPageV2 ", got.toString());
    }
}
