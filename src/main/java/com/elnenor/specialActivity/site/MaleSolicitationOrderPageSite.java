/*
 * Routes the entry page: createPage builds MaleSolicitationOrderPage, whose actions go back, open
 * the activity detail popup, the camera, the album or login. getPopupType returns gone, and none
 * of the subclasses below overrides it. Subclasses 2, 3 and 4 change only onBack, while the 100
 * variant also swaps the detail, camera and album targets.
 */
package com.elnenor.specialActivity.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.account.site.activity.LoginActivitySite;
import com.elnenor.album.site.AlbumPageSite3;
import com.elnenor.camera.site.CameraPageSite2;
import com.elnenor.framework.MyFramework;
import com.elnenor.specialActivity.page.MaleSolicitationOrderPage;

import java.util.HashMap;

/**
 * 男神约堂参赛界面
 */

public class MaleSolicitationOrderPageSite  extends BaseSite{
    public MaleSolicitationOrderPageSite() {
        super(13);
    }

    @Override
    public IPage createPage(Context context)
    {
        return new MaleSolicitationOrderPage(context, this);
    }

    public void onBack(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_Back(context, params, 1);
    }

    //跳转到活动详情页
    public void toDetailPage(Context context,HashMap<String,Object> params)
    {
        // Opens the base ActivityDetailPageSite; the 100 variant overrides this to open
        // ActivityDetailPageSite100 instead.
        MyFramework.SITE_Popup(context,ActivityDetailPageSite.class,params,1);
    }

    //去到相机
    public void toCamera(Context context, HashMap<String, Object> params){
        MyFramework.SITE_Open(context, CameraPageSite2.class, params, 1);
    }
    //去到相册
    public void toAlum(Context context, HashMap<String, Object> params){
        MyFramework.SITE_Open(context, AlbumPageSite3.class, params, 1);
    }

    public void toLogin(Context context, HashMap<String, Object> params) {
        // The params are ignored; login opens with the fixed "login" argument and null.
        LoginActivitySite.openLoginActivity(context, "login", null);
    }

    @Override
    public PopupType getPopupType() {
        // Sets the popup type to gone; this site is shown through SITE_Popup by
        // ActivitySetPageSite and, via subclasses, by ConfirmJoinActivityPageSite2, 3 and 4.
        return PopupType.gone;
    }


}
