package com.elnenor.datingwalletlib.coupon.views;

public class CouponRecyclerView {
}
