package com.elnenor.socialitylib.bean.mine;

/**
 * desc:学历类
 */

public class EduLevel {
    /** 学历名称 */
    public String edu_level;
    /** 学历id */
    public int edu_level_id;
}
