/*
 * Integer event codes. The values are not consecutive (0x01-0x03, 0x0A-0x0E, 0x14, 0x16, 0x64), so
 * check a new code against every existing one before using it.
 */
package com.elnenor.framework;

public class EventID
{
	public static final int BUSINESS_CLOUD_OK = 0x01;
	public static final int LIGHT_EFFECT_CLOUD_OK = 0x02;
	public static final int FILTER_CLOUD_OK = 0x03;
	public static final int AD_CLOUD_OK = 0x16;


	public static final int SAVE_BEAUTY_SHAPE_DATA = 0x0A;
	public static final int CHECK_BEAUTY_SHAPE_NEED_RESET_DATA = 0x0B;
	public static final int CHECK_BEAUTY_SHAPE_NEED_SAVE_DATA = 0x0C;

	public static final int PREVIEW_SAVE_IMG = 0x0D;
	public static final int PREVIEW_SAVE_SHARE = 0x0E;

	public static final int MSG_UPDATE_MY_ALBUM = 0x14;

	public static final int HOMEPAGE_UPDATE_MENU_AVATAR = 0x64;
}
