/*
 * Opens the resource database named and versioned by ResourceTag.Databases.Female_DB, creates its
 * two tables on first use and upgrades them between versions. openDatabase and closeDatabase share
 * one writable connection under the helper's lock. Each open is counted, and only the close
 * matching the last outstanding open actually closes the connection.
 */
package com.elnenor.resource.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.elnenor.resource.tag.ResourceTag;
import com.elnenor.utils.TimeLogger;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;

public class ResourceDatabaseHelper extends BaseDatabaseHelper {
    ResourceDatabaseHelper(Context context) {
        super(context, ResourceTag.Databases.Female_DB.getName(), null,
                ResourceTag.Databases.Female_DB.getVersion());
    }

    /**
     * Errors are logged and rethrown, so creation is not treated as done if a table is missing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            createThemeTable(db);
            createFilterTable(db);
            TimeLogger.logDebug("ResourceDatabaseHelper", getDbName() + "创建数据库表成功");
        } catch (Throwable e) {
            e.printStackTrace();
            TimeLogger.logDebug("ResourceDatabaseHelper", getDbName() + "创建数据库表失败");
            throw e;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Starting versions 0 and 1 get a full rebuild of both tables to newVersion's columns, and
        // version 2 only gains "app_user_mode" on each. A start at 3 or later changes nothing
        // here.
        if (newVersion > oldVersion) {
            try {
                if (oldVersion <= 1) {
                    migrateTable(db, oldVersion, newVersion, "theme");
                    migrateTable(db, oldVersion, newVersion, "filter");
                } else if (oldVersion <= 2) {
                    // One map serves both tables, since upgradeColumns only reads it.
                    HashMap<String, String> extension = DatabaseSchema.withAppUserMode(null); // 追加（增加列）字段
                    upgradeColumns(db, "theme",  extension);
                    upgradeColumns(db, "filter", extension);
                }

                TimeLogger.logDebug("ResourceDatabaseHelper", "更新数据库表成功 : newVersion:" + newVersion + " , oldVersion:" + oldVersion);
            } catch (Throwable e) {
                TimeLogger.logDebug("ResourceDatabaseHelper", "更新数据库表失败");
                // Rethrowing makes SQLiteOpenHelper abandon the upgrade instead of recording the
                // new version.
                throw e;
            }
        }
    }

    public @NonNull String getDbName() {
        return ResourceTag.Databases.Female_DB.getName();
    }


    public synchronized SQLiteDatabase openDatabase() {
        // 未打开或已关闭时重新获取可写数据库
        if (!opened || isClosed()) {
            try {
                database = getWritableDatabase();
                database.disableWriteAheadLogging();
                opened = true;
                // The count rises on every successful call, and each closeDatabase releases one.
                refCount.incrementAndGet();
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.postCatchedException(new RuntimeException("ResourceDatabaseHelper open database crash", e));
            }
        } else {
            refCount.incrementAndGet();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        // Once release() reports no holders left, the flag is cleared and the connection is
        // closed. database is set to null even if closing failed, so the next open fetches a fresh
        // connection.
        if (release()) {
            opened = false;
            try {
                if (database != null && database.isOpen()) {
                    database.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.postCatchedException(new RuntimeException("ResourceDatabaseHelper close database crash", e));
            }
            database = null;
        }
    }
}
