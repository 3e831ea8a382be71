package com.elnenor.video.site;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.framework.ActivityProvider;
import com.elnenor.framework.SiteID;
import com.elnenor.socialitylib.socialcenter.SocialCenterExtras;
import com.elnenor.video.page.CameraVideoPage;

import java.util.HashMap;

/**
 * The video preview after recording: back to the camera, or on with the saved video to publish.
 */
public class CameraVideoPageSite extends BaseSite {

    public CameraVideoPageSite() {
        super(SiteID.PREVIEW);
    }

    @Override
    public IPage createPage(Context context) {
        return new CameraVideoPage(context, this);
    }

    /** Back to the camera; params may carry the clips ("camera_preview_temp_video_list"). */
    public void backToCamera(Context context, HashMap<String, Object> params) {
        ActivityProvider.back(context, params, 0);
    }

    /** Hands the saved video ("video_save_path") to whoever opened the camera to publish it. */
    public void goToPublish(Context context, HashMap<String, Object> params) {
        Intent intent = new Intent();
        if (params != null) {
            intent.putExtra(SocialCenterExtras.KEY_MEDIA_TYPE, SocialCenterExtras.MEDIA_TYPE_VIDEO);
            intent.putExtra(SocialCenterExtras.KEY_MEDIA_PATH, (String) params.get("video_save_path"));
        }
        ActivityProvider.finishWithResult(context, Activity.RESULT_OK, intent);
    }
}
