/*
 * Startup and cleanup jobs: a background image scan, red-point flags kept in static fields and
 * persisted through the "red_point_tip_first" tag, a default "cmr_watermark" value, starting
 * AppConfigService, and removing home screen images that the latest download no longer lists. The
 * static flags are shared across the process and change only through the init and set methods
 * here. deleteHomeScreenFile reads AppConfigService's static download state, so what it removes
 * depends on what that service has recorded.
 */
package com.elnenor.album;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.garmevio.system.TagMgr;

import com.elnenor.PhotoPicker.ImageStore;
import com.elnenor.account.util.AccountConstant;
import com.elnenor.album.customview.PhotoStoreNew;
import com.elnenor.album.ui.AlbumFileUtils;
import com.elnenor.home.info.AppConfigUtil;
import com.elnenor.home.info.HomeScreenInfo;
import com.elnenor.home.service.AppConfigService;
import com.elnenor.utils.FolderPath;
import com.elnenor.utils.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PreJobUtil
{
	/**
	 * initRedPointStatus and setStrategyRedPointStatus always give s_IsHomeBtnRedPointVisible the
	 * same value as this flag.
	 */
	public static boolean s_IsStrategyRedPointVisible = false;
	public static boolean s_IsMaterialShopVisible = false;
	public static boolean s_IsHomeBtnRedPointVisible = false;

	public static void getImgs(Context context)
	{
		// Submits ImageStore.getImages to the shared thread pool so the scan runs off the caller's
		// thread. A null context schedules nothing.
		if(context != null)
		{
			Runnable r = new Runnable()
			{
				@Override
				public void run()
				{
					ImageStore.getImages(context);
				}
			};
			ThreadPoolUtil.getInstance().addTaskInMyThPool(r);
		}
	}

	public static void initRedPointStatus(Context context)
	{
		String key = "red_point_tip_first";

		String value = TagMgr.GetTagValue(context, key);

		// An empty tag makes the point visible and "false" hides it. Any other value leaves the
		// flag unchanged before it is copied to the home button flag.
		if(TextUtils.isEmpty(value))
		{
			s_IsStrategyRedPointVisible = true;
		}
		else if(!TextUtils.isEmpty(value) && value.equals("false"))
		{
			s_IsStrategyRedPointVisible = false;
		}
		s_IsHomeBtnRedPointVisible = s_IsStrategyRedPointVisible;
	}

	public static void initNetWorkConfig(Context context)
	{

	}

	public static void setStrategyRedPointStatus(Context context, boolean status)
	{
		PreJobUtil.s_IsStrategyRedPointVisible = status;
		PreJobUtil.s_IsHomeBtnRedPointVisible = status;
		// Only hiding is persisted. Setting true changes the fields but leaves a stored "false",
		// so the next initRedPointStatus hides the point again.
		if(!status)
		{
			TagMgr.SetTagValue(context, "red_point_tip_first", "false");
			TagMgr.Save(context);
		}
	}

	public static void setMaterialShopRedPointStatus(Context context, boolean status)
	{

	}

	public static void setWaterMark(Context context)
	{
		String id = TagMgr.GetTagValue(context, "cmr_watermark");
		// Writes "1" only when the tag is empty, so any stored choice, including "0", is kept.
		if(TextUtils.isEmpty(id))
		{
			TagMgr.SetTagValue(context, "cmr_watermark", "1");
			TagMgr.Save(context);
		}
	}

	public static void startGetConfig(Context context)
	{
		// The config service is started on every call, whether or not a user is logged in.
		Intent intent = new Intent(context, AppConfigService.class);
		context.startService(intent);
		if(AccountConstant.isUserLogin(context))
		{
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH) + 1;
			int day = c.get(Calendar.DAY_OF_MONTH);
			StringBuffer buffer = new StringBuffer();
			buffer.append(year).append("-").append(month).append("-").append(day);
			String time = buffer.toString();
		}
	}

	public static void deleteHomeScreenFile()
	{
		// Deletes the whole folder when the service asks for it. Otherwise it acts only once every
		// remote image has downloaded, meaning the list is non-empty and its size equals
		// s_RemoteImageCount. Both paths require album permission.
		if(AppConfigService.s_IsNeed_delete_all && PhotoStoreNew.getAlbumPermission())
		{
			AlbumFileUtils.deleteFile(FolderPath.getHomeScreenImagesPath());
		}
		else if(AppConfigService.s_DownSuccessList.size() > 0 && AppConfigService.s_DownSuccessList.size() == AppConfigService.s_RemoteImageCount && PhotoStoreNew.getAlbumPermission())
		{
			List<HomeScreenInfo> beforeList = AppConfigUtil.readLocalHomeInfo();
			// With no earlier local list there is nothing to delete, so the new list is written as
			// is.
			if(beforeList == null)
			{
				AppConfigUtil.writeToLocalDirectly(AppConfigService.s_DownSuccessList);
			}
			else
			{
				List<String> downSuccessPath = new ArrayList<>();
				for(HomeScreenInfo info : AppConfigService.s_DownSuccessList)
				{
					downSuccessPath.add(info.getmPicUrl());
				}
				// Each earlier entry whose URL is absent from the new downloads has its file
				// deleted. For example, old [a, b] and new [b, c] deletes a, and then the new list
				// replaces the local record.
				boolean isFind = false;
				for(HomeScreenInfo info : beforeList)
				{
					isFind = false;
					for(String url : downSuccessPath)
					{
						if(url.equals(info.getmPicUrl()))
						{
							isFind = true;
							break;
						}
					}
					if(!isFind)
					{
						AlbumFileUtils.deleteFile(info.getmPicUrl());
					}
				}
				AppConfigUtil.writeToLocalDirectly(AppConfigService.s_DownSuccessList);
			}
		}
	}

	public static boolean isAppForeground(Context context)
	{
		// Returns true only if a running process named like this package has
		// IMPORTANCE_FOREGROUND. A null process list gives false.
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
		if(processInfoList == null)
		{
			return false;
		}
		for(ActivityManager.RunningAppProcessInfo processInfo : processInfoList)
		{
			if(processInfo.processName.equals(context.getPackageName()) && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
			{
				return true;
			}
		}
		return false;
	}

	public static void clear(Context context)
	{
		// Home screen files are handled first, then the cache folders are emptied. The context
		// argument is not used.
		PreJobUtil.deleteHomeScreenFile();
		FolderPath.clearHomeGlassCacheFolder();
		FolderPath.clearEditCacheFolder();
		FolderPath.clearShareCacheFolder();
	}

}
