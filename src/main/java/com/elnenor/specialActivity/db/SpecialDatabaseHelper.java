/*
 * Opens the SQLite database SpecialActivity.db at schema version 1 and, when it is first created,
 * builds one table that holds a row per activity list entry keyed by topic_id.
 */
package com.elnenor.specialActivity.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SpecialDatabaseHelper extends SQLiteOpenHelper {
    /*存放活动列表的表名*/
    public static final String SPECIAL_TABLENAME_LIST = "special_list";
    public static final String DB_NAME = "SpecialActivity.db";

    public SpecialDatabaseHelper(Context context) {
        // Uses the default name, no custom cursor factory and version 1; the framework calls
        // onUpgrade on existing installs only when this number is raised.
        this(context, DB_NAME, null,1);
    }

    public SpecialDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }



    public SpecialDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }



    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // A failed create is logged and rethrown, so the open fails and onCreate runs again next time.
            createTable(db);
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private void createTable(SQLiteDatabase db) {
        // Every column is text, including the like and article counts, so they compare and sort as
        // strings; topic_id is both unique and the primary key, so inserting a duplicate id fails.
        String sql_create_table_specicollage_list = "create table if not exists "+SPECIAL_TABLENAME_LIST+
                "(topic_id text unique,"+
                "title text ,"+
                "cover_img_url text ,"+
                "like_num text ,"+
                "article_num text ,"+
                "user_id text ,"+
                "label text ,"+
                "PRIMARY KEY(topic_id))";
        db.execSQL(sql_create_table_specicollage_list);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
