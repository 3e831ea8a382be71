/*
 * Callbacks the album page calls to leave or move on, and each AlbumPageSite variant implements
 * them to choose the targets. getAlbumFromWhere returns an AlbumFrom code, and getSite returns the
 * BaseSite behind the controller.
 */
package com.elnenor.album.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;

import java.util.HashMap;

/**
 * 描述：相册界面需要调用的方法
 */
public interface IAlbumPageController {

    /**
     * Called with the picked photo's map. Implementations may open a site, pop one up, or ignore
     * the call.
     */
    void onAlbum2EditPage(Context context, HashMap<String, Object> outputArgs);

    void onAlbumBack(Context context, HashMap<String, Object> outputArgs);

    /**
     * 相机有图片的时候点击相册增加的进入相机页操作
     * @param context
     * @param outputArgs
     */
    void onAlbum2CameraPage(Context context, HashMap<String, Object> outputArgs);

    /**
     * 相机无图片的时候跳转到相机操作
     * @param context
     * @param outputArgs
     */
    void onAlbum2CameraPageWhenEmpty(Context context, HashMap<String, Object> outputArgs);

    /**
     * 相册界面跳转到相册大图浏览界面
     * @param context
     * @param outputArgs
     */
    void onAlbum2SeeBigPhoto(Context context, HashMap<String, Object> outputArgs);

    int getAlbumFromWhere();

    /**
     * AlbumPageSite returns itself, so every subclass does too.
     */
    BaseSite getSite();
}
