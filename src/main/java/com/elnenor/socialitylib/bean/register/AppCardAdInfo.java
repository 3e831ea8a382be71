/*
 * Pairs a visible count with card entries read from the JSON key data, which @SerializedName maps
 * onto adData; the entries reuse MatchOppSexInfo.MatchUserInfo.
 */
package com.elnenor.socialitylib.bean.register;

import com.elnenor.socialitylib.bean.BaseInfo;
import com.elnenor.socialitylib.bean.appointmentinfo.MatchOppSexInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppCardAdInfo extends BaseInfo {
    //曝光量
    public int visibleCount;
    @SerializedName("data")
    public ArrayList<MatchOppSexInfo.MatchUserInfo> adData;
}
