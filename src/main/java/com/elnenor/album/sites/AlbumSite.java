/*
 * Abstract base for album sites. It creates the AlbumPageV2 page bound to this site and leaves
 * openEditor and openPreview from SiteActions to subclasses. It also supplies a default camera
 * action and an empty back action. The camera action requests permissions first and opens
 * AlbumCameraSite with the caller's params only when they are granted.
 */
package com.elnenor.album.sites;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.album.AlbumPageV2;
import com.elnenor.camera.helper.PermissionHelper;
import com.elnenor.camera.site.AlbumCameraSite;
import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

/**
 * 相册的site类
 */

public abstract class AlbumSite extends BaseSite implements SiteActions {

    public AlbumSite() {
        super(20);
    }

    /**
     * 创建相册页面
     *
     * @param context 当前显示<code>site</code>的<code>context</code>
     */
    @Override
    public IPage createPage(Context context) {
        return new AlbumPageV2(context, this);
    }

    public void launchCamera(Context context, HashMap<String, Object> params) {
        PermissionHelper.requestPermissions(context, new PermissionHelper.PermissionCallback() {
            @Override
            public boolean onGranted() {
                // The caller's params are forwarded unchanged; on denial false is returned and
                // nothing opens.
                ActivityProvider.openSite(context, AlbumCameraSite.class, params, 0);
                return true;
            }

            @Override
            public boolean onDenied() {
                return false;
            }
        });
    }

    /**
     * Does nothing by default; subclasses supply their own back navigation.
     */
    public void goBack(Context context, HashMap<String, Object> params) {

    }
}
