/*
 * The settings are mutable static strings that any class can overwrite at any time, with no
 * locking; only DEFAULT_CONTENT_TYPE is fixed.
 */
package cn.garmevio.blogcore;

/**
 * Share settings of the platforms, set at start by the share configuration (ShareManager,
 * ShareHelper) and read by the share helpers; empty until then (the app ships no key).
 */
public class BlogConstants {
    /**
     * FileShare sets this MIME type on its share intent, so the chooser lists apps that accept
     * JPEG images.
     */
    public static final String DEFAULT_CONTENT_TYPE = "image/jpeg";

    /**
     * These generic site, redirect, key, callback and share URL fields are not tied to one
     * platform.
     */
    public static String site = "";
    public static String redirectUrl = "";
    public static String appKey = "";
    public static String callbackUrl = "";
    public static String shareUrl = "";
    /**
     * The platform groups follow, each with its own id or key and a secret, and some with a
     * callback.
     */
    public static String tencentAppId = "";
    public static String tencentAppSecret = "";
    public static String tencentSecret = "";
    public static String sinaAppKey = "";
    public static String sinaAppSecret = "";
    public static String weiboAppKey = "";
    public static String weiboSecret = "";
    public static String weiboFollowUid = "";
    public static String weixinAppId = "";
    public static String weixinAppSecret = "";
    public static String weChatAppId = "";
    public static String weChatSecret = "";
    public static String qqAppId = "";
    public static String qqAppKey = "";
    public static String twitterKey = "";
    public static String twitterSecret = "";
    public static String twitterCallback = "";
    public static String renrenKey = "";
    public static String renrenSecret = "";
    public static String renrenAppId = "";
    public static String pocoKey = "";
    public static String pocoSecret = "";
    public static String pocoHost = "";
    public static String posterHost = "";
    public static String uploadHost = "";
    public static String fileHost = "";
    public static String imageTag = "";
    public static String imageBucket = "";
    public static String linkTitleMode = "";
    public static String bannerTag = "";
    public static String bannerMode = "";
    public static String extraA = "";
    public static String extraB = "";
    public static String extraC = "";
}
