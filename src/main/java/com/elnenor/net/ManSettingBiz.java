/*
 * Runs settings network requests: submitting a suggestion and fetching share info, app config,
 * update info and upload-picture settings. Each blocking method takes the request address, app
 * version and app name from AppInterface, calls ServerJsonUtil, and decodes the reply text. The
 * asynchronous overloads run that blocking work on ThreadPoolUtil's pool. They then post the
 * result through the given Handler, so the callback runs on that Handler's thread.
 */
package com.elnenor.net;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.elnenor.account.util.AccountRegUtil;
import com.elnenor.content.RequestCallback;
import com.elnenor.home.been.UploadUserPicSetting;
import com.elnenor.home.info.AppConfigInfo;
import com.elnenor.system.AppInterface;
import com.elnenor.utils.ServerJsonUtil;
import com.elnenor.utils.ThreadPoolUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ManSettingBiz
{
    /**
     * Does nothing when context or mainHandler is null. callback may be null, in which case the
     * result is dropped after the request.
     */
    public static void commitSuggest(final Context context, final String contact, final String content, final Handler mainHandler, final RequestCallback<ManBaseResInfo> callback)
    {
        if(context != null && mainHandler != null)
        {
            Runnable task = new Runnable()
            {
                @Override
                public void run()
                {
                    // Runs on the pool thread, and info is null whenever decodeBaseResInfo rejects
                    // the reply.
                    final ManBaseResInfo info = commitSuggest(context, contact, content);
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(callback != null)
                            {
                                callback.callback(info);
                            }
                        }
                    });
                }
            };
            ThreadPoolUtil.getInstance().addTaskInMyThPool(task);
        }
    }

    /**
     * Blocks the calling thread for the whole request; the Handler overload wraps this on the
     * pool.
     */
    public static ManBaseResInfo commitSuggest(Context context, String contact, String content)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            // contact is left out when null or empty, while content is put unconditionally.
            if(!TextUtils.isEmpty(contact))
            {
                jsonObject.put("contact", contact);
            }
            jsonObject.put("content", content);
        }
        catch (JSONException e)
        {
            // A failure here is only logged, and the request still goes out with whatever fields
            // were already put.
            e.printStackTrace();
        }

        AppInterface appInterface = AppInterface.GetInstance(context);
        final String data = ServerJsonUtil.post(appInterface.GetComplainApi(), appInterface.GetAppVer(), appInterface.GetAppName(), jsonObject);
        return ManBaseResInfo.decodeBaseResInfo(data);
    }

    /**
     * Unlike commitSuggest, a null callback also stops the request from being started.
     */
    public static void getSettingShareInfo(final Context context, final Handler mainHandler, final RequestCallback<SettingShareInfo> callback)
    {
        if(context != null && mainHandler != null && callback != null)
        {
            Runnable task = new Runnable()
            {
                @Override
                public void run()
                {
                    final SettingShareInfo info = getSettingShareInfo(context);
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.callback(info);
                        }
                    });
                }
            };

            ThreadPoolUtil.getInstance().addTaskInMyThPool(task);
        }
    }

    /**
     * Blocking; returns null when the reply is null or rejected by decodeSettingShareInfo.
     */
    public static SettingShareInfo getSettingShareInfo(Context context)
    {
        AppInterface appInterface = AppInterface.GetInstance(context);
        String data = ServerJsonUtil.get(appInterface.getSettingShareUri(), appInterface.GetAppVer(), appInterface.GetAppName(), null);
        return SettingShareInfo.decodeSettingShareInfo(data);
    }

    /**
     * Blocking, with no Handler overload here; the decoder also receives the context.
     */
    public static AppConfigInfo getAppConfigInfo(Context context)
    {
        final AppInterface appInterface = AppInterface.GetInstance(context);
        String data = ServerJsonUtil.get(appInterface.GetHomePageSetting(), appInterface.GetAppVer(), appInterface.GetAppName(), null);
        return AppConfigInfo.decodeAppConfigInfo(context, data);
    }

    /**
     * Set to true from the pool thread once an update reply parses, and never reset in this code.
     */
    public static boolean PROOF_APPUPDATE = false;
    /**
     * context is not checked here, unlike the other asynchronous methods. The callback fires only
     * when the reply is non-empty and UpdateAppInfo.parse returns non-null; otherwise nothing is
     * posted at all.
     */
    public static void getUpdateInfo(final Context context, final Handler mainHandler, final RequestCallback<UpdateAppInfo> callback)
    {
        if(mainHandler != null && callback != null)
        {
            Runnable task = new Runnable()
            {
                @Override
                public void run()
                {
                    AppInterface appInterface = AppInterface.GetInstance(context);
                    String data = ServerJsonUtil.get(appInterface.GetUpdateAppApi(), appInterface.GetAppVer(), appInterface.GetAppName(), null);
                    if(!TextUtils.isEmpty(data))
                    {
                        final UpdateAppInfo info = UpdateAppInfo.parse(data);
                        if(info != null)
                        {
                            // Set before posting, so the flag already reads true when the callback
                            // runs.
                            PROOF_APPUPDATE = true;
                            mainHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    callback.callback(info);
                                }
                            });
                        }
                    }
                }
            };
            ThreadPoolUtil.getInstance().addTaskInMyThPool(task);
        }
    }

    /**
     * Blocking; a null or empty reply gives null, otherwise AccountRegUtil maps the text onto
     * UploadUserPicSetting.
     */
    public static UploadUserPicSetting getUploadUsrPicSetting(Context context)
    {
        AppInterface appInterface = AppInterface.GetInstance(context);
        String data = ServerJsonUtil.get(appInterface.getUploadUserPicSetting(), appInterface.GetAppVer(), appInterface.GetAppName(), null);
        if(!TextUtils.isEmpty(data))
        {
            return AccountRegUtil.getObject(data, UploadUserPicSetting.class);
        }

        return null;
    }
}
