/*
 * Holds one string constant used as a page-data key.
 */
package com.elnenor.camera.site;

public class CameraPageDataKey
{
	public static final String KEY_SETTING_TO_PATCH_CAMERA = "setting_to_patch_camera";
}
