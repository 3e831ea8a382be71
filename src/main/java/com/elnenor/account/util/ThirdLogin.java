/*
 * Runs third-party sign-in through Sina or WeChat, then sends the platform token to the account
 * server at LoginConstant.THIRD_LOGIN_URL. Sina takes one call: sinaLogin binds through SSO and
 * posts the login request from its success callback. WeChat takes two calls. weiXinLoginGetCode
 * asks for an authorization code, and the caller then hands that code to weiXinLoginSetCode, which
 * fetches the token and unionid on a pool thread and posts the request back through the Handler.
 * Both routes end in loginCallback, which saves the returned account into settings and notifies
 * the LoginListener. clean() nulls the shared fields, and any callback that is still pending
 * checks those fields and stops.
 */
package com.elnenor.account.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import cn.garmevio.blogcore.SinaBlog;
import cn.garmevio.blogcore.WeiXinBlog;
import com.elnenor.utils.NetworkUtils;

import com.elnenor.sociality.login.SocialLoginPage;
import com.elnenor.account.been.ThirdLoginBeen;
import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.beautyaccount.HttpRequest;
import com.elnenor.beautyaccount.LoginConstant;
import com.elnenor.beautyaccount.RequestParam;
import com.elnenor.camera21.R;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingStorage;
import cn.garmevio.shareActivity.ShareListenerRegistry;
import com.elnenor.share.ShareManager;
import com.elnenor.utils.ThreadPoolManager;
import com.elnenor.utils.ToastUtils;
import com.alibaba.fastjson.JSONObject;

/**
 * 第三方登陆（新浪 微信）
 */

public class ThirdLogin {

    private Context context;
    private LoginListener loginListener;
    /**
     * Created in the constructor, so it posts to the thread that built this object. WeChat results
     * reach that thread through it from the pool thread, and it is null after clean().
     */
    private Handler handler;
    private ProgressDialog progressDialog;
    private SinaBlog sinaBlog;
    private WeiXinBlog weiXinBlog;

    public ThirdLogin(Context context) {
        this.context = context;
        handler = new Handler();

        ShareManager.initShareSdk(context);
    }

    public SinaBlog getSinaBlog() {
        return sinaBlog;
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * The SinaBlog is created lazily and reused. When offline, onLoginFailed fires without any
     * onLoginStart before it.
     */
    public void sinaLogin() {
        if (null == sinaBlog) {
            sinaBlog = new SinaBlog(context);
        }
        if (!NetworkUtils.Network.isAvailable(context)) {
            ToastUtils.show(context, "网络未连接");
            if (null != loginListener) {
                loginListener.onLoginFailed();
            }
            return;
        }

        if (null != loginListener) {
            loginListener.onLoginStart();
        }
        sinaBlog.bindSinaWithSSO(new SinaBlog.BindSinaCallback() {
            @Override
            public void success(String token, String expire, String userid, String userNick, String iconHandler) {
                // Sina sends an empty refresh token and an empty unionid. Long.parseLong throws if
                // expire is not numeric. The tag routes the response inside loginCallback.
                String params = RequestParam.thirdLoginParam(userid, token, "", Long.parseLong(expire), "", "sina");
                HttpRequest.getInstance().postRequest(LoginConstant.THIRD_LOGIN_URL, params, loginCallback, "third_login_sina");
            }

            @Override
            public void fail() {
                if (null != loginListener) {
                    loginListener.onLoginFailed();
                }
                // LAST_ERROR 20496 selects the tips message, and every other error shows the
                // bind-error message.
                if (sinaBlog.LAST_ERROR != 20496) {
                    ToastUtils.show(context, context.getResources().getString(R.string.loginstyle_sinabinderror));
                } else {
                    ToastUtils.show(context, context.getResources().getString(R.string.loginstyle_sinatips));
                }
            }
        });
    }

    /**
     * Only starts the code request and never calls onLoginStart. The code itself must later be
     * passed to weiXinLoginSetCode.
     */
    public void weiXinLoginGetCode() {
        if (null == weiXinBlog) {
            weiXinBlog = new WeiXinBlog(context);
        }
        if (!NetworkUtils.Network.isAvailable(context)) {
            ToastUtils.show(context, "网络未连接");
            if (null != loginListener) {
                loginListener.onLoginFailed();
            }
            return;
        }

        if (weiXinBlog.registerWeiXin()) {
            weiXinBlog.getCode();
            // Acts as a one-shot listener: whatever status arrives first, it removes itself at the
            // end of onProgress.
            ShareListenerRegistry.addListener(new ShareListenerRegistry.ShareProgressListener() {

                @Override
                public void onProgress(int status) {
                    switch (status) {
                        // Status 0 reports failure only if SocialLoginPage.entrySource already holds
                        // a non-empty code. Otherwise nothing is signalled here.
                        case 0:
                            if (null != SocialLoginPage.entrySource && SocialLoginPage.entrySource.length() > 0) {
                                if (null != loginListener) {
                                    loginListener.onLoginFailed();
                                }
                            }
                            break;
                        // Both -4 and -2 show the cancel toast, and both are reported through
                        // onLoginFailed.
                        case -4:
                        case -2:
                            ToastUtils.show(context, "登录取消");
                            if (null != loginListener) {
                                loginListener.onLoginFailed();
                            }
                            break;
                        default:
                            ToastUtils.show(context, "登录失败");
                            if (null != loginListener) {
                                loginListener.onLoginFailed();
                            }
                            break;
                    }
                    ShareListenerRegistry.removeListener(this);
                }
            });
        } else {
            if (null != loginListener) {
                loginListener.onLoginFailed();
            }
            // 20496 shows the WeChat tips, then falls through to the wechattips3 toast. 20498
            // shows only wechattips3. Any other code shows the bind error and returns before
            // reaching wechattips3.
            switch (weiXinBlog.LAST_ERROR) {
                case 20496:
                    ToastUtils.show(context, context.getResources().getString(R.string.loginstyle_wechattips));
                    break;
                case 20498:
                    break;
                default:
                    ToastUtils.show(context, context.getResources().getString(R.string.loginstyle_wechatbinderror));
                    return;
            }
            ToastUtils.show(context, context.getResources().getString(R.string.loginstyle_wechattips3));
        }
    }

    /**
     * Does nothing if weiXinLoginGetCode never ran or clean() has cleared the blog. Otherwise it
     * marks the start and stores the code before the network work begins.
     */
    public void weiXinLoginSetCode(String code) {
        if (null == weiXinBlog) {
            return;
        }
        if (null != loginListener) {
            loginListener.onLoginStart();
        }
        weiXinBlog.setCode(code);
        // Copies into finals so the pool thread uses the objects current at call time, even if
        // clean() nulls the fields meanwhile.
        final WeiXinBlog blog = weiXinBlog;
        final Handler postHandler = handler;
        Runnable getWeiXinDataThread = new Runnable() {
            @Override
            public void run() {
                // The token/openid fetch must succeed and then the unionid fetch must succeed. If
                // either fails, postLoginFailure runs.
                if (blog.getAccessTokenAndOpenid()) {
                    if (blog.getUserUnionid()) {
                        postHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the Handler thread and re-reads the field, so a clean()
                                // that happened between the fetch and this post skips the request.
                                if (null == weiXinBlog) {
                                    return;
                                }
                                // Long.parseLong throws on a non-numeric expiresin. "weixin_open"
                                // names the platform for the server.
                                String params = RequestParam.thirdLoginParam(weiXinBlog.getOpenid(), weiXinBlog.getAccessToken(),
                                        weiXinBlog.getRefreshToken(), Long.parseLong(weiXinBlog.getExpiresin()),
                                        weiXinBlog.getUnionid(), "weixin_open");
                                HttpRequest.getInstance().postRequest(LoginConstant.THIRD_LOGIN_URL, params, loginCallback, "third_login_weixin");
                            }
                        });
                    } else {
                       postLoginFailure();
                    }
                } else {
                    postLoginFailure();
                }
            }
        };
        ThreadPoolManager.getInstance().execute(getWeiXinDataThread);
    }

    /**
     * Called from the pool thread. If clean() has already nulled the handler, nothing is posted.
     * The posted task also stops if the blog was cleared by the time it runs.
     */
    private void postLoginFailure(){
        final Handler postHandler = handler;
        if (null == postHandler) {
            return;
        }
        postHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null == weiXinBlog) {
                    return;
                }
                if (null != loginListener) {
                    loginListener.onLoginFailed();
                }
                weiXinBlog.backToSendStatus();
                ToastUtils.show(context,"微信绑定失败");
            }
        });
    }

    /**
     * Shared by both platforms. Success responses whose tag is neither WeChat nor Sina are
     * ignored.
     */
    CallbackListener loginCallback = new CallbackListener() {
        @Override
        public void success(JSONObject response, String tag) {
            if (tag.equals("third_login_weixin")) {

            } else if (tag.equals("third_login_sina")) {

            } else {
                return;
            }
            // If parsing yields null, the listener is not notified at all. The code reads
            // userInfo, accessInfo and checkMobile without null checks.
            ThirdLoginBeen been = ValidationUtils.parseJson(response.toString(), ThirdLoginBeen.class);
            if (null != been) {
                SettingInfo setting = SettingStorage.getSettingsCompat(context);
                setting.setUserId(been.getUserId());
                setting.setNickname(been.getUserInfo().getNickname());
                setting.setAccessToken(been.getAccessInfo().getAccessToken());
                setting.setRefreshToken(been.getAccessInfo().getRefreshToken());
                setting.setExpireTime(been.getAccessInfo().getExpireTime());
                setting.setPhone(been.getCheckMobile().getMobile());
                // Appending an empty string turns the zone number into the String the setter
                // takes.
                setting.setAreaCode(been.getCheckMobile().getZoneNum() + "");

                if (null != loginListener) {
                    // The user id string is parsed to long. The request tag tells the listener
                    // which platform was used.
                    loginListener.onLoginSuccess(Long.parseLong(been.getUserId()), been.getAccessInfo().getAccessToken(), tag);
                }
            }
        }

        @Override
        public void failure(int code, String requestTag, String errorMsg) {
            if (null != loginListener) {
                loginListener.onLoginFailed();
            }
        }
    };

    /**
     * Dismisses any earlier dialog first, so the field holds at most one dialog at a time.
     */
    public void showProgressDialog(Context context, String msg) {
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(context, "", msg);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    public boolean isProgressDlgShowing() {
        if (null != progressDialog && progressDialog.isShowing()) {
            return true;
        }
        return false;
    }

    public void dismissProgressDialog() {
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * After this call, pending posted tasks and server callbacks find null fields and do nothing
     * visible.
     */
    public void clean() {
        dismissProgressDialog();
        handler = null;
        context = null;
        loginListener = null;
        sinaBlog = null;
        weiXinBlog = null;
    }

    /**
     * onLoginStart and showLoginErrorTips default to no-ops. This class never calls onCancel or
     * showLoginErrorTips.
     */
    public interface LoginListener {
        public default void showLoginErrorTips(String error) {}
        public default void onLoginStart() {}
        public void onLoginSuccess(long userId, String accessToken, String tag);
        public void onCancel();
        public void onLoginFailed();
    }
}
