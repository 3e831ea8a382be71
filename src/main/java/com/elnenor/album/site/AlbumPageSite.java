/*
 * Default album controller: it builds the AlbumPage and moves each album action on to another site
 * through MyFramework. The page is handed this object as its IAlbumPageController. AlbumPageSite2
 * to AlbumPageSite5 change the flow only by overriding these callbacks. Here the edit, camera and
 * big-photo actions each open a new site with the same argument map, and back returns that map to
 * the previous site.
 */
package com.elnenor.album.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.album.AlbumPage;
import com.elnenor.camera.site.CameraPageSite;
import com.elnenor.edit.site.EditPageSite;
import com.elnenor.framework.MyFramework;

import java.util.HashMap;

/**
 * 描述：相册相关接口实现，根据入口来源进行其他页面跳转的控制
 */
public class AlbumPageSite extends BaseSite implements IAlbumPageController{

    public AlbumPageSite() {
        // The value 20 goes to BaseSite unchanged, and every numbered subclass inherits it through
        // super().
        super(20);
    }

    @Override
    public IPage createPage(Context context) {
        return new AlbumPage(context, this);
    }

    @Override
    public void onAlbum2EditPage(Context context, HashMap<String, Object> outputArgs) {
        MyFramework.SITE_Open(context, EditPageSite.class, outputArgs, 0);
    }

    @Override
    public void onAlbumBack(Context context, HashMap<String, Object> outputArgs) {
        MyFramework.SITE_Back(context, outputArgs, 0);
    }

    @Override
    public void onAlbum2CameraPage(Context context, HashMap<String, Object> outputArgs) {
        MyFramework.SITE_Open(context, CameraPageSite.class, outputArgs, 0);
    }

    @Override
    public void onAlbum2CameraPageWhenEmpty(Context context, HashMap<String, Object> outputArgs) {
        // Here this has the same target as onAlbum2CameraPage. AlbumPageSite2 overrides both
        // methods, while Site3 to Site5 leave both empty.
        MyFramework.SITE_Open(context, CameraPageSite.class, outputArgs, 0);
    }

    @Override
    public void onAlbum2SeeBigPhoto(Context context, HashMap<String, Object> outputArgs) {
        MyFramework.SITE_Open(context, AlbumViewBigPageSite.class, outputArgs, 0);
    }

    @Override
    public int getAlbumFromWhere() {
        // The page reads this as its entry source, and each subclass returns a different AlbumFrom
        // code.
        return AlbumPageDataKey.AlbumFrom.normal;
    }

    @Override
    public BaseSite getSite() {
        return this;
    }
}
