/*
 * A title with a list of TopicDetailInfo entries.
 */
package com.elnenor.socialitylib.bean.discovery;

import com.elnenor.socialitylib.bean.BaseInfo;
import com.elnenor.socialitylib.bean.topic.TopicDetailInfo;

import java.util.ArrayList;

public class TopicRecommendInfo extends BaseInfo {
    public String title;
    public ArrayList<TopicDetailInfo> art_list;

    /**
     * Empty constructor with the same effect as the default one, since no other constructor is
     * declared.
     */
    public TopicRecommendInfo() {
    }

}
