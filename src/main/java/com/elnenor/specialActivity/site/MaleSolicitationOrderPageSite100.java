/*
 * Entry page routing for the hundred-day variant: detail, camera and album go to the 100-series
 * sites, and back opens the home page instead of stepping back. ConfirmJoinActivityPageSite100
 * reaches this site only through SITE_BackTo.
 */
package com.elnenor.specialActivity.site;

import android.content.Context;

import com.elnenor.account.site.activity.LoginActivitySite;
import com.elnenor.album.site.AlbumPageSite100;
import com.elnenor.camera.site.CameraPageSite100;
import com.elnenor.framework.MyFramework;
import com.elnenor.home.site.HomePageSite;

import java.util.HashMap;

/**
 * 百天学习截图活动的男神约堂参赛界面
 */
public class MaleSolicitationOrderPageSite100 extends MaleSolicitationOrderPageSite {

    @Override
    public void onBack(Context context, HashMap<String, Object> params) {
        // Opens HomePageSite with true and null, dropping the incoming params, and passes 1 where
        // ActivitySetPageSite100's matching call passes 0.
        MyFramework.SITE_Open(context, true,  HomePageSite.class, null, 1);
    }

    //跳转到活动详情页
    @Override
    public void toDetailPage(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_Popup(context, ActivityDetailPageSite100.class, params, 1);
    }

    //去到相机
    @Override
    public void toCamera(Context context, HashMap<String, Object> params) {
        // Camera and album both pass 0 here, while the base site passes 1 for both.
        MyFramework.SITE_Open(context, CameraPageSite100.class, params, 0);
    }

    //去到相册
    @Override
    public void toAlum(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_Open(context, AlbumPageSite100.class, params, 0);
    }

    @Override
    public void toLogin(Context context, HashMap<String, Object> params) {
        LoginActivitySite.openLoginActivity(context, "login", null);
    }
}
