/*
 * Runs the app's start-up work: it first asks the boot and share ad loaders and the update switch
 * request to load, passing null to each, then starts three named background threads for the
 * out-of-date check, resource initialization and resource release. Last, it sets up the feature
 * cache resources on the calling thread, using the application context and the stored user mode.
 * None of the threads is joined, so init returns while they may still be running.
 */
package com.elnenor.booting;

import android.content.Context;

import app.ads.BootAdLoader;
import app.ads.ShareAdLoader;

import com.elnenor.net.UpdateChecker;
import com.elnenor.net.UpdateSwitchMaster;
import com.elnenor.resource.ResourceInitializer;
import com.elnenor.setting.SettingStorage;

/**
 * AppInitializer
 * - 广告
 * - 更新提示
 * - 彩妆和美形资源的加载
 * - 功能缓存目录
 */
public class AppInitializer {
    public static void init(Context context) {
        // 广告
        new BootAdLoader(context).load(null);
        new ShareAdLoader(context).load(null);

        // 更新提示
        new UpdateSwitchMaster(context).requestSwitches(null);
        Thread configInitThread = new Thread(()-> UpdateChecker.checkOutOfDate(context));
        configInitThread.setName("config_init_thread");
        configInitThread.start();

        //初始化彩妆和美形资源文件
        Thread resourceInittThread = new Thread(()-> ResourceInitializer.initialize(context));
        resourceInittThread.setName("resource_init_thread");
        resourceInittThread.start();

        //美形素材释放
        Thread beautyShapeThread = new Thread(()-> ResourceInitializer.release(context));
        beautyShapeThread.setName("beauty_shape_init_thread");
        beautyShapeThread.start();

        // 功能缓存目录
        initResources(context.getApplicationContext());
    }

    public static void preload(Context context) {
        ShareAdLoader.openShareUrls(context);
    }

    private static void initResources(Context context) {
        // This is the ResourceInitializer in the resource2.cache package, not the one the threads
        // above use; it takes the user mode read from settings at call time.
        com.elnenor.resource2.cache.ResourceInitializer.initAll(context, SettingStorage.getAppUserMode());
    }
}
