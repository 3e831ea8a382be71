/*
 * Holds one topic search entry: its title and an isCreate flag.
 */
package com.elnenor.socialitylib.bean.topic;

import com.elnenor.socialitylib.bean.BaseInfo;

public class TopicSearchInfo extends BaseInfo {

    public String title;
    public boolean isCreate;

}
