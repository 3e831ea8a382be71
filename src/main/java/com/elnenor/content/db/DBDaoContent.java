/*
 * Stores ContentCenterBean rows in the "Content" SQLite table by overriding the DBDaoBase hooks.
 * Beans become ContentValues for insert and update, and cursor rows are read back into beans. One
 * shared instance comes from getInstance. Every query and write targets the same table and the
 * "id" key column that getColumnsTable and getColumnsId report.
 */
package com.elnenor.content.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnenor.album.db.DBDaoBase;
import com.elnenor.album.db.TableColumns;
import com.elnenor.content.module.ContentCenterBean;

public class DBDaoContent extends DBDaoBase<ContentCenterBean> implements TableColumns.CONTNETCENTER_COLUMNS
{
    private static String userId;
    private static DBDaoContent instance;

    public static void setUserId(String userId)
    {
        DBDaoContent.userId = userId;
    }

    protected DBDaoContent(Context context)
    {
        super(context);
    }

    /**
     * Double-checked creation keeps only the Context passed on the first call; later calls return
     * the same instance and ignore their argument.
     */
    public static DBDaoContent getInstance(Context context)
    {
        if (null == instance)
        {
            synchronized (DBDaoContent.class)
            {
                if (null == instance)
                {
                    instance = new DBDaoContent(context);
                }
            }
        }
        return instance;
    }

    @Override
    protected int insert(SQLiteDatabase db, ContentValues values) throws Exception
    {
        // SQLiteDatabase.insert returns the new row id as a long, or -1 on failure, and the cast
        // to int keeps that -1.
        return (int)db.insert("Content", null, values);
    }

    @Override
    protected int update(SQLiteDatabase db, ContentCenterBean bean, ContentValues values) throws Exception
    {
        return db.update("Content", values, "id=?", new String[]{String.valueOf(bean.getId())});
    }

    @Override
    protected int deleteAll(SQLiteDatabase db) throws Exception
    {
        return db.delete("Content", null, null);
    }

    @Override
    protected Cursor queryByIds(SQLiteDatabase db, String ids) throws Exception
    {
        // ids is pasted into the SQL text as it is, so it must already be a comma-separated list;
        // for example "3,7" gives in(3,7).
        String sql = "select * from Content where id in(" + ids + ")";
        return db.rawQuery(sql, null);
    }

    @Override
    protected Cursor queryAll(SQLiteDatabase db) throws Exception
    {
        // Rows are sorted by order_id descending, and rows that share an order_id fall back to id
        // descending.
        return db.query("Content", null, null, null, null, null, "order_id desc, id desc");
    }

    @Override
    protected ContentValues parseValuesCV(ContentCenterBean bean, boolean hasAllValue)
    {
        ContentValues cv = new ContentValues();
        // With hasAllValue the id column is written too. Without it only the other eight columns
        // are set, so an update through this path leaves the row's id unchanged.
        if (hasAllValue)
        {
            cv.put("id", bean.getId());
            // The bean's getOlder value feeds order_id, the column that queryAll sorts on first.
            cv.put("order_id",bean.getOlder());
            cv.put("title", bean.getTitle());
            cv.put("cover_url", bean.getCover_url());
            cv.put("content_url", bean.getContent_url());
            cv.put("share_url", bean.getShare_url());
            cv.put("material", bean.getMaterial());
            cv.put("tj", bean.getTj());
            cv.put("button", bean.getButton());
        }
        else
        {
            cv.put("order_id",bean.getOlder());
            cv.put("title", bean.getTitle());
            cv.put("cover_url", bean.getCover_url());
            cv.put("content_url", bean.getContent_url());
            cv.put("share_url", bean.getShare_url());
            cv.put("material", bean.getMaterial());
            cv.put("tj", bean.getTj());
            cv.put("button", bean.getButton());
        }
        return cv;
    }

    @Override
    protected ContentCenterBean parseValuesData(Cursor cursor)
    {
        ContentCenterBean bean = new ContentCenterBean();
        // Column indexes are looked up by name on each row, so column order in the cursor does not
        // matter, but all nine columns must be present in it.
        bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
        bean.setOlder(cursor.getInt(cursor.getColumnIndex("order_id")));
        bean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        bean.setCover_url(cursor.getString(cursor.getColumnIndex("cover_url")));
        bean.setContent_url(cursor.getString(cursor.getColumnIndex("content_url")));
        bean.setShare_url(cursor.getString(cursor.getColumnIndex("share_url")));
        bean.setMaterial(cursor.getString(cursor.getColumnIndex("material")));
        bean.setTj(cursor.getString(cursor.getColumnIndex("tj")));
        bean.setButton(cursor.getString(cursor.getColumnIndex("button")));
        return bean;
    }

    @Override
    protected String getColumnsId()
    {
        return "id";
    }

    @Override
    protected String getColumnsTable()
    {
        return "Content";
    }
}
