package app.dialog;

import android.content.Context;

import com.elnenor.socialitylib.mqttchat.AliyunTokenStore;

public class UserPrefs
{
	/**
	 * @param context
	 * @param userId
	 */
	public static void setUserId(Context context, String userId)
	{
		PrefsHelper.putPref(context, "userid", userId);
	}

	/**
	 * @param context
	 * @param iconUrl
	 */
	public static void setUserIcon(Context context, String iconUrl)
	{
		PrefsHelper.putPref(context, "UserIcon", iconUrl);
	}

	/**
	 * @param context
	 * @param userName
	 */
	public static void setUsername(Context context, String userName)
	{
		PrefsHelper.putPref(context, "username", userName);
	}

	/**
	 * @param context
	 * @param sex
	 */
	public static void setUserSex(Context context, String sex)
	{
		PrefsHelper.putPref(context, "UserSex" + UserPrefs.getUserId(context), sex);
	}

	/**
	 * @param context
	 * @param token
	 */
	public static void setToken(Context context, String token)
	{
		PrefsHelper.putPref(context, "token", token);
	}

	/**
	 * @param context
	 * @param accessKeyId
	 */
	public static void setAccessKeyId(Context context, String accessKeyId)
	{
		PrefsHelper.putPref(context, "accessKeyId", accessKeyId);
	}

	/**
	 * @param context
	 * @param accessKeySecret
	 */
	public static void setAccessKeySecret(Context context, String accessKeySecret)
	{
		PrefsHelper.putPref(context, "accessKeySecret", accessKeySecret);
	}

	/**
	 * @param context
	 * @param securityToken
	 */
	public static void setSecurityToken(Context context, String securityToken)
	{
		PrefsHelper.putPref(context, "SecurityToken", securityToken);
	}

	/**
	 * @param context
	 * @param bucketName
	 */
	public static void setBucketName(Context context, String bucketName)
	{
		PrefsHelper.putPref(context, "BucketName", bucketName);
	}

	/**
	 * @param context
	 * @param endpoint
	 */
	public static void setEndpoint(Context context, String endpoint)
	{
		PrefsHelper.putPref(context, "Endpoint", endpoint);
	}
	
	/**
	 * @param context
	 * @param expiration
	 */
	public static void setExpiration(Context context, String expiration)
	{
		PrefsHelper.putPref(context, "Expiration", expiration);
	}

	/**
	 * @param context
	 * @param appname
	 */
	public static void setAppName(Context context, String appname)
	{
		PrefsHelper.putPref(context, "APPName", appname);
	}

	/**
	 * @param context
	 * @param isTrue
	 */
	public static void setAppNoticeState(Context context, boolean isTrue)
	{
		PrefsHelper.putPref(context, "APPNoticeState", isTrue);
	}

	/**
	 * @param context
	 * @param isTrue
	 */
	public static void setContactState(Context context, boolean isTrue)
	{
		PrefsHelper.putPref(context, "constactstate", isTrue);
	}

	/**
	 * @param context
	 * @param isTrue
	 */
	public static void setSameContactState(Context context, boolean isTrue)
	{
		PrefsHelper.putPref(context, "sameconstactstate", isTrue);
	}

	/**
	 * @param context
	 * @param IntroduceText
	 */
	public static void setIntroduceText(Context context, String IntroduceText)
	{
		PrefsHelper.putPref(context, "IntroduceText", IntroduceText);
	}


	/**
	 * @param context
	 * @param latitude
	 */
	public static void setLatitude(Context context, String latitude)
	{
		PrefsHelper.putPref(context, "Latitude", latitude);
	}

	/**
	 * @param context
	 * @param longitude
	 */
	public static void setLongitude(Context context, String longitude)
	{
		PrefsHelper.putPref(context, "Longitude", longitude);
	}

	/**
	 * @param context
	 * @param count
	 */
	public static void setMessageNewsCount(Context context, int count)
	{
		PrefsHelper.putPref(context, "MessageNewsCount", count);
	}

	/**
	 * @param context
	 * @return
	 */
	public static String getUserId(Context context)
	{
		return (String)PrefsHelper.getPref(context, "userid", "");
	}

	/**
	 * @param context
	 * @return
	 */
	public static String getUserIcon(Context context)
	{
		return (String)PrefsHelper.getPref(context, "UserIcon", "");
	}

	/**
	 * @param context
	 * @return
	 */
	public static String getUsername(Context context)
	{
		return (String)PrefsHelper.getPref(context, "username", "");
	}

	/**
	 * @param context
	 * @return
	 */
	public static String getToken(Context context)
	{
		return (String) PrefsHelper.getPref(context, "token", "");
	}

	/**
	 * @param context
	 * @return
	 */
	public static String getAccessKeyId(Context context)
	{
		return (String) PrefsHelper.getPref(context, "accessKeyId", "");
	}

	/**
	 * @param context
	 * @return
	 */
	public static String getAccessKeySecret(Context context)
	{
		return (String) PrefsHelper.getPref(context, "accessKeySecret", "");
	}

	/**
	 * @param context
	 * @return
	 */
	public static String getSecurityToken(Context context)
	{
		return (String) PrefsHelper.getPref(context, "SecurityToken", "");
	}

	/**
	 * @param context
	 * @return
	 */
	public static String getBucketName(Context context)
	{
		return (String) PrefsHelper.getPref(context, "BucketName", "");
	}

	/**
	 * @param context
	 * @return
	 */
	public static String getEndpoint(Context context)
	{
		return (String) PrefsHelper.getPref(context, "Endpoint", "");
	}

	/**
	 * @param context
	 * @return
	 */
	public static String getExpiration(Context context)
	{
		return (String) PrefsHelper.getPref(context, "Expiration", "");
	}

	/**
	 * @param context
	 * @return
	 */
	public static String getCartoonIcon(Context context)
	{
		return (String) PrefsHelper.getPref(context, "cartoonIcon", "");
	}

	/**
	 * @param context
	 * @return
	 */
	public static String getCartoonIconWithoutBg(Context context)
	{
		return (String) PrefsHelper.getPref(context, "cartoonIconWithoutBg", "");
	}

	/**
	 * @param context
	 * @return
	 */
	public static String getUserSex(Context context)
	{
		return (String) PrefsHelper.getPref(context, "UserSex" + UserPrefs.getUserId(context), "");
	}

	/**
	 * @param context
	 * @return
	 */
	public static boolean isAppNoticeState(Context context)
	{
		return (Boolean) PrefsHelper.getPref(context, "APPNoticeState", true);
	}

	/**
	 * @param context
	 * @return
	 */
	public static boolean isSoundState(Context context)
	{
		return (Boolean) PrefsHelper.getPref(context, "soundstate", true);
	}

	/**
	 * @param context
	 * @return
	 */
	public static boolean isContactState(Context context)
	{
		return (Boolean) PrefsHelper.getPref(context, "constactstate", false);
	}

	/**
	 * @param context
	 * @return
	 */
	public static boolean isSameContactState(Context context)
	{
		return (Boolean) PrefsHelper.getPref(context, "sameconstactstate", false);
	}

	/**
	 * @param context
	 * @return
	 */
	public static String getIntroduceText(Context context)
	{
		return (String) PrefsHelper.getPref(context, "IntroduceText", "");
	}

	/**
	 * @param context
	 * @return
	 */
	public static String getLatitude(Context context)
	{
		return (String) PrefsHelper.getPref(context, "Latitude", "");
	}

	/**
	 * @param context
	 * @return
	 */
	public static String getLongitude(Context context)
	{
		return (String) PrefsHelper.getPref(context, "Longitude", "");
	}

	/**
	 * @param context
	 * @return
	 */
	public static int getMessageNewsCount(Context context)
	{
		return (Integer) PrefsHelper.getPref(context, "MessageNewsCount", 0);
	}

	/**
	 * @param context
	 * @param isTrue
	 */
	public static void setSoundState(Context context, boolean isTrue)
	{
		PrefsHelper.putPref(context, "soundstate", isTrue);
	}

	/**
	 * @param context
	 * @param cartoonIcon
	 */
	public static void setCartoonIcon(Context context, String cartoonIcon)
	{
		PrefsHelper.putPref(context, "cartoonIcon", cartoonIcon);
	}

	/**
	 * @param context
	 * @param cartoonIconWithoutBg
	 */
	public static void setCartoonIconWithoutBg(Context context, String cartoonIconWithoutBg)
	{
		PrefsHelper.putPref(context, "cartoonIconWithoutBg", cartoonIconWithoutBg);
	}

	/**
	 * @param context
	 * @return
	 */
	public static boolean isShowCartoonState(Context context)
	{
		return (Boolean) PrefsHelper.getPref(context, "showCartoonstate", false);
	}

	/**
	 * @param context
	 * @param isTrue
	 */
	public static void setShowCartoonState(Context context, boolean isTrue)
	{
		PrefsHelper.putPref(context, "showCartoonstate", isTrue);
	}

	/**
	 * @param context
	 * @return
	 */
	public static boolean isShowRadioNewIcon(Context context)
	{
		return (Boolean) PrefsHelper.getPref(context, "showRadioNewIcon", false);
	}

	/**
	 * @param context
	 * @param isTrue
	 */
	public static void setShowRadioNewIcon(Context context, boolean isTrue)
	{
		PrefsHelper.putPref(context, "showRadioNewIcon", isTrue);
	}

	/**
	 * @param context
	 * @return
	 */
	public static String getEmotionId(Context context)
	{
		return (String) PrefsHelper.getPref(context, "EmotionId" + UserPrefs.getUserId(context), "");
	}

	/**
	 * @param context
	 * @param emotionId
	 */
	public static void setEmotionId(Context context, String emotionId)
	{
		PrefsHelper.putPref(context, "EmotionId" + UserPrefs.getUserId(context), emotionId);
	}

	/**
	 * @param context
	 * @param isTrue
	 */
	public static void setVibrateState(Context context, boolean isTrue)
	{
		PrefsHelper.putPref(context, "vibratestate", isTrue);
	}

	/**
	 * @param context
	 * @return
	 */
	public static boolean isVibrateState(Context context)
	{
		return (Boolean) PrefsHelper.getPref(context, "vibratestate", true);
	}

	/**
	 * @param context
	 * @param baseUrl
	 */
	public static void setAppVersion(Context context, String baseUrl)
	{
		PrefsHelper.putPref(context, "APPVersion", baseUrl);
	}

	/**
	 * @param context
	 * @param environment
	 */
	public static void setAppEnvironment(Context context, String environment)
	{
		PrefsHelper.putPref(context, "APPEnviroment", environment);
	}

	/**
	 * @param context
	 * @param count
	 */
	public static void setOpusCommentCount(Context context, int count)
	{
		PrefsHelper.putPref(context, "OpusCommentCount", count);
	}

	/**
	 * @param context
	 * @return
	 */
	public static int getOpusCommentCount(Context context)
	{
		return (Integer) PrefsHelper.getPref(context, "OpusCommentCount", 0);
	}

	/**
	 * @param context
	 * @param count
	 */
	public static void setOpusLikeCount(Context context, int count)
	{
		PrefsHelper.putPref(context, "OpusLikeCount", count);
	}

	/**
	 * @param context
	 * @return
	 */
	public static int getOpusLikeCount(Context context)
	{
		return (Integer) PrefsHelper.getPref(context, "OpusLikeCount", 0);
	}

	/**
	 * @param context
	 * @return
	 */
	public static boolean isBanTalk(Context context)
	{
		return (Boolean) PrefsHelper.getPref(context, "IsBanTalk" + UserPrefs.getUserId(context), false);
	}

	/**
	 * @param context
	 * @param flag
	 */
	public static void setBanTalk(Context context, boolean flag)
	{
		PrefsHelper.putPref(context, "IsBanTalk" + UserPrefs.getUserId(context), flag);
	}

	/**
	 * @param context
	 * @param info
	 */
	public static void setBanTalkInfo(Context context, String info)
	{
		PrefsHelper.putPref(context, "BanTalkInfo" + UserPrefs.getUserId(context), info);
	}

	/**
	 * @param context
	 * @return
	 */
	public static String getBanTalkInfo(Context context)
	{
		return (String) PrefsHelper.getPref(context, "BanTalkInfo" + UserPrefs.getUserId(context), "");
	}

	/**
	 * @param context
	 * @param count
	 */
	public static void setIncomeCount(Context context, int count)
	{
		PrefsHelper.putPref(context, "IncomeCount", count);
	}

	/**
	 * @param context
	 * @return
	 */
	public static int getIncomeCount(Context context)
	{
		return (Integer) PrefsHelper.getPref(context, "IncomeCount", 0);
	}

	/**
	 * @param context
	 * @param flag
	 */
	public static void setAutoPlay(Context context, boolean flag)
	{
		PrefsHelper.putPref(context, "IsAutoPlay", flag);
	}

	/**
	 * @param context
	 * @return
	 */
	public static boolean isAutoPlay(Context context)
	{
		return (Boolean) PrefsHelper.getPref(context, "IsAutoPlay", false);
	}

	/**
	 * @param context
	 * @param microState
	 */
	public static void setMicroState(Context context, int microState)
	{
		PrefsHelper.putPref(context, "microState", microState);
	}

	/**
	 * @param context
	 * @return
	 */
	public static int getMicroState(Context context)
	{
		return (Integer) PrefsHelper.getPref(context, "microState", 1);
	}

	/**
	 * @param context
	 * @return
	 */
	public static String getVoiceAppId(Context context)
	{
		return (String) PrefsHelper.getPref(context, "voiceAppId", "");
	}

	/**
	 * @param context
	 * @param voiceAppId
	 */
	public static void setVoiceAppId(Context context, String voiceAppId)
	{
		PrefsHelper.putPref(context, "voiceAppId", voiceAppId);
	}

	/**
	 * @param context
	 * @return
	 */
	public static boolean isSettingUserTips(Context context)
	{
		return (Boolean) PrefsHelper.getPref(context, "SettingUserTips", true);
	}

	/**
	 * @param context
	 * @param isTrue
	 */
	public static void setSettingUserTips(Context context, boolean isTrue)
	{
		PrefsHelper.putPref(context, "SettingUserTips", isTrue);
	}

	/**
	 * @param context
	 * @return
	 */
	public static boolean isSettingCameraTips(Context context)
	{
		return (Boolean) PrefsHelper.getPref(context, "SettingCameraTips", true);
	}

	/**
	 * @param context
	 * @param isTrue
	 */
	public static void setSettingCameraTips(Context context, boolean isTrue)
	{
		PrefsHelper.putPref(context, "SettingCameraTips", isTrue);
	}

	/**
	 * 是否需要认证
	 * @param context
	 * @param needIdentify
	 */
	public static void setNeedIdentify(Context context, boolean needIdentify)
	{
		PrefsHelper.putPref(context, "IsNeedIdentify" + UserPrefs.getUserId(context), needIdentify);
	}

	/**
	 * @param context
	 * @return
	 */
	public static boolean isNeedIdentify(Context context)
	{
		return (Boolean) PrefsHelper.getPref(context, "IsNeedIdentify" + UserPrefs.getUserId(context), false);
	}

	/**
	 * 设置认证状态
	 * @param context
	 * @param identifyState
	 */
	public static void setIdentifyState(Context context, int identifyState)
	{
		PrefsHelper.putPref(context, "IdentifyState" + getUserId(context), identifyState);
	}

	/**
	 * 获取认证状态
	 * @param context
	 * @return
	 */
	public static int getIdentifyState(Context context)
	{
		return (Integer) PrefsHelper.getPref(context, "IdentifyState" + getUserId(context), 0);
	}

	/**
	 * @param context
	 * @param needToGetFlower
	 */
	public static void setNeedToGetFlower(Context context, boolean needToGetFlower)
	{
		PrefsHelper.putPref(context, "IsNeedToGetFlower" + getUserId(context), needToGetFlower);
	}

	/**
	 * @param context
	 * @return
	 */
	public static boolean isNeedToGetFlower(Context context)
	{
		return (Boolean) PrefsHelper.getPref(context, "IsNeedToGetFlower" + getUserId(context), true);
	}

	/**
	 * 设置会员过期时间
	 * @param context
	 * @param expireTime
     */
	public static void setVipExpireTime(Context context, int expireTime)
	{
		PrefsHelper.putPref(context, "vip_expire_time" + getUserId(context), expireTime);
	}

	/**
	 * 获取会员过期时间
	 * @param context
	 * @return vip过期时间，未设置时为-1
     */
	public static int getVipExpireTime(Context context)
	{
		return (Integer) PrefsHelper.getPref(context, "vip_expire_time" + getUserId(context), -1);
	}

	/**
	 * 是否Vip
	 * @param context
	 * @param isVip
     */
	public static void setVip(Context context, boolean isVip)
	{
		PrefsHelper.putPref(context, "IsVip" + getUserId(context), isVip);
	}

	/**
	 * 是否Vip
	 * @param context
	 * @return
     */
	public static boolean isVip(Context context)
	{
		return (Boolean) PrefsHelper.getPref(context, "IsVip" + getUserId(context), false);
	}

	/**
	 * 显示到期时间
	 * @param context
	 * @return
     */
	public static String getShowExpireTime(Context context)
	{
		return (String) PrefsHelper.getPref(context, "show_expire_time" + getUserId(context), "");
	}

	/**
	 * 显示到期时间
	 * @param context
	 * @param showExpireTime
     */
	public static void setShowExpireTime(Context context, String showExpireTime)
	{
		PrefsHelper.putPref(context, "show_expire_time" + getUserId(context), showExpireTime);
	}

	/**
	 * @param context
	 * @param sexual
     */
	public static void setUserSexual(Context context, int sexual)
	{
		PrefsHelper.putPref(context, "UserSexual" + getUserId(context), sexual);
	}

	/**
	 * @param context
	 * @return
     */
	public static int getUserSexual(Context context)
	{
		return (Integer) PrefsHelper.getPref(context, "UserSexual" + getUserId(context), 0);
	}

	/**
	 * @param context
	 * @return
     */
	public static int getAbnormalEndCall(Context context)
	{
		return (Integer) PrefsHelper.getPref(context, "AbnormalEndCall" + getUserId(context), 0);
	}

	/**
	 * @param context
	 * @param isAbnormalEndCall
     */
	public static void setAbnormalEndCall(Context context, int isAbnormalEndCall)
	{
		PrefsHelper.putPref(context, "AbnormalEndCall" + getUserId(context), isAbnormalEndCall);
	}

	/**
	 * @param context
	 * @return
     */
	public static String getIllegalAvatarUrl(Context context)
	{
		return (String) PrefsHelper.getPref(context, "IllegalAvatarUrl" + getUserId(context), "");
	}

	/**
	 * @param context
	 * @param avatarPath
     */
	public static void setIllegalAvatarUrl(Context context, String avatarPath)
	{
		PrefsHelper.putPref(context, "IllegalAvatarUrl" + getUserId(context), avatarPath);
	}

	/**
	 * @param context
	 * @return
     */
	public static boolean isAvatarIllegal(Context context)
	{
		return (Boolean) PrefsHelper.getPref(context, "IsAvatarIllegal" + getUserId(context), false);
	}

	/**
	 * @param context
	 * @param avatarIllegal
     */
	public static void setAvatarIllegal(Context context, boolean avatarIllegal)
	{
		PrefsHelper.putPref(context, "IsAvatarIllegal" + getUserId(context), avatarIllegal);
	}

	/**
	 * @param context
	 * @param isTrue
	 */
	public static void setVideoMute(Context context, boolean isTrue)
	{
		PrefsHelper.putPref(context, "IsVideoMute", isTrue);
	}

	/**
	 * @param context
	 * @return
	 */
	public static boolean isVideoMute(Context context)
	{
		return (Boolean) PrefsHelper.getPref(context, "IsVideoMute", true);
	}

	/**
	 * @param context
	 */
	public static void clearUserData(Context context)
	{
		AppCache.clearMineCaches(context);
		PrefsHelper.remove(context, "token");
		PrefsHelper.remove(context, "accessKeyId");
		PrefsHelper.remove(context, "IntroduceText");
		PrefsHelper.remove(context, "UserIcon");
		PrefsHelper.remove(context, "APPNoticeState");
		PrefsHelper.remove(context, "DateNoticeState");
		PrefsHelper.remove(context, "sameconstactstate");
		PrefsHelper.remove(context, "constactstate");
		PrefsHelper.remove(context, "MessageNewsCount");
		PrefsHelper.remove(context, "username");
		PrefsHelper.remove(context, "vibratestate");
		PrefsHelper.remove(context, "soundstate");
		PrefsHelper.remove(context, "IsAutoPlay");
		PrefsHelper.remove(context, "OpusCommentCount");
		PrefsHelper.remove(context, "OpusLikeCount");
		PrefsHelper.remove(context, "IncomeCount");
		PrefsHelper.remove(context, "cartoonIcon");
		PrefsHelper.remove(context, "cartoonIconWithoutBg");
		PrefsHelper.remove(context, "showCartoonstate");
		PrefsHelper.remove(context, "IsBanTalk" + getUserId(context));
		PrefsHelper.remove(context, "BanTalkInfo" + getUserId(context));
		PrefsHelper.remove(context, "IsNeedIdentify" + getUserId(context));
		PrefsHelper.remove(context, "IsVip" + getUserId(context));
		PrefsHelper.remove(context, "userid");
		AliyunTokenStore.clearToken(context);
	}

	/**
	 * @param context
	 * @param tipsType
     */
	public static void addHelpFlag(Context context, String tipsType)
	{
		String helpFlag = (String) PrefsHelper.getPref(context, "HelpFlag", "");
		if(helpFlag.indexOf(tipsType + ":") == -1)
		{
			helpFlag = helpFlag + tipsType + ":";
			PrefsHelper.putPref(context, "HelpFlag", helpFlag);
		}
	}

	/**
	 * @param context
	 * @param tipsType
     * @return
     */
	public static boolean isHelpNotShown(Context context, String tipsType)
	{
		String helpFlag = (String) PrefsHelper.getPref(context, "HelpFlag", "");
		return helpFlag.indexOf(tipsType + ":") == -1;
	}

	/**
	 * @param context
	 * @return
	 */
	public static String getShowEditCartoonHeader(Context context)
	{
		return (String) PrefsHelper.getPref(context, "SHOW_EDIT_CARTOON_HEADER" + getUserId(context), "");
	}

	/**
	 * @param context
	 * @param cartoonIcon
	 */
	public static void setShowEditCartoonHeader(Context context, String cartoonIcon)
	{
		PrefsHelper.putPref(context, "SHOW_EDIT_CARTOON_HEADER" + getUserId(context), cartoonIcon);
	}

	/*
	 * @param context
	 * @param flag
     */
	public static void setHasVirtualAvatar(Context context, boolean flag)
	{
		PrefsHelper.putPref(context, "HasVirtualAvatar" + getUserId(context), flag);
	}

	/**
	 * @param context
	 * @return
	 */
	public static boolean hasVirtualAvatar(Context context)
	{
		return (Boolean) PrefsHelper.getPref(context, "HasVirtualAvatar" + getUserId(context), false);
	}

	/**
	 * @param context
	 * @param matchMode
     */
	public static void setMatchMode(Context context, int matchMode)
	{
		PrefsHelper.putPref(context, "MatchMode" + getUserId(context), matchMode);
	}

	/**
	 * @param context
	 * @return
     */
	public static int getMatchMode(Context context)
	{
		return (Integer) PrefsHelper.getPref(context, "MatchMode" + getUserId(context), 0);
	}

	/**
	 * @param context
	 * @param matchCallSex
     */
	public static void setMatchCallSex(Context context, int matchCallSex)
	{
		PrefsHelper.putPref(context, "MatchCallSex" + getUserId(context), matchCallSex);
	}

	/**
	 * @param context
	 * @return
     */
	public static int getMatchCallSex(Context context)
	{
		return (Integer) PrefsHelper.getPref(context, "MatchCallSex" + getUserId(context), -1);
	}

	/**
	 * @param context
	 * @param matchPriorMode
     */
	public static void setMatchPriorMode(Context context, int matchPriorMode)
	{
		PrefsHelper.putPref(context, "MatchPriorMode" + getUserId(context), matchPriorMode);
	}

	/**
	 * @param context
	 * @return
     */
	public static int getMatchPriorMode(Context context)
	{
		return (Integer) PrefsHelper.getPref(context, "MatchPriorMode" + getUserId(context), 0);
	}

	/**
	 * @param context
	 * @param matchSex
     */
	public static void setMatchSex(Context context, int matchSex)
	{
		PrefsHelper.putPref(context, "MatchSex" + getUserId(context), matchSex);
	}

	/**
	 * @param context
	 * @return
     */
	public static int getMatchSex(Context context)
	{
		return (Integer) PrefsHelper.getPref(context, "MatchSex" + getUserId(context), -1);
	}

	/**
	 * @param context
	 * @param matchSameLocation
     */
	public static void setMatchSameLocation(Context context, boolean matchSameLocation)
	{
		PrefsHelper.putPref(context, "MatchSameLocation", matchSameLocation);
	}

	/**
	 * @param context
	 * @return
     */
	public static boolean isMatchSameLocation(Context context)
	{
		return (Boolean) PrefsHelper.getPref(context, "MatchSameLocation", false);
	}

	/**
	 * @param context
	 * @param maxAge
     */
	public static void setMaxAge(Context context, int maxAge)
	{
		PrefsHelper.putPref(context, "MaxAge", maxAge);
	}

	/**
	 * @param context
	 * @return
     */
	public static int getMaxAge(Context context)
	{
		return (Integer) PrefsHelper.getPref(context, "MaxAge", 38);
	}

	/**
	 * @param context
	 * @param minAge
     */
	public static void setMinAge(Context context, int minAge)
	{
		PrefsHelper.putPref(context, "MinAge", minAge);
	}

	/**
	 * @param context
	 * @return
     */
	public static int getMinAge(Context context)
	{
		return (Integer) PrefsHelper.getPref(context, "MinAge", 16);
	}

	/**
	 * @param context
	 * @param certificationTips
     */
	public static void setShowTips(Context context, boolean certificationTips)
	{
		PrefsHelper.putPref(context, "isShowTips" + getUserId(context), certificationTips);
	}

	/**
	 * @param context
	 * @return
     */
	public static boolean isShowTips(Context context)
	{
		return (Boolean) PrefsHelper.getPref(context, "isShowTips" + getUserId(context), true);
	}

	/**
	 * @param context
	 * @param infoToFill
     */
	public static void setMineEditInfoTips(Context context, boolean infoToFill)
	{
		PrefsHelper.putPref(context, "MineEditInfoTips" + getUserId(context), infoToFill);
	}

	/**
	 * @param context
	 * @return
     */
	public static boolean isMineEditInfoTips(Context context)
	{
		return (Boolean) PrefsHelper.getPref(context, "MineEditInfoTips" + getUserId(context), false);
	}

	/**
	 * @param context
	 * @param nextToFillTime
     */
	public static void setMineInfoNextToFillTime(Context context, long nextToFillTime)
	{
		PrefsHelper.putPref(context, "MineInfoNextToFillTime" + getUserId(context), nextToFillTime);
	}

	/**
	 * @param context
	 * @return
     */
	public static long getMineInfoNextToFillTime(Context context)
	{
		return (Long) PrefsHelper.getPref(context, "MineInfoNextToFillTime" + getUserId(context), 0L);
	}

	/**
	 * @param context
	 * @param identify
	 */
	public static void setOnlyMatchIdentify(Context context, int identify)
	{
		PrefsHelper.putPref(context, "OnlyMatchIdentify" + UserPrefs.getUserId(context), identify);
	}

	/**
	 * @param context
	 * @return
	 */
	public static int getOnlyMatchIdentify(Context context)
	{
		return (Integer) PrefsHelper.getPref(context, "OnlyMatchIdentify" + UserPrefs.getUserId(context), 0);
	}

	/**
	 * @param context
	 * @param isTrue
     */
	public static void setCurrentTime(Context context, int isTrue)
	{
		PrefsHelper.putPref(context, "CurrentTime" + UserPrefs.getUserId(context), isTrue);
	}

	/**
	 * @param context
	 * @return
     */
	public static int getCurrentTime(Context context)
	{
		return (Integer) PrefsHelper.getPref(context, "CurrentTime" + UserPrefs.getUserId(context), 0);
	}

	/**
	 * @param context
	 * @param from
     */
	public static void setFrom(Context context, int from)
	{
		PrefsHelper.putPref(context, "From", from);
	}

	/**
	 * @param context
	 * @return
     */
	public static boolean isFillInfo(Context context)
	{
		return (Boolean) PrefsHelper.getPref(context, "IsFillInfo" + getUserId(context), false);
	}

	/**
	 * @param context
	 * @param isFillInfo
     */
	public static void setFillInfo(Context context, boolean isFillInfo)
	{
		PrefsHelper.putPref(context, "IsFillInfo" + getUserId(context), isFillInfo);
	}

	/**
	 * @param context
	 * @return
     */
	public static boolean isFillFriendField(Context context)
	{
		return (Boolean) PrefsHelper.getPref(context, "IsFillFriendField" + getUserId(context), false);
	}

	/**
	 * @param context
	 * @param isFillInfo
     */
	public static void setFillFriendField(Context context, boolean isFillInfo)
	{
		PrefsHelper.putPref(context, "IsFillFriendField" + getUserId(context), isFillInfo);
	}


	/**
	 * @param context
	 * @param level
     */
	public static void setVipLevel(Context context, int level)
	{
		PrefsHelper.putPref(context, "VipLevel", level);
	}

	/**
	 * @param context
	 * @param id
     */
	public static void setFavoriteId(Context context, int id)
	{
		PrefsHelper.putPref(context, "FavoriteId" + getUserId(context), id);
	}

	/**
	 * @param context
	 * @return
     */
	public static int getFavoriteId(Context context)
	{
		return (Integer) PrefsHelper.getPref(context, "FavoriteId" + getUserId(context), 0);
	}

	/**
	 * @param context
	 * @param flag
     */
	public static void setOnlyCertify(Context context, boolean flag)
	{
		PrefsHelper.putPref(context, "IsOnlyCertify" + getUserId(context), flag);
	}

	/**
	 * @param context
	 * @return
     */
	public static boolean isOnlyCertify(Context context)
	{
		return (Boolean) PrefsHelper.getPref(context, "IsOnlyCertify" + getUserId(context), false);
	}

	/**
	 * @param context
	 * @param voiceAutoPlay
     */
	public static void setVoiceAutoPlay(Context context, boolean voiceAutoPlay)
	{
		PrefsHelper.putPref(context, "VoiceAutoPlay", voiceAutoPlay);
	}

	/**
	 * @param context
	 * @return
     */
	public static boolean isVoiceAutoPlay(Context context)
	{
		return (Boolean) PrefsHelper.getPref(context, "VoiceAutoPlay", false);
	}

	/** The phone number bound to the account ("" for none). */
	public static String getBoundPhone(Context context)
	{
		return (String)PrefsHelper.getPref(context, "bound_phone" + UserPrefs.getUserId(context), "");
	}

	public static void setBoundPhone(Context context, String phone)
	{
		PrefsHelper.putPref(context, "bound_phone" + UserPrefs.getUserId(context), phone);
	}

	/** The user chose to skip binding a phone. */
	public static boolean isBindSkipped(Context context)
	{
		return (Boolean)PrefsHelper.getPref(context, "bind_skipped" + UserPrefs.getUserId(context), false);
	}

	public static void setBindSkipped(Context context, boolean skipped)
	{
		PrefsHelper.putPref(context, "bind_skipped" + UserPrefs.getUserId(context), skipped);
	}

	/** The bound phone has to be confirmed again. */
	public static boolean isBindExpired(Context context)
	{
		return (Boolean)PrefsHelper.getPref(context, "bind_expired" + UserPrefs.getUserId(context), false);
	}

	public static void setBindExpired(Context context, boolean expired)
	{
		PrefsHelper.putPref(context, "bind_expired" + UserPrefs.getUserId(context), expired);
	}

	/** The user has a profile picture. */
	public static boolean hasAvatar(Context context)
	{
		return !android.text.TextUtils.isEmpty(getUserIcon(context));
	}

	/** The app may show its small (floating) call window over other apps. */
	public static boolean hasSmallWindowPermission(Context context)
	{
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
		{
			return true;
		}
		return context != null && android.provider.Settings.canDrawOverlays(context);
	}

	/** The profile picture was checked (true) or waits for the check (false). */
	public static void setAvatarChecked(Context context, boolean checked)
	{
		PrefsHelper.putPref(context, "avatar_checked" + UserPrefs.getUserId(context), checked);
	}

	public static boolean isAvatarChecked(Context context)
	{
		return (Boolean)PrefsHelper.getPref(context, "avatar_checked" + UserPrefs.getUserId(context), true);
	}

	/** The text greeting a new chat partner. */
	public static void setGreetingContent(Context context, String content)
	{
		PrefsHelper.putPref(context, "greeting_content" + UserPrefs.getUserId(context), content);
	}

	public static String getGreetingContent(Context context)
	{
		return (String)PrefsHelper.getPref(context, "greeting_content" + UserPrefs.getUserId(context), "");
	}

	/** The user has edited the profile. */
	public static void setInfoEdited(Context context, boolean edited)
	{
		PrefsHelper.putPref(context, "info_edited" + UserPrefs.getUserId(context), edited);
	}

	public static boolean isInfoEdited(Context context)
	{
		return (Boolean)PrefsHelper.getPref(context, "info_edited" + UserPrefs.getUserId(context), false);
	}
}
