/*
 * Replaces back on the collection page with opening HomePageSite, passing true and null, so the
 * incoming params are not forwarded.
 */
package com.elnenor.specialActivity.site;

import android.content.Context;

import com.elnenor.framework.MyFramework;
import com.elnenor.home.site.HomePageSite;

import java.util.HashMap;

/**
 * 百天学习截图活动的参赛页面
 */
public class ActivitySetPageSite100 extends ActivitySetPageSite {

    @Override
    public void onBack(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_Open(context, true,  HomePageSite.class, null, 0);
    }
}
