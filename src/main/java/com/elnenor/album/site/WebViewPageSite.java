/*
 * Site for a common web view page. It builds CommonWebViewPage and closes back to the previous
 * site with the page's map. It also defines the map keys for the URL to show, a share flag, and
 * the share link, text, cover and title.
 */
package com.elnenor.album.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.album.CommonWebViewPage;
import com.elnenor.framework.MyFramework;

import java.util.HashMap;

public class WebViewPageSite extends BaseSite {

    public WebViewPageSite() {
        super(19);
    }

    @Override
    public IPage createPage(Context context) {
        return new CommonWebViewPage(context, this);
    }

    public void OnClose(Context context, HashMap<String, Object> arg) {

        // Passes 1 as the last SITE_Back argument, as AlbumPageSite2 does.
        MyFramework.SITE_Back(context, arg, 1);
    }

    public static final String KEY_SHOW_URL = "key_show_url";
    public static final String KEY_NEED_SHARE = "key_need_share";
    /**
     * The share keys use short values without the key_ prefix the other keys carry.
     */
    public static final String KEY_SHARE_URL = "sharelink";
    public static final String KEY_SHARE_CONTENT = "sharetxt";
    public static final String KEY_SHARE_COVER_URL = "shareimg";
    public static final String KEY_SHARE_TITLE = "sharetitle";

}
