package com.elnenor.resource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.elnenor.framework.MyApplication;
import com.elnenor.resource.cache.DownloadCacheUtils;
import com.elnenor.resource.database.ResourceDatabaseManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The camera's music themes (ThemeMusicRes with their music) in the resource database: one row
 * per theme holding the theme object, kept in show order. Music of a theme is found in the theme
 * or, when downloaded on its own, in the download cache.
 */
public final class MusicResMgr {
    private static final String TABLE = "music_theme";
    private static final MusicResMgr sInstance = new MusicResMgr();

    public static MusicResMgr getInstance() {
        return sInstance;
    }

    private MusicResMgr() {
    }

    public SQLiteDatabase openDatabase() {
        SQLiteDatabase db = ResourceDatabaseManager.getInstance(MyApplication.getApp()).getDatabase();
        if (db != null) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY, show_order INTEGER, obj BLOB)");
        }
        return db;
    }

    public void closeDatabase() {
        ResourceDatabaseManager.getInstance(MyApplication.getApp()).close();
    }

    /** Writes (inserts or replaces) the theme's row. */
    public boolean updateRes(SQLiteDatabase db, ThemeMusicRes theme) {
        if (db == null || theme == null) {
            return false;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(theme);
            }
            ContentValues values = new ContentValues();
            values.put("id", theme.m_id);
            values.put("show_order", theme.m_order);
            values.put("obj", bytes.toByteArray());
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    @NonNull
    public ArrayList<ThemeMusicRes> getThemeMusicList(SQLiteDatabase db) {
        ArrayList<ThemeMusicRes> list = new ArrayList<>();
        if (db == null) {
            return list;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, new String[]{"obj"}, null, null, null, null, "show_order asc");
            while (cursor.moveToNext()) {
                try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)))) {
                    Object obj = in.readObject();
                    if (obj instanceof ThemeMusicRes) {
                        list.add((ThemeMusicRes) obj);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /** The music of the given ids, in that order (those found). */
    @NonNull
    public ArrayList<MusicRes2> getMusicList(Context context, SQLiteDatabase db, int[] ids) {
        ArrayList<MusicRes2> list = new ArrayList<>();
        if (ids == null) {
            return list;
        }
        ArrayList<ThemeMusicRes> themes = getThemeMusicList(db);
        for (int id : ids) {
            MusicRes2 found = null;
            for (ThemeMusicRes theme : themes) {
                if (theme.getRes() != null) {
                    for (MusicRes2 music : theme.getRes()) {
                        if (music != null && music.m_id == id) {
                            found = music;
                            break;
                        }
                    }
                }
                if (found != null) {
                    break;
                }
            }
            if (found == null) {
                AbsBaseRes res = DownloadCacheUtils.getRes(ResType.MUSIC.GetValue(), id);
                if (res instanceof MusicRes2) {
                    found = (MusicRes2) res;
                }
            }
            if (found != null) {
                list.add(found);
            }
        }
        return list;
    }
}
