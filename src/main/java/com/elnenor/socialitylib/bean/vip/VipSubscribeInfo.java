/*
 * Carries the subscription page: a first-time flag, carousel slides, purchasable plans and links.
 * All nested classes are Serializable, so the whole object graph can be serialized at once.
 */
package com.elnenor.socialitylib.bean.vip;

import java.io.Serializable;
import java.util.List;

public class VipSubscribeInfo implements Serializable {

    public boolean is_first; //是否是第一次开通订阅会员
    public List<Carousel> carousel;
    public List<Plans> plans;
    public List<Links> links;

    public static class Links implements Serializable {
        public String link;
        public String title;
    }

    public static class Carousel implements Serializable {
        public int sort; //图组排序
        public String image; //图片
        public String title; //标题
        public String sentence;
    }

    /**
     * Prices are floats, so an amount such as 0.1 is not held exactly; round or format it before
     * display or comparison.
     */
    public static class Plans implements Serializable {
        /**
         * 展示价格
         */
        public float show_amount;
        /**
         * 实际价格
         */
        public float actual_amount;
        /**
         * 月份
         */
        public int mouth;
        /**
         * 月付多少
         */
        public float monthly_payment;
        /**
         * 日付多少
         */
        public float daily_payment;
        /**
         * 优惠内容
         */
        public Discount discount;
        /**
         * 商品ID
         */
        public int goods_id;


        /**
         * Holds discount text, with num kept as a String and an icon in x2 and x3 forms.
         */
        public static class Discount implements Serializable {
            public String num;
            public String title;
            public String icon_x2;
            public String icon_x3;
        }
    }

}
