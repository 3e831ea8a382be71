/*
 * Social gate camera variant that keeps the gate's result handling and empty album picker. On back
 * it returns to the previous site instead of calling the gate activity's site.
 */
package com.elnenor.camera.site;

import android.content.Context;

import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

public class SocialGateFinishSite extends SocialGateSite {

    @Override
    public void goBack(Context context, HashMap<String, Object> params) {
        ActivityProvider.siteBack(context, params, 0);
    }


}
