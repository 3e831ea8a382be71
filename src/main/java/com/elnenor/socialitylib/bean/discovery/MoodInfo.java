/*
 * Describes one mood with id, name, url, status, sort order and version; sameCount is the only
 * camel-case field among the snake-case ones.
 */
package com.elnenor.socialitylib.bean.discovery;

import com.elnenor.socialitylib.bean.BaseInfo;

public class MoodInfo extends BaseInfo {
    public int mood_id;
    public String mood_name;
    public int status;
    public int add_time;
    public int update_time;
    public String mood_url;
    public int sort;
    public String version;

    public int sameCount;
}
