package com.elnenor.socialitylib.socialcenter;

/**
 * Keys of the event maps and intent extras passed between the social centre and the app.
 * Several names stand for one key (the app side and the social side named them apart); each
 * pair shares one value so a value written under one name is read under the other.
 */
public class SocialCenterExtras {
    // event map keys
    public static final String contextKey = "context";
    public static final String KEY_CONTEXT = contextKey;
    public static final String userIdKey = "userId";
    public static final String KEY_USER_ID = userIdKey;
    public static final String tokenKey = "token";
    public static final String KEY_USER_TOKEN = tokenKey;
    public static final String linkKey = "link";
    public static final String requestCodeKey = "request_code";

    // publish (event 9006)
    public static final String publishTypeKey = "publish_type";
    public static final String publishMediasKey = "publish_medias";
    public static final String textTypeKey = "text";
    public static final String imageTypeAlias = "image";
    public static final String videoTypeAlias = "video";

    // camera (event 8002) and its result
    public static final String cameraEntryExtra = "camera_entry";
    public static final String avatarEntryKey = "avatar";
    public static final String chatEntryKey = "chat";
    public static final String cameraExtra = "media_path";
    public static final String KEY_MEDIA_PATH = cameraExtra;
    public static final String mediaTypeExtra = "media_type";
    public static final String KEY_MEDIA_TYPE = mediaTypeExtra;
    public static final String imageTypeKey = "image";
    public static final String MEDIA_TYPE_PICTURE = imageTypeKey;
    public static final String videoTypeKey = "video";
    public static final String MEDIA_TYPE_VIDEO = videoTypeKey;

    // gate activity extras
    public static final String socialPageExtra = "social_page";
    public static final String appLinkExtra = "applink";
    public static final String strategyStateExtra = "strategy_state";
    public static final String loginInvalidExtra = "login_invalid";
    public static final String shareInfoExtra = "shareinfo";
    public static final String completeUserInfoExtra = "complete_user_info";
}
