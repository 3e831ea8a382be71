/*
 * List site whose editor route opens AlbumRestoreSite with the picture-list keys and auto paging
 * enabled. Preview pops up AlbumPreviewSite at the tapped index with the exit flag set. Back calls
 * backSite with 0, and the camera action just goes back with null params and 1.
 */
package com.elnenor.album.sites;

import android.content.Context;

import com.elnenor.album.preview.site.AlbumPreviewSite;
import com.elnenor.edit.callback.AlbumRestoreSite;
import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

/**
 * 展示列表的Site
 */

public class PictureListSite extends AlbumSite {

    @Override
    public void openEditor(Context context, HashMap<String, Object> params) {
        final HashMap<String, Object> dstArr = new HashMap<>();
        if (params != null) {
            dstArr.put("key_picture_list_from", params.get("key_media_from"));
            dstArr.put("key_current_show_picture_path", params.get("key_media_path"));
            dstArr.put("key_picture_list_size", params.get("key_media_list_size"));
            dstArr.put("key_picture_list_album_name", params.get("key_media_album_name"));
            params.clear();
        }
        // 开启自动加载
        dstArr.put("key_auto_paging_load", true);

        // The auto-paging flag is already in dstArr, so even a fresh map built here carries it.
        if (params == null) {
            params = new HashMap<>();
        }
        params.putAll(dstArr);
        ActivityProvider.openSite(context, AlbumRestoreSite.class, params, 0);
    }

    @Override
    public void openPreview(Context context, HashMap<String, Object> params) {
        final HashMap<String, Object> dstArr = new HashMap<>();
        // Added whether or not params is null.
        dstArr.put("exit_save_and_cover_static_info", true);
        if (params != null) {
            dstArr.put("key_res_list", params.get("key_media_list"));
            dstArr.put("key_click_index_in_res_arr", params.get("key_media_index"));
            params.clear();
        }

        if (params == null) {
            params = new HashMap<>();
        }
        params.putAll(dstArr);
        ActivityProvider.popupSite(context, AlbumPreviewSite.class, params, 1);
    }

    @Override
    public void goBack(Context context, HashMap<String, Object> params) {
        ActivityProvider.backSite(context, params, 0);
    }

    @Override
    public void launchCamera(Context context, HashMap<String, Object> params) {
        // Instead of launching a camera, this route returns to the previous site.
        ActivityProvider.backSite(context, null, 1);
    }
}
