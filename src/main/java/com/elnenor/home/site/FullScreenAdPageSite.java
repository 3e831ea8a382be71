/*
 * Handles navigation for the full-screen ad page. createPage builds a FullScreenAdPage and passes
 * it this site. The site's methods then close the popup, open an ad link in the external browser,
 * or open it in the in-app WebViewPageSite.
 */
package com.elnenor.home.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.tianutils.CommonUtils;

import com.elnenor.album.site.WebViewPageSite;
import com.elnenor.framework.MyFramework;
import com.elnenor.home.FullScreenAdPage;

import java.util.HashMap;

public class FullScreenAdPageSite extends BaseSite {

    public FullScreenAdPageSite() {
        super(36);
    }

    @Override
    public IPage createPage(Context context) {
        return new FullScreenAdPage(context, this);
    }

    public void onBack(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_ClosePopup(context, params, 0);
    }

    public void onClickAd(Context context, String webUrl) {
        // 打开浏览器
        CommonUtils.OpenBrowser(context, webUrl);
    }

    public void openInnerWeb(Context context, String webUrl, HashMap<String, Object> params) {
        // A null map is replaced so the URL can still be passed on. A map that the caller supplies
        // is changed in place by the put below.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put(WebViewPageSite.KEY_SHOW_URL, webUrl);
        MyFramework.SITE_Open(context, WebViewPageSite.class, params, 0);
    }
}
