/*
 * Album controller for head clipping. A picked photo opens ClipIconViewSite with the caller's map,
 * back passes the map with 1 as the last argument, and the entry source is clip_head.
 */
package com.elnenor.album.site;

import android.content.Context;

import com.elnenor.account.sites.ClipIconViewSite;
import com.elnenor.framework.MyFramework;

import java.util.HashMap;

/**
 * 描述：相册相关接口实现，第四种情况，选图后进入头像裁剪页
 */
public class AlbumPageSite4 extends AlbumPageSite {

    /**
     * Head clip entry. A chosen photo opens ClipIconViewSite. Camera and big-photo routes do
     * nothing.
     */
    public AlbumPageSite4() {
        super();
    }

    @Override
    public void onAlbum2EditPage(android.content.Context context, HashMap<String, Object> outputArgs) {
        MyFramework.SITE_Open(context, ClipIconViewSite.class, outputArgs, 0);
    }

    @Override
    public void onAlbumBack(Context context, HashMap<String, Object> outputArgs) {
        // This has the same call shape as AlbumPageSite2's back, with 1 where the base class
        // passes 0.
        MyFramework.SITE_Back(context, outputArgs, 1);
    }

    @Override
    public void onAlbum2CameraPage(Context context, HashMap<String, Object> outputArgs) {
    }

    @Override
    public void onAlbum2CameraPageWhenEmpty(Context context, HashMap<String, Object> outputArgs) {
    }

    @Override
    public void onAlbum2SeeBigPhoto(Context context, HashMap<String, Object> outputArgs) {
    }

    @Override
    public int getAlbumFromWhere() {
        // Returns clip_head here, while AlbumPageSite3 returns activity even though it also routes
        // to a clip page.
        return AlbumPageDataKey.AlbumFrom.clip_head;
    }

}
