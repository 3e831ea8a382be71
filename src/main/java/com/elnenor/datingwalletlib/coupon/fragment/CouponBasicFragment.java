package com.elnenor.datingwalletlib.coupon.fragment;

import com.elnenor.datingwalletlib.frame.fragment.HallBaseFragment;

public class CouponBasicFragment extends HallBaseFragment {
}
