/*
 * Plain data holder for a work's share details, from which ShareMoreView.toShareInfo builds a
 * ShareInfo.
 */
package com.elnenor.socialitylib.share;

import com.elnenor.socialitylib.bean.BaseInfo;

public class OpusShareInfo extends BaseInfo {
    public String share_img_url;
    public String share_letters;
    public String content;
    public String share_url;
    public String title;
    public int share_channel;
    public String share_local_img;
}
