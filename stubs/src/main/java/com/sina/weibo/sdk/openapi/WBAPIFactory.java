// Stand-in for the Sina Weibo SDK (new API): Weibo is not reachable here; authorisation answers an error, shares send nothing.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;

public class WBAPIFactory {
    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            @Override
            public void registerApp(Context c, AuthInfo info) {
            }

            @Override
            public void authorizeClient(WbAuthListener listener) {
                if (listener != null) {
                    // Fails at once through onError, where the real SDK opens Weibo for the user
                    // to authorise.
                    listener.onError(new UiError(-1, "Weibo is not available", "Weibo SDK stand-in"));
                }
            }

            @Override
            public void authorizeCallback(int requestCode, int resultCode, Intent data) {
            }

            @Override
            public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
            }

            @Override
            public boolean isWBAppInstalled() {
                // Always false, whatever is installed on the device.
                return false;
            }
        };
    }
}
