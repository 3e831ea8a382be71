package com.elnenor.album.sites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.album.AlbumPageV2;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.CameraSteps;
import com.elnenor.camera21.EditToolsTest;
import com.elnenor.camera21.FirstRun;
import com.elnenor.camera21.R;
import com.elnenor.camera21.SocialGoMainActivity;
import com.elnenor.socialitylib.photopicker.imagebrowser.PhotoPickeBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;


/** Jobs 15 and 17: app link open=9 → HomeReturnSite → AlbumPageV2 over the phone's images → tap → EditPageV2. */
@RunWith(RobolectricTestRunner.class)
public class AlbumBrowseTest {
    /** The phone's media store, holding the images made for the run (and a clip of 3 s, named .mp4). */
    public static class Media extends ContentProvider {
        /**
         * Files the provider lists, in order; row ids run 1, 2, 3 in this order. phoneImages
         * clears and refills it on each run, so it never keeps files from an earlier test.
         */
        public static final List<File> images = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Any URI whose text holds "video" gets an empty cursor, so video queries list
            // nothing; it keeps the caller's columns, or just "_id" when none were asked for.
            if (uri.toString().contains("video")) return new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
            // With no projection, a fixed set of media-store column names stands in, so a
            // null-projection query still gets paths, sizes and dates.
            String[] cols = projection != null ? projection : new String[]{"_id", "_data", "bucket_id", "bucket_display_name",
                    "date_added", "date_modified", "datetaken", "mime_type", "width", "height", "orientation", "_size", "_display_name"};
            MatrixCursor c = new MatrixCursor(cols);
            int id = 1;
            for (File f : images) {
                Object[] row = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) {
                    // Columns are matched by lowercase substring, first match wins, so order
                    // matters: "bucket_display_name" also holds "display_name" and must be tested
                    // first to get "Camera" rather than the file name. A column matching no branch
                    // stays null.
                    String n = cols[i].toLowerCase();
                    Object v = null;
                    // The absolute path lets the reader decode the file itself; for a first file
                    // of IMG_0.png this is its full path under DCIM/Camera.
                    if (n.equals("_data")) v = f.getAbsolutePath();
                    else if (n.contains("bucket_display")) v = "Camera";
                    else if (n.contains("display_name") || n.equals("title")) v = f.getName();
                    else if (n.contains("mime")) v = f.getName().endsWith(".mp4") ? "video/mp4" : "image/png";
                    else if (n.contains("duration")) v = f.getName().endsWith(".mp4") ? 3000 : 0;
                    else if (n.contains("media_type")) v = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                    else if (n.contains("width") || n.contains("height")) v = 16;
                    else if (n.contains("count")) v = images.size();
                    else if (n.contains("orientation") || n.contains("duration")) v = 0;
                    else if (n.contains("date")) v = 1700000000L + id;
                    else if (n.contains("size")) v = f.length();
                    else if (n.contains("bucket_id")) v = 100;
                    else if (n.equals("_id")) v = id;
                    // Every date column gets 1700000000 plus the row id, so row 1 is one higher
                    // than the base and row 3 three higher, giving each row a distinct, rising
                    // date.
                    row[i] = v;
                }
                c.addRow(row);
                // The id goes up only after the row is added, so the first file is _id 1.
                id++;
            }
            return c;
        }
        /**
         * Every URI reports the same image type, video URIs included.
         */
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Writes are ignored: insert returns no URI and delete and update report zero rows
         * changed.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void albumLinkBrowsesAndOpensEditor() throws Exception {
        // The backend is brought up and the signed install put in place before any page starts.
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the app's manifest requests, read from its package info, so no
        // permission prompt stops the album.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        phoneImages(app);

        // Opens the album through its app link; album asserts the open code is 9.
        SocialGoMainActivity go = album(app);
        Object page = go.getCurrentPage();
        System.out.println("page: " + page);
        assertTrue(String.valueOf(page), page instanceof AlbumPageV2);
        // The album page must have been reached by HomeReturnSite.
        assertTrue(((AlbumPageV2) page).site instanceof HomeReturnSite);

        // the phone's images show in the system-album grid
        RecyclerView grid = find((View) page, RecyclerView.class, null);
        assertNotNull("album grid", grid);
        // The grid must hold at least the three phone images; it may hold more items than that.
        assertTrue(grid.getAdapter().getItemCount() >= Media.images.size());
        // The last laid-out child is the cell tapped; its first child is read as an ImageView.
        ViewGroup cell = (ViewGroup) grid.getChildAt(grid.getChildCount() - 1);
        AppTestSupport.waitFor(() -> ((android.widget.ImageView) cell.getChildAt(0)).getDrawable() != null); // the photo shows once it is read
        AppTestSupport.tap(cell);
        // Gives the tap two seconds of main-looper time to switch pages.
        AppTestSupport.idle(2000);
        Object edit = go.getCurrentPage();
        System.out.println("after click: " + edit);
        // job 17: a photo tapped in the album opens the editor on it; turned, confirmed and saved, it goes to publish
        assertTrue(String.valueOf(edit), edit instanceof com.elnenor.edit.EditPageV2);
        // The steps below use EditToolsTest's helpers to tap the clip tool, rotate, turn the crop,
        // finish, then save and publish.
        EditToolsTest.freeStorage();
        EditToolsTest.chooseMode();
        EditToolsTest.tap(go, EditToolsTest.text(go, R.string.edit_clip));
        EditToolsTest.tap(go, EditToolsTest.text(go, R.string.edit_rotate));
        EditToolsTest.word(go, R.string.crop_turn);
        EditToolsTest.word(go, R.string.finish);
        EditToolsTest.tap(go, EditToolsTest.text(go, R.string.page_preview_save_and_publish));
        Intent next, publish = null;
        // Drains every queued activity start; the last one carrying "checkPictureInfos" is kept as
        // the publish page.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.hasExtra("checkPictureInfos")) publish = next;
        }
        assertNotNull("publish opened", publish);
        @SuppressWarnings("unchecked")
        List<cn.garmevio.albumlibs.model.Media> medias = (List<cn.garmevio.albumlibs.model.Media>) publish.getSerializableExtra("checkPictureInfos");
        Bitmap out = android.graphics.BitmapFactory.decodeFile(medias.get(0).getPath());
        // Passes when 240·width and 180·height differ by at most 2·height, i.e. width/height is
        // 3:4 within about 0.8%. A 180x240 result gives 43200 against 43200; a 240x180 one gives
        // 57600 against 32400 and fails.
        assertEquals(out.getWidth() + "x" + out.getHeight(), 240 * out.getWidth(), 180 * out.getHeight(), 2 * out.getHeight());
    }

    /** Job 15: the album's 相机 (camera) opens the camera; its 相册 (album) tab shows the phone's photos; one tapped opens its preview. */
    @Test
    public void cameraAlbumTabPreviewsPhoto() throws Exception {
        // Same setup as the first test: backend, signed install, all requested permissions, then
        // the three phone images.
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        phoneImages(app);
        SocialGoMainActivity go = album(app);
        // Taps the album's camera word, found by its string resource.
        CameraSteps.tap(EditToolsTest.text(go, R.string.camera));
        assertTrue(String.valueOf(go.getCurrentPage()), go.getCurrentPage() instanceof com.elnenor.camera2.CameraPageV3);
        // The tap goes to the text view inside the album tab, not the tab container.
        CameraSteps.tap(go.findViewById(R.id.tab_album).findViewById(R.id.tab_textview));
        // Searched from the whole window, since the grid is not under a known page view.
        RecyclerView grid = find(go.getWindow().getDecorView(), RecyclerView.class, null);
        // Waits until the adapter exists, holds at least the three images and has laid out a cell.
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= Media.images.size() && grid.getChildCount() > 0);
        ViewGroup cell = (ViewGroup) grid.getChildAt(grid.getChildCount() - 1);
        // The photo is the first shown ImageView found depth-first in the cell.
        android.widget.ImageView photo = find(cell, android.widget.ImageView.class, null);
        AppTestSupport.waitFor(() -> { // the photo (red and blue) fades in over its grey as the screen draws
            AppTestSupport.frame(go);
            // A green channel of 0 at the centre means the photo, not its grey, is drawn there.
            return Color.green(CameraSteps.centre(photo)) == 0;
        });
        assertEquals("the photo shows, not its grey", 0, Color.green(CameraSteps.centre(photo)));
        CameraSteps.tap(cell);
        // The preview is started from the activity, so its shadow holds the intent.
        Intent preview = shadowOf(go).getNextStartedActivity();
        assertNotNull("the photo's preview opened", preview);
        assertEquals(PhotoPickeBrowserActivity.class.getName(), preview.getComponent().getClassName());
        // The browser is launched by hand with the same intent the tap started.
        PhotoPickeBrowserActivity browser = AppTestSupport.launch(PhotoPickeBrowserActivity.class, preview);
        assertEquals("3/3", AppTestSupport.read((android.widget.TextView) EditToolsTest.text(browser, "3/3"))); // the photo tapped, the last of three
        // she turns the phone: the system recreates the browser (a configuration change), which still shows that photo
        browser = (PhotoPickeBrowserActivity) AppTestSupport.turn(browser, () -> { });
        assertFalse("the turned browser stays open", browser.isFinishing());
        assertEquals("3/3", AppTestSupport.read((android.widget.TextView) EditToolsTest.text(browser, "3/3")));
        AppTestSupport.tap(EditToolsTest.text(browser, R.string.back)); // its 返回 takes her back to the album tab
        // Leaving is asynchronous, so the test waits for finishing rather than asserting at once.
        AppTestSupport.waitFor(browser::isFinishing);
    }

    /** The album from its app link (open=9). */
    private static SocialGoMainActivity album(Application app) throws Exception {
        // FirstRun follows the view intent the way an outside app's link would.
        FirstRun.start(new Intent(Intent.ACTION_VIEW, Uri.parse("camera21://page?open=9")));
        Intent next, album = null;
        // Every queued start is drained; the last SocialGoMainActivity start wins, and starts with
        // no component are skipped.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(SocialGoMainActivity.class.getName())) {
                album = next;
            }
        }
        assertNotNull("SocialGoMainActivity started", album);
        // -1 is the default, so a missing extra fails as well as a wrong code.
        assertEquals(9, album.getIntExtra("cmd_applink_open_page_code", -1));
        SocialGoMainActivity go = AppTestSupport.launch(SocialGoMainActivity.class, album);
        // Three seconds of idle let the album page load before it is returned.
        AppTestSupport.idle(3000);
        return go;
    }

    /** The phone's three photos in its media store. */
    private static void phoneImages(Application app) throws Exception {
        // Files go under the app's own external files dir in DCIM/Camera; mkdirs is harmless when
        // the dir exists.
        File dir = new File(app.getExternalFilesDir(null), "DCIM/Camera");
        dir.mkdirs();
        Media.images.clear();
        // Three files, IMG_0.png to IMG_2.png, each written with the bytes of
        // EditToolsTest.photo().
        for (int i = 0; i < 3; i++) {
            File f = new File(dir, "IMG_" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(EditToolsTest.photo());
            }
            Media.images.add(f);
        }
        // onCreate is called by hand because the provider is registered directly, not installed
        // through a manifest.
        Media media = new Media();
        media.onCreate();
        // Registers the provider under MediaStore's authority in Robolectric's content resolver,
        // so the app's media queries reach Media.query.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
    }

    /**
     * Depth-first, pre-order search returning the first view of that class that is shown and is
     * not skip; a matching view is returned before its children are searched. Returns null when
     * none matches.
     */
    static <T extends View> T find(View v, Class<T> cls, T skip) {
        if (cls.isInstance(v) && v != skip && v.isShown()) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls, skip);
                if (t != null) return t;
            }
        }
        return null;
    }
}
