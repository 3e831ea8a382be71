/*
 * Routes navigation out of the activity detail page: createPage builds ActivityDetailPage with
 * this site, and the page calls back into these methods to go back, log in, open the camera or
 * album, or show a URL in the in-app web view. Each route forwards the caller's params to
 * MyFramework, except toLogin, which drops them. ActivityDetailPageSite100 overrides the camera
 * and album targets.
 */
package com.elnenor.specialActivity.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.account.site.activity.LoginActivitySite;
import com.elnenor.album.site.AlbumPageSite3;
import com.elnenor.album.site.WebViewPageSite;
import com.elnenor.camera.site.CameraPageSite2;
import com.elnenor.framework.MyFramework;
import com.elnenor.specialActivity.page.ActivityDetailPage;

import java.util.HashMap;

/**
 * 机构活动活动详情参赛页面
 */
public class ActivityDetailPageSite extends BaseSite {

    public ActivityDetailPageSite() {
        super(14);
    }

    @Override
    public IPage createPage(Context context) {
        return new ActivityDetailPage(context, this);
    }

    public void onBack(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_Back(context, params, 1);
    }

    public void toLogin(Context context, HashMap<String, Object> params) {
        // The params are not forwarded; the login screen always opens with the fixed "login"
        // argument and null.
        LoginActivitySite.openLoginActivity(context, "login", null);
    }
    //去到相机
    public void toCamera(Context context, HashMap<String, Object> params){
        MyFramework.SITE_Open(context, CameraPageSite2.class, params, 1);
    }
    //去到相册
    public void toAlum(Context context, HashMap<String, Object> params){
        MyFramework.SITE_Open(context, AlbumPageSite3.class, params, 1);
    }
    public void openInnerWeb(Context context, String url, HashMap<String, Object> params) {
        // A null map is replaced so the URL can still be stored; a non-null map is changed in
        // place, so the caller's map keeps the added key.
        if (params == null) {
            params = new HashMap<>();
        }
        // WebViewPageSite reads the address under key_show_url; any earlier value under that key
        // is overwritten.
        params.put("key_show_url", url);
        MyFramework.SITE_Open(context, WebViewPageSite.class, params, 0);
    }

}
