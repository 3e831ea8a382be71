/*
 * Holds the third-party push token for this process and registers it with the IM SDK as an
 * offline-push token. setPushToken stores the token; uploadPushToken later wraps it with a fixed
 * business ID chosen by device brand. ImConnectionManager calls the upload after each successful
 * login.
 */
package app.im.push;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushToken;
import com.tencent.imsdk.utils.IMFunc;

public class PushTokenManager {
    private String pushToken;

    /**
     * Holder idiom: INSTANCE is created on the first call, and JVM class initialisation ensures it
     * is created only once.
     */
    public static PushTokenManager getInstance() {
        return PushTokenManager.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final PushTokenManager INSTANCE = new PushTokenManager();
    }

    public String getPushToken() {
        return pushToken;
    }

    public void uploadPushToken(){
        // Reads through the singleton, which is this same object whenever the instance came from
        // getInstance.
        String pushToken = PushTokenManager.getInstance().getPushToken();
        // A null or empty token stops here, so calling this before setPushToken only writes a log
        // line.
        if (TextUtils.isEmpty(pushToken)) {
            Log.i("imlog", "setPushTokenToTIM third token is empty");
            return;
        }
        TIMOfflinePushToken token;

        // Brands are checked in this order and the first match wins; any other brand gets the
        // last, fallback ID.
        if(IMFunc.isBrandHuawei()){
            token = new TIMOfflinePushToken(10169, pushToken);//华为推送
        }else if (IMFunc.isBrandMeizu()){
            token = new TIMOfflinePushToken(10193, pushToken);//魅族推送
        }else if (IMFunc.isBrandOppo()){
            token = new TIMOfflinePushToken(10199, pushToken);//Oppo推送
        }else if (IMFunc.isBrandVivo()){
            token = new TIMOfflinePushToken(10197, pushToken);//Vivo推送
        }else {//用IM的
            token = new TIMOfflinePushToken(10099, pushToken);//用IM的
        }
        // Before SDK init the token is dropped without a log line; the next call, such as the one
        // after a successful login, sends it again.
        if(TIMManager.getInstance().isInited()) {//仅在SDK初始化后设置
            Log.d("imlog", "设置离线token："+token.getBussid());
            TIMManager.getInstance().setOfflinePushToken(token, new TIMCallBack() {
                @Override
                public void onError(int code, String msg) {
                    Log.d("imlog", "setOfflinePushToken err code = " + code);
                }

                @Override
                public void onSuccess() {
                    Log.d("imlog", "setOfflinePushToken success");
                }
            });
        }
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
