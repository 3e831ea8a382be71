/*
 * Static pass-throughs to the per-context content table DAO in content.database. Lookups by id or
 * as a list, inserts, updates and database acquire/release each go to the instance that
 * getInstance returns for the given context.
 */
package com.elnenor.album.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnenor.content.module.ContentCenterBean;

import java.util.List;

/**
 * Static facade. Each call fetches the content table DAO (content.database.ContentCenterDao) again and holds no
 * reference of its own.
 */
public class ContentCenterDao {

    public static void release(Context context) {
        com.elnenor.content.database.ContentCenterDao.getInstance(context).releaseDatabase();
    }

    public static SQLiteDatabase getDatabase(Context context) {
        // The database comes from acquireDatabase; release calls releaseDatabase on the same
        // per-context instance.
        return com.elnenor.content.database.ContentCenterDao.getInstance(context).acquireDatabase();
    }

    public static void setAutoSync(Context context, boolean autosync) {
        // Only forwards the flag to deleteSocial; nothing else is stored here.
        com.elnenor.content.database.ContentCenterDao.getInstance(context).deleteSocial(autosync);
    }

    public static List<ContentCenterBean> getBeanList(Context context, boolean autosync) {
        // The list comes from querySocial with the same flag.
        return com.elnenor.content.database.ContentCenterDao.getInstance(context).querySocial(autosync);
    }

    public static ContentCenterBean getBeanById(Context context, int id) {
        return com.elnenor.content.database.ContentCenterDao.getInstance(context).findById(id);
    }

    public static int insertBean(Context context, ContentCenterBean bean) {
        // Returns whatever int insert reports, with no checking here.
        return com.elnenor.content.database.ContentCenterDao.getInstance(context).insert(bean);
    }

    public static int updateBean(Context context, ContentCenterBean bean) {
        return com.elnenor.content.database.ContentCenterDao.getInstance(context).update(bean);
    }

    /** Opens the content table DAO of this context (before the first read). */
    public static void init(Context context) {
        com.elnenor.content.database.ContentCenterDao.getInstance(context);
    }
}
