/*
 * One entry with id, name, image, status, sort order and a common flag. add_time and update_time
 * are strings here, while MoodInfo stores its times as ints, so values from the two need
 * converting before comparison.
 */
package com.elnenor.socialitylib.bean.discovery;

import com.elnenor.socialitylib.bean.BaseInfo;

public class DateFieldInfo extends BaseInfo {
    public int dating_field_id;
    public String dating_field_name;
    public String dating_field_img;
    public int status;
    public int sort;
    public String add_time;
    public String update_time;
    public String versions;
    public boolean is_common;
}
