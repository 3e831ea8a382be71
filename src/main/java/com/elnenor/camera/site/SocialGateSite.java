/*
 * Camera page variant for SocialGateActivity. Photo and video results go to that activity's site
 * as picture or video results instead of opening editors, back calls its onBack, and the album
 * picker does nothing. For any other context, back and both result methods do nothing.
 */
package com.elnenor.camera.site;

import android.content.Context;

import com.elnenor.sociality.activity.SocialGateActivity;

import java.util.HashMap;

public class SocialGateSite extends CameraPageSite {

    @Override
    public void openAlbumPicker(Context context, HashMap<String, Object> params) {
        //不打开相册
    }

    @Override
    public void goBack(Context context, HashMap<String, Object> params) {
        if (context instanceof SocialGateActivity) {
            ((SocialGateActivity) context).getActivitySite().onBack(context);
        }
    }

    @Override
    public void openEditPreview(Context context, HashMap<String, Object> params) {
        if (context != null && context instanceof SocialGateActivity) {
            ((SocialGateActivity) context).getActivitySite().onCameraPictureResult(context, params);
        }
    }

    @Override
    public void openVlogPreviewEdit(Context context, HashMap<String, Object> params) {
        if (context != null && context instanceof SocialGateActivity) {
            ((SocialGateActivity) context).getActivitySite().onCameraVideoResult(context, params);

        }
    }
}
