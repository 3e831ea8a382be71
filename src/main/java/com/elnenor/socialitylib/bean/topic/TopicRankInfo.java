/*
 * Carries a search placeholder title and two TopicSearchInfo lists, hot and recommended.
 */
package com.elnenor.socialitylib.bean.topic;

import com.elnenor.socialitylib.bean.BaseInfo;

import java.util.ArrayList;

public class TopicRankInfo extends BaseInfo {
    public String search_title;
    public ArrayList<TopicSearchInfo> hot;
    public ArrayList<TopicSearchInfo> recommend;
}
