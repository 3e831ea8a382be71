/*
 * Holds one SpecialDatabaseHelper for the process and hands out a writable database, opening it on
 * demand and tracking whether it is open; every method synchronizes on the class or the singleton.
 */
package com.elnenor.specialActivity.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * 专题的数据表管理类
 */

public class SpecialDatabase {


    /**
     * Created by the synchronized getInstance, so the first caller's context builds the helper
     * that every later caller shares.
     */
    private static SpecialDatabase instance;

    // 针对数据库的线程锁
    public final static Object SPEICAL_DATABASE_THREAD_LOCK = new Object();

    private SpecialDatabaseHelper helper;

    private SQLiteDatabase database;

    private boolean databaseOpened = false;

    private SpecialDatabase(Context context) {
        helper = new SpecialDatabaseHelper(context);
    }

    public static synchronized SpecialDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new SpecialDatabase(context);
        }
        return instance;
    }


    /**
     * 打开数据库
     */
    public synchronized SQLiteDatabase openDatabase() {
        // If getWritableDatabase throws SQLException, the error is printed and the previous value,
        // null after closeDatabase, is returned.
        if (!databaseOpened || database == null) {
            try {
                database = helper.getWritableDatabase();
                databaseOpened = true;
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
        return database;
    }

    /**
     * 关闭数据库
     */
    public synchronized void closeDatabase() {
        databaseOpened = false;
        helper.close();
        database = null;
    }
}
