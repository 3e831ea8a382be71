/*
 * A page of OpusDetailInfo entries plus a header with mood fields, share and greeting counts, and
 * flags.
 */
package com.elnenor.socialitylib.bean.discovery;

import com.elnenor.socialitylib.bean.BaseInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OpusInfo extends BaseInfo {

    /**
     * Gson fills title from the mood_title key; mood_title_desc below is a separate key that fills
     * its own field.
     */
    @SerializedName("mood_title")
    public String title;
    public int share_num;
    public int remainder;
    public List<OpusDetailInfo> list;
    public boolean is_set_today;
    public boolean can_auto_match;
    public int sayhi_total_num;
    public String search_title;

    //心情
    public MoodInfo mood;
    public String mood_title_desc;
    public String mood_material_url;
    public String mood_link;
}
