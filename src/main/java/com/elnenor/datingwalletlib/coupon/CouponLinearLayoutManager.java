package com.elnenor.datingwalletlib.coupon;

public class CouponLinearLayoutManager {
}
