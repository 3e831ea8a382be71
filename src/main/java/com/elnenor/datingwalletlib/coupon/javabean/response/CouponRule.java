package com.elnenor.datingwalletlib.coupon.javabean.response;

/** Wallet JSON bean: the fields its callers read and write. */
public class CouponRule {
    private int code;
    private CouponRule.DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public CouponRule.DataBean getData() {
        return data;
    }

    public void setData(CouponRule.DataBean data) {
        this.data = data;
    }

    public static class DataBean {
    }
}
