/*
 * Assembles a topic page: its detail, a list of OpusDetailInfo works, share data for the title and
 * related hot topics.
 */
package com.elnenor.socialitylib.bean.topic;

import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;
import com.elnenor.socialitylib.share.OpusShareInfo;

import java.util.ArrayList;

public class TopicInfo  {

    public TopicDetailInfo detail;
    public ArrayList<OpusDetailInfo> list;
    public OpusShareInfo title_share;
    public ArrayList<TopicDetailInfo> relevant_hot;
}
