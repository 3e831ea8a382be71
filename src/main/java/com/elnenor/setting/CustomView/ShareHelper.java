/*
 * A static front end to a single ShareManager. init creates the manager, releasing any earlier
 * one, and release tears it down. shareTo routes a path to one of seven share actions by platform
 * number. For platforms 1 to 5, results pass through broadcastListener, which forwards each code
 * to every callback registered with putCallback. Platforms 6 and 7 pass empty callbacks, so
 * registered callbacks hear nothing from them. Platforms 3 and 4 log in first when no stored user
 * id or access token exists, and share on success.
 */
package com.elnenor.setting.CustomView;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.elnenor.camera21.R;
import com.elnenor.share.ShareManager;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.ToastUtils;

import java.util.HashMap;

public class ShareHelper {
    private static ShareManager shareClient;
    /**
     * Result listeners keyed by caller name; each key holds one callback.
     */
    private static HashMap<String, ShareManager.ShareCallback> callbacks = new HashMap<>();
    /**
     * Fans each result code out to all registered callbacks, in HashMap iteration order.
     */
    private static ShareManager.ShareCallback broadcastListener = (type) -> {
        for (ShareManager.ShareCallback cb : callbacks.values()) {
            cb.onResult(type);
        }
    };


    /**
     * Replaces any callback already registered under whom.
     */
    public static void putCallback(String whom, ShareManager.ShareCallback cb) {
        callbacks.remove(whom);
        callbacks.put(whom, cb);
    }
    /**
     * shareClient is set only by init, so init must run first. With no network it shows a toast,
     * and with an empty path it returns silently; in both cases no callback fires.
     */
    public static void shareTo(final Context context, final int platform, final String path) {
        boolean hasNet = NetworkUtils.CacheChecker.isConnected(context);
        if (!hasNet) {
            ToastUtils.showToast(context, context.getString(R.string.network_worse), Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        switch (platform) {
            // Platforms 1 and 2 make the same call and differ only in the boolean flag.
            case 1:
                shareClient.shareImageWithFlag(context, path, false, broadcastListener);
                break;
            case 2:
                shareClient.shareImageWithFlag(context, path, true, broadcastListener);
                break;
            // Here the path is passed to shareText. If no user id is stored, a login runs first
            // and the share is retried from onSuccess.
            case 3:
                if (ShareManager.hasUserId(context)) {
                    shareClient.shareText(context, path, broadcastListener);
                } else {
                    shareClient.loginSinaWeibo(context, new app.model.ShareHelper.AuthListener() {
                        @Override
                        public void onCode(int result) {
                            // Every login failure is reported as code 2, whatever result code was
                            // received.
                            broadcastListener.onResult(2);
                        }
                        @Override
                        public void onSuccess(String userId, String account, String expiresIn, String token, String data) {
                            shareClient.shareText(context, path, broadcastListener);
                        }
                    });
                }

                break;
            // The same login-then-share pattern as platform 3, but keyed on a stored access token
            // and calling loginQq with false.
            case 4:
                if (ShareManager.hasAccessToken(context)) {
                    shareClient.shareImageWithToken(context, path, broadcastListener);
                } else {
                    shareClient.loginQq(context, false, new app.model.ShareHelper.AuthListener() {
                        @Override
                        public void onCode(int result) {
                            broadcastListener.onResult(2);
                        }

                        @Override
                        public void onSuccess(String userId, String account, String expiresIn, String token, String data) {
                            shareClient.shareImageWithToken(context, path, broadcastListener);
                        }
                    });
                }
                break;

            case 5:
                shareClient.shareImageFromPath(context, path, broadcastListener);
                break;

            // Platforms 6 and 7 pass no-op callbacks. Platform 7 also attaches the viaCamHomme
            // string as text.
            case 6:
                shareClient.shareImage(context, path, new ShareManager.ShareCallback() {
                    @Override
                    public void onResult(int code) {
                    }
                });
                break;

            case 7:
                shareClient.shareTextWithImage(context, path, context.getResources().getString(R.string.viaCamHomme), new ShareManager.ShareCallback() {
                    @Override
                    public void onResult(int code) {
                    }
                });
        }
    }
    /**
     * The ShareManager is released only when one exists, and then the field is always cleared.
     * Registered callbacks are left in place.
     */
    public static void release() {
        if (shareClient != null) {
            shareClient.release();
        }
        shareClient = null;
    }
    public static void init(Context context) {
        release();
        shareClient = new ShareManager(context);
        ShareManager.initShareSdk(context);
    }

    /**
     * Forwards activity results to the manager. Nothing happens if init has not run.
     */
    public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (shareClient != null) {
            shareClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void removeCallback(final String key) {
        callbacks.remove(key);
    }
}
