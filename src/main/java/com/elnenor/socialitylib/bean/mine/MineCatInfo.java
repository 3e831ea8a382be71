/*
 * One tag category with its sub tags. Counts, sort, status, type and both colors are strings.
 */
package com.elnenor.socialitylib.bean.mine;

import java.io.Serializable;
import java.util.ArrayList;

public class MineCatInfo implements Serializable {
    public String add_time;
    /** 标签类别id */
    public String cat_id;
    /** 标签类别名称 */
    public String cat_name;
    public String creator_user_id;
    public String img_url;
    public String hint_text;
    public String sort;
    public String status;
    public String type;
    /**
     * Kept as a string apart from sub_tag_list; the two are not checked against each other here.
     */
    public String sub_tag_count;
    public ArrayList<MineTagInfo> sub_tag_list;
    public String font_color;
    public String background_color;
}
