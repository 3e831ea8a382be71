/*
 * Ends the guide flow: the guide page calls back into this site either to go back or to move on to
 * the camera or home page, chosen by the saved open-camera setting. Both ways forward replace the
 * default transition with a one-second fade-in of the incoming view, so the guide hands over
 * gradually instead of cutting straight to the next page.
 */
package com.elnenor.booting.site;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.garmevio.framework.AnimatorHolder;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.booting.BootGuidePage;
import com.elnenor.camera.site.CameraPageSite4;
import com.elnenor.framework.MyFramework;
import com.elnenor.home.site.HomePageSite;
import com.elnenor.setting.SettingInfoMgr;

import java.util.HashMap;

public class BootGuidePageSite extends BaseSite
{
	public BootGuidePageSite()
	{
		super(21);
	}
	
	public IPage createPage(Context context)
	{
		return new BootGuidePage(context, this);
	}
	
	public void onBack(Context context)
	{
		MyFramework.SITE_Back(context, null, 0);
	}

	/**
	 * The two branches differ only in target and params: the camera page gets an empty map while
	 * the home page gets null, and the two fade animators are otherwise identical.
	 */
	public void decideToGoWhere(Context context) {
		if (SettingInfoMgr.GetSettingInfo(context).GetOpenCameraState()) {
			MyFramework.SITE_Open(context, true, CameraPageSite4.class, new HashMap<String, Object>(), new AnimatorHolder() {
				@Override
				public void playCrossFade(View from_view, final View to_view, final AnimatorCallback listener) {
					// Alpha runs from 0 (transparent) to 1 (opaque) over 1000 ms on to_view only;
					// from_view is left without animation.
					AlphaAnimation animation = new AlphaAnimation(0, 1);
					animation.setDuration(1000);
					animation.setAnimationListener(new Animation.AnimationListener() {
						// The framework's callback, when supplied, is told when the fade starts
						// and ends so it can complete the page switch afterwards; a null listener
						// is simply skipped.
						@Override
						public void onAnimationStart(Animation animation) {
							if(listener != null)
							{
								listener.onStart();
							}
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							if(listener != null)
							{
								listener.onEnd();
							}
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
					to_view.startAnimation(animation);
				}
			});
		} else {
			MyFramework.SITE_Open(context, true, HomePageSite.class, null, new AnimatorHolder() {
				@Override
				public void playCrossFade(final View from_view, final View to_view, final AnimatorCallback listener) {
					AlphaAnimation animation = new AlphaAnimation(0, 1);
					animation.setDuration(1000);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							if(listener != null)
							{
								listener.onStart();
							}
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							if(listener != null)
							{
								listener.onEnd();
							}
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
					to_view.startAnimation(animation);
				}
			});
		}
	}

}
