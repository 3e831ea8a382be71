package com.elnenor.vlog.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.CameraSteps;
import com.elnenor.camera21.SocialGoMainActivity;
import com.elnenor.videotemplatelibs.template.bean.MusicRhythmData;
import com.elnenor.vlog.album.widget.VLogListContainer;
import com.elnenor.vlog.previewedit.VLogPreviewEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

/** Job 10: from the camera's vlog album, two photos of the phone (MediaStore rows made here) become a vlog in the editor; a photo opened in the browser is left by its back; a clip held in the vlog's list stays. */
@RunWith(RobolectricTestRunner.class)
public class VLogMediaTest {
    /** The phone's media store, holding two photos of the "Camera" album. */
    public static class Media extends ContentProvider {
        static String[] paths;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String[] all = {"_id", "_data", "_display_name", "mime_type", "_size", "date_modified", "datetaken",
                    "width", "height", "orientation", "bucket_display_name", "bucket_id", "duration", "relative_path"};
            LinkedHashSet<String> cols = new LinkedHashSet<>(java.util.Arrays.asList(all));
            if (projection != null) cols.addAll(java.util.Arrays.asList(projection));
            MatrixCursor c = new MatrixCursor(cols.toArray(new String[0]));
            boolean videos = args != null && args.length > 0 && "3".equals(args[0]); // a query for videos alone (media_type 3): the phone holds none
            for (int i = 0; !videos && i < paths.length; i++) {
                MatrixCursor.RowBuilder row = c.newRow();
                for (String col : cols) {
                    switch (col) {
                        case "_id": row.add(i + 1); break;
                        case "_data": row.add(paths[i]); break;
                        case "_display_name": row.add(new File(paths[i]).getName()); break;
                        case "mime_type": row.add("image/jpeg"); break;
                        case "_size": row.add(new File(paths[i]).length()); break;
                        case "width": row.add(1080); break;
                        case "height": row.add(1440); break;
                        case "bucket_display_name": row.add("Camera"); break;
                        case "bucket_id": row.add(1); break;
                        case "relative_path": row.add("DCIM/Camera/"); break;
                        case "count": row.add(paths.length); break;
                        default: row.add(col.startsWith("date") ? 1700000000L + i : 0);
                    }
                }
            }
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The camera's vlog-album entry; pick two photos of the phone's album and build a vlog of them. */
    @Test
    public void pickedPhotosOpenInTheEditor() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        Media.paths = new String[2];
        for (int i = 0; i < 2; i++) {
            File f = new File(app.getFilesDir(), "IMG_" + i + ".jpg");
            Bitmap bmp = Bitmap.createBitmap(108, 144, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(i == 0 ? Color.rgb(200, 80, 60) : Color.rgb(60, 120, 200));
            try (FileOutputStream out = new FileOutputStream(f)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Media.paths[i] = f.getPath();
        }
        Robolectric.setupContentProvider(Media.class, "media");

        // the camera opens the vlog album (CameraLayout's album entry starts VLogMediaActivity)
        SocialGoMainActivity camera = AppTestSupport.launch(SocialGoMainActivity.class,
                new Intent("com.elnenor.camera21.sociality.action.normal_camera").setClass(app, SocialGoMainActivity.class));
        VLogMediaActivity picker = AppTestSupport.launch(VLogMediaActivity.class, new Intent(camera, VLogMediaActivity.class));
        List<MediaCell> cells = new ArrayList<>();
        AppTestSupport.waitFor(() -> { // the album loads in the background
            cells.clear();
            collect(picker.getWindow().getDecorView(), cells);
            return cells.size() >= 2 && cells.stream().allMatch(cell -> cell.imageView.getDrawable() != null); // and shows their thumbnails
        });
        assertEquals("the album's photos listed", 2, cells.size());
        // the album's tabs show their words: the video tab, picked by its word, slides in its page, which lists the
        // phone's videos (none); 全部 brings back its photos (the pager slides as the screen draws its frames)
        AppTestSupport.tap((View) text(picker.getWindow().getDecorView(), "视频").getParent());
        AppTestSupport.waitFor(() -> { AppTestSupport.frame(picker); return onWindow(picker) == 0; });
        assertEquals("the video tab lists no photo", 0, onWindow(picker));
        AppTestSupport.tap((View) text(picker.getWindow().getDecorView(), "全部").getParent());
        AppTestSupport.waitFor(() -> { AppTestSupport.frame(picker); return onWindow(picker) == 2; });
        assertEquals("全部 lists the photos", 2, onWindow(picker));
        // a photo's 放大 opens it in the browser, whose back (返回 on its icon) leaves it
        tap(cells.get(0).zoomView);
        Intent browse = Shadows.shadowOf(picker).getNextStartedActivity();
        assertEquals(VLogMediaBrowserActivity.class.getName(), browse.getComponent().getClassName());
        VLogMediaBrowserActivity browser = AppTestSupport.launch(VLogMediaBrowserActivity.class, browse);
        tap(text(browser.getWindow().getDecorView(), "返回"));
        assertTrue("back leaves the browser", browser.isFinishing());
        AppTestSupport.resumeBeneath(browser, picker);
        tap(cells.get(0));
        // the first photo's clip, held in the vlog's list and let go where it lies, stays, and the delete hint with its shade goes again
        RecyclerView clips = CameraSteps.find(picker.getWindow().getDecorView(), VLogListContainer.class).getDragRecycleView();
        AppTestSupport.longPress(clips.getChildAt(0));
        AppTestSupport.idle(1600);
        assertEquals("the delete hint is gone after the drag", 0f, text(picker.getWindow().getDecorView(), "拖到此处删除").getAlpha(), 0f);
        tap(cells.get(1));
        tap(text(picker.getWindow().getDecorView(), "生成Vlog"));
        Intent[] started = {null};
        AppTestSupport.waitFor(() -> (started[0] = Shadows.shadowOf(picker).getNextStartedActivity()) != null);
        Intent editor = started[0];
        assertNotNull("the editor opened", editor);
        assertEquals(VLogPreviewEditActivity.class.getName(), editor.getComponent().getClassName());
        MusicRhythmData vlog = (MusicRhythmData) editor.getSerializableExtra("preview_edit_video_data");
        assertEquals(2, vlog.images.size());
        assertEquals(new HashSet<>(Arrays.asList(Media.paths)),
                new HashSet<>(Arrays.asList(vlog.images.get(0).getPath(), vlog.images.get(1).getPath())));
    }

    static void tap(View v) {
        AppTestSupport.tap(v);
        AppTestSupport.idle(1600);
    }

    /** The album tiles that lie on the window (the shown page's). */
    static int onWindow(android.app.Activity a) {
        List<MediaCell> cells = new ArrayList<>();
        collect(a.getWindow().getDecorView(), cells);
        int n = 0;
        for (MediaCell c : cells) {
            android.graphics.Rect r = new android.graphics.Rect();
            if (c.getGlobalVisibleRect(r)) n++;
        }
        return n;
    }

    static void collect(View v, List<MediaCell> out) {
        if (v instanceof MediaCell && v.isShown()) out.add((MediaCell) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    static TextView text(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = text(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

}
