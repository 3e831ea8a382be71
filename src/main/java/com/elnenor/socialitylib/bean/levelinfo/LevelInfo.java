package com.elnenor.socialitylib.bean.levelinfo;

import com.elnenor.socialitylib.bean.BaseInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of user/grade/get-vip-and-grade: the member level (grade and what is still needed for
 * the next) and the VIP grade with the privileges of each VIP level.
 */
public class LevelInfo extends BaseInfo {
    public GradeInfo gradeInfo;
    public VipInfo vipInfo;

    public static class GradeInfo implements Serializable {
        public int grade;
        public int still_like;
        public int still_liked;
        public int still_intimacy;
        public String grade_explain_url;
    }

    public static class VipInfo implements Serializable {
        public int vip_grade;
        public String vip_explain_url;
        public ArrayList<VipPrivilege> vipPrivilege;
    }

    public static class VipPrivilege implements Serializable {
        public String title;
        public String upgrade_condition;
        public ArrayList<Privilege> privilege;
    }

    public static class Privilege implements Serializable {
        public String icon;
        public String title;
    }
}
