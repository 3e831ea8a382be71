package com.elnenor.camera21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.elnenor.edit.EditPageV2;
import com.elnenor.edit.FilterPageV2;
import com.elnenor.edit.widget.FilterShowViewV2;
import com.elnenor.resourceShop.ThemePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 20: the editor's filter page lists the built-in filters; 随机 (random) picks one, Compare held
 * shows the photo as it was; one picked and confirmed turns the photo; its shop lists the server's
 * themes: a share-to-unlock theme stays locked while nothing was shared, a free one downloads its
 * filters and is then used on the filter page.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterEditTest {
    @Test
    public void filterAppliedAndThemeDownloaded() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        MainActivity main = EditToolsTest.openEditor(app, EditToolsTest.photo()); // job 16's entry
        EditToolsTest.tap(main, EditToolsTest.text(main, R.string.edit_filter));
        assertTrue(String.valueOf(main.getCurrentPage()), main.getCurrentPage() instanceof FilterPageV2);
        // the original's tile: its white word on its grey is the first commit's design
        assertEquals(main.getString(R.string.original), AppTestSupport.readAsDesigned((android.widget.TextView) EditToolsTest.text(main, R.string.original)));

        // 随机 (random) picks a filter: the photo turns; while a finger holds Compare, it shows as it was (red and blue)
        View photo = CameraSteps.find(main.getWindow().getDecorView(), FilterShowViewV2.class);
        View compare = null; // Compare shows once the filter is on
        for (int pick = 0; compare == null && pick < 2; pick++) { // its pool holds the original too: picked, the photo stays as it was and she taps again
            EditToolsTest.tap(main, EditToolsTest.text(main, R.string.filter_random));
            for (int wait = 0; compare == null && wait < 100; wait++) { // she waits some seconds
                Thread.sleep(100);
                AppTestSupport.idle(100);
                compare = EditToolsTest.find(main, v -> v instanceof android.widget.TextView && main.getString(R.string.heighten_compare).contentEquals(((android.widget.TextView) v).getText()));
            }
        }
        assertNotNull("Compare", compare);
        Bitmap filtered = drawn(photo);
        assertFalse("the photo turned", original(filtered));
        Bitmap[] held = {null};
        new Handler(Looper.getMainLooper()).postDelayed(() -> held[0] = drawn(photo), 300);
        AppTestSupport.hold(compare, 600);
        assertTrue("held, the photo as it was", original(held[0]));
        assertTrue("let go, the filtered photo again", filtered.sameAs(drawn(photo)));

        // the built-in theme (the only one here, so the random pick opened it): pick its grey filter, confirm
        EditToolsTest.tap(main, EditToolsTest.text(main, "Mono"));
        EditToolsTest.word(main, R.string.finish);
        assertTrue(String.valueOf(main.getCurrentPage()), main.getCurrentPage() instanceof EditPageV2);
        Bitmap out = EditToolsTest.lastEdit();
        int red = out.getPixel(out.getWidth() / 4, out.getHeight() / 2);
        assertEquals(Integer.toHexString(red), Color.red(red), Color.blue(red), 12);
        assertEquals(Integer.toHexString(red), Color.red(red), Color.green(red), 12);

        // the shop, from the filter page's "more" entry
        EditToolsTest.tap(main, EditToolsTest.text(main, R.string.edit_filter));
        EditToolsTest.tap(main, EditToolsTest.text(main, R.string.theme_page_filter_more));
        assertTrue(String.valueOf(main.getCurrentPage()), main.getCurrentPage() instanceof ThemePage);

        // a theme unlocked by sharing: the share does not go out (no WeChat here), so it stays locked
        EditToolsTest.tap(main, EditToolsTest.text(main, "Film grain"));
        EditToolsTest.tap(main, EditToolsTest.text(main, R.string.themeUnlockFriend));
        EditToolsTest.text(main, R.string.themeUnlockFriend);
        EditToolsTest.tap(main, EditToolsTest.icon(main, R.drawable.ic_return)); // she leaves the theme's page by its 返回

        // a free theme: download its filters, then use it
        EditToolsTest.tap(main, EditToolsTest.text(main, "Soft light"));
        EditToolsTest.tap(main, EditToolsTest.text(main, R.string.download_now));
        EditToolsTest.tap(main, EditToolsTest.waitText(main, R.string.use_now));
        assertFalse(AppTestSupport.backend().requests("/material/filter/").isEmpty());
        assertTrue(String.valueOf(main.getCurrentPage()), main.getCurrentPage() instanceof FilterPageV2);
        EditToolsTest.text(main, "Soft light");
        // every package unpacked stays: the built-in Mono's and both of the theme's filters
        for (String p : new String[]{"basic_mono", "90011", "90012"}) {
            assertTrue(p, new java.io.File(com.elnenor.resource.DownloadMgr.getInstance().FILTER_PATH, ".zip/" + p + "/lut.png").exists());
        }
    }

    /** The photo shows as it was: red on its left half, blue on its right. */
    private static boolean original(Bitmap shown) {
        return shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 2) == Color.RED
                && shown.getPixel(shown.getWidth() * 3 / 4, shown.getHeight() / 2) == Color.BLUE;
    }

    /** The photo as drawn. */
    private static Bitmap drawn(View photo) {
        Bitmap drawn = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        photo.draw(new android.graphics.Canvas(drawn));
        return drawn;
    }
}
