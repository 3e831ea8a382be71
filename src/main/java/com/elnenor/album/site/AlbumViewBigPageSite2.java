/*
 * Big-photo viewer site whose back action opens HomePageSite with key_show_type 8 instead of
 * returning to the previous site. Editing is inherited.
 */
package com.elnenor.album.site;

import android.content.Context;

import com.elnenor.framework.MyFramework;
import com.elnenor.home.site.HomePageSite;

import java.util.HashMap;

/**
 * 描述：返回时打开首页
 */
public class AlbumViewBigPageSite2 extends AlbumViewBigPageSite {
    @Override
    public void onBack(Context context) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("key_show_type", 8);
        // A fresh map is built on each call, so nothing from the viewer reaches the home page.
        MyFramework.SITE_Open(context,true,HomePageSite.class,hashMap,0);
    }
}
