/*
 * Album site whose editor route maps album keys to picture-list keys, turns on automatic paging
 * and opens SocialAlbumSite. The preview route pops up LocalAlbumPreviewSite at the tapped index
 * of the media list. Both routes clear and refill the caller's map in place, or build a new map
 * when it is null. The camera route repeats AlbumSite's permission-gated launch.
 */
package com.elnenor.album.sites;

import android.content.Context;

import com.elnenor.album.preview.site.LocalAlbumPreviewSite;
import com.elnenor.camera.site.AlbumCameraSite;
import com.elnenor.edit.callback.SocialAlbumSite;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.camera.helper.PermissionHelper;

import java.util.HashMap;

/**
 * 分页加载并跳转到编辑界面的site
 */

public class PagingListSite extends AlbumSite {
    @Override
    public void openEditor(Context context, HashMap<String, Object> params) {
        final HashMap<String, Object> dstArr = new HashMap<>();
        if (params != null) {
            dstArr.put("key_picture_list_from", params.get("key_media_from"));
            dstArr.put("key_current_show_picture_path", params.get("key_media_path"));
            dstArr.put("key_picture_list_size", params.get("key_media_list_size"));
            dstArr.put("key_picture_list_album_name", params.get("key_media_album_name"));
            // 开启自动加载
            dstArr.put("key_auto_paging_load", true);
            // The auto-paging flag is inside the null check, so a null params map reaches the
            // editor with an empty map.
            params.clear();
        }
        if (params == null) {
            params = new HashMap<>();
        }
        params.putAll(dstArr);
        ActivityProvider.openSite(context, SocialAlbumSite.class, params, 0);
    }

    @Override
    public void openPreview(Context context, HashMap<String, Object> params) {
        final HashMap<String, Object> dstArr = new HashMap<>();
        // This flag is added before the null check, so it is sent even when params is null.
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
        ActivityProvider.popupSite(context, LocalAlbumPreviewSite.class, params, 1);
    }

    @Override
    public void launchCamera(Context context, HashMap<String, Object> params) {
        PermissionHelper.requestPermissions(context, new PermissionHelper.PermissionCallback() {
            @Override
            public boolean onGranted() {
                // Opens the camera site with the caller's params only after permissions are
                // granted; denial opens nothing.
                ActivityProvider.openSite(context, AlbumCameraSite.class, params, 0);
                return true;
            }

            @Override
            public boolean onDenied() {
                return false;
            }
        });
    }
}
