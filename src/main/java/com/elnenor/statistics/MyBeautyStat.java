/*
 * Static statistics facade that forwards clicks, page starts and ends, shares, material use and
 * campaign joins to StatHelper. onAppForeground stores the application context in a static field,
 * and every call that goes through ctx() then uses that context. The login, logout and register
 * calls take their own context instead. Event names for shares, materials and campaigns are built
 * by joining a fixed prefix with enum constant names and ids. Many public methods are aliases that
 * make the same StatHelper call.
 */
package com.elnenor.statistics;

import android.content.Context;

import app.stat.StatHelper;

/**
 * The app's statistics facade: clicks, pages, shares, materials and camera settings, named by
 * string resources. Everything is recorded through StatHelper (counted on the device).
 */
public class MyBeautyStat
{
	/**
	 * Constant names go into event names unchanged, for example BlogType.instagram gives
	 * "share_instagram".
	 */
	public enum BlogType { 微信好友, 朋友圈, QQ好友, QQ空间, 微博, instagram, twitter, 在一起 }

	public enum MaterialType { 滤镜, 音乐, 水印, 构图线 }

	public enum ActivityEntry { 侧栏页, 分享页 }

	public enum PicFrom { 拍摄, 相册选图 }

	public enum BlurType { 线状, 辐射 }

	public enum CameraType { 前置, 后置 }

	/**
	 * The leading underscore is needed because a Java identifier cannot start with a digit, so 1:1
	 * becomes _1_1.
	 */
	public enum ClipType { _1_1, _3_4, _4_3 }

	public enum CountdownType { 关, _1s, _2s, _3s, _10s }

	public enum FaceType { 无, 我的, 预设脸型1, 预设脸型2, 预设脸型3 }

	public enum FlashlightType { 关, 开, 自动, 手电筒 }

	public enum GuidelineMode { 线框, 蒙层 }

	public enum PicRatioType { _1_1, _3_4, _9_16, full }

	public enum ShadowType { 无, 阴影1, 阴影2, 阴影3, 阴影4 }

	/** camera beauty levels stored with a campaign entry */
	public static class CameraStatInfo
	{
		public String beautyLevel;
		public String shapeLevel;
		public String filterLevel;
		public String makeupLevel;
	}

	/** beauty and face-shape values of a taken photo (UI value × 10) */
	public static class TakePhotoStat
	{
		public FaceType faceType;
		public int smooth, skinColour, toothBeauty, clear, liangyan, quyandai;
		public int bigEye, bijian, biliang, cants, cutFace, eyeDistance, faceLift, fengchun, forehead, jaw, jawbone;
		public int liti, mouthPosition, mouthShape, nasalHeight, nosewing, smallFace, thinNose, zuikuan;
		public boolean vignettePic, blurPic;
		public String filterThemeId, filterId, guidelineId, guidelineThemeId;
		public int filterAlpha;
		public GuidelineMode guidelineMode;
		public FlashlightType flashlight;
		public CountdownType countdown;
		public boolean tapToShoot;
		public CameraType cameraSwitch;
		public PicRatioType ratio;
	}

	/** makeup and shape values of a taken picture (UI value × 10) */
	public static class TakePictureStat
	{
		public int lipStrength, blusherStrength, eyeBrowStrength, shadowStrength;
		public ShadowType shadowType;
		public int shapeValue15, shapeValue16, shapeValue17, shapeValue18, shapeValue19, shapeValue20, shapeValue22;
	}

	public static class StatParams
	{
	}

	public static class VideoStatParams extends StatParams
	{
		public String destroyed;
	}

	/**
	 * This is set only by onAppForeground and is null until that runs. Keeping the application
	 * context means no Activity is held here.
	 */
	private static Context appContext;
	private static String pushToken;

	private static Context ctx()
	{
		return appContext;
	}

	public static void onAppForeground(Context context)
	{
		// A null context keeps the context stored earlier, and the event is still recorded with
		// it.
		if(context != null) appContext = context.getApplicationContext();
		StatHelper.onEvent(appContext, "app_foreground");
	}

	/**
	 * The token is only held in memory here; nothing in this class sends it to StatHelper.
	 */
	public static void setPushToken(String token)
	{
		pushToken = token;
	}

	public static String getPushToken()
	{
		return pushToken;
	}

	/**
	 * onClick, onClickByRes, onEventByRes, trackClick and trackEvent make the same
	 * StatHelper.onEvent call with the resource id.
	 */
	public static void onClick(int res)
	{
		StatHelper.onEvent(ctx(), res);
	}

	public static void onClickByRes(int res)
	{
		StatHelper.onEvent(ctx(), res);
	}

	public static void onEventByRes(int res)
	{
		StatHelper.onEvent(ctx(), res);
	}

	public static void trackClick(int res)
	{
		StatHelper.onEvent(ctx(), res);
	}

	public static void trackEvent(int res)
	{
		StatHelper.onEvent(ctx(), res);
	}

	/**
	 * Each onPageStart-style call should be matched by onPageEnd or onPageEndByRes with the same
	 * resource id.
	 */
	public static void onPageStart(int res)
	{
		StatHelper.onPageStart(ctx(), res);
	}

	public static void onPageStartByRes(int res)
	{
		StatHelper.onPageStart(ctx(), res);
	}

	public static void trackPage(int res)
	{
		StatHelper.onPageStart(ctx(), res);
	}

	public static void trackPageView(int res)
	{
		StatHelper.onPageStart(ctx(), res);
	}

	public static void onPageEnd(int res)
	{
		StatHelper.onPageEnd(ctx(), res);
	}

	public static void onPageEndByRes(int res)
	{
		StatHelper.onPageEnd(ctx(), res);
	}

	public static void onShare(BlogType type, int pageRes)
	{
		StatHelper.onEvent(ctx(), "share_" + type);
	}

	public static void onShareComplete(BlogType type, int pageRes)
	{
		StatHelper.onEvent(ctx(), "share_complete_" + type);
	}

	public static void onShareCompleteByRes(BlogType type, int pageRes)
	{
		onShareComplete(type, pageRes);
	}

	/**
	 * The key is joined by string concatenation, so a null key gives "share_null".
	 */
	public static void trackShare(Object shareKey, int pageRes)
	{
		StatHelper.onEvent(ctx(), "share_" + shareKey);
	}

	/**
	 * Parts are joined with underscores in a fixed order. MaterialType.水印 with id "12" and subId
	 * "3" gives "choose_水印_12_3"; a null id becomes "null".
	 */
	public static void onChooseMaterial(MaterialType type, String id, String subId)
	{
		StatHelper.onEvent(ctx(), "choose_" + type + "_" + id + "_" + subId);
	}

	public static void onUseMaterial(MaterialType type, String id, String subId)
	{
		StatHelper.onEvent(ctx(), "use_" + type + "_" + id + "_" + subId);
	}

	public static void onDownloadMaterial(MaterialType type, Object groupId, Object userId)
	{
		StatHelper.onEvent(ctx(), "download_" + type + "_" + groupId);
	}

	/**
	 * Only entry, action and from go into the event name, in that order.
	 */
	public static void onJoinActivity(ActivityEntry entry, String action, PicFrom from, Object clipType, boolean diy)
	{
		StatHelper.onEvent(ctx(), "join_activity_" + entry + "_" + action + "_" + from);
	}

	public static void onTakePhoto(TakePhotoStat stat)
	{
		StatHelper.onEvent(ctx(), "take_photo");
	}

	/**
	 * This uses the caller's context, so it works before onAppForeground has stored one.
	 */
	public static void recordLogin(Context context)
	{
		StatHelper.onEvent(context, "login");
	}

	public static void onLogout(Context context)
	{
		StatHelper.onEvent(context, "logout");
	}

	public static void onRegisterSuccess(Context context)
	{
		StatHelper.onEvent(context, "register");
	}
}
