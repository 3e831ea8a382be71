package com.elnenor.socialitylib.bean.levelinfo;

/**
 * Answer of common/share-invite: the share texts and picture of the invite page, its URL and
 * how many invites succeeded.
 */
public class InviteInfo extends ShareBaseInfo {
    public String invite_page_url;
    public int success_invite_count;
    public String invite_explain_title;
    public String invite_explain_content;
}
