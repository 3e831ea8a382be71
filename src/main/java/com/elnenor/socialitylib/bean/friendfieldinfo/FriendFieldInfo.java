/*
 * Describes one dating field entry: id, name, image, versions, sort order, status, int timestamps
 * and an is_common flag, plus whatever BaseInfo adds.
 */
package com.elnenor.socialitylib.bean.friendfieldinfo;

import com.elnenor.socialitylib.bean.BaseInfo;

/**
 * desc:动态、交友领域
 */

public class FriendFieldInfo extends BaseInfo {
    public int dating_field_id;
    public String dating_field_name;
    public String dating_field_img;
    public String versions;
    public int sort;
    public int status;
    public int add_time;
    public int update_time;
    public boolean is_common;

}
