/*
 * Adds a like_type code to every field of BaseNotifyInfo.
 */
package com.elnenor.socialitylib.bean.discovery;

public class NotifyLikeInfo extends BaseNotifyInfo {
    public int like_type;
}
