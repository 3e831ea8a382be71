/*
 * Routes the camera page's back and album actions into the album picker, filling the parameter map
 * with fixed album settings before handing it to ActivityProvider. Both methods create a map when
 * given null. They overwrite any caller values for the keys they set, so callers cannot change
 * these settings.
 */
package com.elnenor.camera.site;

import android.content.Context;

import com.elnenor.album.sites.PictureListSite;
import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

/**
 * Description: 相册相机跳转
 */
public class AlbumCameraSite extends CameraPageSite {


    /**
     * Unlike the base goBack, this does not check the activity type: it always returns to the
     * previous site, with the album's top camera button and my-album select button shown.
     */
    @Override
    public void goBack(Context context, HashMap<String, Object> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("album_type", 6);
        params.put("album_can_slide_back", false);
        params.put("album_restore_status", true);
        params.put("exit_save_and_cover_static_info", true);
        params.put("is_show_top_camera_click_btn", true);
        params.put("is_show_my_album_select_btn", true);
        params.put("can_open_camera_when_system_album_empty", true);
        params.put("can_open_camera_when_my_album_empty", true);
        params.put("system_media_type", 1);
        params.put("load_data_in_main_thread", true);
        ActivityProvider.siteBack(context, params, 0);
    }

    /**
     * Differs from the base picker in three values: it hides the my-album select button, restores
     * status, and loads data off the main thread.
     */
    @Override
    public void openAlbumPicker(Context context, HashMap<String, Object> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("album_type", 6);
        params.put("album_from", 2);
        params.put("album_can_slide_back", true);
        params.put("is_show_top_camera_click_btn", false);
        params.put("is_show_my_album_select_btn", false);
        params.put("album_restore_status", true);
        params.put("exit_save_and_cover_static_info", true);
        params.put("can_open_camera_when_system_album_empty", true);
        params.put("can_open_camera_when_my_album_empty", true);
        params.put("load_data_in_main_thread", false);
        params.put("system_media_type", 1);
        ActivityProvider.openSite(context, PictureListSite.class, params, 0);
    }
}
