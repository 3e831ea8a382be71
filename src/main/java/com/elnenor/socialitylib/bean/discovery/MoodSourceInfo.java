/*
 * Holds two path strings, lottie_path and lottie_img_path.
 */
package com.elnenor.socialitylib.bean.discovery;

import com.elnenor.socialitylib.bean.BaseInfo;

public class MoodSourceInfo extends BaseInfo {
    public String lottie_path;
    public String lottie_img_path;

}
