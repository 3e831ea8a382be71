package com.elnenor.datingwalletlib.coupon.fragment;

public class CouponBasicFragment {
}
