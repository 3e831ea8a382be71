/*
 * Sends a chosen picture to ClipIconViewSite. Both the editor and preview routes rewrite params in
 * place so that only the media path remains, renamed to clip_view_file_path, and then open that
 * site. Back calls backSite with 1, and the camera action is an empty override.
 */
package com.elnenor.album.sites;

import android.content.Context;

import com.elnenor.account.sites.ClipIconViewSite;
import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

/**
 * 选图后跳转到裁剪页的site
 */

public class ClipViewSite extends AlbumSite {

    @Override
    public void openEditor(Context context, HashMap<String, Object> params) {
        final HashMap<String, Object> dstArr = new HashMap<>();
        if (params != null) {
            dstArr.put("clip_view_file_path", params.get("key_media_path"));
            // The caller's map is cleared and refilled, so the caller sees the rewritten keys too;
            // when params is null, nothing is opened.
            params.clear();
            params.putAll(dstArr);
            ActivityProvider.openSite(context, ClipIconViewSite.class, params, 0);
        }
    }

    @Override
    public void openPreview(Context context, HashMap<String, Object> params) {
        // Same mapping and target as openEditor.
        final HashMap<String, Object> dstArr = new HashMap<>();
        if (params != null) {
            dstArr.put("clip_view_file_path", params.get("key_media_path"));
            params.clear();
            params.putAll(dstArr);
            ActivityProvider.openSite(context, ClipIconViewSite.class, params, 0);
        }
    }

    @Override
    public void goBack(Context context, HashMap<String, Object> params) {
        ActivityProvider.backSite(context, params, 1);
    }

    @Override
    public void launchCamera(Context context, HashMap<String, Object> params) {
    }
}
