/*
 * Entry page variant popped up by ConfirmJoinActivityPageSite2; back returns to PreViewPageSite
 * with null params instead of stepping back one site.
 */
package com.elnenor.specialActivity.site;

import android.content.Context;

import com.elnenor.edit.preview.site.PreViewPageSite;
import com.elnenor.framework.MyFramework;

import java.util.HashMap;

public class MaleSolicitationOrderPageSite2 extends MaleSolicitationOrderPageSite{
    @Override
    public void onBack(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_BackTo(context,PreViewPageSite.class,null,0);
    }
}
