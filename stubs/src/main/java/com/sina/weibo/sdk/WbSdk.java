// Stand-in for the Sina Weibo SDK (old API): Weibo is not reachable here; installing keeps the app's auth info, no multi-image share.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    public static AuthInfo getAuthInfo() {
        return authInfo;
    }

    public static boolean supportMultiImage(Context context) {
        return false;
    }
}
