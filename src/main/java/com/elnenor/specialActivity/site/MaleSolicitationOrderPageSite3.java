/*
 * Entry page variant popped up by ConfirmJoinActivityPageSite3; back returns to EditPageSite2 with
 * null params instead of stepping back one site.
 */
package com.elnenor.specialActivity.site;

import android.content.Context;

import com.elnenor.edit.site.EditPageSite2;
import com.elnenor.framework.MyFramework;

import java.util.HashMap;

public class MaleSolicitationOrderPageSite3 extends MaleSolicitationOrderPageSite{
    @Override
    public void onBack(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_BackTo(context, EditPageSite2.class,null,0);
    }
}
