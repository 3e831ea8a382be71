/*
 * Stores content center items in the "Content" SQLite table through the DbEntityDao base class.
 * This singleton supplies the base class with the table name, key column, insert, update and the
 * mapping between beans and rows. deleteSocial and querySocial each put the acquired database into
 * the shared DbConnectionHolder.sDatabase field and run one statement filtered on is_social. They
 * release the database in finally, so each acquire is paired with a release even when the
 * statement throws. The flag is written as 1 or 0 and read back as true only for 1.
 */
package com.elnenor.content.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnenor.album.photocache.DbConnectionHolder;
import com.elnenor.album.photocache.DbEntityDao;
import com.elnenor.content.module.ContentCenterBean;

import java.util.ArrayList;
import java.util.List;

public class ContentCenterDao extends DbEntityDao<ContentCenterBean> {

    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully constructed
     * instance.
     */
    private static volatile ContentCenterDao instance;

    /**
     * Only the first call's context reaches the constructor; later calls return the same instance
     * and ignore their argument.
     */
    public static ContentCenterDao getInstance(Context context) {
        if (instance == null) {
            synchronized (ContentCenterDao.class) {
                if (instance == null) {
                    instance = new ContentCenterDao(context);
                }
            }
        }
        return instance;
    }

    protected ContentCenterDao(Context context) {
        super(context);
    }

    @Override
    protected int doInsert(SQLiteDatabase db, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, and that value comes back unchanged through
        // the cast.
        long row = db.insert("Content", null, values);
        return (int) row;
    }

    protected int deleteRows(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return db.delete("Content", selection, selectionArgs);
    }

    /**
     * Removes every row whose is_social matches the flag. Exceptions are printed and swallowed, so
     * the caller cannot tell whether anything was deleted.
     */
    public void deleteSocial(boolean isSocial){
        try {
            DbConnectionHolder.sDatabase = acquireDatabase();
            deleteRows(
                    DbConnectionHolder.sDatabase,
                    "is_social=?",
                    new String[]{isSocial ? "1" : "0"});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    /**
     * Rows come back with the highest order_id first, ties going to the highest id. On any
     * exception the partly filled list is cleared, so the caller gets all matching rows or an
     * empty list, never null.
     */
    public List<ContentCenterBean> querySocial(boolean isSocial){
        Cursor cursor = null;
        List<ContentCenterBean> data = new ArrayList<>();

        try {
            DbConnectionHolder.sDatabase = acquireDatabase();
            // A null projection selects every column, which fromCursor relies on because it looks
            // each column up by name.
            String[] projection = null;
            cursor = queryRows(
                    DbConnectionHolder.sDatabase,
                    projection,
                    "is_social=?",
                    new String[]{isSocial ? "1" : "0"},
                    null,
                    null,
                    "order_id desc, id desc");
            if (null != cursor)
            {
                while (cursor.moveToNext()){
                    ContentCenterBean bean = fromCursor(cursor);
                    data.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            data.clear();
        } finally {
            // The cursor is closed before the database is released, on both the normal and the
            // exception path.
            if (null != cursor) {
                cursor.close();
            }
            releaseDatabase();
        }
        return data;
    }

    @Override
    protected ContentValues toContentValues(ContentCenterBean bean, boolean isInsert) {
        ContentValues values = new ContentValues();
        if (isInsert) {
            values.put("id", bean.getId());
            values.put("order_id", bean.getOlder());
            values.put("title", bean.getTitle());
            values.put("cover_url", bean.getCover_url());
            values.put("content_url", bean.getContent_url());
            values.put("share_url", bean.getShare_url());
            values.put("material", bean.getMaterial());
            values.put("tj", bean.getTj());
            values.put("button", bean.getButton());
            values.put("is_social", bean.isSocial() ? 1 : 0);
        } else {
            // Not Include ID col.
            values.put("order_id", bean.getOlder());
            values.put("title", bean.getTitle());
            values.put("cover_url", bean.getCover_url());
            values.put("content_url", bean.getContent_url());
            values.put("share_url", bean.getShare_url());
            values.put("material", bean.getMaterial());
            values.put("tj", bean.getTj());
            values.put("button", bean.getButton());
            values.put("is_social", bean.isSocial() ? 1 : 0);
        }
        return values;
    }

    @Override
    protected ContentCenterBean fromCursor(Cursor cursor) {
        ContentCenterBean bean = new ContentCenterBean();
        // Only is_social is checked for absence: when getColumnIndex gives -1 for it, the bean is
        // marked not social.
        bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
        bean.setOlder(cursor.getInt(cursor.getColumnIndex("order_id")));
        bean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        bean.setCover_url(cursor.getString(cursor.getColumnIndex("cover_url")));
        bean.setContent_url(cursor.getString(cursor.getColumnIndex("content_url")));
        bean.setShare_url(cursor.getString(cursor.getColumnIndex("share_url")));
        bean.setMaterial(cursor.getString(cursor.getColumnIndex("material")));
        bean.setTj(cursor.getString(cursor.getColumnIndex("tj")));
        bean.setButton(cursor.getString(cursor.getColumnIndex("button")));

        int colIndex = cursor.getColumnIndex("is_social");
        if (colIndex > -1){
            bean.setSocial(cursor.getInt(colIndex) == 1 ? true : false);
        } else {
            bean.setSocial(false);
        }

        return bean;
    }

    protected Cursor queryRows(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder) {
        return db.query("Content", projection, selection, selectionArgs, groupBy, having, sortOrder);
    }

    @Override
    protected int doUpdate(SQLiteDatabase db, ContentCenterBean bean, ContentValues values) {
        // The row is located by the bean's id, the one column toContentValues omits for updates.
        return db.update("Content", values, "id=?", new String[]{String.valueOf(bean.getId())});
    }

    @Override
    protected String getKeyColumn() {
        return "id";
    }

    @Override
    protected String getTableName() {
        return "Content";
    }
}
