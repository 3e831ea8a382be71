/*
 * Reads the QQ, Sina Weibo and WeChat app ids, keys and secrets from the string resources, one
 * static method per value. Each call looks the value up again, so any Context with access to the
 * app resources works.
 */
package com.elnenor.share;

import android.content.Context;

import com.elnenor.camera21.R;

/**
 * 从资源中读取各分享平台的应用 key/secret
 */
public class ShareAppConfig {
    // QQ
    public static String getTencentAppId(Context context) {
        // The value comes from R.string.tencent_app_id, so it can differ per build variant or
        // resource qualifier.
        return context.getResources().getString(R.string.tencent_app_id);
    }

    public static String getTencentAppSecret(Context context) {
        return context.getResources().getString(R.string.tencent_app_secret);
    }

    // 新浪微博
    public static String getSinaAppKey(Context context) {
        return context.getResources().getString(R.string.sina_app_key);
    }

    public static String getSinaAppSecret(Context context) {
        return context.getResources().getString(R.string.sina_app_secret);
    }

    // 微信
    public static String getWeixinAppId(Context context) {
        return context.getResources().getString(R.string.weixin_app_id);
    }

    public static String getWeixinAppSecret(Context context) {
        return context.getResources().getString(R.string.weixin_app_secret);
    }
}
