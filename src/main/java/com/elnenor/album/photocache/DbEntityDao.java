/*
 * Provides a template for row access over the shared connection. Subclasses name the table and key
 * column and convert between entities and rows. findById, insert and update each wrap their work
 * in an acquire/release pair and report failures as null or -1 instead of throwing.
 */
package com.elnenor.album.photocache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class DbEntityDao<T> extends DbConnectionHolder {
    protected DbEntityDao(Context context) {
        super(context);
    }

    /**
     * Matches the key column through a bound argument. No match or an error gives null, and with
     * several matches only the first row is converted.
     */
    public T findById(int pKeyValue) {
        Cursor cursor = null;
        T instance = null;
        try {
            // Acquiring inside the try lets the finally release balance the count even if opening
            // throws, since acquireDatabase increments before it opens.
            sDatabase = acquireDatabase();
            cursor = sDatabase.query(getTableName(), null, getKeyColumn() + " =? ", new String[]{String.valueOf(pKeyValue)}, null, null, null);
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                instance = fromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            releaseDatabase();
        }
        return instance;
    }

    public int insert(T instance) {
        if (instance == null) {
            return -1;
        }
        try {
            sDatabase = acquireDatabase();
            // The flag tells the subclass whether the values are for an insert (true here) or an
            // update (false below).
            ContentValues values = toContentValues(instance, true);
            return doInsert(sDatabase, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return -1;
    }

    public int update(T instance) {
        if (instance == null) {
            return -1;
        }
        try {
            sDatabase = acquireDatabase();
            ContentValues values = toContentValues(instance, false);
            return doUpdate(sDatabase, instance, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return -1;
    }

    protected abstract String getKeyColumn();

    protected abstract String getTableName();

    protected abstract int doUpdate(SQLiteDatabase sDatabase, T instance, ContentValues values);

    protected abstract T fromCursor(Cursor cursor);

    protected abstract ContentValues toContentValues(T instance, boolean forInsert);

    protected abstract int doInsert(SQLiteDatabase sDatabase, ContentValues values);
}
