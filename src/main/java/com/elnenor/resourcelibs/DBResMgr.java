package com.elnenor.resourcelibs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** A manager whose resources are kept in a database table, one row per resource. */
public abstract class DBResMgr<ResType, ResArrType> extends MemCache4UISyncBaseResMgr<ResType, ResArrType> {

    public abstract SQLiteDatabase GetDB();

    public abstract void CloseDB();

    public abstract String GetTableName();

    /** The column that holds the resource id. */
    protected abstract String GetKeyId();

    protected abstract ResType ReadResByDB(Cursor cursor);

    public abstract boolean SaveResByDB(SQLiteDatabase db, ResType res);

    /** Reads the rows of the table (those matching where, all when where is null). */
    public ResArrType ReadResArrByDB(SQLiteDatabase db, String where) {
        ResArrType arr = MakeResArrObj();
        if (db == null) {
            return arr;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(GetTableName(), null, where, null, null, null, null);
            while (cursor.moveToNext()) {
                ResType res = ReadResByDB(cursor);
                if (res != null) {
                    ResArrAddItem(arr, res);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arr;
    }
}
