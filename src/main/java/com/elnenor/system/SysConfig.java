/*
 * Holds app-wide settings in a static string map that Read fills once from the shared-preferences
 * store "system_config_sp". Save writes the map back only after SetDebug has changed it. Getters
 * read the map directly, so before Read they see it empty and fall back to defaults: the external
 * storage root and "Camera21", which GetAppPath joins. The debug flag swaps the installed version
 * for a fixed test version. GetPhotoSize sizes photos from the heap limit and the quality setting.
 */
package com.elnenor.system;

import android.content.Context;
import android.os.Environment;

import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.MakeBmpV2;

import com.elnenor.setting.SettingInfoMgr;

import java.io.File;
import java.util.HashMap;

//系统配置项
public class SysConfig
{
	protected static boolean s_init;
	protected static boolean s_change;
	protected static final String SDCARD_PATH = "SDCARD_PATH";
	protected static final String APP_FILE_NAME = "APP_FILE_NAME";
	public static final String APP_TEST_VER = "88.8.8";
	protected static final String IS_DEBUG = "IS_DEBUG";
	public static int s_skinColor = 0xff0D0D0D;

	protected static final HashMap<String, String> s_data = new HashMap<String, String>();

	public static synchronized void Read(Context context)
	{
		// s_init turns repeat calls into no-ops, so entries put into the map after the first read
		// are not overwritten by a later Read.
		if(!s_init) {
			CommonUtils.SP_ReadSP(context, "system_config_sp", s_data);
			s_init = true;
		}
	}

	public static synchronized void Save(Context context)
	{
		// Writing needs both a completed Read and a change, so a Save before Read writes nothing.
		if(s_init && s_change) {
			CommonUtils.SP_SaveMap(context, "system_config_sp", s_data);
		}
	}

	public static String GetSDCardPath()
	{
		String ret = s_data.get(SDCARD_PATH);
		if(ret == null || ret.length() <= 0) {
			ret = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return ret;
	}

	public static String GetAppFileName()
	{
		String ret = s_data.get(APP_FILE_NAME);
		if(ret == null || ret.length() <= 0) {
			ret = "Camera21";
		}
		return ret;
	}

	public static String GetAppPath()
	{
		return GetSDCardPath() + File.separator +	GetAppFileName();
	}

	public static synchronized boolean IsDebug()
	{
		String ret = s_data.get(IS_DEBUG);
		// Only the presence of the key counts, not the value stored under it.
		return (ret != null);
	}

	public static synchronized void SetDebug(boolean isdebug)
	{
		if(isdebug) {
			s_data.put(IS_DEBUG, "1");

		} else {
			s_data.remove(IS_DEBUG);
		}
		s_change = true;
	}

	public static String GetAppVer(Context context)
	{
		String ret = null;

		// Unlike GetAppVer2, the debug branch here returns the test version without the ConfigIni
		// suffix. The result is null when context is null or the lookup throws.
		if(IsDebug()) {
			ret = SysConfig.APP_TEST_VER;
		} else {
			if(context != null) {
				try {
					ret = CommonUtils.GetAppVer(context);
					String s = ConfigIni.getMiniVer();
					if(s != null) {
						ret += s;
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	public static String GetAppVer2(Context context)
	{
		String ret = null;

		if(IsDebug()) {
			ret = SysConfig.APP_TEST_VER;
			String s = ConfigIni.getMiniVer();
			if(s != null) {
				ret += s;
			}
		} else {
			if(context != null) {
				try {
					ret = CommonUtils.GetAppVer(context);
					String s = ConfigIni.getMiniVer();
					if(s != null) {
						ret += s;
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	public static String GetAppVerNoSuffix(Context context)
	{
		String ret = null;

		if(IsDebug()) {
			ret = SysConfig.APP_TEST_VER;
		} else {
			ret = CommonUtils.GetAppVer(context);
		}
		return ret;
	}

	public static boolean IsTestVer(String ver)
	{
		// This uses contains rather than equals, so a test version with a suffix appended, as
		// GetAppVer2 returns it, still matches.
		return (ver != null && ver.contains(SysConfig.APP_TEST_VER));
	}

	public static int GetPhotoSize(Context context)
	{
		return GetPhotoSize(context, SettingInfoMgr.GetSettingInfo(context).GetQualityState());
	}

	public static int GetPhotoSize(Context context, boolean high)
	{
		// This is the side of a square image at 4 bytes per pixel that fits in the MEM_SCALE share
		// of the heap limit. If that share is 16777216 bytes, the side is sqrt(4194304) = 2048,
		// halved to 1024 for low quality, and never below 640.
		int ret = (int)Math.sqrt((Runtime.getRuntime().maxMemory() * MakeBmpV2.MEM_SCALE) / 4f);
		if(!high) {
			ret /= 2;
		}
		if(ret < 640) {
			ret = 640;
		}
		return ret;
	}
}
