/*
 * Wraps the SettingStorage singleton with typed accessors and keeps no state of its own, so every
 * SettingInfo sees the same values. Strings go through get and set under fixed keys, with "" as
 * the default and null written as "". Booleans go through the two flag overloads with a default
 * chosen per key. Many methods are other names that forward to one getter or setter. The clear
 * methods remove whole groups of keys so that later reads fall back to their defaults, and only
 * logout also commits.
 */
package com.elnenor.setting;

import android.content.Context;
import android.text.TextUtils;

import com.elnenor.framework.MyApplication;

/**
 * The app's own settings and the signed-in account's local copy, read and written through
 * {@link SettingStorage} ("setting_sp"). The legacy names (GetPoco2Id, Save ...) reach the same
 * entries.
 */
public class SettingInfo
{
	public enum LoginType
	{
		APP, WX, SINA, QQ
	}

	/**
	 * The store is fetched on each call rather than held in a field, so every accessor goes to the
	 * current SettingStorage instance.
	 */
	private static SettingStorage store()
	{
		return SettingStorage.getInstance();
	}

	private static String get(String key)
	{
		// With "" as the default, a missing key reads as empty text, so callers test with
		// TextUtils.isEmpty.
		return store().getString(MyApplication.getApp(), key, "");
	}

	private static void set(String key, String value)
	{
		// null is stored as "", so through get a value set to null and a value never set read
		// alike.
		store().putString(MyApplication.getApp(), key, value == null ? "" : value);
	}

	private static boolean flag(String key, boolean defVal)
	{
		return store().getBoolean(MyApplication.getApp(), key, defVal);
	}

	/**
	 * The third argument only tells this write apart from the two-argument read; callers here pass
	 * true.
	 */
	private static void flag(String key, boolean value, boolean unused)
	{
		store().putBoolean(MyApplication.getApp(), key, value);
	}

	/** With onlyBound, an id or token counts only while both are held (a complete sign-in). */
	private static String bound(String key, boolean onlyBound)
	{
		String value = get(key);
		// The whole sign-in is checked, not only the key asked for. For example, user_id "123"
		// with an empty access_token gives "" for both getUserId(true) and getAccessToken(true),
		// while getUserId(false) still returns "123".
		if(onlyBound && (TextUtils.isEmpty(get("user_id")) || TextUtils.isEmpty(get("access_token"))))
		{
			return "";
		}
		return value;
	}

	// region user mode (static, as the editor calls them)
	public static boolean hasSelectedUserMode()
	{
		return SettingStorage.hasUserMode();
	}

	/**
	 * These are static, so the mode can be read and set without a SettingInfo. Both go straight to
	 * SettingStorage's static methods.
	 */
	public static void setUserMode(AppUserMode mode)
	{
		SettingStorage.setAppUserMode(mode);
	}

	public static void save(Context context)
	{
		// Calls the store's save method, not the commit used by commit() and Save().
		store().save(context);
	}
	// endregion

	// region account
	public String getUserId(boolean onlyBound)
	{
		return bound("user_id", onlyBound);
	}

	public String getUserId()
	{
		// Without the bound check, the stored id comes back even when no access token is held.
		return getUserId(false);
	}

	public String getUserIdText(boolean onlyBound)
	{
		return getUserId(onlyBound);
	}

	/**
	 * GetPoco2Id, getUserIdText and getUserId(boolean) all return the same bound-checked user_id.
	 */
	public String GetPoco2Id(boolean onlyBound)
	{
		return getUserId(onlyBound);
	}

	public void setUserId(String id)
	{
		set("user_id", id);
	}

	public String getAccessToken(boolean onlyBound)
	{
		return bound("access_token", onlyBound);
	}

	public String getToken(boolean onlyBound)
	{
		return getAccessToken(onlyBound);
	}

	public String getUserToken(boolean onlyBound)
	{
		return getAccessToken(onlyBound);
	}

	/**
	 * getToken, getUserToken(boolean) and GetPoco2Token all return the bound-checked access_token.
	 */
	public String GetPoco2Token(boolean onlyBound)
	{
		return getAccessToken(onlyBound);
	}

	public void setAccessToken(String token)
	{
		set("access_token", token);
	}

	/** The cartoon icon name the share and watermark code reads. */
	public String getUserToken()
	{
		// This form with no arguments reads from SettingStorage, not the access_token key that
		// getUserToken(boolean) returns.
		return SettingStorage.getUserToken();
	}

	public String getRefreshToken()
	{
		return get("refresh_token");
	}

	public String GetPoco2RefreshToken()
	{
		return getRefreshToken();
	}

	public void setRefreshToken(String token)
	{
		set("refresh_token", token);
	}

	public String getExpireTime()
	{
		return get("expire_time");
	}

	public void setExpireTime(String time)
	{
		set("expire_time", time);
	}

	public void setLoginActionTime(String time)
	{
		set("login_action_time", time);
	}

	public LoginType getLoginType()
	{
		// The stored text must match an enum name exactly, case included. An empty, unknown or
		// differently cased value gives APP, so after clearLoginInfo the type reads APP.
		String type = get("login_type");
		for(LoginType t : LoginType.values())
		{
			if(t.name().equals(type)) return t;
		}
		return LoginType.APP;
	}

	/**
	 * A null type is stored as "", which getLoginType reads back as APP.
	 */
	public void setLoginType(LoginType type)
	{
		set("login_type", type == null ? "" : type.name());
	}

	public boolean isCommunityLogin()
	{
		// True only for an APP sign-in that holds both user_id and access_token. Any other login
		// type gives false, even with an id stored.
		return getLoginType() == LoginType.APP && !TextUtils.isEmpty(getUserId(true));
	}

	/** The account's name: the nickname a sign-in stores. */
	public String getUserName()
	{
		return getNickname();
	}

	public void setUserName(String name)
	{
		setNickname(name);
	}

	public String getNickname()
	{
		return get("nickname");
	}

	public String getNickName()
	{
		return getNickname();
	}

	public void setNickname(String nickname)
	{
		set("nickname", nickname);
	}

	public String getUserIcon()
	{
		return get("user_icon");
	}

	public String getHeadIconUrl()
	{
		return getUserIcon();
	}

	public void setUserIcon(String url)
	{
		set("user_icon", url);
	}

	public String getSex()
	{
		return get("sex");
	}

	public void setSex(String sex)
	{
		set("sex", sex);
	}

	public String getPhone()
	{
		return get("phone");
	}

	public String getPhoneNumber()
	{
		return getPhone();
	}

	public void setPhone(String phone)
	{
		set("phone", phone);
	}

	public void setPhoneNum(String phone)
	{
		setPhone(phone);
	}

	public String getAreaCode()
	{
		return get("area_code");
	}

	public void setAreaCode(String code)
	{
		set("area_code", code);
	}

	public void setCountryCode(String code)
	{
		setAreaCode(code);
	}

	public String getLocationId()
	{
		return get("location_id");
	}

	public String getLocation()
	{
		return getLocationId();
	}

	public void setLocationId(String id)
	{
		set("location_id", id);
	}

	public String getBirthYear()
	{
		return get("birth_year");
	}

	public void setBirthYear(String year)
	{
		set("birth_year", year);
	}

	public void setBirthdayYear(String year)
	{
		setBirthYear(year);
	}

	public String getBirthMonth()
	{
		return get("birth_month");
	}

	public void setBirthMonth(String month)
	{
		set("birth_month", month);
	}

	public void setBirthdayMonth(String month)
	{
		setBirthMonth(month);
	}

	public String getBirthDay()
	{
		return get("birth_day");
	}

	public void setBirthDay(String day)
	{
		set("birth_day", day);
	}

	public void setBirthdayDay(String day)
	{
		setBirthDay(day);
	}

	public void setThirdBindPhone(boolean bound)
	{
		// This is stored as a boolean through flag, unlike the string fields, and
		// clearThirdBindPhone removes the key outright.
		flag("third_bind_phone", bound, true);
	}

	public void clearThirdBindPhone()
	{
		store().removeEntry(MyApplication.getApp(), "third_bind_phone");
	}

	public String getDatingFieldName()
	{
		return SettingStorage.getDatingFieldName();
	}

	public void setOfflineToken(String token)
	{
		set("offline_token", token);
	}

	public String getPushToken()
	{
		// Reads the offline_token key that setOfflineToken writes.
		return get("offline_token");
	}

	/**
	 * The index is stored as decimal text under message_index, the key that getUnreadCount parses
	 * back.
	 */
	public void setIndex(int index)
	{
		set("message_index", Integer.toString(index));
	}
	// endregion

	// region third-party share accounts
	public String getQqOpenId()
	{
		return get("qq_open_id");
	}

	public void setQqOpenId(String id)
	{
		set("qq_open_id", id);
	}

	public void setQqAccessToken(String token)
	{
		set("qq_access_token", token);
	}

	public void setQqNickname(String name)
	{
		set("qq_nickname", name);
	}

	public void setQqSaveTime(String time)
	{
		set("qq_save_time", time);
	}

	public void setQqAvatar(String url)
	{
		set("qq_avatar", url);
	}

	public void setSinaAccessToken(String token)
	{
		set("sina_access_token", token);
	}

	public void setSinaNickname(String name)
	{
		set("sina_nickname", name);
	}

	public void setSinaUid(String uid)
	{
		set("sina_uid", uid);
	}

	public void setSinaSaveTime(String time)
	{
		set("sina_save_time", time);
	}

	public void setSinaExpiresIn(String expires)
	{
		set("sina_expires_in", expires);
	}

	public void setSinaAvatar(String url)
	{
		set("sina_avatar", url);
	}
	// endregion

	// region camera
	public boolean isSelfMirror()
	{
		// Defaults to true when the key is missing, as after clear() removes it.
		return flag("self_mirror", true);
	}

	public void setSelfMirror(boolean on)
	{
		flag("self_mirror", on, true);
	}

	public boolean isWatermarkPhoto()
	{
		return flag("watermark_photo", true);
	}

	public void setWatermarkPhoto(boolean on)
	{
		flag("watermark_photo", on, true);
	}

	public boolean isWatermarkEnabled()
	{
		return isWatermarkPhoto();
	}

	public boolean isWatermarkOn()
	{
		return isWatermarkPhoto();
	}

	public boolean isVideoQuality()
	{
		// An unset quality flag reads false, so standard quality is the default until it is turned
		// on.
		return flag("video_quality", false);
	}

	public void setVideoQuality(boolean high)
	{
		flag("video_quality", high, true);
	}

	public boolean isPhotoQuality()
	{
		return flag("photo_quality", false);
	}

	public void setPhotoQuality(boolean high)
	{
		flag("photo_quality", high, true);
	}

	public boolean isVideoWatermarkDefault()
	{
		return SettingStorage.isVideoWatermarkDefault();
	}

	public boolean isAutoSave()
	{
		return flag("auto_save", false);
	}

	public boolean isSaveEnabled()
	{
		return isWatermarkPhoto();
	}

	public boolean isPreviewReady()
	{
		return flag("preview_ready", true);
	}

	public boolean isOrientationDisabled()
	{
		return flag("orientation_disabled", false);
	}

	public boolean isAutoFocus()
	{
		return flag("auto_focus", true);
	}

	/** The camera parameters that go with a photo's statistics: quality and mirror flags. */
	public String getReportValue(boolean fromCamera)
	{
		// For a camera photo with photo quality on and mirror off, this gives
		// "camera,hd=1,mirror=0". When fromCamera is false it starts with "album" instead.
		return (fromCamera ? "camera" : "album") + ",hd=" + (isPhotoQuality() ? 1 : 0) + ",mirror=" + (isSelfMirror() ? 1 : 0);
	}
	// endregion

	// region clearing and saving
	public void clearLoginInfo()
	{
		// Removes only the sign-in keys; the nickname, icon and other profile entries stay until
		// clearUserInfo runs.
		for(String key : new String[]{"user_id", "access_token", "refresh_token", "expire_time", "login_type", "login_action_time"})
		{
			store().removeEntry(MyApplication.getApp(), key);
		}
	}

	public void ClearPoco2()
	{
		clearLoginInfo();
	}

	public void resetLoginInfo()
	{
		clearLoginInfo();
	}

	public void clearUserInfo()
	{
		// Removes the profile keys so their getters read "" again.
		for(String key : new String[]{"user_name", "nickname", "user_icon", "sex", "phone", "area_code", "country_code", "location_id", "birth_year", "birth_month", "birth_day"})
		{
			store().removeEntry(MyApplication.getApp(), key);
		}
	}

	public void clearAccountInfo()
	{
		// Sign-in keys are cleared before profile keys, and neither step commits.
		clearLoginInfo();
		clearUserInfo();
	}

	public void logout()
	{
		clearAccountInfo();
		// commit follows the removals so they are written out. Of the clearing methods here,
		// logout is the only one that commits.
		commit();
	}

	/** Puts the app's own settings back to their defaults; the signed-in account stays. */
	public void clear()
	{
		// After removal, each camera flag falls back to its read default: self_mirror,
		// watermark_photo, preview_ready and auto_focus read true, and the others read false.
		for(String key : new String[]{"self_mirror", "watermark_photo", "video_quality", "photo_quality", "auto_save", "preview_ready", "orientation_disabled", "auto_focus"})
		{
			store().removeEntry(MyApplication.getApp(), key);
		}
	}

	public void commit()
	{
		// Commits through the application context, while Save does the same with the caller's
		// context.
		store().commit(MyApplication.getApp());
	}

	public void saveSettings()
	{
		commit();
	}

	public void Save(Context context)
	{
		store().commit(context);
	}
	// endregion

	// region the names older pages use for the same entries
	public void clearUser()
	{
		clearAccountInfo();
	}

	public String GetPocoNick()
	{
		return getNickname();
	}

	public String GetPoco2HeadUrl()
	{
		return getUserIcon();
	}

	public String GetPoco2ExpiresIn()
	{
		return getExpireTime();
	}

	public LoginType GetLoginType()
	{
		return getLoginType();
	}

	public boolean GetOpenCameraState()
	{
		return flag("open_camera", false);
	}

	public boolean GetQualityState()
	{
		return isPhotoQuality();
	}

	public boolean isHighDefinition()
	{
		return isPhotoQuality();
	}

	public void setHighDefinition(boolean on)
	{
		setPhotoQuality(on);
	}

	public boolean isVideoHighDefinition()
	{
		return isVideoQuality();
	}

	public void setVideoHighDefinition(boolean on)
	{
		setVideoQuality(on);
	}

	public boolean isSelfieMirror()
	{
		return isSelfMirror();
	}

	public void setSelfieMirror(boolean on)
	{
		setSelfMirror(on);
	}

	public boolean isWaterMarkEnabled()
	{
		return isWatermarkPhoto();
	}

	public void setWaterMarkEnabled(boolean on)
	{
		setWatermarkPhoto(on);
	}

	public boolean isVideoWaterMarkOn()
	{
		return SettingStorage.isVideoWatermarkDefault();
	}

	public String getVideoWaterMarkId()
	{
		// The video watermark flag from SettingStorage is returned as decimal text.
		return Integer.toString(SettingStorage.getVideoWatermarkFlag());
	}

	public int getUnreadCount(Context context)
	{
		String count = store().getString(context, "message_index", "");
		// An unset or cleared index counts as 0; for example, setIndex(5) stores "5" and this
		// returns 5. Any other text goes to Integer.parseInt and must be numeric.
		return TextUtils.isEmpty(count) ? 0 : Integer.parseInt(count);
	}
	// endregion

	// region account extras the sign-in pages store (added by part "account")
	public void setMobile(String mobile)
	{
		// The mobile number and zone number land in the same phone and area_code keys as setPhone
		// and setAreaCode.
		setPhone(mobile);
	}

	public void setZoneNum(String zoneNum)
	{
		setAreaCode(zoneNum);
	}

	/** The sign-in page's countryName holds the phone number typed (SocialLoginPage), the one the account pages read. */
	public void setCountryName(String name)
	{
		setPhone(name);
	}

	/**
	 * These time and credit values are stored under their own keys, which none of the clear lists
	 * name, so they stay through logout.
	 */
	public void setLoginTime(String time)
	{
		set("login_time", time);
	}

	public void setFreeCredit(String credit)
	{
		set("free_credit", credit);
	}

	public void setLastLoginTime(String time)
	{
		set("last_login_time", time);
	}

	public void setRegTime(String time)
	{
		set("reg_time", time);
	}
	// endregion
}
