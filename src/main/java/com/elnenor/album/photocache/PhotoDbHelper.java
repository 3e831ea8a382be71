/*
 * Opens the Camera21.db store at schema version 3 for the shared DbConnectionHolder. A new file
 * gets the Photo and Content tables in current form, with is_social already present. Older files
 * are moved forward step by step in onUpgrade, and every writable open turns on foreign-key
 * enforcement.
 */
package com.elnenor.album.photocache;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PhotoDbHelper extends SQLiteOpenHelper {

    private String logTag = "PhotoDatabaseHelper";

    public PhotoDbHelper(Context context) {
        this(context, "Camera21.db", null, 3);
    }

    /**
     * 删除表
     *
     * @param db        数据库
     * @param tableName 表名
     */
    private void dropTable(SQLiteDatabase db, @NonNull String tableName) {
        if (db != null) {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        }
    }

    //更新时 添加社交分享字段 只添加一列 所以必须保证以前没有该字段
    private void addIsSocialColumn(SQLiteDatabase db) {
        if (db != null) {
            db.execSQL("alter table Content add column is_social integer");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL("create table if not exists Photo(id integer primary key autoincrement,create_date integer ,res_path text not null,mime_type text not null)");
            db.execSQL("create table if not exists Content(id integer , order_id integer , title text , cover_url text , content_url text ,material text , tj text , button text , share_url text , is_social integer )");
        } catch (SQLException e) {
            e.printStackTrace();
            // Rethrowing lets SQLiteOpenHelper roll back its create transaction, so a half-built
            // file is not recorded as version 3.
            throw e;
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        //需要写入权限的打开数据库
        if (!db.isReadOnly()) {
            try {
                db.execSQL("PRAGMA foreign_keys=ON;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps run in order. Starting from version 1, the column is added. The
        // ActivitySet drop runs when starting from version 2 or earlier.
        if (newVersion > oldVersion) {
            if (oldVersion <= 1) {
                addIsSocialColumn(db);
            }
            if (oldVersion <= 2) {
                //更新至最新版本
                dropTable(db, "ActivitySet");
            }
        }
    }

    /**
     * Used by the no-argument constructor. The name and version passed here decide which file
     * opens and whether onCreate or onUpgrade runs.
     */
    public PhotoDbHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
