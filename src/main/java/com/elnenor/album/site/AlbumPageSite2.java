/*
 * Album controller for the camera-linked flow. A picked photo still opens EditPageSite or the
 * big-photo site. Leaving the album and both camera actions go back through SITE_Back with 1
 * instead of opening a new camera site, and the entry source is reported as camera.
 */
package com.elnenor.album.site;

import android.content.Context;

import com.elnenor.edit.site.EditPageSite;
import com.elnenor.framework.MyFramework;

import java.util.HashMap;

/**
 * 描述：相册相关接口实现，第二种情况，针对与相机交互的相册
 */
public class AlbumPageSite2 extends AlbumPageSite {

    public AlbumPageSite2() {
        super();
    }

    @Override
    public void onAlbum2EditPage(android.content.Context context, HashMap<String, Object> outputArgs) {
        MyFramework.SITE_Open(context, EditPageSite.class, outputArgs, 0);
    }

    @Override
    public void onAlbumBack(Context context, HashMap<String, Object> outputArgs) {
        MyFramework.SITE_Back(context, outputArgs, 1);
    }

    @Override
    public void onAlbum2CameraPage(Context context, HashMap<String, Object> outputArgs) {
        // The argument map is dropped and null is passed back, unlike onAlbumBack, which passes
        // outputArgs on.
        MyFramework.SITE_Back(context, null, 1);
    }

    @Override
    public void onAlbum2CameraPageWhenEmpty(Context context, HashMap<String, Object> outputArgs) {
        MyFramework.SITE_Back(context, null, 1);
    }

    @Override
    public void onAlbum2SeeBigPhoto(Context context, HashMap<String, Object> outputArgs) {
        MyFramework.SITE_Open(context, AlbumViewBigPageSite.class, outputArgs, 0);
    }

    @Override
    public int getAlbumFromWhere() {
        return AlbumPageDataKey.AlbumFrom.camera;
    }
}
