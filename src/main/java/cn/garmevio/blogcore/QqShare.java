/*
 * Wraps the Tencent QQ SDK to log a user in to QQ, fetch their profile over the QQ graph HTTP API,
 * and share links, images, text or video to QQ or Qzone. Login and each share method first check
 * that the QQ app is installed and that the context is an Activity; otherwise they set a numeric
 * errorCode and fail early. Each of these calls builds a fresh IUiListener and stores it in the
 * shared uiListener field. The host Activity must forward onActivityResult here so the SDK can
 * reach the most recently stored listener. Login results go to a LoginListener, and share results
 * go to a ShareListener set beforehand with setShareListener.
 */
package cn.garmevio.blogcore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QqShare extends BaseShare {
    /**
     * SDK handle created once in the constructor; after release() sets it to null, login() takes
     * its else branch and reports failure.
     */
    private Tencent tencent;
    protected UserInfo userInfo;
    protected String expiresIn;
    /**
     * Cached open id: once set by login or getOpenId, getOpenId returns it without another network
     * request.
     */
    protected String openId = null;
    protected String nickName;
    private ProgressDialog progressDialog;
    private LoginListener loginCallback;
    private ShareListener shareListener;
    /**
     * When true, login shows a spinner dialog, and each listener outcome dismisses it; set it
     * before calling login.
     */
    public boolean showProgress = true;
    /**
     * Listener of the operation most recently started; each login or share call replaces it, and
     * onActivityResult hands SDK results to whichever one is current.
     */
    private IUiListener uiListener;
    /**
     * appId feeds both the SDK instance and the oauth_consumer_key query parameter built in
     * getUserInfo.
     */
    private String appId = BlogConstants.tencentAppId;
    private String appKey = BlogConstants.qqAppKey;
    private String appSecret = BlogConstants.tencentAppSecret;

    public QqShare(Context context) {
        super(context);
        // shareType is inherited state and is copied into each UserInfo built by getUserInfo.
        shareType = 16;
        // The authority string is the package name plus a fixed suffix, so package a.b gives
        // a.b.qqfileprovider.
        tencent = Tencent.createInstance(appId, this.context, context.getPackageName() + ".qqfileprovider");
    }

    /**
     * Resolves the open id for a token by calling the OAuth "me" endpoint, whose body wraps JSON
     * in parentheses. Only the text between the first '(' and the last ')' is parsed. An error
     * reply or a bad body returns null and leaves openId unset, with errorCode describing which
     * case occurred.
     */
    protected String getOpenId(String alsToken) {
        if (this.openId == null) {
            String url = "https://graph.qq.com/oauth2.0/me?access_token=";
            url += urlEncode(alsToken);
            byte[] data = HttpClient.get(url);
            String resultStr = ShareUtils.bytesToString(data);
            if (resultStr != null && resultStr.length() > 0) {
                // 截取括号内的JSON内容
                int jsonStart = resultStr.indexOf('(');
                int jsonEnd = resultStr.lastIndexOf(')');
                // Bodies of 13 characters or fewer are rejected before parsing; for a body shaped
                // like callback( {...} ); the substring is just the {...} part.
                if (resultStr.length() > 13 && jsonStart >= 0 && jsonEnd > 0) {
                    String json = resultStr.substring(jsonStart + 1, jsonEnd);

                    try {
                        JSONObject jsonMsg = (JSONObject) new JSONTokener(json).nextValue();
                        if (jsonMsg.has("ret")) {
                            // A ret field marks an error reply; its code is translated by
                            // convertErrorCode and the cached openId stays null.
                            errorCode = convertErrorCode(jsonMsg.getInt("ret"));
                            return null;
                        }
                        openId = jsonMsg.getString("openid");
                        return openId;
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
            // Reached for empty, short or bracketless bodies and after any parse exception.
            errorCode = 16386;
            return null;
        } else {
            return openId;
        }
    }

    /**
     * Starts QQ authorization with the scope list below; the outcome arrives later through the
     * listener, not as a return value, and msg is the progress dialog text. A missing QQ app, a
     * non-Activity context or a released SDK calls onFail synchronously with errorCode already
     * set.
     */
    public void login(String msg, LoginListener callback) {
        loginCallback = callback;
        if (!ShareUtils.isPackageInstalled(context, "com.tencent.mobileqq")) {
            errorCode = 20496;
            if (loginCallback != null) loginCallback.onFail();
            return;
        }
        if (!(context instanceof Activity)) {
            errorCode = 16386;
            if (loginCallback != null) loginCallback.onFail();
            return;
        }
        if (tencent != null) {
            if (showProgress) {
                // A dialog left from an earlier call is dismissed first so only one stays on
                // screen.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                progressDialog = ProgressDialog.show(context, "", msg);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            uiListener = null;
            uiListener =  new IUiListener() {
                @Override
                public void onCancel() {
                    if (showProgress && progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    errorCode = 20497;
                    if (loginCallback != null) {
                        loginCallback.onFail();
                    }
                }

                @Override
                public void onComplete(final Object response) {
                    // Handler() binds to the looper of the thread running onComplete, so the
                    // posted callback runs there rather than on the worker.
                    final Handler handler = new Handler();
                    // The worker thread is needed because getUserInfo makes a blocking HTTP
                    // request through HttpClient.get.
                    new Thread() {
                        public void run() {
                            try {
                                // Values held by the SDK are used only when the token and open id
                                // are non-empty and the expiry is positive; otherwise they are
                                // read from the response JSON, where a missing key throws
                                // JSONException and ends in postLoginFail.
                                if (tencent.getAccessToken() != null && tencent.getAccessToken().length() > 0 && tencent.getOpenId() != null && tencent.getOpenId().length() > 0 && tencent.getExpiresIn() > 0) {
                                    accessToken = tencent.getAccessToken();
                                    expiresIn = tencent.getExpiresIn() + "";
                                    openId = tencent.getOpenId();
                                } else {
                                    JSONObject jsonMsg = (JSONObject) response;
                                    accessToken = jsonMsg.getString("access_token");
                                    expiresIn = jsonMsg.getString("expires_in");
                                    openId = jsonMsg.getString("openid");
                                }
                                // openId was just set above, so getOpenId inside getUserInfo
                                // returns the cached value. If the profile cannot be fetched, the
                                // nickname falls back to the fixed string qzone, so login can
                                // still succeed.
                                userInfo = getUserInfo();
                                if (userInfo != null) {
                                    nickName = userInfo.name;
                                } else {
                                    nickName = "qzone";
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Success needs all four values non-empty and a listener
                                        // present. The SDK is then given the token and open id so
                                        // later calls run authorized; expiresIn is already a
                                        // string, so appending an empty one changes nothing.
                                        if (accessToken != null && accessToken.length() > 0 && expiresIn != null && expiresIn.length() > 0 && openId != null && openId.length() > 0 && nickName != null && nickName.length() > 0 && loginCallback != null) {
                                            tencent.setOpenId(openId);
                                            tencent.setAccessToken(accessToken, expiresIn + "");
                                            loginCallback.onSucceed(accessToken, expiresIn, openId, nickName);
                                        } else {
                                            errorCode = 16386;
                                            if (loginCallback != null) loginCallback.onFail();
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                postLoginFail(handler);
                            } catch (Exception e) {
                                e.printStackTrace();
                                postLoginFail(handler);
                            } finally {
                                // This runs after the result Runnable is posted but possibly
                                // before it executes, so the dialog can close before onSucceed or
                                // onFail is called.
                                if (showProgress && progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                            }
                        }
                    }.start();
                }

                @Override
                public void onError(UiError uiError) {
                    if (showProgress && progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    errorCode = 16386;
                    if (loginCallback != null) loginCallback.onFail();
                }

                @Override
                public void onWarning(int i) {
                }
            };

            // The scope string requests basic and full user info plus album, picture upload and
            // topic permissions.
            tencent.login((Activity) context, "get_simple_userinfo,get_user_info,list_album,add_album,upload_pic,add_topic", uiListener);
        } else {
            errorCode = 16386;
            if (loginCallback != null) loginCallback.onFail();
        }
    }

    /**
     * Same login flow with a fixed progress message; the result still arrives through callback.
     */
    public void bindQzone(LoginListener callback) {
        login("绑定QQ空间中...", callback);
    }

    /**
     * Called from the worker thread: errorCode is set at once, while onFail is posted to the
     * handler's thread.
     */
    private void postLoginFail(Handler handler) {
        errorCode = 16386;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loginCallback != null) loginCallback.onFail();
            }
        });
    }

    /**
     * Dismisses any dialog and drops the SDK and both listeners; System.gc() is only a hint to the
     * runtime.
     */
    public void release() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        tencent = null;
        loginCallback = null;
        shareListener = null;
        System.gc();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these three request codes are passed to the SDK, which delivers them to the current
        // uiListener; any other request code is ignored, so the host Activity can route all its
        // results here.
        if (requestCode == 10103 || requestCode == 10104 || requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
        }
    }

    /**
     * Fetches the profile with a blocking HTTP call using the stored access token, appId and open
     * id, which is why login calls it from a worker thread. A JSON body with ret 0 becomes a
     * UserInfo with an empty id, the nickname, one avatar URL as profileImageUrl and another in
     * extra. A nonzero ret goes through convertErrorCode, an empty or unparsable body sets 16386,
     * and both return null.
     */
    public UserInfo getUserInfo() {
        String url = "https://graph.qq.com/user/get_user_info?access_token=";
        url += urlEncode(getAccessToken());
        url += "&oauth_consumer_key=";
        url += urlEncode(appId);
        url += "&openid=";
        url += urlEncode(getOpenId(getAccessToken()));

        byte[] data = HttpClient.get(url);
        String resultStr = ShareUtils.bytesToString(data);
        if (resultStr != null && !resultStr.equals("")) {
            try {
                JSONObject jsonMsg = (JSONObject) new JSONTokener(resultStr).nextValue();
                int ret = jsonMsg.getInt("ret");
                if (ret == 0) {
                    UserInfo result = new UserInfo();
                    result.id = "";
                    result.name = jsonMsg.getString("nickname");
                    result.profileImageUrl = jsonMsg.getString("figureurl_2");
                    result.extra = jsonMsg.getString("figureurl_qq_2");
                    result.shareType = shareType;
                    return result;
                } else {
                    errorCode = convertErrorCode(jsonMsg.getInt("ret"));
                    return null;
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        errorCode = 16386;
        return null;
    }

    /**
     * Shares a link card (req_type 1) with title, summary and target URL, returning true once the
     * SDK call is made. A picPath starting with http is sent as imageUrl and any other non-empty
     * path as imageLocalUrl; a null or empty path sends no image.
     */
    public boolean shareToQQ(String picPath, String title, String showText, String url) {
        if (!ShareUtils.isPackageInstalled(context, "com.tencent.mobileqq")) {
            errorCode = 20496;
            return false;
        }
        if (!(context instanceof Activity)) {
            errorCode = 16386;
            return false;
        }

        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", showText);
        params.putString("targetUrl", url);

        if (picPath != null && picPath.length() > 0) {
            if (picPath.startsWith("http")) {
                params.putString("imageUrl", picPath);
            } else {
                params.putString("imageLocalUrl", picPath);
            }
        }

        uiListener = null;
        // Reports 1001 when ret is 0, 1002 on cancel, and 1003 on a nonzero or missing ret or an
        // SDK error.
        uiListener =  new IUiListener() {
            @Override
            public void onCancel() {
                if (shareListener != null) {
                    shareListener.onResult(1002);
                }
                shareListener = null;
            }

            @Override
            public void onComplete(Object object) {
                JSONObject jsonMsg = (JSONObject) object;
                // result starts at -1 so a response without a readable ret counts as failure.
                int result = -1;
                try {
                    result = jsonMsg.getInt("ret");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (result == 0 && context != null) {
                    if (shareListener != null) {
                        shareListener.onResult(1001);
                    }
                    return;
                } else {
                    if (shareListener != null) {
                        shareListener.onResult(1003);
                    }
                }
                shareListener = null;
            }

            @Override
            public void onError(UiError uiError) {
                if (context != null) {
                    // The toast text joins the SDK's errorMessage and errorDetail; context is
                    // checked first because it is read inside a later callback.
                    String tip = "errorMsg:" + uiError.errorMessage + "errorDetail:" + uiError.errorDetail;
                    Toast.makeText(context.getApplicationContext(), tip, Toast.LENGTH_LONG).show();
                }
                if (shareListener != null) {
                    shareListener.onResult(1003);
                }
                shareListener = null;
            }

            @Override
            public void onWarning(int i) {
            }
        };

        tencent.shareToQQ((Activity) context, params, uiListener);
        return true;
    }

    /**
     * Posts a link to Qzone; its parameter order is text first, then image, unlike shareToQQ. url
     * is required (errorCode 20501 if null or empty), and an empty title becomes a single space.
     * picPath goes in unchecked as a one-item imageUrl list, and unlike shareToQQ this listener
     * keeps shareListener after reporting.
     */
    public boolean shareToQzone(String showText, String picPath, String title, String url) {
        if (!ShareUtils.isPackageInstalled(context, "com.tencent.mobileqq")) {
            errorCode = 20496;
            return false;
        }
        if (url == null || url.length() <= 0) {
            errorCode = 20501;
            return false;
        }
        if (!(context instanceof Activity)) {
            errorCode = 16386;
            return false;
        }
        if (title == null || title.length() <= 0) {
            title = " ";
        }
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", showText);
        params.putString("targetUrl", url);

        ArrayList<String> imgUrls = new ArrayList<String>();
        imgUrls.add(picPath);
        params.putStringArrayList("imageUrl", imgUrls);
        uiListener = null;
        uiListener =  new IUiListener() {
            @Override
            public void onCancel() {
                if (shareListener != null) {
                    shareListener.onResult(1002);
                }
            }

            @Override
            public void onComplete(Object object) {
                JSONObject jsonMsg = (JSONObject) object;
                int result = -1;
                try {
                    result = jsonMsg.getInt("ret");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (result == 0 && context != null) {
                    if (shareListener != null) {
                        shareListener.onResult(1001);
                    }
                } else {
                    if (shareListener != null) {
                        shareListener.onResult(1003);
                    }
                }
            }

            @Override
            public void onError(UiError uiError) {
                if (context != null) {
                    String tip = "errorMsg:" + uiError.errorMessage + "errorDetail:" + uiError.errorDetail;
                    Toast.makeText(context.getApplicationContext(), tip, Toast.LENGTH_LONG).show();
                }
                if (shareListener != null) {
                    shareListener.onResult(1003);
                }
            }


            @Override
            public void onWarning(int i) {
            }
        };

        tencent.shareToQzone((Activity) context, params, uiListener);
        return true;
    }

    /**
     * Shares one local image with req_type 5; the path must name an existing file, otherwise
     * errorCode becomes 20500.
     */
    public boolean shareImageToQQ(String picPath) {
        if (!ShareUtils.isPackageInstalled(context, "com.tencent.mobileqq")) {
            errorCode = 20496;
            return false;
        }
        if (picPath == null || picPath.length() < 0) {
            errorCode = 20500;
            return false;
        }

        File picFile = new File(picPath);
        if (!picFile.exists()){
            errorCode = 20500;
            return false;
        }
        // The file check runs before this one, so a missing file reports 20500 even when the
        // context is not an Activity.
        if (!(context instanceof Activity)) {
            errorCode = 16386;
            return false;
        }

        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", picPath);

        uiListener = null;
        uiListener =  new IUiListener() {
            @Override
            public void onCancel() {
                if (shareListener != null) {
                    shareListener.onResult(1002);
                }
            }

            @Override
            public void onComplete(Object object) {
                JSONObject jsonMsg = (JSONObject) object;
                int result = -1;
                try {
                    result = jsonMsg.getInt("ret");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (result == 0 && context != null) {
                    if (shareListener != null) {
                        shareListener.onResult(1001);
                    }
                } else {
                    if (shareListener != null) {
                        shareListener.onResult(1003);
                    }
                }
            }

            @Override
            public void onError(UiError uiError) {
                if (context != null) {
                    String tip = "errorMsg:" + uiError.errorMessage + "errorDetail:" + uiError.errorDetail;
                    Toast.makeText(context.getApplicationContext(), tip, Toast.LENGTH_LONG).show();
                }
                if (shareListener != null) {
                    shareListener.onResult(1003);
                }
            }

            @Override
            public void onWarning(int i) {
            }
        };

        tencent.shareToQQ((Activity) context, params, uiListener);
        return true;
    }

    /**
     * @param uploadType 0:发表文字 1:发表图片 2:发表视频
     * @param picPath    文字内容或文件路径
     * @return 成功true 失败false
     */
    public boolean publishToQzone(int uploadType, String picPath) {
        // Checks run in order: QQ app installed, non-empty picPath (20483), Activity context, then
        // the per-type file check (20500 for image, 20502 for video).
        if (!ShareUtils.isPackageInstalled(context, "com.tencent.mobileqq")) {
            errorCode = 20496;
            return false;
        }
        if (picPath == null || picPath.length() <= 0) {
            errorCode = 20483;
            return false;
        }

        if (!(context instanceof Activity)) {
            errorCode = 16386;
            return false;
        }

        Bundle params = new Bundle();
        // 0 sends picPath as text summary with req_type 3, 1 sends an existing image as a one-item
        // imageUrl list with req_type 3, and 2 sends an existing video with req_type 4. Any other
        // value matches no case, so the bundle stays empty and the publish call below still runs.
        switch (uploadType) {
            case 0:
                params.putInt("req_type", 3);
                params.putString("summary", picPath);
                break;
            case 1:
                File photoFile = new File(picPath);
                if (!photoFile.exists()) {
                    errorCode = 20500;
                    return false;
                }
                params.putInt("req_type", 3);
                ArrayList<String> imgUrls = new ArrayList<String>();
                imgUrls.add(picPath);
                params.putStringArrayList("imageUrl", imgUrls);
                break;
            case 2:
                File videoFile = new File(picPath);
                if (!videoFile.exists()) {
                    errorCode = 20502;
                    return false;
                }
                params.putInt("req_type", 4);
                params.putString("videoPath", picPath);
                break;
        }
        uiListener = null;
        // Same outcome codes as the other share listeners: 1001 when ret is 0, 1002 on cancel,
        // 1003 otherwise.
        uiListener =  new IUiListener() {
            @Override
            public void onCancel() {
                if (shareListener != null) {
                    shareListener.onResult(1002);
                }
            }

            @Override
            public void onComplete(Object object) {
                JSONObject jsonMsg = (JSONObject) object;
                int result = -1;
                try {
                    result = jsonMsg.getInt("ret");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (result == 0 && context != null) {
                    if (shareListener != null) {
                        shareListener.onResult(1001);
                    }
                } else {
                    if (shareListener != null) {
                        shareListener.onResult(1003);
                    }
                }
            }

            @Override
            public void onError(UiError uiError) {
                if (context != null) {
                    String tip = "errorMsg:" + uiError.errorMessage + "errorDetail:" + uiError.errorDetail;
                    Toast.makeText(context.getApplicationContext(), tip, Toast.LENGTH_LONG).show();
                }
                if (shareListener != null) {
                    shareListener.onResult(1003);
                }
            }

            @Override
            public void onWarning(int i) {
            }
        };

        tencent.publishToQzone((Activity) context, params, uiListener);
        return true;
    }

    /**
     * The listener built by a share call reads this field only when the SDK reports, so it must be
     * set before sharing, and replacing it mid-share redirects that result.
     */
    public void setShareListener(ShareListener callback) {
        this.shareListener = callback;
    }

    /**
     * Maps a QQ ret code to this class's error codes: 100007, 100013 to 100016 and -23 give 20488,
     * and everything else gives 16386. For example, ret 100014 gives 20488 and ret 100008 gives
     * 16386.
     */
    protected int convertErrorCode(int code) {
        switch (code) {
            case 100013:
            case 100014:
            case 100015:
            case 100016:
            case 100007:
            case -23:
                return 20488;
            default:
                return 16386;
        }
    }

    /**
     * onSucceed receives the token, the expiry as text, the open id and the nickname, which may be
     * the fallback qzone. onFail carries no detail, so read errorCode from the instance.
     */
    public interface LoginListener {
        void onSucceed(String token, String expires, String openId, String nick);
        void onFail();
    }

    /**
     * state is one of the codes passed by the share listeners: 1001, 1002 or 1003.
     */
    public interface ShareListener {
        void onResult(int state);
    }
}
