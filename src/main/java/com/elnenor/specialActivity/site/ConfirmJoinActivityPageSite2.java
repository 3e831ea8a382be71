/*
 * Confirmation-page variant whose back passes 0 to SITE_Back instead of 1 and whose
 * ToMaleSolicitationOrderPage pops up MaleSolicitationOrderPageSite2 rather than opening the base
 * entry site. The other overrides repeat or delegate to the parent, so
 * BackToMaleSolicitationOrderPage and ToMaleSolicitationOrderPageNew still target the base
 * MaleSolicitationOrderPageSite.
 */
package com.elnenor.specialActivity.site;

import android.content.Context;

import com.elnenor.framework.MyFramework;
import com.elnenor.home.site.HomePageSite;

import java.util.HashMap;

public class ConfirmJoinActivityPageSite2 extends ConfirmJoinActivityPageSite{
    @Override
    public void onBack(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_Back(context, params, 0);
    }

    @Override
    public void toLogin(Context context, HashMap<String, Object> params) {
        super.toLogin(context, params);
    }

    //前往首页
    @Override
    public void ToHome(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_Open(context,true, HomePageSite.class, params, 0);
    }

    @Override
    public void BackToMaleSolicitationOrderPage(Context context, HashMap<String, Object> params) {
        super.BackToMaleSolicitationOrderPage(context, params);
    }

    @Override
    public void ToMaleSolicitationOrderPage(Context context, HashMap<String, Object> params) {
        // Shown with SITE_Popup, not SITE_Open; the popped-up MaleSolicitationOrderPageSite2 sends
        // its own back to PreViewPageSite.
        MyFramework.SITE_Popup(context, MaleSolicitationOrderPageSite2.class, params, 0);
    }

    @Override
    public void ToMaleSolicitationOrderPageNew(Context context, HashMap<String, Object> params) {
        super.ToMaleSolicitationOrderPageNew(context, params);
    }
}
