/*
 * A single process-wide entry point that owns one ResourceDatabaseHelper. Each getDatabase should
 * be paired with one close, because the helper counts them.
 */
package com.elnenor.resource.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class ResourceDatabaseManager {
    private static ResourceDatabaseManager instance;
    private ResourceDatabaseHelper helper;

    private ResourceDatabaseManager(Context context) {
        helper = new ResourceDatabaseHelper(context);
    }

    /**
     * Only the first call's Context is used to build the helper, and later arguments are ignored.
     */
    public static synchronized ResourceDatabaseManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ResourceDatabaseManager.class) {
                if (instance == null) {
                    instance = new ResourceDatabaseManager(context);
                }
            }
        }
        return instance;
    }

    public synchronized void close() {
        helper.closeDatabase();
    }

    public synchronized SQLiteDatabase getDatabase() {
        return helper.openDatabase();
    }
}
