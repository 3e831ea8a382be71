/*
 * Keys for the parameter map; KEY_SHOW_TYPE picks the first home layout.
 */
package com.elnenor.home;

public class HomePageSetDataKey {

    public static final String KEY_SHOW_TYPE = "key_show_type";
    public static final String KEY_IS_FROM_CAMERA = "key_is_from_camera";

}
