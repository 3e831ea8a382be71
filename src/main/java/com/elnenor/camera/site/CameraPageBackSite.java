/*
 * Camera page variant whose back action only returns to the previous site, skipping the base
 * class's checks on the host activity type.
 */
package com.elnenor.camera.site;

import android.content.Context;

import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

public class CameraPageBackSite extends CameraPageSite {


    @Override
    public void goBack(Context context, HashMap<String, Object> params) {
        ActivityProvider.siteBack(context, params, 0);
    }

}
