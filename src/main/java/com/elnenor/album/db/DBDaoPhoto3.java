/*
 * Maps Photo objects to the Photo table for DBDaoBase, supplying the SQL and row conversion while
 * the base class handles opening, transactions and closing. Reads come back newest first by
 * create_date, both for all rows and for a set of ids, and the bulk delete clears the entire
 * table. It also adds reading photos and deleting photos by string ids, and each of these opens
 * and closes the database itself.
 */
package com.elnenor.album.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBDaoPhoto3 extends DBDaoBase<Photo> implements IPhoto3, TableColumns.PHOTO_COLUMNS{
    private static volatile DBDaoPhoto3 instance;
    private static String userId;
    public static void setUserId(String id){
        userId = id;
    }
    protected DBDaoPhoto3(Context context) {
        super(context);
    }

    /**
     * As in DBDaoAction3, only one instance is built and the first Context passed is the one kept.
     */
    public static DBDaoPhoto3 getInstance(Context context){
        if(instance == null){
            synchronized (DBDaoPhoto3.class){
                if(instance == null){
                    instance = new DBDaoPhoto3(context);
                }
            }
        }
        return instance;
    }

    @Override
    protected int insert(SQLiteDatabase db, ContentValues values) throws Exception {
        // Returns the new row id, or -1 when SQLite rejects the row.
        return (int) db.insert(TABLE_PHOTO, null, values);
    }

    @Override
    protected int update(SQLiteDatabase db, Photo value, ContentValues cv) throws Exception {
        // Returns the number of rows changed, which is 0 when no row has that id.
        return db.update(TABLE_PHOTO, cv, ID + "=?", new String[]{String.valueOf(value.getId())});
    }

    @Override
    protected int deleteAll(SQLiteDatabase db) throws Exception {
        // A null where clause deletes every row of the table.
        return db.delete(TABLE_PHOTO, null, null);
    }

    @Override
    protected Cursor queryByIds(SQLiteDatabase db, String ids) throws Exception {
        // The ids arrive as "'3','7'" from DBDaoBase.getValues. The results are sorted by
        // create_date descending, not in the order given.
        String sql = "select * from "+ TABLE_PHOTO+" where "+ID + " in("+ids+") order by "+CREATE_DATE+" desc";
        return db.rawQuery(sql, null);
    }

    @Override
    protected Cursor queryAll(SQLiteDatabase db) throws Exception {
        return db.query(TABLE_PHOTO, null, null, null, null, null, CREATE_DATE+" desc ");
    }

    @Override
    protected ContentValues parseValuesCV(Photo value, boolean isInsert) {
        ContentValues cv = new ContentValues();
        // Inserts and updates fill the same columns; the id is never written.
        cv.put(CREATE_DATE, value.getCreateDate());
        cv.put(RESOURCE_PATH, value.getResUri());
        cv.put(MIME_TYPE, value.getMimeType());
        return cv;
    }

    @Override
    protected Photo parseValuesData(Cursor cursor) {
        // The video and image flags are not columns, so rows read back always have both false.
        // Only mimeType records the kind of entry.
        Photo photo = new Photo();
        photo.setId(cursor.getInt(cursor.getColumnIndex(ID)));
        photo.setCreateDate(cursor.getLong(cursor.getColumnIndex(CREATE_DATE)));
        photo.setResUri(cursor.getString(cursor.getColumnIndex(RESOURCE_PATH)));
        photo.setMimeType(cursor.getString(cursor.getColumnIndex(MIME_TYPE)));
        return photo;
    }

    @Override
    public List<Photo> getUsrIdAllPhotos(String userid) {
        Cursor cursor = null;
        List<Photo> list = new ArrayList<Photo>();
        Photo p = null;
        try {
            // Reads every row of the table, newest first, through its own handle rather than the
            // db field. closeDatabase still runs in finally.
            cursor = getWritableDatabase().query(TABLE_PHOTO, null, null, null, null, null, "create_date desc ");
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    p = parseValuesData(cursor);
                    list.add(p);
                }
            }
        } catch (Exception e) {
            // Unlike getAllValues, a failure returns whatever rows were read before it.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return list;
    }

    @Override
    public void deletePhotos(List<String> list) {
        {
            // A null or empty list does nothing.
            if (list != null && list.size() > 0) {
                try {
                    db = getWritableDatabase();
                    // one placeholder per id; the ids are bound as arguments
                    String idwhere = "";
                    // For example, the ids ["4","9"] give "in( ?,? )", and execSQL binds the
                    // list's elements to the placeholders in order.
                    for(int i=0;i<list.size();i++){
                        if(i==0){
                            idwhere+="?";
                        }else{
                            idwhere+=",?";
                        }
                    }
                    String sql = "delete from " + getColumnsTable() + " where " + getColumnsId() + " in( " + idwhere + " )";
                    db.execSQL(sql, list.toArray());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeDatabase();
                }
            }
        }
    }

    @Override
    protected String getColumnsId() {
        return ID;
    }

    @Override
    protected String getColumnsTable() {
        return TABLE_PHOTO;
    }
}
