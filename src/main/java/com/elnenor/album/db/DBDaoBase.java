/*
 * Generic CRUD over one table, whose name, id column, SQL and row conversion come from the
 * subclass's abstract hooks. Each public method fetches a writable handle into the inherited db
 * field, does its work and calls closeDatabase in finally, so calls share that field rather than
 * holding their own handle. Failures are printed and turned into a sentinel result of -1, null or
 * an empty list, depending on the method. Batch inserts and updates run inside one transaction, so
 * a failure rolls back the whole batch.
 */
package com.elnenor.album.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public abstract class DBDaoBase<T> extends DBDao3 implements IBase3<T> {

    protected DBDaoBase(Context context) {
        super(context);
    }

    protected abstract String getColumnsTable();

    protected abstract String getColumnsId();

    protected abstract int insert(SQLiteDatabase db, ContentValues values) throws Exception;

    protected abstract int update(SQLiteDatabase db, T value, ContentValues cv) throws Exception;

    protected abstract int deleteAll(SQLiteDatabase db) throws Exception;

    protected abstract Cursor queryByIds(SQLiteDatabase db, String ids) throws Exception;

    protected abstract Cursor queryAll(SQLiteDatabase db) throws Exception;

    /**
     * When isInsert is true this builds the values for a new row; when false, the values that an
     * update writes.
     */
    protected abstract ContentValues parseValuesCV(T value, boolean isInsert);

    /**
     * Called with the cursor already on a row. Moving it would make the callers' moveToNext loops
     * skip rows.
     */
    protected abstract T parseValuesData(Cursor cursor);

    @Override
    public int insertValue(T t) {
        // Null input or any failure returns -1, which matches what SQLite's insert reports for a
        // rejected row.
        int id = -1;
        if (t == null) {
            return id;
        }
        try {
            db = getWritableDatabase();
            id = insert(db, parseValuesCV(t, true));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return id;
    }

    @Override
    public int[] insertValues(List<T> list) {
        int[] result = null;
        if (list == null || list.size() == 0) {
            return result;
        }
        // result[i] holds the row id for list.get(i). A row that SQLite rejects without throwing
        // just leaves -1 in its slot, and the batch still commits.
        result = new int[list.size()];
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            for (int i = 0; i < list.size(); i++) {
                T t = list.get(i);
                result[i] = insert(db, parseValuesCV(t, true));
            }
            // Reached only if every insert ran without an exception. An exception skips this line,
            // so endTransaction in the catch rolls back all rows and the method returns null.
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            db.endTransaction();
            return null;
        } finally {
            closeDatabase();
        }
        return result;
    }

    @Override
    public int updateValue(T t) {
        int id = -1;
        if (t == null) {
            return id;
        }
        try {
            db = getWritableDatabase();
            // Returns the number of rows changed, so 0 means no row had that id.
            id = update(db, t, parseValuesCV(t, false));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return id;
    }

    @Override
    public int[] updateValues(List<T> list) {
        int[] result = null;
        if (list == null || list.size() == 0) {
            return result;
        }
        result = new int[list.size()];
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            for (int i = 0; i < list.size(); i++) {
                T t = list.get(i);
                // result[i] is the number of rows changed for list.get(i). As with inserts, any
                // exception rolls back the batch and returns null.
                result[i] = update(db, t, parseValuesCV(t, false));
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            db.endTransaction();
            return null;
        } finally {
            closeDatabase();
        }
        return result;
    }

    @Override
    public void deleteValue(int id) {
        try {
            db = getWritableDatabase();
            db.delete(getColumnsTable(),
                    getColumnsId() + "=?",
                    new String[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    @Override
    public void deleteValues(int[] ids) {
        if (ids != null && ids.length > 0) {
            try {
                db = getWritableDatabase();
                // Ids are joined unquoted: {3, 7, 9} becomes "3,7,9", giving "delete from <table>
                // where <id> in( 3,7,9 )".
                String idwhere = "";
                for(int i=0;i<ids.length;i++){
                    if(i==0){
                        idwhere+=ids[i];
                    }else{
                        idwhere+=","+ids[i];
                    }
                }
                String sql = "delete from " + getColumnsTable() + " where " + getColumnsId() + " in( " + idwhere + " )";
                db.execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
    }

    @Override
    public void deleteAllValues() {
        try {
            db = getWritableDatabase();
            // The subclass decides what counts as all rows: DBDaoAction3 limits it to one user,
            // while DBDaoPhoto3 clears the table.
            deleteAll(db);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    @Override
    public T getValue(int id) {
        Cursor cursor = null;
        T t = null;
        try {
            db = getWritableDatabase();
            // Looks up rows by the subclass's id column directly instead of going through
            // queryByIds.
            cursor = db.query(getColumnsTable(), null, getColumnsId()+ " =? ",
                    new String[]{String.valueOf(id)}, null, null, null);
            // Only the first matching row is parsed. Null is returned when no row matches or the
            // query fails.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();// 将指针放于第一个位置
                t = parseValuesData(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            t = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return t;
    }

    @Override
    public List<T> getAllValues() {
        Cursor cursor = null;
        List<T> list = new ArrayList<T>();
        T t = null;
        try {
            db = getWritableDatabase();
            cursor = queryAll(db);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    t = parseValuesData(cursor);
                    list.add(t);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Cleared so that a failure part-way through returns an empty list rather than a
            // partial one. Callers never get null.
            list.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return list;
    }

    @Override
    public List<T> getValues(int[] set) {
        Cursor cursor = null;
        List<T> list = null;
        // Null or empty input returns null, while a query that matches nothing returns an empty
        // list.
        if (set == null || set.length <= 0) {
            return null;
        }
        list = new ArrayList<>();
        T t = null;
        try {
            db = getWritableDatabase();
            String idwhere = "";
            // Each id is quoted, so {3, 7} becomes "'3','7'". The rows come back in whatever order
            // the subclass query gives, not the order of set.
            for(int i=0;i<set.length;i++){
                if(i==0){
                    idwhere+="'" + set[i]+"'";
                }else{
                    idwhere+=",'" + set[i]+"'";
                }
            }
            cursor = queryByIds(db, idwhere);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    t = parseValuesData(cursor);
                    list.add(t);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return list;
    }

}
