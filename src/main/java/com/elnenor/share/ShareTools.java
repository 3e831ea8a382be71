/*
 * Adapts share and login requests to a ShareManager owned by each instance. Every send method
 * hands the stored context and its own arguments to one ShareManager call, and every listener is
 * wrapped so that ShareManager's codes and auth events arrive in this class's terms. The
 * AuthListener used here comes from app.model.ShareHelper, a different class from
 * com.elnenor.share.ShareHelper. Static methods read the stored binding state or set up the SDK
 * without an instance. The manager lives until clear() releases it, and activity results reach it
 * through onActivityResult.
 */
package com.elnenor.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import app.model.ShareHelper;

/**
 * Share calls of the share sheets (SettingShare, the unlock sheet), handed to {@link ShareManager}.
 * Results reach the listener as 0 done, 1 cancelled, 2 failed.
 */
public class ShareTools {

    public interface SendCompletedListener {
        void result(int resultCode);
    }

    public interface BindCompleteListener {
        void success();

        void fail();
    }

    private final Context context;
    /**
     * Created in the constructor with the same context; every send and bind call uses it.
     */
    private ShareManager manager;

    public ShareTools(Context context) {
        this.context = context;
        manager = new ShareManager(context);
    }

    /**
     * Returns a new instance, with its own ShareManager, on each call; nothing is cached.
     */
    public static ShareTools instance(Context context) {
        return new ShareTools(context);
    }

    /**
     * Sets up the share SDK through ShareManager and needs no instance.
     */
    public static void initBlogConfig(Context context) {
        ShareManager.initShareSdk(context);
    }

    /**
     * Weibo counts as bound when a user id is stored.
     */
    public static boolean checkSinaBindingStatus(Context context) {
        return ShareManager.hasUserId(context);
    }

    /**
     * QQ and Qzone count as bound when an access token is stored.
     */
    public static boolean checkQzoneBindingStatus(Context context) {
        return ShareManager.hasAccessToken(context);
    }

    /** ShareManager's codes (1 done, 2 failed, 3 cancelled) as this listener's. */
    private static ShareManager.ShareCallback wrap(final SendCompletedListener listener) {
        // Traced: 1 gives 0, 3 gives 1, and 2 or any other code gives 2, so an unknown code reads
        // as a failure. With a null listener the result is dropped.
        return code -> {
            if (listener != null) {
                listener.result(code == 1 ? 0 : code == 3 ? 1 : 2);
            }
        };
    }

    private static ShareHelper.AuthListener wrap(final BindCompleteListener listener) {
        return new ShareHelper.AuthListener() {
            @Override
            public void onCode(int code) {
                // Every code the auth listener reports counts as a failed bind, whatever its
                // value.
                if (listener != null) {
                    listener.fail();
                }
            }

            @Override
            public void onSuccess(String uid, String accessToken, String accessExpire, String refreshToken, String unionId) {
                // The uid and the tokens are dropped here; the listener only learns that binding
                // worked.
                if (listener != null) {
                    listener.success();
                }
            }
        };
    }

    public void bindSina(BindCompleteListener listener) {
        // The Weibo login uses the context held by this instance.
        manager.loginSinaWeibo(context, wrap(listener));
    }

    public void bindQzone(boolean showDialog, BindCompleteListener listener) {
        manager.loginQq(context, showDialog, wrap(listener));
    }

    /** WeChat image share: to a chat when friend, else to moments. */
    public void sendToWeiXin(String imagePath, boolean friend, SendCompletedListener listener) {
        manager.shareImageWithFlag(context, imagePath, friend, wrap(listener));
    }

    /** To WeChat moments. */
    public void sendToCircle(String imagePath, String text, SendCompletedListener listener) {
        // Moments share through the same call as sendToWeiXin, with friend fixed to false.
        manager.shareImageWithFlag(context, imagePath, false, wrap(listener));
    }

    public void sendToSina(String imagePath, SendCompletedListener listener) {
        manager.shareText(context, imagePath, wrap(listener));
    }

    public void sendToSina(String imagePath, String text, SendCompletedListener listener) {
        // The path and Bitmap overloads differ only in the image form handed to
        // shareImageWithText.
        manager.shareImageWithText(context, imagePath, text, wrap(listener));
    }

    public void sendToSina(Bitmap image, String text, SendCompletedListener listener) {
        manager.shareImageWithText(context, image, text, wrap(listener));
    }

    public void sendToQQ(String imagePath, SendCompletedListener listener) {
        // QQ image share from a local file path.
        manager.shareImageFromPath(context, imagePath, wrap(listener));
    }

    public void sendToQzone(String imagePath, SendCompletedListener listener) {
        // Qzone image share through ShareManager's token-based call.
        manager.shareImageWithToken(context, imagePath, wrap(listener));
    }

    public void sendUrlToQQ(String title, String summary, String imagePath, String url, SendCompletedListener listener) {
        // The parameter order here is title, summary, image, url, while sendUrlToQzone takes
        // summary first.
        manager.shareToQQ(context, title, summary, imagePath, url, wrap(listener));
    }

    public void sendUrlToQzone(String summary, String imagePath, String title, String url, SendCompletedListener listener) {
        manager.shareToQzone(context, summary, imagePath, title, url, wrap(listener));
    }

    /** WeChat web page with a picture resource as its thumbnail. */
    public void sendUrlToWeiXin(int imageRes, String url, String title, String description, boolean friend, SendCompletedListener listener) {
        manager.shareWebPageWithFlag(context, imageRes, url, title, description, friend, wrap(listener));
    }

    /** WeChat web page with the thumbnail at thumbPath. */
    public void sendUrlToWeiXin(String url, String title, String description, String thumbPath, boolean friend, SendCompletedListener listener) {
        // The thumbnail path moves ahead of the url when it is passed to ShareManager.
        manager.shareWebPageWithFlag(context, thumbPath, url, title, description, friend, wrap(listener));
    }

    /** WeChat web page with the bitmap as its thumbnail. */
    public void sendUrlToWeiXin(Bitmap thumb, String url, String title, String description, boolean friend, SendCompletedListener listener) {
        manager.shareWebPageWithFlag(context, thumb, url, title, description, friend, wrap(listener));
    }

    /** Hands the image to another app (the system chooser). */
    public void sendToInstagram(String imagePath) {
        // A null callback is passed, so no result is reported.
        manager.shareImage(context, imagePath, null);
    }

    public void sendToTwitter(String imagePath, String text) {
        // A null callback is passed: the caller gets no result.
        manager.shareToTwitter(context, imagePath, text, null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        manager.onActivityResult(requestCode, resultCode, data);
    }

    public void clear() {
        // Releases the ShareManager held by this instance.
        manager.release();
    }
}
