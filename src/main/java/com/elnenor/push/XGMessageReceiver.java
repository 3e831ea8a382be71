/*
 * Receives XG push events and turns a tapped push into an in-app route string. Every
 * XGPushBaseReceiver callback here has an empty body. The working path is dispatchRouterCall,
 * which asks getRouteUri for the route and passes it, possibly null, to the supplied BootingRouter
 * callback along with the original context and intent. getRouteUri reads the route from intent
 * extras on one build channel when the mcssdk push is supported, and from the intent's data URI
 * query everywhere else.
 */
package com.elnenor.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elnenor.booting.BootingRouter;
import com.elnenor.config.AppFlags;
import com.coloros.mcssdk.PushManager;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class XGMessageReceiver extends XGPushBaseReceiver {


    /**
     * 注册结果
     */
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult xgPushRegisterResult) {

    }

    /**
     * 注销结果
     */
    @Override
    public void onUnregisterResult(Context context, int errorCode) {

    }

    /**
     * xg透传消息
     */
    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {

    }

    /**
     * 通知展示
     */
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {

    }

    /**
     * 点击消息
     */
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {

    }

    /**
     * 设置tag
     */
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {

    }

    /**
     * 删除tag
     */
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {

    }

    /**
     * 点击消息 消息打开，路由的处理
     */
    public static void dispatchRouterCall(Context context, Intent intent, @NonNull BootingRouter.RouterCallback callback)
    {
        // The callback is called even when no route is found, and then receives null.
        String rountUri = getRouteUri(intent, context);
        callback.onRouterCall(context, intent, rountUri);

    }

    /**
     * 拿出uri
     */
    public static String getRouteUri(Intent intent, Context context)
    {
        if (intent == null)
        {
            return null;
        }

        // Both conditions must hold for the extras path; any other channel, or a device without
        // support, falls through to the data-URI branch.
        if("_r32".equals(AppFlags.getChannel()) && PushManager.isSupportPush(context))
        {
            String openPage = intent.getStringExtra("openPage");
            // openPage must be exactly "true"; values such as "TRUE" or "1" give no route.
            if(!TextUtils.isEmpty(openPage) && "true".equals(openPage))
            {
                String uri = intent.getStringExtra("uri");
                if(uri != null)
                {
                    // Turns '@' back into '&', so "page?a=1@b=2" becomes "page?a=1&b=2".
                    return uri.replace("@", "&");
                }
            }
        }
        else
        {
            Uri uri = intent.getData();
            if (uri != null)
            {
                // Here both values come from the data URI's query. A literal '&' inside the uri
                // value would split that query, so nested parameters are carried with '@' and
                // restored below.
                String logJump = uri.getQueryParameter("openPage");
                if (!TextUtils.isEmpty(logJump) && "true".equals(logJump))
                {
                    String pageName = uri.getQueryParameter("uri");
                    if (pageName != null)
                    {
                        return pageName.replace("@", "&");
                    }
                }
            }
        }
        return null;
    }
}
