/*
 * Gson maps the bundled theme JSON onto these public fields by the annotated keys. Every value is
 * kept as text except has_tips, so ids and flags such as art_id and unlock stay strings. Each
 * resource of the theme comes from the content array as a ContentDetial pair of id and zip.
 */
package com.elnenor.resource.gson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A theme as the bundled data.json (assets) describes it: like ThemeResDetial, with its
 * resources listed in content as id and zip name.
 */
public class ThemeLocalResDetial {
    @SerializedName("art_id")
    public String art_id;
    @SerializedName("stat_id")
    public String stat_id;
    @SerializedName("has_tips")
    public boolean has_tips;
    @SerializedName("name")
    public String name;
    @SerializedName("desc")
    public String desc;
    @SerializedName("icon")
    public String icon;
    @SerializedName("thumb")
    public String thumb;
    @SerializedName("group")
    public String group;
    @SerializedName("search_key")
    public String search_key;
    @SerializedName("theme_type")
    public String theme_type;
    @SerializedName("tag_color")
    public String tag_color;
    /**
     * unlock is a string here, not a boolean; a missing key leaves it null.
     */
    @SerializedName("unlock")
    public String unlock;
    @SerializedName("unlock_title")
    public String unlock_title;
    @SerializedName("unlock_url")
    public String unlock_url;
    @SerializedName("unlock_str")
    public String unlock_str;
    @SerializedName("unlock_img")
    public String unlock_img;
    @SerializedName("share_title")
    public String share_title;
    @SerializedName("share_url")
    public String share_url;
    @SerializedName("share_str")
    public String share_str;
    @SerializedName("share_img")
    public String share_img;
    /**
     * Null when the JSON has no content key.
     */
    @SerializedName("content")
    public List<ContentDetial> content;

    /** One resource of the theme: its id and zip file name. */
    public static class ContentDetial {
        @SerializedName("id")
        public String id;
        @SerializedName("zip")
        public String zip;

        /**
         * Both getters return the raw strings; the id is not parsed to a number here.
         */
        public String getId() {
            return id;
        }

        public String getZip() {
            return zip;
        }
    }
}
