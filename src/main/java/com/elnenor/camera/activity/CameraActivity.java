/*
 * Hosts the camera flow on BaseFwActivity with a CameraActivitySite. It supplies a default site
 * and restores the saved page stack only when the page manager already holds sites. The result and
 * destroy overrides only forward to super.
 */
package com.elnenor.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.garmevio.framework.BaseSite;

import com.elnenor.camera.site.CameraActivitySite;
import com.elnenor.framework.BaseFwActivity;

import java.util.ArrayList;

public class CameraActivity extends BaseFwActivity<CameraActivitySite> {

    @Override
    protected void initSite(@Nullable Bundle savedInstanceState) {
        super.initSite(savedInstanceState);

        // A site already set by super.initSite is kept. Otherwise the default camera site is used.
        if (site == null) {
            site = new CameraActivitySite();
        }
    }

    @Override
    protected void restorePages(Context context, Bundle savedInstanceState, boolean hasCreate) {
        ArrayList<BaseSite> sites = pageManager.getSiteList();
        // A null or empty site list skips the restore, so restorePageStack runs only with at least
        // one site present.
        if (sites != null && sites.size() > 0) {
            pageManager.restorePageStack(context, savedInstanceState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
