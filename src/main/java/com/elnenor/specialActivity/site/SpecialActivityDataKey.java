/*
 * Shared keys for activity and PK data; senders and readers must use these exact strings.
 */
package com.elnenor.specialActivity.site;

/**
 * 特殊活动页传值用的Key
 */
public class SpecialActivityDataKey {
    public static final String KEY_ACTIVITY_DATA = "activity_data";
    public static final String KEY_PK_DATA = "pk_data";
}
