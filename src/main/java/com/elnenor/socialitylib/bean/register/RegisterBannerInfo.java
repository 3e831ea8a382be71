/*
 * Describes one carousel banner: id, title, image URL, rich-text content, remarks, a local-image
 * flag, order, timestamps and status. local_bannar and order_num are Strings, so a value such as
 * "1" is compared as text.
 */
package com.elnenor.socialitylib.bean.register;

import com.elnenor.socialitylib.bean.BaseInfo;

public class RegisterBannerInfo extends BaseInfo {

    //ID
    public int carousel_id;
    public String carousel_title;
    //图片链接，本地图片不用展示，只展示URL的
    public String carousel_image;
    //内容（富文本）
    public String carousel_content;
    //备注
    public String carousel_remarks;
    //1，本地图片
    public String local_bannar;
    //顺序
    public String order_num;
    //增加时间
    public int add_time;
    //更新时间
    public int update_time;
    //状态
    public int status;
}
