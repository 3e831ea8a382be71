/*
 * Describes the membership page in three parts: a privilege list, the bottom button and the member
 * card. Every nested class is Serializable too, so the whole page can pass through Java
 * serialization; a member type that was not Serializable would make that throw.
 */
package com.elnenor.socialitylib.bean.vip;

import java.io.Serializable;
import java.util.List;

public class VipPage implements Serializable {
    //会员权益
    public List<MemberPrivilege> member_privilege_list;
    //底部按钮
    public MemberButton member_button;
    //会员卡片
    public MemberCard member_card;

    /**
     * Each image comes as an x2 and x3 pair, and sort is an int order key for the list.
     */
    public static class MemberPrivilege implements Serializable {
        public String icon_x2;
        public String icon_x3;
        public String right_circle_x2;
        public String right_circle_x3;
        public String title;
        public String sentence;
        public int sort;
    }

    public static class MemberButton implements Serializable {
        public String background_image_x2;
        public String background_image_x3;
        public String title;
    }

    public static class MemberCard implements Serializable {
        public String background_image_x2;
        public String background_image_X3;
        public int status;
        public String icon_x2;
        public String icon_x3;
        public String nickname;
        public String avatar;
        public String sentence;
        public String intro;
    }
}
