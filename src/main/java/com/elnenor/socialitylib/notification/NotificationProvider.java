/*
 * Content provider over one SQLite table, im_user_info in noti_provider.db, holding the IM user
 * id, access token and extra JSON. query runs a strict SQLiteQueryBuilder over that table with a
 * projection map of its four columns. insert writes with replace and notifies observers of the
 * given uri. The uri is never matched, so every uri reaches the same table; delete and update
 * change nothing and return 0, and getType returns null.
 */
package com.elnenor.socialitylib.notification;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class NotificationProvider extends ContentProvider {

    /**
     * Maps each allowed column to itself. In strict mode, a projection naming any other column is
     * rejected by the builder.
     */
    private static final Map<String, String> COLUMN_MAP = buildColumnMap();

    private static Map<String, String> buildColumnMap() {
        Map<String, String> map = new HashMap<>();
        for (String column : new String[]{"_id", "userid", "accesstoken", "extra"}) {
            map.put(column, column);
        }
        return map;
    }

    Context context;
    SQLiteDatabase database;
    String tableName;
    @Override
    public boolean onCreate() {
        context = getContext();
        // Opens the database for writing when the provider is created. On first run,
        // DatabaseHelper creates the table.
        database = new DatabaseHelper(context).getWritableDatabase();
        tableName = "im_user_info";
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(tableName);
        builder.setProjectionMap(COLUMN_MAP);
        builder.setStrict(true);
        // Group, having and limit are left empty, so every matching row comes back in sortOrder.
        return builder.query(database, projection, selection, selectionArgs,
                null, sortOrder, null);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // replace inserts a row, or overwrites the row with the same _id; values without an _id
        // add a new row each time. No row uri is returned.
        database.replace(tableName, null, values);
        context.getContentResolver().notifyChange(uri, null);
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    public class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * _id is an integer primary key, so SQLite assigns it when an insert leaves it out.
         */
        private String createTableSql = "create table if not exists im_user_info(_id integer primary key,userid TEXT, accesstoken TEXT,extra TEXT)";

        public DatabaseHelper(Context context) {
            super(context, "noti_provider.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(createTableSql);
        }


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
