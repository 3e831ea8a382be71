/*
 * Points every entry-page route of the confirmation page at MaleSolicitationOrderPageSite100,
 * while back and login stay inherited. ToMaleSolicitationOrderPage and
 * ToMaleSolicitationOrderPageNew both use SITE_BackTo here, the same call as
 * BackToMaleSolicitationOrderPage, instead of opening a new site.
 */
package com.elnenor.specialActivity.site;

import android.content.Context;

import com.elnenor.framework.MyFramework;
import com.elnenor.home.site.HomePageSite;

import java.util.HashMap;

/**
 * 百日学习截图活动的参赛页面
 */
public class ConfirmJoinActivityPageSite100 extends ConfirmJoinActivityPageSite {

    //返回到男神约堂参赛页
    @Override
    public void BackToMaleSolicitationOrderPage(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_BackTo(context, MaleSolicitationOrderPageSite100.class, params, 0);
    }

    //返回到已打开的男神约堂参赛页
    @Override
    public void ToMaleSolicitationOrderPage(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_BackTo(context, MaleSolicitationOrderPageSite100.class, params, 0);
    }

    @Override
    public void ToMaleSolicitationOrderPageNew(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_BackTo(context, MaleSolicitationOrderPageSite100.class, params, 0);
    }

    @Override
    public void ToHome(Context context, HashMap<String, Object> params){
        // Identical to the inherited ToHome.
        MyFramework.SITE_Open(context,true, HomePageSite.class, params, 0);
    }
}
