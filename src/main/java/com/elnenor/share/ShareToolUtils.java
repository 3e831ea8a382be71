/*
 * Defines the integer share-target codes and turns a code into the matching MyBeautyStat.BlogType
 * value used for statistics.
 */
package com.elnenor.share;

import com.elnenor.statistics.MyBeautyStat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 分享
 */

public class ShareToolUtils {
    /**
     * Source retention means the annotation is dropped after compilation; only its int constants
     * are used, as the case labels in GetBlogType.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShareType {
        int SHARE_TO_WEIXIN_CIRCLE = 1;
        int SHARE_TO_WEIXIN_FRIEND = 2;
        int SHARE_TO_SINA = 3;
        int SHARE_TO_QQ_ZONE = 4;
        int SHARE_TO_QQ = 5;
        int SHARE_INSTAGRAM = 6;
        int SHARE_TWITTER = 7;
        int SHARE_CIRCLE = 8; // 在一起
        int UNSET = -1;
    }

    /**
     * 获取统计分享类型
     */
    public static MyBeautyStat.BlogType GetBlogType(int shareType) {
        // Stays null for UNSET (-1) or any code without a case, so callers get null rather than a
        // default type; for example 5 yields QQ好友 while 9 yields null.
        MyBeautyStat.BlogType blogType = null;
        switch (shareType) {
            case ShareType.SHARE_TO_WEIXIN_CIRCLE:
                blogType = MyBeautyStat.BlogType.朋友圈;
                break;
            case ShareType.SHARE_TO_WEIXIN_FRIEND:
                blogType = MyBeautyStat.BlogType.微信好友;
                break;
            case ShareType.SHARE_TO_SINA:
                blogType = MyBeautyStat.BlogType.微博;
                break;
            case ShareType.SHARE_TO_QQ:
                blogType = MyBeautyStat.BlogType.QQ好友;
                break;
            case ShareType.SHARE_TO_QQ_ZONE:
                blogType = MyBeautyStat.BlogType.QQ空间;
                break;
            case ShareType.SHARE_INSTAGRAM:
                blogType = MyBeautyStat.BlogType.instagram;
                break;
            case ShareType.SHARE_TWITTER:
                blogType = MyBeautyStat.BlogType.twitter;
                break;
            case ShareType.SHARE_CIRCLE:
                blogType = MyBeautyStat.BlogType.在一起;
                break;
        }
        return blogType;
    }
}
