/*
 * Pairs Chinese key texts with page identifiers for the coupon, withdraw and Alipay withdraw
 * screens. The ids share one prefix and differ in their _P and _F parts.
 */
package com.elnenor.datingwalletlib.wallet.constant;

public class TrackingPages {

    /**
     * 优惠券界面id和Key
     */
    public static String couponViewKey = "查看优惠券_进入优惠券页面";
    public static String couponViewId = "P120_B12_M15_P01_L1_F01";
    // 优惠券页: 去使用
    public static String couponPage = "优惠券页";
    /**
     * couponPage and couponGoUse are plain display texts with no matching id.
     */
    public static String couponGoUse = "去使用";

    /**
     * 提现界面id和Key
     */
    public static String withdrawPageKey = "提现_进入余额页";
    public static String withdrawPageId = "P120_B12_M15_P02_L1_F02";
    //使用优惠券
    public static String useCouponKey = "使用优惠券_使用优惠券";
    public static String useCouponId = "P120_B12_M15_P02_L1_F01";

    /**
     * 提现到支付宝界面id和Key
     */
    public static String alipayWithdrawKey = "提现到支付宝_提现到支付宝";
    public static String alipayWithdrawId = "P120_B12_M15_P03_L1_F01";

    //提现_提现到支付宝
    public static String withdrawToAlipayKey = "提现_提现到支付宝";
    public static String withdrawToAlipayId = "P120_B12_M15_P04_L1_F01";
}
