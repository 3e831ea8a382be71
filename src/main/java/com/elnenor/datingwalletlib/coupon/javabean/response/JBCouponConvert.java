package com.elnenor.datingwalletlib.coupon.javabean.response;

/** Wallet JSON bean: the fields its callers read and write. */
public class JBCouponConvert {
    private int code;
    private JBCouponConvert.DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public JBCouponConvert.DataBean getData() {
        return data;
    }

    public void setData(JBCouponConvert.DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        public static class CouponVOBean {
        }
    }
}
