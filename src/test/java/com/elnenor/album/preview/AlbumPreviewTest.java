package com.elnenor.album.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elnenor.album.AlbumPageV2;
import com.elnenor.album.photocache.AlbumCache;
import com.elnenor.album.photocache.PhotoItem;
import com.elnenor.album.sites.HomeReturnSite;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.CameraSteps;
import com.elnenor.camera21.EditToolsTest;
import com.elnenor.camera21.FirstRun;
import com.elnenor.camera21.R;
import com.elnenor.camera21.SocialGoMainActivity;
import com.elnenor.sociality.activity.SocialGateActivity;
import com.elnenor.utils.AppDirs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/**
 * Job 15: two shots saved into "my album" (the camera setting's sync switch on); the album (app link
 * open=9 → HomeReturnSite → AlbumPageV2), its "my album" tab, a photo opened in the preview
 * (AlbumPreviewPage), saved as a copy, refused to the editor once moved away, swiped to the next and
 * deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumPreviewTest {
    static void tap(View v) {
        AppTestSupport.tap(v);
        AppTestSupport.idle(1500);
    }

    static View find(View v, Predicate<View> which) {
        if (v.isShown() && which.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), which);
            if (found != null) return found;
        }
        return null;
    }

    static Predicate<View> text(int res) {
        return v -> v instanceof TextView && RuntimeEnvironment.getApplication().getString(res).contentEquals(((TextView) v).getText());
    }

    @Test
    public void savedPhotoPreviewedAndDeleted() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // the camera settings: "sync photos to my album" on
        SocialGateActivity settings = AppTestSupport.launch(SocialGateActivity.class, new Intent("com.elnenor.camera21.sociality.action.camerasetting"));
        AppTestSupport.tap(((View) settings.getCurrentPage()).findViewById(R.id.sv_sync_photo));
        AppTestSupport.idle(1000);

        // two shots, each saved on the review page
        SocialGoMainActivity go = CameraSteps.openFromLink();
        for (int colour : new int[]{Color.RED, Color.BLUE}) {
            CameraSteps.photoMode(go);
            CameraSteps.shoot(go, colour, 48, 64);
            SocialGoMainActivity camera = go;
            Object review = camera.getCurrentPage();
            AppTestSupport.tap(((View) review).findViewById(R.id.iv_only_save));
            AppTestSupport.waitFor(() -> camera.getCurrentPage() != review); // the save runs off the main thread, then the page leaves
        }
        AlbumCache cache = AlbumCache.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(2, cache.getPhotoCount());

        // the album from its app link, then the "my album" tab and the first photo of its grid
        FirstRun.start(new Intent(Intent.ACTION_VIEW, Uri.parse("camera21://page?open=9")));
        Intent next, album = null;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(SocialGoMainActivity.class.getName())) album = next;
        }
        assertNotNull("the album started", album);
        go = AppTestSupport.launch(SocialGoMainActivity.class, album);
        AppTestSupport.idle(2000);
        Object page = go.getCurrentPage();
        assertTrue(String.valueOf(page), page instanceof AlbumPageV2);
        assertTrue(((AlbumPageV2) page).site instanceof HomeReturnSite);
        tap(find((View) page, text(R.string.my_album)));
        // (the system album has no photos here)
        RecyclerView grid = (RecyclerView) find((View) page, v -> v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null && ((RecyclerView) v).getAdapter().getItemCount() > 0);
        assertNotNull("my album grid", grid);
        assertEquals(2, grid.getAdapter().getItemCount());
        ViewGroup cell = (ViewGroup) grid.getChildAt(0);
        AppTestSupport.waitFor(() -> ((android.widget.ImageView) cell.getChildAt(0)).getDrawable() != null); // the photo shows once it is read
        tap(cell);
        View preview = (View) go.getCurrentPage();
        assertTrue(String.valueOf(preview), preview instanceof AlbumPreviewPage);

        // the tapped photo is shown
        ViewPager pager = (ViewPager) find(preview, v -> v instanceof ViewPager);
        List<PhotoItem> listed = cache.queryPhotos(0, 10);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());
        // 保存 saves a copy of the shown photo into the phone's camera folder, and says so
        File camera = new File(AppDirs.getCameraPath());
        List<String> before = Arrays.asList(camera.list());
        EditToolsTest.freeStorage(); // the phone has room for it
        tap(find(preview, text(R.string.save)));
        View saved = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // (its lilac word on the blurred page under a white veil is the first commit's design)
        assertEquals(go.getString(R.string.save_success), AppTestSupport.readAsDesigned((TextView) find(saved, text(R.string.save_success))));
        AppTestSupport.waitFor(() -> camera.list().length == before.size() + 1);
        File copy = Arrays.stream(camera.listFiles()).filter(f -> !before.contains(f.getName())).findFirst().get();
        assertArrayEquals(Files.readAllBytes(Paths.get(listed.get(0).getResPath())), Files.readAllBytes(copy.toPath()));
        AppTestSupport.idle(2000); // the word goes by itself
        // the photo moved away on the phone: 编辑 (edit) refuses it, and the editor does not open
        File photo = new File(listed.get(0).getResPath()), moved = new File(photo.getParent(), "moved");
        assertTrue(photo.renameTo(moved));
        Thread.sleep(600);
        tap(find(preview, text(R.string.album_preview_edit)));
        assertEquals(go.getString(R.string.PhotoNotExist), ShadowToast.getTextOfLatestToast());
        assertTrue(String.valueOf(go.getCurrentPage()), go.getCurrentPage() == preview);
        assertTrue(moved.renameTo(photo));
        // its neighbour a swipe away; that one is deleted and confirmed
        EditToolsTest.swipe(pager, pager.getWidth() * 3 / 4f, pager.getHeight() / 2f, pager.getWidth() / 8f, pager.getHeight() / 2f);
        SocialGoMainActivity host = go;
        AppTestSupport.waitFor(() -> { AppTestSupport.frame(host); return pager.getCurrentItem() == 1 && pager.getScrollX() == pager.getWidth(); });
        assertEquals(1, pager.getCurrentItem());
        Thread.sleep(600);
        tap(find(preview, v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.ic_album_delete));
        tap(find(preview, text(R.string.ensure)));
        AppTestSupport.idle(1500);
        assertEquals(1, cache.getPhotoCount());
        assertEquals(listed.get(0).getResPath(), cache.queryPhotos(0, 10).get(0).getResPath());
        assertEquals(1, pager.getAdapter().getCount());
        // back in the album, the grid lists the one photo left
        Thread.sleep(600); // the page takes one tap in half a second, as a person's taps come
        tap(find(preview, text(R.string.album2_back)));
        AppTestSupport.idle(500);
        assertTrue(String.valueOf(go.getCurrentPage()), go.getCurrentPage() == page);
        assertEquals(1, grid.getAdapter().getItemCount());
        // she leaves the album by its Back: the app goes home
        tap(find((View) page, text(R.string.album2_back)));
        assertTrue("the album left", go.isFinishing());
    }
}
