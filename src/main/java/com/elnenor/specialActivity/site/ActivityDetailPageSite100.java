/*
 * Keeps the parent's login and web view routes but sends camera and album requests to
 * CameraPageSite100 and AlbumPageSite100.
 */
package com.elnenor.specialActivity.site;

import android.content.Context;

import com.elnenor.album.site.AlbumPageSite100;
import com.elnenor.camera.site.CameraPageSite100;
import com.elnenor.framework.MyFramework;

import java.util.HashMap;

/**
 * 百日学习截图活动详情参赛页面
 */
public class ActivityDetailPageSite100 extends ActivityDetailPageSite {
    @Override
    public void onBack(Context context, HashMap<String, Object> params) {
        // Same call as the inherited onBack, so back behavior is unchanged.
        MyFramework.SITE_Back(context, params, 1);
    }


    @Override
    public void toCamera(Context context, HashMap<String, Object> params) {
        // Passes 0 as the last argument, where the parent's camera route passes 1; the album route
        // below keeps 1.
        MyFramework.SITE_Open(context, CameraPageSite100.class, params, 0);
    }

    @Override
    public void toAlum(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_Open(context, AlbumPageSite100.class, params, 1);
    }
}
