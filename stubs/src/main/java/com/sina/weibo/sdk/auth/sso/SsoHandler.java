// Stand-in for the Sina Weibo SDK (old API): Weibo is not reachable here, so an authorisation fails at once.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    public SsoHandler(Activity activity) {
    }

    public void authorizeClientSso(WbAuthListener listener) {
        if (listener != null) {
            listener.onFailure(new WbConnectErrorMessage("-1", "Weibo is not available"));
        }
    }

    public void authorize(WbAuthListener listener) {
        authorizeClientSso(listener);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
