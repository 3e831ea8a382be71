/*
 * The keys are public static fields with no locking, grouped per platform as a callback URL, a
 * consumer key and a secret; readers get whatever value was last written.
 */
package cn.garmevio.blogcore;

/**
 * Keys and callback addresses of the blog platforms, copied in by ShareTools.setBlogConfig
 * from the app's share licences; empty until then (the app ships no key).
 */
public class BlogConfig {
    /**
     * This is a string, not a number, like every field here.
     */
    public static String POCO_TYPE_NUMBER = "";
    public static String DOUBAN_CALLBACK_URL = "";
    public static String DOUBAN_CONSUMER_KEY = "";
    public static String DOUBAN_CONSUMER_SECRET = "";
    public static String FACEBOOK_CALLBACK_URL = "";
    public static String FACEBOOK_CONSUMER_KEY = "";
    public static String FACEBOOK_CONSUMER_SECRET = "";
    public static String QZONE_CALLBACK_URL = "";
    public static String QZONE_CONSUMER_KEY = "";
    public static String QZONE_CONSUMER_SECRET = "";
    public static String RENREN_CALLBACK_URL = "";
    public static String RENREN_CONSUMER_KEY = "";
    public static String RENREN_CONSUMER_SECRET = "";
    /**
     * Sina adds a UID beside its callback, key and secret.
     */
    public static String SINA_UID = "";
    public static String SINA_CALLBACK_URL = "";
    public static String SINA_CONSUMER_KEY = "";
    public static String SINA_CONSUMER_SECRET = "";
    public static String TENGXUN_CALLBACK_URL = "";
    public static String TENGXUN_CONSUMER_KEY = "";
    public static String TENGXUN_CONSUMER_SECRET = "";
    public static String TUMBLR_CALLBACK_URL = "";
    public static String TUMBLR_CONSUMER_KEY = "";
    public static String TUMBLR_CONSUMER_SECRET = "";
    public static String TWITTER_CALLBACK_URL = "";
    public static String TWITTER_CONSUMER_KEY = "";
    public static String TWITTER_CONSUMER_SECRET = "";
    /**
     * WEIXIN has a consumer pair plus a separate login pair, and no callback URL.
     */
    public static String WEIXIN_CONSUMER_KEY = "";
    public static String WEIXIN_CONSUMER_SECRET = "";
    public static String WEIXIN_LOGIN_KEY = "";
    public static String WEIXIN_LOGIN_SECRET = "";
    /**
     * YIXIN has only a consumer key.
     */
    public static String YIXIN_CONSUMER_KEY = "";
}
