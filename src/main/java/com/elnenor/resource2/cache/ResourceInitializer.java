/*
 * Builds three startup tasks for a user mode and runs them on one background thread. The first
 * calls loadResource with true on the theme teach-line and theme music loaders. The second asks
 * both loaders for remote data, and the third reads theme music and the user's music locally,
 * pruning music whose files are gone. Tasks are invoked in list order, and the callbacks do
 * nothing except the pruning one. Whether each call finishes before the next starts depends on the
 * loaders.
 */
package com.elnenor.resource2.cache;

import android.content.Context;

import androidx.annotation.NonNull;

import app.cache.CacheQuery;
import app.cache.ResultCallback;

import com.elnenor.config.InitTask;
import com.elnenor.resource.UserModeRequest;
import com.elnenor.setting.AppUserMode;

import java.util.ArrayList;

public class ResourceInitializer {
    /**
     * 创建本地数据初始化任务
     */
    public static InitTask createFirstInit(@NonNull AppUserMode mode){
        // The mode is captured once in the request; the theme music calls pass null instead, since
        // that loader's file paths ignore the request.
        UserModeRequest request = new UserModeRequest(mode);
        return new InitTask(){
            @Override
            public void init(Context context) {
                // The application context is passed on so the loaders never keep a shorter-lived
                // caller context.
                context = context.getApplicationContext();
                ThemeTeachLineResManager.getInstance().loadResource(context, request, true, new ResultCallback<>(list -> {

                }));
                ThemeMusicLoader.getInstance().loadResource(context, (CacheQuery) null, true, new ResultCallback<>(list -> {

                }));
            }
        };
    }

    /**
     * 加载远程数据缓存到本地
     */
    public static InitTask createSecondInit(@NonNull AppUserMode mode){
        UserModeRequest request = new UserModeRequest(mode);
        return new InitTask(){
            @Override
            public void init(Context context) {
                context = context.getApplicationContext();
                ThemeTeachLineResManager.getInstance().fetchRemoteAsync(context, request, new ResultCallback<>(list -> {

                }));
                ThemeMusicLoader.getInstance().fetchRemoteAsync(context,(CacheQuery) null, new ResultCallback<>(list -> {

                }));
            }
        };
    }
    public static InitTask createThirdInit(@NonNull AppUserMode mode){
        UserModeRequest request = new UserModeRequest(mode);
        return new InitTask(){
            @Override
            public void init(Context context) {
                ThemeMusicLoader.getInstance().fetchLocalAsync(context,(CacheQuery) null, new ResultCallback<>(list -> {

                }));
                MusicLoader.getInstance().fetchLocalAsync(context,(CacheQuery) null, new ResultCallback<>(list -> {
                    // Prunes the loaded list in place; a null list is skipped.
                    if(list != null)MusicLoader.removeInvalid(list);
                }));
            }
        };
    }

    /**
     * 在子线程中依次执行所有任务
     */
    public static void runAll(final Context context, final ArrayList<InitTask> tasks){
        // A null or empty list starts no thread. Null entries inside the list are skipped one by
        // one.
        if (tasks != null && tasks.size() != 0) {
            Runnable runnable = () -> {
                if (tasks.size() > 0) {
                    for (InitTask task : tasks) {
                        if (task == null) {
                            continue;
                        }

                        task.init(context);
                    }
                }
            };
            // One named thread runs the tasks one after another, so a slow task delays those after
            // it.
            Thread thread = new Thread(runnable);
            thread.setName("resource_init_thread");
            thread.start();
        }

    }

    /**
     * 执行所有耗时任务，在一个子线程中运行。
     */
    public static void initAll(@NonNull Context context,@NonNull AppUserMode mode){
        // Order matters here: the tasks run first, second, then third.
        ArrayList<InitTask> list = new ArrayList<>();
        list.add(createFirstInit(mode));
        list.add(createSecondInit(mode));
        list.add(createThirdInit(mode));
        runAll(context, list);
    }


}
