/*
 * Key strings for crop page data and three integer JumpType codes, 0 to 2.
 */
package com.elnenor.edit;

public class ClipPageDataKey {
    public static final String KEY_JUMP_TYPE = "key_jump_type";
    public static final String KEY_ACTIVITY_IMAGE_INFO = "key_activity_image_info";
    public @interface  JumpType{
        int TYPE_NORMAL = 0;
        int TYPE_ACTIVITY = 1;
        int TYPE_BEFORE_EVENT_RELEASED = 2;
    }
}
