/*
 * Display callbacks for a coupon list: loading and refresh indicators, a JBCoupons result, and the
 * no-more, empty and error states.
 */
package com.elnenor.datingwalletlib.coupon.callback;

import com.elnenor.datingwalletlib.coupon.javabean.response.JBCoupons;

public interface CouponView
{
    void showLoading();

    void hideLoading();

    void setRefreshing(boolean isRefreshing);

    void showCoupons(JBCoupons data);

    void showNoMore();

    void showEmptyView();

    void showError();
}
