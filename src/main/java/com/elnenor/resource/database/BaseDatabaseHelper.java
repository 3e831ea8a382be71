/*
 * Base SQLiteOpenHelper for the resource database that builds the "filter" and "theme" tables from
 * the column lists DatabaseSchema returns and hands schema changes to DatabaseMigrator. Subclasses
 * call these builders from onCreate and onUpgrade, and use the shared connection fields together
 * with release() to track how many callers still hold the database open.
 */
package com.elnenor.resource.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds one shared connection: opened and database are set together on open, and refCount counts
 * every open that has not been closed yet.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {
    volatile boolean opened = false;
    AtomicInteger refCount = new AtomicInteger();
    SQLiteDatabase database;

    BaseDatabaseHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Version 0 falls through to the latest column list, so a fresh install gets the newest layout
     * in one CREATE; a null or short schema creates nothing.
     */
    void createFilterTable(SQLiteDatabase db) {
        String[][] schema = DatabaseSchema.getFilterSchema(0);
        if (schema != null && schema.length >= 2) {
            TableHelper.createTable(db, "filter", schema[0], schema[1]);
        }
    }

    void createThemeTable(SQLiteDatabase db) {
        String[][] schema = DatabaseSchema.getThemeSchema(0);
        if (schema != null && schema.length >= 2) {
            TableHelper.createTable(db, "theme", schema[0], schema[1]);
        }
    }

    /**
     * Adds each map entry as a new column on tableName, and the map's iteration order sets the
     * order of the ALTER statements.
     */
    void upgradeColumns(SQLiteDatabase db, @NonNull String tableName, @NonNull HashMap<String, String> columns) {
        String[][] columArrays = DatabaseSchema.toColumnArrays(columns);
        if (columArrays != null && columArrays.length == 2) {
            // columArrays[0] 表示列名称数组，columArrays[1] 表示列类型数组
            DatabaseMigrator.upgradeAddColumns(db, tableName, columArrays[0], columArrays[1]);
        }
    }

    /**
     * Only "filter" and "theme" are handled, and any other name does nothing. Columns are looked
     * up for newVersion, so the rebuilt table matches the target version.
     */
    void migrateTable(SQLiteDatabase db, int oldVersion, int newVersion, @NonNull String table) {
        if ("filter".equals(table)) {
            String[][] schema = DatabaseSchema.getFilterSchema(newVersion);
            if (schema != null && schema.length >= 2) {
                DatabaseMigrator.migrateColumns(db, oldVersion, newVersion, table, schema[0], schema[1]);
            }
        }else if ("theme".equals(table)) {
            String[][] schema = DatabaseSchema.getThemeSchema(newVersion);
            if (schema != null && schema.length >= 2) {
                DatabaseMigrator.migrateColumns(db, oldVersion, newVersion, table, schema[0], schema[1]);
            }
        }
    }

    public boolean isClosed() {
        return database == null;
    }

    /**
     * True when no open is outstanding or when this call drops the count to zero. For example,
     * after two opens the first release leaves 1 and returns false, and the second leaves 0 and
     * returns true. A count already at zero is not decremented, so it never goes negative.
     */
    public boolean release() {
        return refCount.get() == 0 || refCount.decrementAndGet() == 0;
    }

}
