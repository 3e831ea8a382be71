package com.elnenor.vlog.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.elnenor.camera21.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashSet;

/** Job 10: the vlog media picker lists the phone's photos (MediaStore rows made here) and previews one. */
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
            for (int i = 0; i < paths.length; i++) {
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

    @Test
    public void pickerListsPhotosAndPreviews() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Media.paths = new String[2];
        for (int i = 0; i < 2; i++) {
            File f = new File(app.getFilesDir(), "IMG_" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[8192]);
            }
            Media.paths[i] = f.getPath();
        }
        Robolectric.setupContentProvider(Media.class, "media");

        VLogMediaActivity picker = AppTestSupport.launch(VLogMediaActivity.class, new Intent(app, VLogMediaActivity.class));
        AppTestSupport.idle(3000);
        assertFalse(picker.isFinishing());
        MediaCell cell = find(picker.getWindow().getDecorView(), MediaCell.class);
        assertNotNull("a photo is listed", cell);
        View zoom = null;
        for (int i = 0; cell instanceof ViewGroup && i < cell.getChildCount() && zoom == null; i++) {
            if (cell.getChildAt(i).hasOnClickListeners()) zoom = cell.getChildAt(i);
        }
        zoom.performClick();
        AppTestSupport.idle(1000);
        Intent next = Shadows.shadowOf(picker).getNextStartedActivity();
        assertNotNull("browser opened", next);
        assertEquals(VLogMediaBrowserActivity.class.getName(), next.getComponent().getClassName());
        VLogMediaBrowserActivity browser = AppTestSupport.launch(VLogMediaBrowserActivity.class, next);
        assertFalse(browser.isFinishing());
    }

    static <T> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }
}
