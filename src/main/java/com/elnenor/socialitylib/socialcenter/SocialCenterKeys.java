package com.elnenor.socialitylib.socialcenter;

/**
 * Short names of SocialCenterExtras keys used by the router and account pages.
 */
public class SocialCenterKeys {
    public static final String CONTEXT = SocialCenterExtras.contextKey;
    public static final String URL = "url";
    public static final String MINE_INFO = SocialCenterExtras.completeUserInfoExtra;
}
