/*
 * Wraps the Tencent IM SDK singleton for one signed-in user. The constructor initialises the SDK
 * (main process only) and installs user-status, connection and message listeners. Those listeners
 * update the connected and loggedIn flags and forward events to whichever ConnectionCallback and
 * ImMessageListener are currently set. login2 starts an asynchronous login guarded by loggingIn,
 * posts the result to the main thread, then enables offline push and has PushTokenManager upload
 * the vendor token. logout2 detaches all three callbacks and sets loggedOut, which stops message
 * dispatch; events that arrive while a callback is unset are dropped.
 */
package app.im;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.im.push.PushTokenManager;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMOfflinePushSettings;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.ext.message.TIMMessageReceiptListener;
import com.tencent.imsdk.session.SessionWrapper;

import java.util.HashMap;
import java.util.List;

public class ImConnectionManager {

    /**
     * Events the manager reports: onLoginResult is delivered on the main thread via mainHandler,
     * while the other three are called directly from inside the SDK's listeners.
     */
    public interface ConnectionCallback {
        void onLoginResult(boolean ok);//登录后回调

        void onDisconnected2();//断开连接

        void onConnected();//已连接

        void onForceOffline();//强制下线
    }

    /**
     * Consulted only when the SDK reports that the user signature expired; a null or empty result
     * means no relogin is attempted.
     */
    public interface UserSigProvider {
        String getUserSig();
    }


    public interface ImMessageListener {
        public void onMessage(final TIMMessage msg);
    }

    /**
     * Bound to the main looper so login results reach statusCallback on the UI thread, whatever
     * thread the SDK uses for its TIMCallBack.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * connected mirrors the last onConnected/onDisconnected event; loggedIn is set by login
     * results and cleared on force-offline or signature expiry.
     */
    private boolean connected;
    /**
     * Re-entry guard for login2: true from the start of a login request until its SDK callback has
     * run.
     */
    private boolean loggingIn = false;
    private boolean loggedIn;
    /**
     * Set only by logout2 and never cleared in this class, so message dispatch stays off for this
     * instance afterwards.
     */
    private boolean loggedOut = false;
    private String userId;
    private ConnectionCallback statusCallback;
    private UserSigProvider userSigProvider;
    private ImMessageListener messageListener;

    public ImConnectionManager(Context context, int appId, TIMMessageReceiptListener timMessageReceiptListener) {
        TIMManager.getInstance();//在调用 init 之前先获取实例
        Context appContext = context.getApplicationContext();
        // 判断操作者是否在主进程
        if (SessionWrapper.isMainProcess(appContext)) {
            // Only the main process initialises the SDK; in other processes the user config and
            // message listener below are still registered, but without init.
            TIMSdkConfig config = new TIMSdkConfig(appId)
                .enableLogPrint(false)
                .setLogLevel(3)
                .setLogPath(context.getExternalFilesDir("").getAbsolutePath() + "/justfortest/");
            TIMManager.getInstance().init(appContext, config);
        }
        /**
         * 设置用户配置
         */
        TIMUserConfig userConfig = new TIMUserConfig()
            .setUserStatusListener(new TIMUserStatusListener() {
                @Override
                public void onForceOffline() {
                    Log.i("timConnection", "onForceOffline");
                    if (statusCallback != null) {
                        statusCallback.onForceOffline();
                    }
                    loggedIn = false;
                }

                @Override
                public void onUserSigExpired() {
                    Log.i("timConnection", "onUserSigExpired");
                    // Relogin reuses the userId from the last login2 call with a fresh signature
                    // from the provider; with no provider or an empty signature the user simply
                    // stays logged out.
                    if (userSigProvider != null) {
                        String userSig = userSigProvider.getUserSig();
                        if (!TextUtils.isEmpty(userSig)) {
                            login2(userId, userSig);
                        }
                    }
                    loggedIn = false;
                    loggingIn = false;
                }
            })
            //设置连接状态事件监听器
            .setConnectionListener(new TIMConnListener() {
                @Override
                public void onConnected() {
                    Log.i("timConnection", "onConnected");
                    if (statusCallback != null) {
                        statusCallback.onConnected();
                    }
                    connected = true;
                }

                @Override
                public void onDisconnected(int code, String desc) {
                    Log.i("timConnection", "onDisconnected");
                    if (statusCallback != null) {
                        statusCallback.onDisconnected2();
                    }
                    connected = false;
                }

                @Override
                public void onWifiNeedAuth(String name) {
                    Log.i("timConnection", "onWifiNeedAuth");
                }
            });
        // Receipt support is configured only when a receipt listener is supplied; passing null
        // leaves the SDK's receipt settings untouched.
        if (timMessageReceiptListener != null) {
            userConfig.enableReadReceipt(true);
            userConfig.disableAutoReport(true);
            userConfig.setMessageReceiptListener(timMessageReceiptListener);
        }
        //把用户配置好的对象通过 TIMManager 的 setUserConfig 函数设置给 SDK
        TIMManager.getInstance().setUserConfig(userConfig);
        //添加消息监听器
        TIMManager.getInstance().addMessageListener(new TIMMessageListener() {
            @Override
            public boolean onNewMessages(List<TIMMessage> list) {
                // After logout2 every incoming batch is answered with false and nothing is
                // forwarded.
                if (loggedOut) {
                    return false;
                }
                Log.d("imlog", "onNewMessages: 收到消息");
                for (TIMMessage msg : list) {
                    // Messages are forwarded one by one in list order; with no listener set they
                    // are dropped, but the batch is still answered with true.
                    if (messageListener != null) messageListener.onMessage(msg);
                }
                return true;
            }

        });
    }

    /**
     * Local teardown happens right away without waiting for the SDK's logout result; a failed
     * logout is only logged.
     */
    public synchronized void logout2() {
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String msg) {
                //错误码code和错误描述msg，可用于定位请求失败原因
                Log.d("timConnection", "logout failed. code: " + code + " errmsg: " + msg);
            }

            @Override
            public void onSuccess() {

            }
        });
        // With the callbacks cleared, later SDK events, including a login result still in flight,
        // reach no one.
        statusCallback = null;
        userSigProvider = null;
        messageListener = null;
        loggedOut = true;
    }

    public boolean isConnected() {
        return this.connected;
    }

    public boolean isLoggingIn() {
        return this.loggingIn;
    }

    public synchronized void login2(String userId, String userSig) {
        // A second call while a login is in flight is ignored along with its userId and signature;
        // synchronized makes this check-and-set atomic between callers.
        if (loggingIn) return;
        loggingIn = true;
        this.userId = userId;
        // Completes asynchronously; both branches post the result to the main thread and then
        // clear loggingIn, so a new login2 can start before the posted callback has run.
        TIMManager.getInstance().login(userId, userSig, new TIMCallBack() {
            @Override
            public void onError(int code, String errMsg) {
                Log.d("timConnection", "login failed. code: " + code + " errmsg: " + errMsg);
                loggedIn = false;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Exceptions thrown by the app's callback are caught and printed here, so
                        // they do not propagate out of this Runnable on the main looper.
                        try {
                            if (statusCallback != null) {
                                statusCallback.onLoginResult(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                loggingIn = false;
            }

            @Override
            public void onSuccess() {
                Log.d("timConnection", "login succ");
                loggedIn = true;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (statusCallback != null) {
                                statusCallback.onLoginResult(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                loggingIn = false;

                // Offline push is enabled only after a successful login; the stored vendor token
                // is then uploaded, which is skipped with a log line if no token has been set yet.
                TIMOfflinePushSettings settings = new TIMOfflinePushSettings();
                settings.setEnabled(true);
                TIMManager.getInstance().setOfflinePushSettings(settings);

                PushTokenManager.getInstance().uploadPushToken();
            }
        });
    }


    public void setStatusCallback(ConnectionCallback callback) {
        this.statusCallback = callback;
    }


    public void setUserSigProvider(UserSigProvider userSigProvider) {
        this.userSigProvider = userSigProvider;
    }

    /**
     * 更新自己昵称头像这种信息
     */
    public void updateSelfProfile(String nickName, String userIcon) {
        // Keys are the SDK's profile tags for nickname and avatar URL, and both values are sent
        // together in one modifySelfProfile request.
        HashMap<String, Object> profileMap = new HashMap<>();
        profileMap.put("Tag_Profile_IM_Nick", nickName);//昵称
        profileMap.put("Tag_Profile_IM_Image", userIcon);//头像Url
        TIMFriendshipManager.getInstance().modifySelfProfile(profileMap, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.e("timConnection", "modifySelfProfile failed: " + code + " desc" + desc);
            }

            @Override
            public void onSuccess() {
                Log.e("timConnection", "modifySelfProfile success");
            }
        });
    }

    public void setMessageListener(ImMessageListener msgListener) {
        this.messageListener = msgListener;
    }
}
