/*
 * Routes the join-confirmation page: createPage builds ConfirmJoinActivityPage, and its actions go
 * back, log in, return to or open the entry page site, or open the home page. Subclasses (the 100,
 * 2, 3 and 4 variants) override these methods to pick a different entry page site or back
 * behavior.
 */
package com.elnenor.specialActivity.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.account.site.activity.LoginActivitySite;
import com.elnenor.framework.MyFramework;
import com.elnenor.home.site.HomePageSite;
import com.elnenor.specialActivity.page.ConfirmJoinActivityPage;

import java.util.HashMap;

/**
 * 用户确认参加活动
 */

public class ConfirmJoinActivityPageSite extends BaseSite {
    public ConfirmJoinActivityPageSite() {
        super(15);
    }

    @Override
    public IPage createPage(Context context)
    {
        return new ConfirmJoinActivityPage(context,this);
    }

    public void onBack(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_Back(context, params, 1);
    }

    public void toLogin(Context context, HashMap<String, Object> params)
    {
        // The params are not forwarded; login always opens with "login" and null.
        LoginActivitySite.openLoginActivity(context, "login", null);


    }

    //返回到男神约堂参赛页
    public void BackToMaleSolicitationOrderPage(Context context, HashMap<String, Object> params){

        // Uses SITE_BackTo with the entry page site class, unlike ToMaleSolicitationOrderPage
        // below, which calls SITE_Open.
        MyFramework.SITE_BackTo(context, MaleSolicitationOrderPageSite.class, params, 0);


    }

    //打开对应的男神约堂参赛页
    public void ToMaleSolicitationOrderPage(Context context, HashMap<String, Object> params){

        MyFramework.SITE_Open(context, MaleSolicitationOrderPageSite.class, params, 0);

    }

    public void ToMaleSolicitationOrderPageNew(Context context,HashMap<String,Object> params)
    {
        // Differs from ToMaleSolicitationOrderPage only by the extra true argument to SITE_Open,
        // the same form ToHome uses.
        MyFramework.SITE_Open(context,true, MaleSolicitationOrderPageSite.class,params,0);
    }

    //前往首页
    public void ToHome(Context context, HashMap<String, Object> params){
        MyFramework.SITE_Open(context,true, HomePageSite.class, params, 0);
    }

}
