/*
 * Site for the enlarged line image page (LineImageBigPage, with 45 passed to BaseSite). It has
 * three exits: back to CameraPageSite through backToSite, back to the previous site, or a web page
 * for a given address.
 */
package com.elnenor.camera.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.album.sites.CommonWebSite;
import com.elnenor.camera.LineImageBigPage;
import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

/**
 * 打开图片
 */
public class LineImageSite extends BaseSite {

    public LineImageSite() {
        super(45);
    }

    @Override
    public IPage createPage(Context context) {
        return new LineImageBigPage(context, this);
    }

    /**
     * 打开拍照界面
     */
    public void openCameraPage(Context context, HashMap<String, Object> params) {
        ActivityProvider.backToSite(context, CameraPageSite.class, params, 0);
    }

    /**
     * 结束界面，返回到调用界面
     */
    public void finishPage(Context context, HashMap<String, Object> params) {
        ActivityProvider.siteBack(context, params, 0);
    }


    /**
     * 打开浏览器
     */
    public void openUrlAlbum(Context context, String url, HashMap<String, Object> params) {
        // params must be non-null. The address goes under "key_show_url", replacing any earlier
        // value, before the web site opens.
        params.put("key_show_url", url);
        ActivityProvider.openSite(context, CommonWebSite.class, params, 0);
    }

}
