package com.elnenor.camera21;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.edit.AdjustPageV2;
import com.elnenor.edit.EditPageV2;
import com.elnenor.edit.adapter.EditRecyclerViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** Job 18: the tone page's micro-scene blur (radial) keeps the centre sharp and blurs the rest; leaving the page asks first and returns to the editor. */
@RunWith(RobolectricTestRunner.class)
public class AdjustBlurTest {
    static int step(Bitmap b, int x, int y) {
        int p = b.getPixel(x, y), q = b.getPixel(x + 1, y);
        return Math.abs(Color.red(p) - Color.red(q));
    }

    @Test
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
        Uri uri = Uri.parse("content://com.example.gallery/images/4");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        MainActivity main = AppTestSupport.launch(MainActivity.class, new Intent(Intent.ACTION_EDIT).setDataAndType(uri, "image/png"));
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing() && privacy.findViewById(R.id.privacy_authorize) != null) {
            privacy.findViewById(R.id.privacy_authorize).performClick();
        }
        AppTestSupport.idle(3000);
        EditPageV2 edit = (EditPageV2) main.getCurrentPage();
        ((EditRecyclerViewAdapter.OnItemActionListener) FilterEditTest.get(edit, "itemClickListener")).onItemClick(null, 3);
        EditToolsTest.settle(main);
        AdjustPageV2 adjust = (AdjustPageV2) main.getCurrentPage();

        // the micro-scene tool, its radial effect, then another tool: the picture renders
        EditRecyclerViewAdapter.OnItemActionListener tools = (EditRecyclerViewAdapter.OnItemActionListener) FilterEditTest.get(adjust, "itemClickListener");
        tools.onItemClick(null, 11);
        EditToolsTest.settle(main);
        RecyclerView effects = (RecyclerView) FilterEditTest.get(adjust, "effectList");
        effects.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        effects.layout(0, 0, 720, 200);
        FilterEditTest.tap(effects.getChildAt(1));
        EditToolsTest.settle(main);
        tools.onItemClick(null, 0);
        EditToolsTest.settle(main);
        Bitmap shown = (Bitmap) FilterEditTest.get(adjust, "workingBitmap");
        assertTrue("centre sharp", step(shown, shown.getWidth() / 2, shown.getHeight() / 2) > 200);
        assertTrue("corner blurred", step(shown, 4, 4) < 60);

        // the phone's back key: the page asks before dropping the change, then the editor shows again
        main.onBackPressed();
        AppTestSupport.idle(500);
        assertTrue(main.getCurrentPage() == adjust);
        Object ask = FilterEditTest.get(adjust, "confirmDialog");
        ((View) FilterEditTest.get(ask, "confirmButton")).performClick();
        EditToolsTest.settle(main);
        assertTrue(String.valueOf(main.getCurrentPage()), main.getCurrentPage() == edit);
    }
}
