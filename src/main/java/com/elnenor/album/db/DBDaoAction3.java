/*
 * Maps Action objects to the Action table for DBDaoBase, which opens, closes and wraps batches
 * while this class supplies the SQL and the row conversion. A static user id, set through
 * setUserId, limits reads and bulk deletes to one user and becomes the owner of inserted rows that
 * carry none. It must therefore be set before those calls.
 */
package com.elnenor.album.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class DBDaoAction3 extends DBDaoBase<Action> implements TableColumns.ACTION_COLUMNS {
    private static volatile DBDaoAction3 instance;
    /**
     * Shared by every instance and read at each call, where it is bound as a query argument.
     */
    private static String userId;

    public static void setUserId(String id){
        userId=id;
    }
    protected DBDaoAction3(Context context) {
        super(context);
    }

    /**
     * The volatile field plus the second null check under the lock let only one instance be built.
     * The Context from the first call is the one kept.
     */
    public static DBDaoAction3 getInstance(Context context){
        if(instance == null){
            synchronized (DBDaoAction3.class){
                if(instance == null){
                    instance = new DBDaoAction3(context);
                }
            }
        }
        return instance;
    }

    @Override
    protected String getColumnsTable() {
        return TABLE_ACTION;
    }

    @Override
    protected String getColumnsId() {
        return ID;
    }

    @Override
    protected int insert(SQLiteDatabase db, ContentValues values) throws Exception {
        // Returns the new row id, or -1 when SQLite rejects the row.
        return (int) db.insert(TABLE_ACTION, null, values);
    }

    @Override
    protected int update(SQLiteDatabase db, Action action, ContentValues values) throws Exception {
        return db.update(TABLE_ACTION, values, ID + "= ? ", new String[]{String.valueOf(action.getId())});
    }

    @Override
    protected int deleteAll(SQLiteDatabase db) throws Exception {
        // Clears only the current user's rows.
        return db.delete(TABLE_ACTION, USER_ID+" =? ", new String[]{userId});
    }

    @Override
    protected Cursor queryByIds(SQLiteDatabase db, String ids) throws Exception {
        // ids is a list of quoted integers built by the base class
        return db.query(TABLE_ACTION, null, ID + " in( " + ids + " ) ", null, null, null, null);
    }

    @Override
    protected Cursor queryAll(SQLiteDatabase db) throws Exception {
        return db.query(TABLE_ACTION, null, USER_ID+" =? ", new String[]{userId}, null, null, null);
    }

    @Override
    protected ContentValues parseValuesCV(Action value, boolean isInsert) {
        ContentValues cv = new ContentValues();
        if (isInsert) {
            // A null type throws here, and the base insert methods catch that and report it as a
            // failure.
            cv.put(TYPE, value.getType().ordinal());
            cv.put(PHOTO_URIS, value.getPhotoUris());
            cv.put(PHOTO_IDS, value.getPhotoIds());
            if (TextUtils.isEmpty(value.getUserId())) {
                cv.put(USER_ID, userId);
            } else {
                cv.put(USER_ID, value.getUserId());
            }
        } else {
            // Updates write only the non-empty photo columns and never change type or owner. If
            // both are empty, SQLiteDatabase.update rejects the empty values and updateValue
            // returns -1.
            if (!TextUtils.isEmpty(value.getPhotoUris())) {
                cv.put(PHOTO_URIS, value.getPhotoUris());
            }
            if (!TextUtils.isEmpty(value.getPhotoIds())) {
                cv.put(PHOTO_IDS, value.getPhotoIds());
            }
        }

        return cv;
    }

    @Override
    protected Action parseValuesData(Cursor cursor) {
        Action action = new Action();
        action.setId(cursor.getInt(cursor.getColumnIndex(ID)));
        // Any stored value other than DELETE's ordinal reads as UPLOAD: 1 gives DELETE, while 0 or
        // 5 give UPLOAD.
        if(cursor.getInt(cursor.getColumnIndex(TYPE))==Action.ActionType.DELETE.ordinal()){
            action.setType(Action.ActionType.DELETE);
        }else{
            action.setType(Action.ActionType.UPLOAD);
        }
        action.setPhotoUris(cursor.getString(cursor.getColumnIndex(PHOTO_URIS)));
        action.setPhotoIds(cursor.getString(cursor.getColumnIndex(PHOTO_IDS)));
        action.setUserId(cursor.getString(cursor.getColumnIndex(USER_ID)));
        return action;
    }
}
