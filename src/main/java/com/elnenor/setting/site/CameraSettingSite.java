/*
 * Site with id 47 that builds CameraSettingPage and routes its actions: back through
 * SocialGateActivity's site, and the user-mode, watermark and video watermark sites opened via
 * ActivityProvider. Back is a no-op for any other context.
 */
package com.elnenor.setting.site;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.BaseActivitySite;

import com.elnenor.camera21.SocialGoMainActivity;
import com.elnenor.camera21.site.activity.SocialGoMainActivitySite;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.setting.CameraSettingPage;
import com.elnenor.sociality.activity.SocialGateActivity;

public class CameraSettingSite extends BaseSite
{
	public CameraSettingSite()
	{
		super(47);
	}
	@Override
	public IPage createPage(Context context)
	{
		return new CameraSettingPage(context , this);
	}
	public void goBack(Context context){
		if (context instanceof SocialGateActivity){
			((SocialGateActivity) context).getSite().onBack(context);
		}
	}
	public void openAppUserModeSite(Context context){
		ActivityProvider.openSite(context, AppUserModeSite.class ,null, 1);
	}

	public void openNormalCamera(@NonNull Context context){
		// Starts SocialGoMainActivity directly with a custom action and a boolean extra set to
		// true; setClass ties the intent to SocialGoMainActivitySite before startActivity launches
		// it.
		Intent intent = new Intent(context, SocialGoMainActivity.class);
		intent.setAction("com.elnenor.camera21.sociality.action.normal_camera");
		intent.putExtra("key_setting_to_patch_camera",true);
		BaseActivitySite.setClass(intent,context, SocialGoMainActivitySite.class);
		context.startActivity(intent);
	}

	public void openWaterMarkSite(Context context){
		ActivityProvider.openSite(context, WaterMarkSite.class ,null, 1);
	}

	public void openVideoWaterMarkSite(Context context){
		ActivityProvider.openSite(context, VideoWaterMarkSite.class ,null, 1);
	}
}
