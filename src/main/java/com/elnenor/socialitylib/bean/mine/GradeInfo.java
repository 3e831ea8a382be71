package com.elnenor.socialitylib.bean.mine;

import java.io.Serializable;

/**
 * 描述：等级信息类
 */

public class GradeInfo implements Serializable {
    public String vip_grade;//vip等级
    /**
     * A string, so compare it against "1" rather than an int.
     */
    public String red_dot;//是否显示小红点 0为不显示 1为显示
}
