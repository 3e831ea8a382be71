package com.elnenor.socialitylib.bean.mine;

/**
 * description：身材类
 */

public class BodyStamp {
    /** 身材id */
    public int body_stamp_id;
    /** 身材名称 */
    public String body_stamp_name;
}
