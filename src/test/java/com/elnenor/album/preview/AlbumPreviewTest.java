package com.elnenor.album.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elnenor.album.AlbumPageV2;
import com.elnenor.album.photocache.AlbumCache;
import com.elnenor.album.photocache.PhotoItem;
import com.elnenor.album.sites.PictureListSite;
import com.elnenor.album.storage.ImageSaveHelper;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.MainActivity;
import com.elnenor.camera21.R;
import com.elnenor.camera21.SocialGoMainActivity;
import com.elnenor.camera2.CameraPageV3;
import com.elnenor.setting.SettingStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.prefs.PrefsStore;
import cn.garmevio.tianutils.FileUtils2;

/** Job 15: the camera's album (PictureListSite → AlbumPageV2), a saved photo opened in the preview (AlbumPreviewPage), swiped and deleted. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPreviewTest {
    static Object get(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppTestSupport.idle(100);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 1, 1, 0));
        AppTestSupport.idle(1500);
    }

    static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v) && v.isShown()) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void savedPhotoPreviewedAndDeleted() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        PrefsStore.putString(app, "boot_guide_version", Integer.toString(FileUtils2.getVersionCode(app)));
        // the camera opened (app link open=0)
        MainActivity main = AppTestSupport.launch(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("camera21://page?open=0")));
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.findViewById(R.id.privacy_authorize) != null) {
            privacy.findViewById(R.id.privacy_authorize).performClick();
        }
        AppTestSupport.idle(10000);
        Intent next, camera = null;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(SocialGoMainActivity.class.getName())) {
                camera = next;
            }
        }
        assertNotNull("camera started", camera);
        SocialGoMainActivity go = AppTestSupport.launch(SocialGoMainActivity.class, camera);
        AppTestSupport.idle(2000);
        assertTrue(String.valueOf(go.getCurrentPage()), go.getCurrentPage() instanceof CameraPageV3);

        // two photos the camera saved earlier into "my album" (the sync-to-album setting on)
        SettingStorage.setSyncToAlbum(true);
        int[] colours = {Color.RED, Color.BLUE};
        for (int colour : colours) {
            Bitmap bmp = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(colour);
            CountDownLatch saved = new CountDownLatch(1);
            ImageSaveHelper.saveImage(app, bmp, null, null, false, path -> saved.countDown());
            assertTrue(saved.await(10, TimeUnit.SECONDS));
            Thread.sleep(5);
        }
        assertEquals(2, AlbumCache.getInstance(app).getPhotoCount());

        // the camera's album button
        Object layout = get(go.getCurrentPage(), "cameraLayout");
        Method open = layout.getClass().getDeclaredMethod("openAlbum");
        open.setAccessible(true);
        open.invoke(layout);
        AppTestSupport.idle(3000);
        Object page = go.getCurrentPage();
        assertTrue(String.valueOf(page), page instanceof AlbumPageV2);
        assertTrue(((AlbumPageV2) page).site instanceof PictureListSite);

        // the "my album" tab, then the first photo of its grid
        tap((View) get(page, "myAlbumTab"));
        View myAlbum = ((View[]) get(page, "pageViews"))[1];
        RecyclerView grid = find(myAlbum, RecyclerView.class);
        assertNotNull("my album grid", grid);
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        System.out.println("grid " + grid.getAdapter().getItemCount() + " children " + grid.getChildCount());
        assertEquals(2, grid.getAdapter().getItemCount());
        tap(grid.getChildAt(0));
        Object preview = go.getCurrentPage();
        assertTrue(String.valueOf(preview), preview instanceof AlbumPreviewPage);
        // the tapped photo is the one shown, its neighbour a swipe away
        @SuppressWarnings("unchecked")
        java.util.List<PhotoItem> shown = (java.util.List<PhotoItem>) get(preview, "photoList");
        ViewPager pager = (ViewPager) get(preview, "viewPager");
        java.util.List<PhotoItem> listed = AlbumCache.getInstance(app).queryPhotos(0, 10);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(listed.get(0).getResPath(), shown.get(pager.getCurrentItem()).getResPath());
        pager.setCurrentItem(1);
        AppTestSupport.idle(1000);
        assertEquals(listed.get(1).getResPath(), shown.get(pager.getCurrentItem()).getResPath());

        // delete the shown photo and confirm: it leaves the preview and my album
        tap((View) get(preview, "deleteButton"));
        Object tips = get(preview, "deleteTipsLayout");
        ((View) get(tips, "confirmButton")).performClick();
        AppTestSupport.idle(1500);
        System.out.println("after delete " + go.getCurrentPage() + " " + shown.size());
        assertEquals(1, AlbumCache.getInstance(app).getPhotoCount());
        assertEquals(listed.get(0).getResPath(), AlbumCache.getInstance(app).queryPhotos(0, 10).get(0).getResPath());
        assertEquals(1, shown.size());
        assertEquals(1, pager.getAdapter().getCount());
        // back in the album, the grid lists the one photo left
        ((AlbumPreviewPage) preview).onBack();
        AppTestSupport.idle(2000);
        assertTrue(String.valueOf(go.getCurrentPage()), go.getCurrentPage() == page);
        System.out.println("grid after " + grid.getAdapter().getItemCount());
        assertEquals(1, grid.getAdapter().getItemCount());
    }
}
