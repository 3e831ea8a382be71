/*
 * Pairs a list of matched user entries with a save timestamp that stays 0 until set.
 */
package com.elnenor.socialitylib.bean.appointmentinfo;

import com.elnenor.socialitylib.bean.BaseInfo;

import java.util.ArrayList;

public class MatchCacheInfo extends BaseInfo {
    public ArrayList<MatchOppSexInfo.MatchUserInfo> cacheData;
    public long saveTimeStamp=0;
}
