/*
 * Offers fluent setup for the static fields in LoginConfig's companion class LoginConstant. Each
 * setter writes one field and returns the same object, and build derives every endpoint URL from
 * those values. Setters must run before build, since URLs are computed only there. Logging flags
 * must be set before the first HTTP client instance, whose client reads them once.
 */
package com.elnenor.beautyaccount;

import android.content.Context;
import android.text.TextUtils;

public class LoginConfig {

    private static volatile LoginConfig instance;

    private LoginConfig(Context context) {
        LoginConstant.context = context;
    }

    /**
     * Only the context given on the first call is stored. Later calls return the existing instance
     * and ignore their argument.
     */
    public static LoginConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (LoginConfig.class) {
                if (instance == null) {
                    instance = new LoginConfig(context);
                }
            }
        }
        return instance;
    }

    public void build() {
        LoginConstant.updateAllUrl();
    }

    public LoginConfig setDebugModel(Boolean isDebug) {
        LoginConstant.isDebug = isDebug;
        return this;
    }

    public LoginConfig setLogEnable(Boolean isLogEnable) {
        LoginConstant.isLogEnabled = isLogEnable;
        return this;
    }


    public LoginConfig setAppName(String appName) {
        LoginConstant.appName = appName;
        return this;
    }

    public LoginConfig setVersionName(String appVersion) {
        LoginConstant.appVersion = appVersion;
        return this;
    }

    public LoginConfig setDeviceId(String deviceId) {
        // An empty or null id is ignored, keeping the current value.
        if (!TextUtils.isEmpty(deviceId))
            LoginConstant.deviceId = deviceId;
        return this;
    }

    public LoginConfig setLanguageMode(@LoginConstant.LanguageMode int language) {
        LoginConstant.language = language;
        return this;
    }

    public LoginConfig setCSVersion(float version) {
        // Values of zero or below are ignored. For example, 1.8 keeps its value and later selects
        // the 1.5 endpoint set in updateAllUrl.
        if (version > 0)
            LoginConstant.serviceVersion = version;
        return this;
    }


    public LoginConfig setBaseUrl(String baseUrl) {
        // Takes effect only at the next build, and only while isDebug is false, because otherwise
        // the debug base is used.
        LoginConstant.baseUrlProd = baseUrl;
        return this;
    }

    public LoginConfig setDebugBaseUrl(String debugBaseUrl) {
        LoginConstant.baseUrlDev = debugBaseUrl;
        return this;
    }
}
