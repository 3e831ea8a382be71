// Stand-in for the Tencent QQ open SDK (com.tencent.tauth.Tencent): QQ is not reachable here, so
// login and every share answer the listener with an error unless a test's own call set the next
// share's answer; the session values are kept as set.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    private static final int ERROR_NOT_AVAILABLE = -6;
    private static Boolean nextShare;

    /** Test hook: the answer of the next share only (true: shared, false: the user cancelled). */
    public static synchronized void setNextShareAnswer(boolean shared) {
        nextShare = shared;
    }

    private static synchronized void answerShare(IUiListener listener) {
        Boolean shared = nextShare;
        nextShare = null;
        if (shared == null) {
            notAvailable(listener);
        } else if (listener != null) {
            if (!shared) {
                listener.onCancel();
                return;
            }
            try {
                listener.onComplete(new org.json.JSONObject().put("ret", 0)); // QQ's answer for a share sent
            } catch (org.json.JSONException e) {
                listener.onError(new UiError(-1, e.getMessage(), "QQ SDK stand-in"));
            }
        }
    }

    private final String appId;
    private String accessToken;
    private String openId;
    private long expiresIn;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public String getAppId() {
        return appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String token, String expiresIn) {
        this.accessToken = token;
        try {
            this.expiresIn = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            this.expiresIn = 0;
        }
    }

    private static void notAvailable(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_NOT_AVAILABLE, "QQ is not available", "QQ SDK stand-in"));
        }
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        notAvailable(listener);
        return ERROR_NOT_AVAILABLE;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answerShare(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answerShare(listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        notAvailable(listener);
    }

    /** Nothing was started, so no result belongs to this SDK. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
