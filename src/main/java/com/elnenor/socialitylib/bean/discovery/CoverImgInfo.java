/*
 * Holds two cover image URL strings and the image's width and height as ints.
 */
package com.elnenor.socialitylib.bean.discovery;

import com.elnenor.socialitylib.bean.BaseInfo;

public class CoverImgInfo extends BaseInfo{
    public String cover_img_url;
    public String cover_img_url_fuzzy;
    public int cover_img_width;
    public int cover_img_height;
}
