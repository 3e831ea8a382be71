/*
 * Fetches the switch init data on a background thread and hands the parsed result back through a
 * Handler. run builds a JSON body and passes it, with the address from AppInterface, to
 * PocoWebUtils.Get. It then posts the callback, so the callback runs on the Handler's thread. If
 * the request throws, the callback still receives a result, but it is null.
 */
package com.elnenor.net;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.garmevio.pocointerfacelibs.PocoWebUtils;

import com.elnenor.account.util.AccountUtils;
import com.elnenor.content.RequestCallback;
import com.elnenor.setting.SettingInfoMgr;
import com.elnenor.system.AppInterface;
import com.elnenor.system.ConfigIni;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSwitchInitDataThread extends Thread {

    private Context context;
    private Handler handler;
    private RequestCallback<UpdateSwitchInitDataInfo> callback;

    public UpdateSwitchInitDataThread(Context context, Handler handler, RequestCallback<UpdateSwitchInitDataInfo> callback) {
        this.context = context;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void run() {
        AppInterface appInterface = AppInterface.GetInstance(context);
        // With no AppInterface the request is skipped, and the callback is never called.
        if (appInterface != null) {
            String userId = null;
            // user_id is sent only for a logged-in user with a non-empty id; a guest request
            // carries just the channel, or an empty body if the channel is empty too.
            if (AccountUtils.isUserLogin(context)) {
                userId = SettingInfoMgr.GetSettingInfo(context).GetPoco2Id(false);
            }
            String channel = ConfigIni.getMiniVer();
            JSONObject postData = new JSONObject();
            try {
                if (!TextUtils.isEmpty(userId))
                    postData.put("user_id", userId);
                if (!TextUtils.isEmpty(channel))
                    postData.put("channel", channel);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Stays null if the request throws, so the callback must handle a null result.
            UpdateSwitchInitDataInfo initDataInfo = null;
            try {
                initDataInfo = PocoWebUtils.Get(UpdateSwitchInitDataInfo.class, appInterface.GetSwitchInitData(),
                        false, postData, null, appInterface);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            synchronized (this) {
                // With a null handler the result is dropped and the callback never runs.
                if (handler != null) {
                    // Copied to a final local because the lambda can't capture initDataInfo, which
                    // is assigned twice.
                    final UpdateSwitchInitDataInfo result = initDataInfo;
                    handler.post(() -> {
                        if (callback != null) {
                            callback.callback(result);
                        }
                    });
                }
            }
        }

    }

}
