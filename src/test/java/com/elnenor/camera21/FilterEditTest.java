package com.elnenor.camera21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.edit.EditPageV2;
import com.elnenor.edit.FilterPageV2;
import com.elnenor.edit.adapter.EditRecyclerViewAdapter;
import com.elnenor.resource.DownloadMgr;
import com.elnenor.resource.FilterRes2;
import com.elnenor.resource.ThemeFilterRes;
import com.elnenor.resource.ThemeFilterResMgr;
import com.elnenor.resource.sync.ThemeDataSync;
import com.elnenor.resourceShop.ThemePage;
import com.elnenor.setting.SettingStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cn.garmevio.recycleview.BaseExAdapter;

/** Job 20: the editor's filter page: pick a filter, confirm, the photo is changed; the theme shop opens from it. */
@RunWith(RobolectricTestRunner.class)
public class FilterEditTest {
    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The server's free filter theme as a finished download leaves it: its package (filter.json + a lookup table swapping red and blue) saved and synced. */
    static void downloadedTheme(Application app) throws Exception {
        Bitmap lut = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        for (int b = 0; b < 64; b++)
            for (int g = 0; g < 64; g++)
                for (int r = 0; r < 64; r++)
                    lut.setPixel((b % 8) * 64 + r, (b / 8) * 64 + g, Color.rgb(b * 4, g * 4, r * 4));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        lut.compress(Bitmap.CompressFormat.PNG, 100, png);
        File zip = new File(DownloadMgr.getInstance().FILTER_PATH, "swap.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("swap/filter.json"));
            out.write("{\"id\":\"91011\",\"alpha\":\"100\",\"name\":\"Swap\",\"res\":[{\"img\":\"lut.png\",\"skipFace\":false,\"params\":[0,100]}]}".getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("swap/lut.png"));
            out.write(png.toByteArray());
        }
        int mode = SettingStorage.getAppUserMode().id();
        ThemeFilterRes theme = new ThemeFilterRes();
        theme.m_type = 4;
        theme.m_id = 9001; // the server's free theme
        theme.m_name = "Soft light";
        theme.m_theme_type = "filter";
        theme.setAppUserModeType(mode);
        theme.m_filter_ids = new int[]{91011};
        FilterRes2 res = new FilterRes2();
        res.m_type = 4;
        res.m_id = 91011;
        res.m_res = zip.getAbsolutePath();
        res.setThemeId(9001);
        res.setAppUserModeType(mode);
        SQLiteDatabase db = ThemeFilterResMgr.getInstance().getDatabase();
        ThemeDataSync.saveTheme(db, theme);
        ThemeFilterResMgr.getInstance().migrateResource(db, ThemeFilterResMgr.unzipFilterRes(app, res));
    }

    @Test
    public void filterAppliedAndShopOpens() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        MainActivity main = EditToolsTest.openEditor(app); // job 16's entry, a photo opened with the app
        downloadedTheme(app);
        EditPageV2 edit = (EditPageV2) main.getCurrentPage();
        ((EditRecyclerViewAdapter.OnItemActionListener) get(edit, "itemClickListener")).onItemClick(null, 2);
        EditToolsTest.settle(main);
        Object page = main.getCurrentPage();
        assertTrue(String.valueOf(page), page instanceof FilterPageV2);
        FilterPageV2 filter = (FilterPageV2) page;
        List<?> items = (List<?>) get(filter, "itemList");
        FilterAdapter.ItemInfo swap = null, shop = null;
        for (Object it : items) {
            FilterAdapter.ItemInfo info = (FilterAdapter.ItemInfo) it;
            if (info.m_uri == 9001) swap = info;
            if (info instanceof FilterAdapter.DownloadItemInfo) shop = info;
        }
        assertNotNull("downloaded theme listed", swap);
        assertEquals(91011, swap.m_uris[1]);
        BaseExAdapter.OnExItemListener pick = (BaseExAdapter.OnExItemListener) get(filter, "itemClickListener");
        // the user taps the theme's first filter, sees it, then confirms
        pick.onItemOpen(swap, items.indexOf(swap), 1);
        EditToolsTest.settle(main);
        // the page shows the photo through the filter (red and blue swapped)
        com.elnenor.edit.widget.FilterShowViewV2 preview = (com.elnenor.edit.widget.FilterShowViewV2) get(filter, "filterShowView");
        int before = preview.getOldBmp().getPixel(10, 10), after = preview.getFilterBmp().getPixel(10, 10);
        assertEquals(Integer.toHexString(before), Color.red(before), Color.blue(after), 4);
        assertEquals(Integer.toHexString(after), Color.blue(before), Color.red(after), 4);
        tap((View) get(filter, "finishButton"));
        EditToolsTest.settle(main);
        assertTrue(String.valueOf(main.getCurrentPage()), main.getCurrentPage() == edit);
        // the editor takes the filtered photo: a new picture, saved, is now the one shown and edited further
        @SuppressWarnings("unchecked")
        List<String> paths = (List<String>) get(edit, "picturePaths");
        assertEquals(String.valueOf(paths), 2, paths.size());
        assertEquals(1, get(edit, "currentIndex"));
        assertTrue(paths.get(1), paths.get(1).contains("_edit_") && new File(paths.get(1)).length() > 0);
        assertTrue(get(edit, "currentBitmap") != preview.getOldBmp());

        // the filter page's shop entry opens the theme shop
        ((EditRecyclerViewAdapter.OnItemActionListener) get(edit, "itemClickListener")).onItemClick(null, 2);
        EditToolsTest.settle(main);
        filter = (FilterPageV2) main.getCurrentPage();
        ((BaseExAdapter.OnExItemListener) get(filter, "itemClickListener")).onItemOpen(shop, items.indexOf(shop), 0);
        EditToolsTest.settle(main);
        assertTrue(String.valueOf(main.getCurrentPage()), main.getCurrentPage() instanceof ThemePage);
    }
}
