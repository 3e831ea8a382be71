package com.elnenor.socialitylib.bean.mine;

import java.io.Serializable;

public class VipInfo implements Serializable {

    public String vip_grade;//vip等级
    /**
     * Same fields as GradeInfo; red_dot is a string holding 0 or 1.
     */
    public String red_dot;//是否显示小红点 0为不显示 1为显示

}
