/*
 * Holds the common share payload of title, letters, image, content, local image path and an int
 * channel. ShareInfo and SharePicInfo extend it, and isShareApp starts false.
 */
package com.elnenor.socialitylib.bean.levelinfo;

import com.elnenor.socialitylib.bean.BaseInfo;

public class ShareBaseInfo extends BaseInfo {
    public String share_title;
    public String share_letters;
    public String share_img;
    public String share_content;
    public String share_local_img;
    public int share_channel;
    public boolean isShareApp = false;
}
