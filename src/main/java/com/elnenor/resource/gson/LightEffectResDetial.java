/*
 * Gson model for one light-effect entry; each field takes the JSON key named in its annotation,
 * and every value is a string, so scale, min_scale and max_scale must be parsed by callers.
 */
package com.elnenor.resource.gson;

import com.google.gson.annotations.SerializedName;

public class LightEffectResDetial {

    @SerializedName("id")
    public String id;

    @SerializedName("cover_pic")
    public String cover_pic;
    @SerializedName("thumb_120")
    public String thumb_120;
    @SerializedName("compose")
    public String compose;
    @SerializedName("tracking_code")
    public String tracking_code;
    @SerializedName("type")
    public String type;
    @SerializedName("location")
    public String location;
    @SerializedName("name")
    public String name;
    /**
     * The key is spelled iamge_info and must match the JSON exactly.
     */
    @SerializedName("iamge_info")
    public String iamge_info;
    @SerializedName("scale")
    public String scale;
    @SerializedName("min_scale")
    public String min_scale;
    @SerializedName("max_scale")
    public String max_scale;
}
