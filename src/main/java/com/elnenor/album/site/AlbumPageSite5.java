/*
 * Album controller for the beautify entry. Both the edit and big-photo routes open
 * ModifiedFacePageSite2, but only when the map carries key_current_show_picture_path, and they
 * fill in specified_tab as 0 when it is absent. Camera actions do nothing. Back and the BaseSite
 * argument come from AlbumPageSite through the implicit constructor.
 */
package com.elnenor.album.site;

import android.content.Context;

import com.elnenor.edit.site.ModifiedFacePageSite2;
import com.elnenor.framework.MyFramework;

import java.util.HashMap;

/**
 * 描述：图片修饰预处理页-大图-美化
 */
public class AlbumPageSite5 extends AlbumPageSite {

    @Override
    public void onAlbum2EditPage(android.content.Context context, HashMap<String, Object> outputArgs) {
        // A null map, or one without the picture path, makes the tap do nothing and raises no
        // error. An existing specified_tab, for example 2, is kept, and the default is written
        // into the caller's own map.
        if (outputArgs != null  && outputArgs.containsKey("key_current_show_picture_path")){
            if (!outputArgs.containsKey("specified_tab")){//默认第一个tab
                outputArgs.put("specified_tab",0);
            }
            MyFramework.SITE_Open(context, ModifiedFacePageSite2.class, outputArgs, 0);
        }
    }

    @Override
    public void onAlbum2SeeBigPhoto(Context context, HashMap<String, Object> outputArgs) {
        // Uses the same guard and default as onAlbum2EditPage, so both routes land on the same
        // page with the same tab rule.
        if (outputArgs != null  && outputArgs.containsKey("key_current_show_picture_path")){
            if (!outputArgs.containsKey("specified_tab")){//默认第一个tab
                outputArgs.put("specified_tab",0);
            }
            MyFramework.SITE_Open(context, ModifiedFacePageSite2.class, outputArgs, 0);
        }
    }

    @Override
    public void onAlbumBack(Context context, HashMap<String, Object> outputArgs) {
        MyFramework.SITE_Back(context, outputArgs, 0);
    }

    @Override
    public void onAlbum2CameraPage(Context context, HashMap<String, Object> outputArgs) {
    }

    @Override
    public void onAlbum2CameraPageWhenEmpty(Context context, HashMap<String, Object> outputArgs) {
    }

    @Override
    public int getAlbumFromWhere() {
        return AlbumPageDataKey.AlbumFrom.cmd_jump_2_modify_face;
    }
}
