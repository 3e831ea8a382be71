/*
 * Startup and refresh entry points for resources. initialize opens the resource database and hands
 * it to ThemeFilterResMgr, then starts the red-dot load and refreshes the filters for the stored
 * user mode.
 */
package com.elnenor.resource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.beauty.shape.MakeUpsCache;
import app.beauty.shape.ShapeCache;
import app.beauty.shape.ShapeSyncManager;

import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.framework.MyApplication;
import com.elnenor.resource.database.ResourceDatabaseManager;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.SettingStorage;
import com.elnenor.utils.ThreadPoolManager;

public class ResourceInitializer {

    @WorkerThread
    public static void initialize(Context context) {
        SQLiteDatabase db = ResourceDatabaseManager.getInstance(MyApplication.getApp()).getDatabase();
        ThemeFilterResMgr.getInstance().ensureInitialized(db);
        FilterRedDotManager.getInstance().load(context);
        refreshResources(context, SettingStorage.getAppUserMode());
    }

    /**
     * Keeps the mode refresh off the main thread. Called from the main thread, it queues the task
     * on the shared pool and returns at once; called from any other thread, it runs the task
     * inline and blocks until it is done.
     */
    public static void refreshResources(@NonNull Context context, @NonNull AppUserMode mode) {
        final Runnable task = () -> ThemeFilterResMgr.getInstance().refreshByMode(context, new UserModeRequest(mode), false);
        if (FileUtils2.isMainThread()) {
            ThreadPoolManager.getInstance().execute(task);
        } else {
            task.run();
        }
    }

    public static final Object LOCK = new Object();

    @WorkerThread
    public static void release(Context context) {
        ShapeCache.getInstance().getInfos(context);
        ShapeSyncManager.getInstance().getInfos(context);
        MakeUpsCache.getInstance().getInfos(context);
    }
}
