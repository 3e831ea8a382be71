/*
 * Integer IDs for the app's sites. Together they use each value from 0x01 to 0x28 exactly once, so
 * the next free value is 0x29. The listing is not in numeric order, so read the whole table before
 * you reuse or add a value.
 */
package com.elnenor.framework;

public class SiteID
{
	public static final int HOME =						0x01;
	public static final int CAMERA = 					0x02;
	public static final int SETTING =					0x03;
	public static final int BOOT_IMG =					0x04;

	public static final int EDIT = 						0x05;
	public static final int CLIP = 						0x06;
	public static final int ADJUST = 					0x07;
	public static final int MODIFIEDFACE =				0x08;
	public static final int FILTER = 					0x09;
	public static final int HEIGHTEN =					0x0A;
	public static final int ContentCenter = 			0x0B;
	/**
	 * ContentCenterDetial takes 0x28, the highest value in the table, even though it is listed
	 * among the low values.
	 */
	public static final int ContentCenterDetial = 		0x28;
	public static final int FacesShapeIntroduced =		0x0C;
	public static final int MaleSolicitationOrderPage =	0x0D;
	public static final int ActivityDetailPage = 		0x0E;
	public static final int ConfirmJoinActivityPage = 	0x0F;
	public static final int SETTING_WATERMARK =			0x10;
	public static final int SETTING_PAGE_SUGEST =		0x11;
	/**
	 * ALBUM (0x14), WEBVIEWPAGE (0x13) and ALBUM_VIEW_BIG_PHOTO (0x12) are listed in descending
	 * order.
	 */
	public static final int ALBUM =						0x14;
	public static final int WEBVIEWPAGE =				0x13;
	public static final int ALBUM_VIEW_BIG_PHOTO =		0x12;
	public static final int BOOT_GUIDE_PAGE =			0x15;
	public static final int LOGIN =						0x16;
	public static final int REGISTER =					0x17;
	public static final int FORGET_PASSWORD =			0x18;
	public static final int RESET_NEW_PASSWORD =		0x19;
	public static final int CHOOSE_COUNTRY_AREA_CODE =	0x1A;
	public static final int SETTING_NICK_NAME =			0x1B;
	public static final int SETTING_LOCATION =			0x1C;
	public static final int COMPLETE_USER_INFO =		0x1D;
	public static final int CLIP_HEAD_ICON =			0x1E;
	public static final int SETTING_BEAUTY_LOGIN =		0x1F;
	public static final int SETTING_THIRD_LOGIN =		0x20;
	public static final int SETTING_SEX =				0x21;
	public static final int USER_INFO_CENTER =			0x22;
	public static final int BOOT_AD =					0x23;
	public static final int FULL_SCREEN_AD =			0x24;
	public static final int ACTIVITY_SET =				0x25;
	/**
	 * PREVIEW (0x27) is listed before ACCUSATION (0x26).
	 */
	public static final int PREVIEW =					0x27;
	public static final int ACCUSATION =				0x26;

}
