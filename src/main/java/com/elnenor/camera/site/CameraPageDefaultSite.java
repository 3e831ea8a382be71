/*
 * Camera page variant that returns to the previous site on back, keeps the base photo and video
 * preview behaviour, and makes the album picker do nothing.
 */
package com.elnenor.camera.site;

import android.content.Context;

import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

public class CameraPageDefaultSite extends CameraPageSite {

    @Override
    public void openEditPreview(Context context, HashMap<String, Object> params) {
        super.openEditPreview(context, params);
    }

    @Override
    public void openVlogPreviewEdit(Context context, HashMap<String, Object> params) {
        super.openVlogPreviewEdit(context, params);
    }

    @Override
    public void openAlbumPicker(Context context, HashMap<String, Object> params) {
        //不打开相册
    }

    @Override
    public void goBack(Context context, HashMap<String, Object> params) {
        ActivityProvider.siteBack(context, params, 0);
    }
}
