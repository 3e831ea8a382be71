/*
 * Album controller for the activity entry. Picking a photo, from the grid or the big-photo route,
 * pops up ClipPageSite3 with key_jump_type set to 1. Back behaves as in the base class, and both
 * camera actions are empty, so camera taps do nothing.
 */
package com.elnenor.album.site;

import android.content.Context;

import com.elnenor.edit.site.clip.ClipPageSite3;
import com.elnenor.framework.MyFramework;

import java.util.HashMap;

/**
 * 描述：相册相关接口实现，第三种情况，选择相片后弹出裁剪页，相机相关操作无效
 */
public class AlbumPageSite3 extends AlbumPageSite {

    public AlbumPageSite3() {
        super();
    }

    @Override
    public void onAlbum2EditPage(android.content.Context context, HashMap<String, Object> outputArgs) {
        // A null map is replaced so the put below cannot fail. A non-null map is changed in place,
        // so the caller sees key_jump_type afterwards.
        if (outputArgs == null){
            outputArgs = new HashMap<>();
        }
        outputArgs.put("key_jump_type", 1);
        // This is a popup rather than the SITE_Open call the base class uses.
        MyFramework.SITE_Popup(context, ClipPageSite3.class, outputArgs, 0);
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
    public void onAlbum2SeeBigPhoto(Context context, HashMap<String, Object> outputArgs) {
        if (outputArgs == null){
            outputArgs = new HashMap<>();
        }
        outputArgs.put("key_jump_type", 1);
        // This is the same popup as onAlbum2EditPage, so both photo routes reach ClipPageSite3
        // with identical arguments.
        MyFramework.SITE_Popup(context, ClipPageSite3.class, outputArgs, 0);
    }

    @Override
    public int getAlbumFromWhere() {
        return AlbumPageDataKey.AlbumFrom.activity;
    }
}
