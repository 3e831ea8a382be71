/*
 * Links this site to CameraActivity and, on back, finishes the given activity with RESULT_CANCELED
 * and no result data.
 */
package com.elnenor.camera.site;

import android.app.Activity;

import cn.garmevio.framework2.BaseActivitySite;

import com.elnenor.camera.activity.CameraActivity;
import com.elnenor.framework.SiteNavigator;

/**
 * 相机界面 site
 */
public class CameraActivitySite extends BaseActivitySite {

    @Override
    public Class<? extends Activity> getActivityClass() {
        return CameraActivity.class;
    }

    public void onBack(Activity activity) {
        SiteNavigator.SITE_Finish(activity, Activity.RESULT_CANCELED, null);
    }

}
