/*
 * Wraps one ShareTools, built from the constructor's context, behind the campaign pages' share
 * calls. Each instance method forwards its arguments to a matching ShareTools method, and the
 * static checks read the binding state without an instance. Several pairs of methods (bind and
 * login, shareTo and shareImageTo) reach the same ShareTools call. Login results pass through
 * bound(), which turns ShareTools' success and fail into ShareLoginCallback calls, while share
 * results reach the ShareCallback unchanged. An owning activity passes its results in through
 * onActivityResult and ends the helper with clear().
 */
package com.elnenor.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * The campaign pages' share calls, made through ShareTools. Results reach ShareCallback as 0 done,
 * 1 cancelled, 2 failed.
 */
public class ShareHelper {

    public interface ShareCallback extends ShareTools.SendCompletedListener {
    }

    /** Called once the Weibo or QQ account is bound, or when binding fails. */
    public interface ShareLoginCallback {
        void onLoginSuccess();

        /**
         * The default does nothing, so a caller that only cares about success needs to implement
         * just one method.
         */
        default void onLoginFail() {
        }
    }

    /**
     * Created once per helper; every share and bind call goes through it until clear() releases
     * its manager.
     */
    private final ShareTools tools;

    public ShareHelper(Context context) {
        tools = new ShareTools(context);
    }

    public static boolean isSinaBound(Context context) {
        return ShareTools.checkSinaBindingStatus(context);
    }

    /**
     * Same check as isSinaBound: a stored Weibo user id.
     */
    public static boolean isSinaLoggedIn(Context context) {
        return ShareTools.checkSinaBindingStatus(context);
    }

    /**
     * True when a QQ access token is stored.
     */
    public static boolean isQzoneBound(Context context) {
        return ShareTools.checkQzoneBindingStatus(context);
    }

    /**
     * Same check as isQzoneBound.
     */
    public static boolean isQzoneLoggedIn(Context context) {
        return ShareTools.checkQzoneBindingStatus(context);
    }

    /**
     * Adapts ShareTools' bind listener to the caller's callback: success maps to onLoginSuccess
     * and fail to onLoginFail. A null callback therefore throws when either one fires.
     */
    private static ShareTools.BindCompleteListener bound(final ShareLoginCallback callback) {
        return new ShareTools.BindCompleteListener() {
            @Override
            public void success() {
                callback.onLoginSuccess();
            }

            @Override
            public void fail() {
                callback.onLoginFail();
            }
        };
    }

    public void bindSina(Context context, ShareLoginCallback callback) {
        tools.bindSina(bound(callback));
    }

    public void loginSina(Context context, ShareLoginCallback callback) {
        // Same call as bindSina.
        tools.bindSina(bound(callback));
    }

    public void bindQzone(Context context, boolean showDialog, ShareLoginCallback callback) {
        // showDialog is passed on unchanged to the QQ login.
        tools.bindQzone(showDialog, bound(callback));
    }

    public void loginQzone(Context context, boolean showDialog, ShareLoginCallback callback) {
        // Same call as bindQzone.
        tools.bindQzone(showDialog, bound(callback));
    }

    /** The picture at imagePath to a WeChat friend (friend true) or to the moments. */
    public void shareToWeixin(Context context, String imagePath, boolean friend, ShareCallback callback) {
        tools.sendToWeiXin(imagePath, friend, callback);
    }

    public void shareImageToWeixin(Context context, String imagePath, boolean friend, ShareCallback callback) {
        tools.sendToWeiXin(imagePath, friend, callback);
    }

    /** image is a path or a Bitmap. */
    public void shareToSina(Context context, Object image, String text, ShareCallback callback) {
        // A Bitmap goes to the bitmap overload. Anything else, null included, is cast to String
        // and sent as a path, so any other type throws ClassCastException.
        if (image instanceof Bitmap) {
            tools.sendToSina((Bitmap) image, text, callback);
        } else {
            tools.sendToSina((String) image, text, callback);
        }
    }

    public void shareImageToSina(Context context, String imagePath, String text, ShareCallback callback) {
        tools.sendToSina(imagePath, text, callback);
    }

    public void shareToQQ(Context context, String imagePath, ShareCallback callback) {
        tools.sendToQQ(imagePath, callback);
    }

    public void shareImageToQQ(Context context, String imagePath, ShareCallback callback) {
        tools.sendToQQ(imagePath, callback);
    }

    public void shareToQzone(Context context, Object imagePath, ShareCallback callback) {
        // The argument is cast to String, so only a path or null is accepted.
        tools.sendToQzone((String) imagePath, callback);
    }

    public void shareImageToQzone(Context context, String imagePath, ShareCallback callback) {
        tools.sendToQzone(imagePath, callback);
    }

    public void shareToCircle(Context context, String imagePath, String text, ShareCallback callback) {
        tools.sendToCircle(imagePath, text, callback);
    }

    public void shareToTwitter(Context context, String imagePath, String text) {
        // No listener is given, so the caller hears no result.
        tools.sendToTwitter(imagePath, text);
    }

    public void shareToInstagram(Context context, Object imagePath) {
        // The argument must be a String path or null, and no result comes back.
        tools.sendToInstagram((String) imagePath);
    }

    /** A web page with the bitmap as its thumbnail, to a WeChat friend or to the moments. */
    public void shareWebToWeixin(Context context, Bitmap thumb, String url, String title, String description, boolean friend, ShareCallback callback) {
        tools.sendUrlToWeiXin(thumb, url, title, description, friend, callback);
    }

    public void shareWebToQQ(Context context, String title, String summary, String imageUrl, String url, ShareCallback callback) {
        tools.sendUrlToQQ(title, summary, imageUrl, url, callback);
    }

    public void shareWebToQzone(Context context, String summary, String imageUrl, String title, String url, ShareCallback callback) {
        tools.sendUrlToQzone(summary, imageUrl, title, url, callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the hosting activity's results on to ShareManager through ShareTools.
        tools.onActivityResult(requestCode, resultCode, data);
    }

    public void clear() {
        // Releases the ShareManager. The helper keeps the same ShareTools afterwards.
        tools.clear();
    }
}
