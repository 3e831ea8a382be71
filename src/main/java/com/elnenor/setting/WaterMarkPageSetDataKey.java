/*
 * Holds string keys for watermark page data: the chosen watermark id, whether the edit page opened
 * it, and whether one was picked.
 */
package com.elnenor.setting;

public class WaterMarkPageSetDataKey
{
	public static final String KEY_WATER_MARKER_ID="key_water_marker_id";// 水印id
	public static final String KEY_FROM_EDIT_PAGE="key_from_edit_page";// 是否从编辑页过来
	public static final String KEY_HAVE_SELECTED="key_have_selected";// 用户是否有选择水印
}
