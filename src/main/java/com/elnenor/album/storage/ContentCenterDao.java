package com.elnenor.album.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnenor.content.database.ContentCenterDatabase;
import com.elnenor.content.module.ContentCenterBean;

import java.util.List;

/**
 * Static facade. Each call fetches ContentCenterDatabase.getInstance(context) again and holds no
 * reference of its own.
 */
public class ContentCenterDao {

    public static void release(Context context) {
        ContentCenterDatabase.getInstance(context).release();
    }

    public static SQLiteDatabase getDatabase(Context context) {
        return ContentCenterDatabase.getInstance(context).getDatabase();
    }

    /**
     * The flag goes straight to deleteSocial. Nothing else is stored here.
     */
    public static void setAutoSync(Context context, boolean autosync) {
        ContentCenterDatabase.getInstance(context).deleteSocial(autosync);
    }

    /**
     * The same autosync flag selects which rows querySocial returns.
     */
    public static List<ContentCenterBean> getBeanList(Context context, boolean autosync) {
        return ContentCenterDatabase.getInstance(context).querySocial(autosync);
    }

    public static ContentCenterBean getBeanById(Context context, int id) {
        return ContentCenterDatabase.getInstance(context).getBeanById(id);
    }

    public static int insertBean(Context context, ContentCenterBean bean) {
        return ContentCenterDatabase.getInstance(context).insertBean(bean);
    }

    public static int updateBean(Context context, ContentCenterBean bean) {
        return ContentCenterDatabase.getInstance(context).updateBean(bean);
    }
}
