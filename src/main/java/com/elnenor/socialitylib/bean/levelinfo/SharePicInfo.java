/*
 * Picture share variant that adds no fields, so only its type tells it apart from ShareBaseInfo.
 */
package com.elnenor.socialitylib.bean.levelinfo;

public class SharePicInfo extends ShareBaseInfo{
    public SharePicInfo() {

    }
}
