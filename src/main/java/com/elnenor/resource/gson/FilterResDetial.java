/*
 * Gson fills these public fields from the filter's JSON by the keys named in the annotations; keys
 * that are absent leave null or false.
 */
package com.elnenor.resource.gson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** filter.json inside a filter zip: the filter's data and its layers (res). */
public class FilterResDetial {
    @SerializedName("id")
    public String id;
    /**
     * alpha is read as text here, while FilterBean reads the same key as a number.
     */
    @SerializedName("alpha")
    public String alpha;
    @SerializedName("pushID")
    public String pushID;
    @SerializedName("name")
    public String name;
    @SerializedName("camera")
    public boolean camera;
    @SerializedName("watermark")
    public boolean watermark;
    /**
     * This JSON uses the camel-case key skipFace, at both the filter and the layer level.
     */
    @SerializedName("skipFace")
    public boolean skipFace;
    @SerializedName("thumb")
    public String thumb;
    @SerializedName("listThumb")
    public String listThumb;
    @SerializedName("watermark_pic")
    public String watermark_pic;
    @SerializedName("res")
    public List<FilterParam> res;

    /** One layer: lookup image, parameters, face skipping. */
    public static class FilterParam {
        @SerializedName("img")
        public String img;
        @SerializedName("skipFace")
        public boolean skipFace;
        @SerializedName("params")
        public int[] params;
    }
}
