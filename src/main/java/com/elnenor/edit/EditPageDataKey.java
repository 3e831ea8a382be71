/*
 * Collects string keys for values passed to and from the edit page: the shown bitmap or picture
 * path, the picture list and selection, edit and watermark flags, and image and layout sizes.
 * Sender and receiver must use the same constant. Changing a value breaks any data stored or
 * passed under the old string.
 */
package com.elnenor.edit;

public class EditPageDataKey {
    public static final String KEY_CURRENT_SHOW_BITMAP = "key_current_show_bitmap";
    public static final String KEY_CURRENT_SHOW_PICTURE_PATH = "key_current_show_picture_path";
    public static final String KEY_CURRENT_SHOW_PICTURE_RATE = "key_current_show_picture_rate";
    public static final String KEY_CURRENT_SHOW_IMAGE_POSITION = "key_current_show_image_position";
    public static final String KEY_FROM_PREVIEW = "key_from_preview_page";
    public static final String KEY_PICTURE_LIST = "key_picture_list";
    public static final String KEY_PICTURE_LIST_SELECTED_INDEX = "key_picture_list_selected_index";

    public static final java.lang.String KEY_IS_EDITED = "key_is_edited";
    public static final java.lang.String KEY_WATER_MARK_ID = "key_water_mark_id";
    public static final java.lang.String KEY_USE_GLOBAL_WATER_MARK = "key_use_global_water_mark";

    /**
     * These keys use short camelCase values, unlike the key_ prefixed ones above. Keys in one
     * bundle must stay distinct across both styles.
     */
    public static final java.lang.String KEY_CURRENT_IMAGE_W = "imgW";
    public static final java.lang.String KEY_CURRENT_IMAGE_H = "imgH";
    public static final java.lang.String KEY_CURRENT_IMAGE_SHOW_W = "imgShowW";
    public static final java.lang.String KEY_CURRENT_IMAGE_SHOW_H= "imgShowH";
    public static final java.lang.String KEY_BOTTOM_HEIGHT = "bottomHeight";
    public static final java.lang.String KEY_TOP_HEIGHT = "topHeight";
    public static final java.lang.String KEY_CURRENT_IMAGE_SHOW_TOP = "imgShowTop";
    /**
     * 编辑页传递的键值、常量。
     * KEY_EDIT_BMP：编辑页传入的编辑Bitmap
     * KEY_EDIT_PATH：编辑页传出的编辑path
     */
    public final static String KEY_EDIT_PATH = "key_edit_path";
    /**
     * 传入的介质图片
     */
    public final static String KEY_EDIT_BMP = "key_edit_bmp";


}
