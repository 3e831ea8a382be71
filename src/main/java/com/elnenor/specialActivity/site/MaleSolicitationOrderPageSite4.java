/*
 * Entry page variant popped up by ConfirmJoinActivityPageSite4; back returns to EditPageSite with
 * null params instead of stepping back one site.
 */
package com.elnenor.specialActivity.site;

import android.content.Context;

import com.elnenor.edit.site.EditPageSite;
import com.elnenor.framework.MyFramework;

import java.util.HashMap;

public class MaleSolicitationOrderPageSite4 extends MaleSolicitationOrderPageSite{
    @Override
    public void onBack(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_BackTo(context, EditPageSite.class,null,0);
    }
}
