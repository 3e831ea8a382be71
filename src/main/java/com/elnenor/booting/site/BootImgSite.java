/*
 * Decides what follows the boot image: the boot guide or direct app-link handling. route copies
 * any app-link extras into the params. It then compares the saved guide version with the installed
 * version code. On a first install or an upgrade it initialises app settings and opens
 * BootGuideSite with a cross-fade; otherwise it passes the params straight to SocialLaunchHelper.
 * openAlbum opens CommonWebSite with the caller's params.
 */
package com.elnenor.booting.site;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import cn.garmevio.framework.AnimatorHolder;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.booting.BootImgPageV3;
import com.elnenor.booting.SocialLaunchHelper;
import com.elnenor.album.sites.CommonWebSite;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.framework.AppCore;
import com.elnenor.home.share.HomeConfig;
import app.prefs.PrefsStore;

import java.util.HashMap;

/**
 * 开机图页面
 */
public class BootImgSite extends BaseSite
{
    public BootImgSite()
    {
        super(4);
    }

    /**
     * Opens BootGuideSite with a custom animator instead of a plain page switch, so the boot image
     * fades into the guide.
     */
    private void startWithFade(Context context, HashMap<String, Object> params)
    {
        ActivityProvider.openPageWithAnimator(context, true, BootGuideSite.class, params, new AnimatorHolder()
        {

            @Override
            public void playCrossFade(View prev, View next, AnimatorCallback animatorCallback)
            {
                // Both views animate for 2000 ms together, so the old page reaches alpha 0 just as
                // the new one reaches 1.
                ObjectAnimator oa1 = ObjectAnimator.ofFloat(prev, "alpha", 1f, 0f);
                oa1.setDuration(2000);
                ObjectAnimator oa2 = ObjectAnimator.ofFloat(next, "alpha", 0f, 1f);
                oa2.setDuration(2000);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(oa1, oa2);
                animatorSet.addListener(new AnimatorListenerAdapter()
                {

                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                        // The framework callback is driven by the set's start and end, so it
                        // learns when the whole cross-fade begins and finishes.
                        animatorCallback.onStart();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        animatorCallback.onEnd();
                    }
                });
                animatorSet.start();
            }
        });
    }

    @Override
    public IPage createPage(Context context)
    {
        return new BootImgPageV3(context, this);
    }

    public void route(Context context, HashMap<String, Object> params)
    {
        // A null params becomes an empty map so the app-link keys below can always be added.
        if(params == null) params = new HashMap<>();

        if(this.extras != null)
        {
            // Keys are copied only if present, so a missing link never overwrites a value the
            // caller already put in params.
            if(this.extras.containsKey("social_applink"))
                params.put("social_applink", this.extras.get("social_applink"));
            if(this.extras.containsKey("cmd_applink"))
                params.put("cmd_applink", this.extras.get("cmd_applink"));
        }

        int lastVersion = PrefsStore.getInt(context, "boot_guide_version");
        int version = FileUtils2.getVersionCode(context);

        boolean doShow = false;
        // The guide shows only if the saved guide version is below the current version code, e.g.
        // saved 5 and installed 6. A first install passes true to initAppSettings, an upgrade
        // passes false, and any other launch skips the guide.
        if(AppCore.getInstance().isFirstInstall() && lastVersion < version)
        {
            doShow = true;
            HomeConfig.initAppSettings(true);
        }
        else if(AppCore.getInstance().isUpgraded() && lastVersion < version)
        {
            doShow = true;
            HomeConfig.initAppSettings(false);
        }

        if(doShow)
            startWithFade(context, params);
        else SocialLaunchHelper.handleAppLink(context, params);

    }

    public void openAlbum(Context context, HashMap<String, Object> params)
    {
        ActivityProvider.openPage(context, CommonWebSite.class, params, 0);
    }
}
