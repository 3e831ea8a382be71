/*
 * Opens ModifiedFaceEditSite for the chosen picture from both the editor and preview routes. A
 * specified_tab value is added, taken from extras or set to 0 when extras lack the key. Back calls
 * backSite with 0, and the camera action is empty.
 */
package com.elnenor.album.sites;

import android.content.Context;

import com.elnenor.edit.callback.ModifiedFaceEditSite;
import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

/**
 * 跳转到编辑界面并指定tab
 */

public class SpecifiedTabSite extends AlbumSite {
    @Override
    public void openEditor(Context context, HashMap<String, Object> params) {
        final HashMap<String, Object> dstArr = new HashMap<>();
        if (params != null) {
            dstArr.put("key_current_show_picture_path", params.get("key_media_path"));
            params.clear();
        }
        // With null extras no tab key is sent at all; 0 is the default only when extras exist
        // without the key. Example: extras {specified_tab: 2} gives
        // {key_current_show_picture_path: path, specified_tab: 2}.
        if (extras != null) {
            if (!extras.containsKey("specified_tab")) {
                dstArr.put("specified_tab", 0);
            } else {
                dstArr.put("specified_tab", extras.get("specified_tab"));
            }
        }
        if (params == null) {
            params = new HashMap<>();
        }
        params.putAll(dstArr);
        ActivityProvider.openSite(context, ModifiedFaceEditSite.class, params, 0);
    }

    @Override
    public void openPreview(Context context, HashMap<String, Object> params) {
        // Same mapping and target as openEditor.
        final HashMap<String, Object> dstArr = new HashMap<>();
        if (params != null) {
            dstArr.put("key_current_show_picture_path", params.get("key_media_path"));
            params.clear();
        }
        if (extras != null) {
            if (!extras.containsKey("specified_tab")) {
                dstArr.put("specified_tab", 0);
            } else {
                dstArr.put("specified_tab", extras.get("specified_tab"));
            }
        }
        if (params == null) {
            params = new HashMap<>();
        }
        params.putAll(dstArr);
        ActivityProvider.openSite(context, ModifiedFaceEditSite.class, params, 0);
    }

    @Override
    public void goBack(Context context, HashMap<String, Object> params) {
        ActivityProvider.backSite(context, params, 0);
    }

    @Override
    public void launchCamera(Context context, HashMap<String, Object> params) {
    }
}
