/*
 * Adds an invite page URL to the shared fields; the empty constructor sets nothing.
 */
package com.elnenor.socialitylib.bean.levelinfo;

public class ShareInfo extends ShareBaseInfo {
    public String invite_page_url;
    public ShareInfo() {

    }
}
