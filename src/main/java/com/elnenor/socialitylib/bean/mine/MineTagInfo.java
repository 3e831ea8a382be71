package com.elnenor.socialitylib.bean.mine;

import java.io.Serializable;

public class MineTagInfo implements Serializable {
    public String add_time;  //创建时间
    public String creator_user_id;  //创建者id
    public String cat_id;  //标签类别id
    public String tag_id;  //标签id
    public String tag_name;  //标签名称
    public int is_alike;  //是否可以点爱心点亮 1 是 0 否
    public String status;  //是否删除，1:是，0否
    public String update_time;  //更新时间
    /**
     * An int here, while is_private in the other mine beans is a string.
     */
    public int is_private;  //是否展示 0:公开  1:私密  2：对匹配可见  3：自定义可见
}
