package com.elnenor.socialitylib.bean.mine;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 描述：我的兴趣详情
 */

public class MyInterestsDetail implements Serializable {
    public String add_time;//创建时间
    public String cat_id;//兴趣分类id
    public String cat_name;//兴趣分类名称
    public String creator_user_id;//创建者id
    public String hint_text;//提示语
    /**
     * img_url and sort each pack several values; split on ';' to read them.
     */
    public String img_url;//图片url，多个分号（;）分割
    public String sort;//排序 多个分号（;）分割
    /**
     * Same tag type as MineCatInfo.sub_tag_list.
     */
    public ArrayList<MineTagInfo> user_tag_list;
    public String status;//是否删除，1是，0否
    public String sub_tag_count;//子标签的个数
    public String type;//选择类型
    //1-单选 即选中之后其他不能选 点击取消可以取消选项
	//2-多选 即选中后可以多选 点击取消可以取消选项
	//3-下拉单选 即选中后其他不能选，但是没办法取消选项
	//4-显示图片，终生不变，各3张。
}
