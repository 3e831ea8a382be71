/*
 * Wraps a ShareHelper so callers can sign in with QQ or Sina Weibo and share images, text and web
 * pages through one object. The constructor first copies the platform keys from resources into
 * BlogConstants and ShareHelper's config, then creates the helper. Most login and share calls go
 * through that helper until release() sets it to null. Share methods turn the image argument into
 * a file path, fill one of the app.model data objects with it and with tokens from SettingStorage,
 * and pass the result code back through a ShareCallback. Failures found before the helper is
 * called report code 2.
 */
package com.elnenor.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import app.model.BannerData;
import app.model.AdBase;
import app.model.ImageData;
import app.model.ItemData;
import app.model.PosterData;
import app.model.ShareConfig;
import app.model.ShareHelper;
import app.model.SplashData;
import app.model.TwitterData;

import cn.garmevio.imagecore.Utils;

import com.elnenor.camera21.R;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingStorage;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.ToastUtils;

import java.net.URLEncoder;

/**
 * 分享场景封装
 */
public class ShareManager {
    /**
     * Created in the constructor and nulled by release(). Every method checks it for null, so
     * calls made after release() report a failure code instead of throwing.
     */
    private ShareHelper sdk;

    //region //////////////////////////////// 公共基础接口 ///////////////////////////////////////


    public interface ShareCallback {
        /**
         * @param code 分享或授权的结果代码
         */
        void onResult(int code);
    }


    /**
     * Adapts a ShareCallback to the helper's listener by passing on only result.code. A null
     * callback still yields a listener, which then ignores the result, so callers never have to
     * check.
     */
    private ShareHelper.ShareListener wrapCallback(final ShareCallback callback) {
        return result -> {
            if (callback != null) {
                callback.onResult(result.code);
            }
        };
    }

    //endregion

    //region //////////////////////////////// 登录接口 ///////////////////////////////////////

    /**
     * 判断是否保存第三方的 access token
     */
    public static boolean hasAccessToken(Context context) {
        // True only for a non-null, non-empty value of getDatingFieldName(). The settings are
        // fetched twice, once for the null test and once for the length.
        return SettingStorage.getSettingsCompat(context).getDatingFieldName() != null
                && SettingStorage.getSettingsCompat(context).getDatingFieldName().length() > 0;
    }

    /**
     * 判断是否保存第三方的 UserId
     */
    public static boolean hasUserId(Context context) {
        // Same test as hasAccessToken, but on getUserToken(): null and "" both give false.
        return SettingStorage.getSettingsCompat(context).getUserToken() != null
                && SettingStorage.getSettingsCompat(context).getUserToken().length() > 0;
    }

    /**
     * QQ 登录
     *
     * @param context    Activity or Application
     */
    public void loginQq(final Context context, boolean needFriend, final ShareHelper.AuthListener listener2) {
        // Without a helper the listener is told code 1002 at once and bindQq is never called.
        if (sdk != null) {
            sdk.bindQq(needFriend, new ShareHelper.AuthListener() {
                @Override
                public void onSuccess(String openid, String access_token, String expires, String name,
                                      String avatar) {
                    // The QQ result is written into the shared settings object before the caller's
                    // listener runs, so the listener can already read it from SettingStorage. The
                    // expires value is passed on but not stored here.
                    SettingInfo settings = SettingStorage.getSettings();
                    settings.setQqAccessToken(access_token);
                    settings.setQqNickname(name);
                    settings.setQqOpenId(openid);
                    // The save time is stored in whole seconds as a string: 12345678 ms gives
                    // "12345".
                    settings.setQqSaveTime(String.valueOf(System.currentTimeMillis() / 1000));
                    settings.setQqAvatar(avatar);
                    if (listener2 != null) {
                        listener2.onSuccess(openid, access_token, expires, name, avatar);
                    }
                }

                @Override
                public void onCode(int code) {
                    // Code 0x5010 shows no toast, and neither does any code once the activity is
                    // finishing. Every code is still passed to listener2.
                    if (code != 0x5010 && !NetworkUtils.isActivityFinishing(context)) {
                        ToastUtils.show(context, context.getString(R.string.shareCancel));
                    }
                    if (listener2 != null) {
                        listener2.onCode(code);
                    }
                }
            });
        } else {
            if (listener2 != null) {
                // Only the listener learns of the missing helper; no toast is shown.
                listener2.onCode(1002);
            }
        }
    }

    /**
     * 新浪微博登录
     *
     * @param context Activity or Application
     */
    public void loginSinaWeibo(final Context context, final ShareHelper.AuthListener listener2) {
        if (sdk != null) {
            sdk.bindWeibo(new ShareHelper.AuthListener() {
                @Override
                public void onSuccess(String uid, String access_token, String expires, String name,
                                      String avatar) {
                    SettingInfo settings = SettingStorage.getSettings();
                    settings.setSinaAccessToken(access_token);
                    settings.setSinaNickname(name);
                    settings.setSinaUid(uid);
                    settings.setSinaSaveTime(String.valueOf(System.currentTimeMillis() / 1000));
                    settings.setSinaExpiresIn(expires);
                    settings.setSinaAvatar(avatar);
                    if (listener2 != null) {
                        listener2.onSuccess(uid, access_token, expires, name, avatar);
                    }
                }

                @Override
                public void onCode(int code) {
                    // Sina splits its toasts: code 0x5010 shows the install tip and every other
                    // code shows the cancel text. Both are skipped while the activity is
                    // finishing.
                    if (code == 0x5010) {
                        if (!NetworkUtils.isActivityFinishing(context)) {
                            ToastUtils.show(context, context.getResources().getString(R.string.installSinaWeiboTips));
                        }
                    } else {
                        if (!NetworkUtils.isActivityFinishing(context)) {
                            ToastUtils.show(context, context.getString(R.string.shareCancel));
                        }
                    }
                    if (listener2 != null) {
                        listener2.onCode(code);
                    }
                }
            });
        } else {
            if (listener2 != null) {
                // The missing-helper code here is 16386, not the 1002 that loginQq uses.
                listener2.onCode(16386);
            }
        }
    }


    /**
     * 释放分享 SDK
     */
    public void release() {
        if (sdk != null) {
            sdk.release();
            // Clearing the field makes later logins report 1002/16386 and later shares report 2.
            // Calling release() twice does nothing the second time.
            sdk = null;
        }
    }

    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        if (sdk != null) {
            // Forwards the activity result to the helper. After release() it is dropped.
            sdk.onActivityResult(requestCode, responseCode, data);
        }
    }

    //endregion

    //region //////////////////////////////// 分享接口 ///////////////////////////////////////

    public static void initShareSdk(Context context) {
        if (context == null) {
            return;
        }

        // 此处从资源配置读取
        cn.garmevio.blogcore.BlogConstants.site = URLEncoder.encode("sample-site.example");

        // The resource values are written to the static BlogConstants first, then copied field by
        // field into a ShareConfig. Both places hold the same keys after this method returns.
        cn.garmevio.blogcore.BlogConstants.tencentAppId = ShareAppConfig.getTencentAppId(context);
        cn.garmevio.blogcore.BlogConstants.tencentAppSecret = ShareAppConfig.getTencentAppSecret(context);
        cn.garmevio.blogcore.BlogConstants.redirectUrl = "http://www.sample-site.example";

        //新浪微博
        cn.garmevio.blogcore.BlogConstants.sinaAppKey = ShareAppConfig.getSinaAppKey(context);
        cn.garmevio.blogcore.BlogConstants.sinaAppSecret = ShareAppConfig.getSinaAppSecret(context);

        //微信
        cn.garmevio.blogcore.BlogConstants.weixinAppId = ShareAppConfig.getWeixinAppId(context);
        cn.garmevio.blogcore.BlogConstants.weixinAppSecret = ShareAppConfig.getWeixinAppSecret(context);

        // applyConfig receives a fresh ShareConfig each time, so every ShareManager constructed
        // re-applies the current resource values.
        ShareConfig config = new ShareConfig();
        config.site = cn.garmevio.blogcore.BlogConstants.site;
        config.tencentAppId = cn.garmevio.blogcore.BlogConstants.tencentAppId;
        config.tencentAppSecret = cn.garmevio.blogcore.BlogConstants.tencentAppSecret;
        config.redirectUrl = cn.garmevio.blogcore.BlogConstants.redirectUrl;
        config.sinaAppKey = cn.garmevio.blogcore.BlogConstants.sinaAppKey;
        config.sinaAppSecret = cn.garmevio.blogcore.BlogConstants.sinaAppSecret;
        config.weixinAppId = cn.garmevio.blogcore.BlogConstants.weixinAppId;
        config.weixinAppSecret = cn.garmevio.blogcore.BlogConstants.weixinAppSecret;
        ShareHelper.applyConfig(config);
    }

    public ShareManager(Context context) {
        // The config must be applied before the helper is built. With a null context, initShareSdk
        // returns early and whatever config was applied earlier stays in place.
        initShareSdk(context);
        sdk = new ShareHelper(context);
    }

    /**
     * Returns null for a null image. Callers treat null as a failure and report code 2.
     */
    private String toImagePath(Context context, Object image) {
        if (image == null) {
            return null;
        } else {
            // A String is taken as an existing path and returned unchanged, without checking that
            // the file exists.
            if (image instanceof String) return (String) image;
            else if (image instanceof Bitmap) {
                // A Bitmap is written to a new path from TempFileCache, and that saved path is
                // returned.
                return NetworkUtils.saveBitmap(context, (Bitmap) image
                        , cn.garmevio.framework.TempFileCache.obtainPath(), 100, false);
            } else {//图片对象Object
                // Any other object is first decoded to a bitmap by Utils.DecodeImage, then saved
                // like a Bitmap.
                return NetworkUtils.saveBitmap(
                        context, Utils.DecodeImage(context, image, 0, -1, -1, -1)
                        , cn.garmevio.framework.TempFileCache.obtainPath(), 100, false
                );
            }
        }
    }

    /**
     * 分享图片
     *
     * @param context 上下文, Activity or Application
     * @param image   分享图片, 接受: 图片地址/Bitmap/其他可解码的图片对象
     */
    public void shareImage(Context context, Object image, final ShareCallback callback) {
        String imagePath = toImagePath(context, image);
        // A null path or a released helper reports 2. The image is converted before the helper is
        // checked, so a Bitmap may already be saved to a temp file.
        if (imagePath == null || sdk == null) {
            if (callback != null) {
                callback.onResult(2);
            }
        } else {
            // A plain image share sends only the path in a SplashData, with no token or openId.
            AdBase data = new SplashData();
            data.url = imagePath;
            sdk.shareSimple(data, wrapCallback(callback));
        }
    }

    /**
     * 按图片地址分享图片
     *
     * @param context  上下文, Activity or Application
     * @param imageUrl 图片地址
     */
    public void shareImageFromPath(Context context, String imageUrl, final ShareCallback callback) {
        String imagePath = toImagePath(context, imageUrl);
        if (imagePath != null && sdk != null) {
            // Unlike shareImage, this sends a BannerData that also carries the
            // getDatingFieldName() token and the stored QQ openId.
            BannerData data = new BannerData();
            data.url = imagePath;
            SettingInfo settings = SettingStorage.getSettings();
            // Either value may be null if nothing was saved; it is passed on as is.
            data.token = settings.getDatingFieldName();
            data.openId = settings.getQqOpenId();
            sdk.shareSimple(data, wrapCallback(callback));
        } else {
            if (callback != null) {
                callback.onResult(2);
            }
        }
    }

    /**
     * 分享图片, 附带已保存的 Token
     *
     * @param context 上下文, Activity or Application
     * @param src     分享图片, 接受: 图片地址/Bitmap/其他可解码的图片对象
     */
    public void shareImageWithToken(Context context, Object src, final ShareCallback callback) {
        final String imagePath = toImagePath(context, src);
        if (imagePath != null && sdk != null) {
            // Fills a PosterData with the same path, token and openId as shareImageFromPath and
            // sends it the same way. Only the data class differs.
            PosterData data = new PosterData();
            data.url = imagePath;
            SettingInfo settings = SettingStorage.getSettings();
            data.token = settings.getDatingFieldName();
            data.openId = settings.getQqOpenId();
            sdk.shareSimple(data, wrapCallback(callback));
            return;
        }
        if (callback != null) {
            callback.onResult(2);
        }
    }

    /**
     * 分享图片与图片文本
     */
    public void shareImageWithText(Context context, Object image, String text, final ShareCallback callback) {
        String imagePath = toImagePath(context, image);
        if (imagePath == null || sdk == null) {
            if (callback != null) {
                callback.onResult(2);
            }
            return;
        }
        AdBase data = new ImageData();
        // This share carries the getUserToken() value, not the getDatingFieldName() token that the
        // QQ-style shares use.
        data.token = SettingStorage.getSettings().getUserToken();
        data.url = imagePath;
        data.name = text;

        // Image-with-text shares use shareImageAndText, while single-image shares use shareSimple.
        sdk.shareImageAndText(data, wrapCallback(callback));
    }

    /**
     * 分享文本
     */
    public void shareText(@NonNull Context context, String text, final ShareCallback callback) {
        // Only null is rejected; an empty text is still sent.
        if (text == null || sdk == null) {
            if (callback != null) {
                callback.onResult(2);
            }
            return;
        }
        AdBase data = new ImageData();
        // The text goes in url, the field the image shares use for the path.
        data.token = SettingStorage.getSettings().getUserToken();
        data.url = text;

        sdk.shareSimple(data, wrapCallback(callback));
    }

    /**
     * 分享文本与图片
     */
    public void shareTextWithImage(Context context, Object image, String text, final ShareCallback callback) {
        String imagePath = toImagePath(context, image);
        if (imagePath == null || sdk == null) {
            if (callback != null) {
                callback.onResult(2);
            }
            return;
        }
        // TwitterData is sent with no token, unlike the image-with-text share.
        AdBase data = new TwitterData();
        data.name = text;
        data.url = imagePath;
        sdk.shareImageAndText(data, wrapCallback(callback));
    }

    /**
     * 分享图片, 附带额外标记
     *
     * @param isExtra 额外标记
     */
    public void shareImageWithFlag(Context context, Object image, boolean isExtra, final ShareCallback callback) {
        String imagePath = toImagePath(context, image);
        if (imagePath == null || sdk == null) {
            if (callback != null) {
                callback.onResult(2);
            }
            return;
        }
        // isExtra goes into ItemData.visible, and compress is forced off for this share.
        AdBase data = new ItemData();
        ((ItemData) data).visible = isExtra;
        data.compress = false;
        data.url = imagePath;
        sdk.shareSimple(data, wrapCallback(callback));
    }

    /**
     * 分享网页与图片
     */
    public void shareWebPage(Context context, String title, String content, Object image, @NonNull String desUrl, final ShareCallback callback) {
        String imagePath = toImagePath(context, image);
        // desUrl is annotated @NonNull but is still checked, so a null link reports 2 instead of
        // being sent.
        if (imagePath == null || desUrl == null || sdk == null) {
            if (callback != null) {
                callback.onResult(2);
            }
            return;
        }
        BannerData data = new BannerData();
        data.url = imagePath;
        // The field names don't match the roles: thumbUrl carries the link, type the title and
        // name the content, while url holds the thumbnail path.
        data.thumbUrl = desUrl;
        data.type = title;
        data.name = content;
        SettingInfo settings = SettingStorage.getSettings();
        data.token = settings.getDatingFieldName();
        data.openId = settings.getQqOpenId();
        // Web pages go through shareWithText rather than shareSimple.
        sdk.shareWithText(data, wrapCallback(callback));
    }

    /**
     * 分享网页与图片
     *
     * @param content 信息
     * @param image   缩略图
     * @param title   网页名
     * @param desUrl  目标地址
     */
    public void shareWebPageToSina(Context context, String content, Object image, String title, String desUrl, final ShareCallback callback) {
        String imagePath = toImagePath(context, image);
        // Only the image and the SDK are checked. A null desUrl is passed through to data.thumbUrl (the link).
        if (imagePath == null || sdk == null) {
            if (callback != null) {
                callback.onResult(2);
            }
            return;
        }
        // Sends the same fields as shareWebPage, but in an ImageData instead of a BannerData.
        ImageData data = new ImageData();
        data.url = imagePath;
        data.thumbUrl = desUrl;
        data.type = title;
        data.name = content;
        SettingInfo settings = SettingStorage.getSettings();
        data.token = settings.getDatingFieldName();
        data.openId = settings.getQqOpenId();
        sdk.shareWithText(data, wrapCallback(callback));
    }

    /**
     * 分享网页, 附带额外标记
     */
    public void shareWebPageWithFlag(Context context, Object image, String webUrl, @NonNull String webTitle, String webDescription, boolean isExtra, final ShareCallback callback) {
        String imagePath = toImagePath(context, image);
        // Here the web link is required and the title is not checked.
        if (imagePath == null || webUrl == null || sdk == null) {
            if (callback != null) {
                callback.onResult(2);
            }
            return;
        }
        AdBase data = new ItemData();
        data.compress = false;
        ((ItemData) data).visible = isExtra;
        data.url = imagePath;
        data.thumbUrl = webUrl;
        data.type = webTitle;
        // The description goes into text, where the other web shares put their content into name.
        data.text = webDescription;
        sdk.shareWithText(data, wrapCallback(callback));
    }

    //endregion

    // The names the resource shop calls.

    /** A QQ token is stored (the user signed in with QQ). */
    public static boolean isQQAuthorized(Context context) {
        // Returns whatever hasAccessToken returns: true only when getDatingFieldName() is
        // non-empty.
        return hasAccessToken(context);
    }

    public void loginQQ(Context context, boolean needFriend, ShareHelper.AuthListener listener) {
        loginQq(context, needFriend, listener);
    }

    /** Shares a web page to QQ (title, text, thumb, link). */
    public void shareToQQ(Context context, String title, String text, Object image, String url, ShareCallback callback) {
        // Passes the arguments through in shareWebPage's order, so the same null checks and code 2
        // apply.
        shareWebPage(context, title, text, image, url, callback);
    }

    /** Shares a web page to Qzone through the same QQ sign-in. */
    public void shareToQzone(Context context, String text, Object image, String title, String url, ShareCallback callback) {
        // The caller's order is text, image, title, url; it is reordered to title, text for
        // shareWebPage, so the Qzone and QQ shares send identical data.
        shareWebPage(context, title, text, image, url, callback);
    }

    /** Shares an image with a text to Twitter. */
    public void shareToTwitter(Context context, Object image, String text, ShareCallback callback) {
        String imagePath = toImagePath(context, image);
        // Bypasses the helper and calls TwitterShare directly, so this works even after release().
        // A null path skips that call.
        boolean ok = imagePath != null && new cn.garmevio.blogcore.TwitterShare(context).shareToTwitter(imagePath, text);
        // Only a failure reaches the callback, with code 2. A share that TwitterShare reports as
        // started invokes no callback.
        if (!ok && callback != null) {
            callback.onResult(2);
        }
    }
}
