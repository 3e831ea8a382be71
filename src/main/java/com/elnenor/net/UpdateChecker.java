/*
 * Fetches server JSON in two ways. requestUpdateInfo parses the update reply on a pool thread and
 * posts the result to the caller's Handler. checkOutOfDate fetches config JSON on the calling
 * thread and stores an expiry value in preferences.
 */
package com.elnenor.net;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.config.AppConfig;
import app.prefs.PrefsStore;

import com.elnenor.content.ContentResultCallback;
import com.elnenor.home.share.HomeConfig;
import com.elnenor.utils.ServerJsonUtil;
import com.elnenor.utils.ThreadPoolManager2;

public class UpdateChecker
{
    /**
     * 请求服务器获取版本信息
     */
    public static void requestUpdateInfo(Context context, Handler handler, ContentResultCallback<UpdateAppInfo> callback){
        // Without a handler or a callback there is nowhere to deliver the result, so no request is
        // made.
        if(handler == null || callback == null){
            return;
        }

        Runnable work = ()->{
            AppConfig appConfig = AppConfig.getInstance(context);
            String json = ServerJsonUtil.getJsonSimple(appConfig.getUpdateUrl(), appConfig.getChannel(), appConfig.getAppVersion(), null);
            // An empty reply or unparseable JSON means the callback is never called; no failure is
            // signalled.
            if(TextUtils.isEmpty(json)){
                return;
            }
            UpdateAppInfo info = UpdateAppInfo.parse(json);
            if(info != null){
                // Set on the worker thread before the post, so the flag is already true when
                // onResult runs.
                HomeConfig.updateChecked = true;
                handler.post(()-> callback.onResult(info));
            }
        };

        ThreadPoolManager2.getInstance().execute(work);
    }


    /**
     * 检测SDK的有效期，写入到缓存
     */
    public static void checkOutOfDate(@NonNull Context context)
    {
        // Runs the network fetch synchronously, so this must be called off the main thread; any
        // Throwable is printed and swallowed.
        try {
            Context appContext = context.getApplicationContext();
            HomeConfig config = fetchUpdateInfo(appContext);
            if (config != null)
            {
                if (config.expireFlag == 0)
                {
                    long outOfDate = config.faceDetectionExpires;
                    // Written only when the expire flag is 0 and a nonzero expiry came back; the
                    // number is stored as its decimal string, so 12345 becomes "12345".
                    if (outOfDate != 0)
                    {
                        PrefsStore.putString(appContext, "ULSeeSdkOutOfDate", String.valueOf(outOfDate));
                        PrefsStore.getInstance().commit(appContext);
                    }
                }
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }


    @WorkerThread
    private static HomeConfig fetchUpdateInfo(Context context){
        AppConfig appConfig = AppConfig.getInstance(context);
        String json = ServerJsonUtil.getJsonSimple(appConfig.getConfigUrl(), appConfig.getChannel(), appConfig.getAppVersion(), null);
        return HomeConfig.parseShareConfig(context, json);
    }
}
