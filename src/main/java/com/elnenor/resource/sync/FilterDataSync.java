/*
 * Gathers filter resources in a shared queue and later drains it on a pool thread, unpacking each
 * resource and moving it into the theme filter database. enqueue creates the queue on first use.
 * The drain task holds ResourceInitializer.LOCK for the whole loop, so it cannot overlap other
 * work on that lock, such as ThemeDataSync. It polls until the queue is empty, so items that
 * arrive mid-run are handled in the same run.
 */
package com.elnenor.resource.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnenor.framework.MyApplication;
import com.elnenor.resource.FilterRes2;
import com.elnenor.resource.ResourceInitializer;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.resource.ThemeFilterResMgr;
import com.elnenor.utils.ThreadPoolManager;
import com.elnenor.utils.TimeLogger;

import java.util.concurrent.ConcurrentLinkedQueue;

public class FilterDataSync {

    /**
     * Created on the first enqueue and never reset. The concurrent queue lets producers add items
     * while the worker polls.
     */
    private static volatile ConcurrentLinkedQueue<FilterRes2> pendingQueue;

    public static void enqueue(final FilterRes2 res) {
        ensureQueue();
        if (pendingQueue != null) {
            pendingQueue.add(res);
        }
    }

    public static void startSync() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The queue is null only when nothing has ever been enqueued, so the task does
                // nothing.
                if (pendingQueue == null)
                    return;

                synchronized (ResourceInitializer.LOCK) {
                    long main = System.currentTimeMillis();
                    // The size is taken once, only for the log. Items added during the loop are
                    // still processed but are not counted.
                    int size = pendingQueue.size();
                    ThemeFilterResMgr instance2 = ThemeFilterResMgr.getInstance();
                    // The database handle is read once before the loop, while the manager is
                    // re-read on each pass.
                    SQLiteDatabase db = instance2.getDatabase();
                    while (!pendingQueue.isEmpty()) {
                        instance2 = ThemeFilterResMgr.getInstance();
                        FilterRes2 res = pendingQueue.poll();
                        // poll returns null when the queue is empty, so the loop skips rather than
                        // dereferencing null.
                        if (res == null)
                            continue;
                        Context context = MyApplication.getApp().getApplicationContext();
                        // Three cases: thumbnail-only resources are skipped, network resources are
                        // checked for their assets, and the rest are treated as bundled.
                        if (res.isOnlyThumb()) {
                            // 仅有缩略图的资源不处理
                        } else if (res.isNet()) {
                            // A network resource is unpacked only if every asset named by m_res
                            // exists. Migration is then skipped when there is no database.
                            if (ResourceUtils.allAssetsExist(context, res.m_res)) {

                                ThemeFilterResMgr.unzipFilterRes(context, res);
                                if (db != null) {
                                    instance2.migrateResource(db, res);
                                }
                            }
                        } else {    //对于集成资源，需要判断资源文件是否有更新
                            // For a bundled resource, the stored record with the same id decides
                            // whether to replace it.
                            FilterRes2 oldres = instance2.queryResourceById(context, db, res.m_id);
                            if (oldres != null) {
                                // The stored record is replaced only when shouldKeep and
                                // needsMigration both return false. Otherwise the existing copy is
                                // left as it is.
                                if (!instance2.shouldKeep(oldres, true) && !instance2.needsMigration(oldres, true)) {
                                    //更新集成资源：1、先删除旧资源 2、再解压资源 3、移动到下载目录
                                    instance2.deleteByIds(db, instance2.getResourceTable(), oldres.m_id);
                                    ThemeFilterResMgr.unzipFilterRes(context, res);
                                    if (instance2.shouldKeep(res, true)) {
                                        instance2.migrateResource(db, res);
                                    }
                                }
                            } else {
                                // With no stored record, the resource is unpacked and migrated
                                // only if shouldKeep accepts it.
                                ThemeFilterResMgr.unzipFilterRes(context, res);
                                if (instance2.shouldKeep(res, true)) {
                                    instance2.migrateResource(db, res);
                                }
                            }
                        }
                    }
                    TimeLogger.logVerbose("bbb","FilterDataSyncMgr --> run: SyncUpdate size:"+ size + ", time:" + (System.currentTimeMillis() - main));
                }
            }
        });
    }

    /**
     * Double-checked creation under the class lock, so concurrent first enqueues share a single
     * queue.
     */
    private static void ensureQueue() {
        if (pendingQueue == null) {
            synchronized (FilterDataSync.class) {
                if (pendingQueue == null) {
                    pendingQueue = new ConcurrentLinkedQueue<>();
                }
            }
        }
    }

}
