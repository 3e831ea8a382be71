/*
 * Holds one topic's id, title, text, image URL and an author id that is kept as a String.
 */
package com.elnenor.socialitylib.bean.topic;

import com.elnenor.socialitylib.bean.BaseInfo;

public class TopicDetailInfo extends BaseInfo {

    public int topic_id;
    public String text;
    public String title;
    public String user_id;
    public String imgUrl;

}
