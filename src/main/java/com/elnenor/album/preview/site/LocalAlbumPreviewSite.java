/*
 * Preview site variant whose openPictureList opens AlbumCameraSite instead of AlbumRestoreSite;
 * its restoreMedia does exactly what the parent's does.
 */
package com.elnenor.album.preview.site;

import android.content.Context;

import com.elnenor.edit.callback.AlbumCameraSite;
import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

public class LocalAlbumPreviewSite extends AlbumPreviewSite {
    @Override
    public void openPictureList(Context context, HashMap<String, Object> params) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key_picture_list_from", "local_db");
        if (null != params) {
            map.put("key_photo_arr", params.get("key_res_list"));
            map.put("key_current_picture_index", params.get("key_click_index_in_res_arr"));
            // Clearing mutates the caller's map, so after the call it holds only the three keys
            // built here; for example, key_res_list comes back as key_photo_arr.
            params.clear();
        }
        if (params == null) {
            params = new HashMap<>();
        }
        params.putAll(map);
        ActivityProvider.openSite(context, AlbumCameraSite.class, params, 0);
    }

    @Override
    public void restoreMedia(Context context, HashMap<String, Object> params) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("album_restore_status", true);
        if (null != params) {
            // If key_res_list is absent, key_media_list is put as null and is still sent with the
            // restore flag set to true.
            map.put("key_media_list", params.get("key_res_list"));
            params.clear();
        }
        if (params == null) {
            params = new HashMap<>();
        }
        params.putAll(map);
        ActivityProvider.goBack(context, params, 1);
    }
}
