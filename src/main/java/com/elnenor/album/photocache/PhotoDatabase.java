/*
 * Stores the app's own photo records in a Photo table of MyAlbum.db, placed in the album
 * directory's .DB folder when external storage is mounted. Inserts and deletes take one row or a
 * batch in one transaction. Reads return newest create_date first and, as a side effect, delete
 * rows whose path FileUtil.isExistingFile rejects. The data methods are synchronized on the
 * instance, and the queries call the synchronized batch delete on the same monitor, which
 * reentrant Java monitors allow.
 */
package com.elnenor.album.photocache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnenor.utils.AppDirs;
import com.elnenor.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 普通图片存储
 */

public class PhotoDatabase extends DbContextWrapper<PhotoItem> {


    public PhotoDatabase(Context context) {
        super(context);
    }

    /**
     * Redirects only when external storage is mounted. The path is built from getDbDirectory()
     * rather than the dbDirectory argument. The folder and an empty file are created if missing,
     * and the file is returned if it exists or was created, otherwise null.
     */
    @Nullable
    @Override
    public File resolveDbFile(String dbDirectory, String name) {
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            String fileName = getDbDirectory() + File.separator + name;
            if (TextUtils.isEmpty(getDbDirectory())) {
                return null;
            }
            File dir = new File(getDbDirectory());
            if (!dir.exists()) {
                dir.mkdirs();
            }

            boolean isExist = false;
            //判断文件是否存在 不存在则创建
            File file = new File(fileName);
            if (!file.exists()) {
                try {
                    isExist = file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                isExist = true;
            }

            if (isExist) {
                return file;
            }
        }

        return null;
    }

    @NonNull
    @Override
    public ArrayList<String> getInitialStatements() {
        ArrayList<String> sqlS = new ArrayList<>();
        // Uses the same Photo schema that PhotoDbHelper creates, so toContentValues and fromCursor
        // work against either store.
        sqlS.add("create table if not exists Photo(id integer primary key autoincrement,create_date integer ,res_path text not null,mime_type text not null)");
        return sqlS;
    }

    @NonNull
    @Override
    public String getDbName() {
        return "MyAlbum" + ".db";
    }

    @Override
    public int getDbVersion() {
        // Raising this number only reaches SqlScriptOpenHelper.onUpgrade, which is empty, so the
        // schema stays as created.
        return 1;
    }

    @Nullable
    @Override
    public String getDbDirectory() {
        return AppDirs.getAlbumDir() + File.separator + ".DB";
    }


    /**
     * @param photo 封装的可插入的content 实体类 : {@link PhotoItem}
     * @return rowId
     */
    public synchronized long insertPhoto(PhotoItem photo) {
        long rowId = -1L;
        if (photo != null) {
            //exist!
            try {
                SQLiteDatabase db = getWritableDb();
                if (db != null) {
                    // SQLiteDatabase.insert reports a rejected row as -1 instead of throwing, so
                    // -1 also covers a null photo or a null database.
                    rowId = db.insert("Photo", null, toContentValues(photo));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rowId;
    }


    /**
     * The ids array lines up with the input: for [p0, null, p2] it holds [id0, 0, id2], and a
     * rejected row holds -1. If anything throws, the transaction ends unmarked, so every insert in
     * it is undone and the result is null.
     */
    public synchronized long[] insertPhotos(List<PhotoItem> photos) {
        long[] rowIds = null;
        if (photos != null && photos.size() > 0) {
            //capacity
            int numbers = photos.size();
            SQLiteDatabase db = null;
            try {
                db = getWritableDb();
                if (db != null) {
                    db.beginTransaction();
                    long[] ids = new long[numbers];
                    ContentValues values;
                    PhotoItem photo;
                    for (int i = 0; i < numbers; i++) {
                        photo = photos.get(i);
                        if (photo != null) {
                            values = toContentValues(photo);
                            ids[i] = db.insert("Photo", null, values);
                        }
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    rowIds = ids;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (db != null && db.isOpen()) {
                    db.endTransaction();
                }
            }
        }
        return rowIds;
    }

    /**
     * Leaves out id so AUTOINCREMENT assigns one. A null createDate is stored as NULL, and a null
     * photo gives empty values.
     */
    public ContentValues toContentValues(PhotoItem photo) {
        ContentValues values = new ContentValues();
        if (photo != null) {
            values.put("create_date", photo.getCreateDate());
            values.put("res_path", photo.getResPath());
            values.put("mime_type", photo.getMimeType());
        }
        return values;
    }


    /**
     * Returns the number of rows removed, which is 0 for an unknown id, or -1 for a null photo, a
     * null database or a caught error.
     */
    public synchronized int deletePhoto(PhotoItem photo) {
        int rows = -1;
        if (photo != null) {
            //exist!
            try {
                SQLiteDatabase db = getWritableDb();
                if (db != null) {
                    rows = db.delete("Photo", "id = ?",
                            new String[]{String.valueOf(photo.getId())});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rows;
    }

    /**
     * The array is made before the database is fetched, so non-empty input always returns one
     * entry per photo, and null photos leave 0. On an exception the deletes are rolled back, but
     * counts already written stay in the array.
     */
    public synchronized int[] deletePhotos(List<PhotoItem> photos) {
        int[] rows = null;
        if (photos != null && photos.size() > 0) {
            //capacity
            int numbers = photos.size();
            rows = new int[numbers];
            SQLiteDatabase db = null;
            try {
                db = getWritableDb();
                if (db != null) {
                    db.beginTransaction();
                    PhotoItem photo;
                    for (int i = 0; i < numbers; i++) {
                        photo = photos.get(i);
                        if (photo != null) {
                            rows[i] = db.delete("Photo", "id= ?", new String[]{String.valueOf(photo.getId())});
                        }
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (db != null && db.isOpen()) {
                    db.endTransaction();
                }
            }
        }
        return rows;
    }


    /**
     * pageCount is a row offset, not a page number: (20, 10) gives LIMIT 10 OFFSET 20. Pruned rows
     * count inside that window, so a page can hold fewer than numPerPage photos, and their
     * deletion shifts later offsets.
     */
    public synchronized ArrayList<PhotoItem> queryPhotos(int pageCount, int numPerPage) {
        ArrayList<PhotoItem> photos = new ArrayList<>();
        Cursor cursor = null;
        try {

            SQLiteDatabase db = getWritableDb();
            String orderBy = "create_date" + " DESC";
            // 设置限制
            String limit = "limit " + numPerPage + " offset " + pageCount;
            // The limit text rides on the orderBy argument, which yields ORDER BY create_date DESC
            // limit 10 offset 20. A null database throws here and ends as an empty list.
            cursor = db.query("Photo", null, null, null, null, null, orderBy + " " + limit);
            PhotoItem photo;
            List<PhotoItem> deletePhotos = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    photo = fromCursor(cursor);
                    if (!FileUtil.isExistingFile(photo.getResPath())) {
                        deletePhotos.add(photo);
                    } else {
                        photos.add(photo);
                    }
                } while (cursor.moveToNext());
            }
            // The deletes run only after the cursor is closed. An empty list makes deletePhotos
            // return without touching the database.
            cursor.close();
            deletePhotos(deletePhotos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return photos;
    }

    /**
     * Applies the same pruning as queryPhotos over the whole table, with no limit.
     */
    public synchronized ArrayList<PhotoItem> queryAllPhotos() {
        ArrayList<PhotoItem> photos = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDb();
            String orderBy = "create_date" + " DESC";
            cursor = db.query("Photo", null, null, null, null, null, orderBy);
            PhotoItem photo;
            List<PhotoItem> deletePhotos = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    photo = fromCursor(cursor);
                    if (!FileUtil.isExistingFile(photo.getResPath())) {
                        deletePhotos.add(photo);
                    } else {
                        photos.add(photo);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            deletePhotos(deletePhotos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return photos;
    }

    /**
     * Returns 0 both for an empty table and for any failure, including a null database.
     */
    public synchronized int getPhotoCount() {
        Cursor cursor = null;
        int count = 0;
        try {
            SQLiteDatabase db = getWritableDb();
            if (db != null) {
                String querySql = "SELECT count(*) FROM Photo";
                cursor = db.rawQuery(querySql, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        count = cursor.getInt(0);
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Looks columns up by name, and id is the table's primary key, whereas AlbumCache fills ids
     * from media ids.
     */
    public PhotoItem fromCursor(Cursor cursor) {
        PhotoItem photo = new PhotoItem();
        if (cursor != null) {
            photo.setResPath(cursor.getString(cursor.getColumnIndex("res_path")));
            photo.setId(cursor.getLong(cursor.getColumnIndex("id")));
            photo.setCreateDate(cursor.getLong(cursor.getColumnIndex("create_date")));
            photo.setMimeType(cursor.getString(cursor.getColumnIndex("mime_type")));
        }
        return photo;
    }
}
