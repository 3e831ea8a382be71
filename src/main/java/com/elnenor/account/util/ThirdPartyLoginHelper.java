/*
 * Runs a third-party account login through the WeChatShare helper and reports the outcome through
 * a LoginListener. authorizeWechat checks the network and the helper's readiness, sends an auth
 * request and registers a one-shot progress listener for the result. loginWithAuthCode then
 * fetches the access token and user info on a pool thread and posts back to the Handler. From
 * there it sends the login request, and loginCallback writes the returned account data into
 * SettingStorage's settings before calling onLoginSuccess. Failures at each stage call
 * onLoginFailure and, while the context is usable, show a toast. One ProgressDialog is managed
 * alongside, and release clears the context, handler, listener and helper.
 */
package com.elnenor.account.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import cn.garmevio.blogcore.WeChatShare;
import cn.garmevio.shareActivity.ShareListenerRegistry;

import com.elnenor.account.been.ThirdLoginBeen;
import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.beautyaccount.HttpRequest;
import com.elnenor.beautyaccount.LoginConstant;
import com.elnenor.beautyaccount.RequestParam;
import com.elnenor.camera21.R;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingStorage;
import com.elnenor.share.ShareManager;
import com.elnenor.sociality.login.SocialLoginPage;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.ThreadPoolManager2;
import com.elnenor.utils.ToastUtils;
import com.alibaba.fastjson.JSONObject;

/**
 * 负责三方登录相关功能，主要包含微信登录、dialog管理
 */
public class ThirdPartyLoginHelper {
    private Context context;
    private Handler handler;
    private ProgressDialog progressDialog;
    private LoginListener loginListener;

    @Nullable
    private WeChatShare blogHelper;

    public ThirdPartyLoginHelper(Context context){
        this.context = context;
        // The no-argument Handler binds to the calling thread's looper, so construction needs a
        // looper thread; worker results are posted back through it.
        this.handler = new Handler();
        ShareManager.initShareSdk(context);
    }

    /**
     * 微信登录失败 后方操作
     */
    private void onWechatBindError() {
        if (loginListener != null) {
            loginListener.onLoginFailure();
        }
        if (blogHelper != null) {
            blogHelper.createApi();
        }
        if (!NetworkUtils.isContextInvalid(context)) {
            ToastUtils.show(context, context.getString(R.string.loginstyle_wechatbinderror));
        }
    }

    private void postBindError() {
        // Read into a local so the check and the post use the same reference; once release has
        // nulled the field, the error is dropped.
        final Handler _handler = this.handler;
        if (_handler == null) {
            return;
        }
        _handler.post(() -> onWechatBindError());
    }

    /**
     * dismissProgress needs the context, so it runs before the context is nulled. The helper is
     * released and unregistered before its reference is dropped.
     */
    public void release() {
        dismissProgress();
        handler = null;
        context = null;
        loginListener = null;
        if (blogHelper != null) {
            blogHelper.release();
            blogHelper.unregisterListener();
            blogHelper = null;
        }
    }

    /**
     * With a null context, as after release, it returns without touching or clearing the dialog
     * field.
     */
    public synchronized void dismissProgress() {
        if (context == null) {
            return;
        }
        // The dialog is left alone once the Activity is destroyed.
        if ((context instanceof Activity) && ((Activity) context).isDestroyed()) {
            return;
        }
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }


    public boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Replaces any existing dialog so only one is referenced at a time. Nothing is shown when the
     * context is null or is an Activity that is finishing.
     */
    public void showProgress(String message) {
        if (context == null) {
            return;
        }
        if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
            return;
        }
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(context, "", message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    /**
     * The helper is created on the first call even when the network is down, and kept for
     * loginWithAuthCode and release. Without a network, failure is reported and no auth request is
     * sent.
     */
    public void authorizeWechat() {
        if (blogHelper == null) {
            blogHelper = new WeChatShare(context);
        }
        if (!NetworkUtils.Network.isAvailable(context)) {
            if (!NetworkUtils.isContextInvalid(context)) {
                ToastUtils.show(context, context.getResources().getString(R.string.networkDisconnected));
            }
            if (loginListener != null) {
                loginListener.onLoginFailure();
            }
        } else {
            // When the helper is ready, the result arrives later through ShareListenerRegistry,
            // and the return skips the not-ready handling below.
            if (blogHelper.isAppReady()) {
                blogHelper.sendAuthRequest();
                ShareListenerRegistry.addListener(new ShareListenerRegistry.ShareProgressListener() {

                    @Override
                    public void onProgress(int i) {
                        // Code 0 reports failure only when SocialLoginPage.entrySource is null or
                        // empty; otherwise it shows nothing and calls no listener method. Codes -4
                        // and -2 show login_cancel, and every other code shows login_fail; all of
                        // these then report failure.
                        switch (i) {
                            case 0:
                               //打开登录页面的登录流程
                               if (SocialLoginPage.entrySource == null || SocialLoginPage.entrySource.length() <= 0) {
                                   if (!NetworkUtils.isContextInvalid(context)) {
                                       ToastUtils.show(context, context.getString(R.string.login_fail));
                                   }
                                   if (loginListener != null) {
                                       loginListener.onLoginFailure();
                                   }
                               }
                               break;

                            case -4:
                            case -2:
                                if (!NetworkUtils.isContextInvalid(context)) {
                                    ToastUtils.show(context, context.getString(R.string.login_cancel));
                                }
                                if (loginListener != null) {
                                    loginListener.onLoginFailure();
                                }
                                break;

                            default:
                                if (!NetworkUtils.isContextInvalid(context)) {
                                    ToastUtils.show(context, context.getString(R.string.login_fail));
                                }
                                if (loginListener != null) {
                                    loginListener.onLoginFailure();
                                }
                                break;
                        }
                        // The listener removes itself after its first event, so each
                        // authorizeWechat call handles at most one result.
                        ShareListenerRegistry.removeListener(this);
                    }
                });
                return;
            }
            // Reached only when the helper is not ready: failure is reported first, then
            // lastErrorCode picks the toast.
            if (loginListener != null) {
                loginListener.onLoginFailure();
            }
            // 20496 shows loginstyle_wechattips and falls through to the 20498 break, so both
            // codes then show loginstyle_wechattips3 below. Any other code shows
            // loginstyle_wechatbinderror and returns.
            switch (blogHelper.lastErrorCode) {
                case 20496:
                    if (!NetworkUtils.isContextInvalid(context)) {
                        ToastUtils.show(context, context.getResources().getString(R.string.loginstyle_wechattips));
                    }
                case 20498:
                    break;

                default:
                    if (!NetworkUtils.isContextInvalid(context)) {
                        ToastUtils.show(context, context.getResources().getString(R.string.loginstyle_wechatbinderror));
                    }
                    return;
            }
            if (!NetworkUtils.isContextInvalid(context)) {
                ToastUtils.show(context, context.getResources().getString(R.string.loginstyle_wechattips3));
            }
        }
    }

    /**
     * Requires the helper created by authorizeWechat; without it the method returns before
     * onLoginStart. onLoginStart runs on the caller's thread, and the network work runs on
     * ThreadPoolManager2.
     */
    public void loginWithAuthCode(String code) {
        if (blogHelper == null) {
            return;
        }
        if (loginListener != null) {
            loginListener.onLoginStart();
        }
        // Set before the runnable is queued, so it is in place before the worker calls
        // fetchAccessToken.
        blogHelper.setAuthCode(code);
        Runnable runnable = new Runnable() {

            @Override
            @WorkerThread
            public void run() {
                // Reads the handler once; if release has already run, the worker stops before any
                // network call.
                final Handler _handler = handler;
                if (_handler == null) {
                    return;
                }
                WeChatShare _share = blogHelper;
                // The token is fetched first and then the user info. Any failure, or a null
                // helper, ends in postBindError. Only full success posts requestThirdLogin back to
                // the handler thread.
                if (_share != null && _share.fetchAccessToken()) {
                    if (_share.fetchUserInfo()) {
                        _handler.post(() -> requestThirdLogin(_share));
                        return;
                    } else {
                        postBindError();
                        return;
                    }
                }
                postBindError();
            }

            private void requestThirdLogin(WeChatShare _share){
                // Builds the request body from the helper's token data, with the expiry parsed to
                // long and a fixed source string as the last argument.
                String param = RequestParam.thirdLoginParam(
                        _share.getOpenId(),
                        _share.getAccessToken(),
                        _share.getRefreshToken(),
                        Long.parseLong(_share.getExpiresIn()),
                        _share.getUnionId(), "weixin_open");

                // This tag is one of the two that loginCallback.success matches before parsing the
                // response.
                HttpRequest.getInstance().postRequest(LoginConstant.THIRD_LOGIN_URL, param, loginCallback, "third_login_weixin");
            }
        };
        ThreadPoolManager2.getInstance().execute(runnable);
    }

    /**
     * Stored as a field so every login request shares one callback, and it reads loginListener at
     * the moment each result arrives.
     */
    private CallbackListener loginCallback = new CallbackListener() {
        @Override
        public void success(JSONObject jsonObject, String tag) {
            if (tag.equals("third_login_weixin") || tag.equals("third_login_sina")) {
                // A null parse result skips both the settings update and the listener call.
                ThirdLoginBeen been = ValidationUtils.parseJson(jsonObject.toString(), ThirdLoginBeen.class);
                if (been != null) {
                    SettingInfo info = SettingStorage.getSettings();
                    info.setUserId(been.getUserId());
                    info.setNickname(been.getUserInfo().getNickname());
                    info.setAccessToken(been.getAccessInfo().getAccessToken());
                    info.setRefreshToken(been.getAccessInfo().getRefreshToken());
                    info.setExpireTime(been.getAccessInfo().getExpireTime());
                    info.setMobile(been.getCheckMobile().getMobile());
                    // Appending an empty string turns the zone number into the String the setting
                    // expects.
                    info.setZoneNum(been.getCheckMobile().getZoneNum() + "");
                    if (loginListener != null) {
                        // The user id is kept as a string in settings and parsed to long only for
                        // the listener.
                        loginListener.onLoginSuccess(Long.parseLong(been.getUserId()), been.getAccessInfo().getAccessToken(), tag);
                    }
                }
            }
        }

        @Override
        public void failure(int errCode, String reason, String tag) {
            if (loginListener != null) {
                loginListener.onLoginFailure();
            }
            // The listener is told first. The reason is shown as a toast only with a valid context
            // and a non-empty reason.
            if (NetworkUtils.isContextInvalid(context) || TextUtils.isEmpty(reason)) {
                return;
            }
            ToastUtils.show(context, reason);
        }
    };

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * onLoginStart comes from loginWithAuthCode. onLoginFailure can come from authorizeWechat, the
     * progress listener, the worker's bind error or the HTTP failure callback. onLoginSuccess
     * comes only from loginCallback after the settings are written.
     */
    public interface LoginListener {
        void onLoginStart();

        void onLoginSuccess(long userId, String userToken, String thirdLoginTag);

        void onLoginFailure();
    }
}
