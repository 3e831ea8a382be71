/*
 * Groups theme resources into one queue per theme type and later writes a chosen type's queue to
 * the resource database on a pool thread. enqueue keys items by m_theme_type. startSyncByType
 * drains only that type's queue under ResourceInitializer.LOCK and calls saveTheme for each item.
 * saveTheme acts only on the "filter" type; items of other types are polled and dropped without
 * being saved.
 */
package com.elnenor.resource.sync;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.elnenor.framework.AppCore;
import com.elnenor.resource.BaseThemeRes;
import com.elnenor.resource.ResourceInitializer;
import com.elnenor.resource.ThemeFilterRes;
import com.elnenor.resource.ThemeFilterResMgr;
import com.elnenor.resource.database.ResourceDatabaseManager;
import com.elnenor.utils.ThreadPoolManager;
import com.elnenor.utils.TimeLogger;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ThemeDataSync {

    /**
     * Maps a theme type to its pending queue. The map is created on the first enqueue.
     */
    private static volatile ConcurrentHashMap<String, ConcurrentLinkedQueue<BaseThemeRes>> queueMap;


    public static <E extends BaseThemeRes> void enqueueAll(ArrayList<E> res) {
        // A null or empty list is ignored. Each element is enqueued on its own and the results are
        // discarded, so items with an empty type vanish silently.
        if (res != null && !res.isEmpty()) {
            for (BaseThemeRes mRe : res) {
                enqueue(mRe);
            }
        }
    }

    // 根据 theme_type 以分组的方式批量更新
    public static boolean enqueue(final BaseThemeRes res) {
        ensureQueueMap();
        // Rejects a null resource or an empty type and returns false.
        if (queueMap != null && res != null && !TextUtils.isEmpty(res.m_theme_type)) {
            ConcurrentLinkedQueue<BaseThemeRes> queue = queueMap.get(res.m_theme_type);
            if (queue == null) {
                queue = new ConcurrentLinkedQueue<>();
                // If another thread installed a queue for the same type first, putIfAbsent returns
                // it and that queue is used, so no item ends up in a discarded queue.
                ConcurrentLinkedQueue<BaseThemeRes> prev = queueMap.putIfAbsent(res.m_theme_type, queue);
                if (prev != null) {
                    queue = prev;
                }
            }
            return queue.add(res);
        }
        return false;
    }


    /**
     * 保存主题
     */
    public static void saveTheme(SQLiteDatabase db, BaseThemeRes resource) {
        if (resource != null && db != null) {
            // A switch on a null string throws NullPointerException. enqueue filters out empty
            // types, but direct callers must pass a type.
            switch (resource.m_theme_type) {
                case "filter":
                    // The new-resource flag is recomputed against the database before saving, with
                    // the incoming value passed in.
                    resource.m_is_new_res = ThemeFilterResMgr.getInstance().isNewRes(db, resource.m_id, resource.m_is_new_res);
                    // The cast requires every "filter" item to be a ThemeFilterRes.
                    ThemeFilterResMgr.getInstance().saveTheme(db, (ThemeFilterRes) resource);
                    break;
            }
        }
    }

    public static void startSyncByType(@NonNull final String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        // Returns without scheduling anything if nothing has ever been enqueued.
        if (queueMap == null) {
            return;
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (ResourceInitializer.LOCK) {
                    // The lookup runs inside the task, so items enqueued between this call and the
                    // task's run are included.
                    ConcurrentLinkedQueue<BaseThemeRes> queue = queueMap.get(type);
                    if (queue != null) {
                        long main = System.currentTimeMillis();
                        int size = queue.size();
                        SQLiteDatabase db =  ResourceDatabaseManager.getInstance(AppCore.getInstance().getAppContext()).getDatabase();
                        while (!queue.isEmpty()) {
                            // saveTheme ignores null, so a null from poll is harmless.
                            saveTheme(db, queue.poll());
                        }
                        TimeLogger.logVerbose("bbb", "ThemeDataSyncMgr --> run: SyncUpdate " + type + ", size:" + size + ", time:" + (System.currentTimeMillis() - main));
                    }
                }
            }
        });
    }


    /**
     * Double-checked creation under the class lock, so racing first enqueues share one map.
     */
    private static void ensureQueueMap() {
        if (queueMap == null) {
            synchronized (ThemeDataSync.class) {
                if (queueMap == null) {
                    queueMap = new ConcurrentHashMap<>();
                }
            }
        }
    }


}
