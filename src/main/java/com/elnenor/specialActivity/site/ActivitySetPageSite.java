/*
 * Hosts the PK collection page: createPage builds ActivitySetPage, back goes through SITE_Back,
 * and toMaleSolicitationOrderPage pops up the entry page site after resetting a static mode flag
 * on MaleSolicitationOrderPage.
 */
package com.elnenor.specialActivity.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.framework.MyFramework;
import com.elnenor.specialActivity.page.ActivitySetPage;
import com.elnenor.specialActivity.page.MaleSolicitationOrderPage;

import java.util.HashMap;

/**
 * 机构活动的PK赛合集页
 */
public class ActivitySetPageSite extends BaseSite {

    public ActivitySetPageSite() {
        super(37);
    }

    @Override
    public IPage createPage(Context context) {
        return new ActivitySetPage(context, this);
    }

    public void onBack(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_Back(context, params, 1);
    }


    public void toMaleSolicitationOrderPage(Context context, HashMap<String,Object> params)
    {
        // mode is static and shared by every MaleSolicitationOrderPage, so it is reset to 0 before
        // the popup; without this, a value set elsewhere would carry into this page.
        MaleSolicitationOrderPage.mode=0;
        MyFramework.SITE_Popup(context, MaleSolicitationOrderPageSite.class, params, 1);
    }

}
