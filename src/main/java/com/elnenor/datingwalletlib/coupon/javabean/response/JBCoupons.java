package com.elnenor.datingwalletlib.coupon.javabean.response;

/** Wallet JSON bean: the fields its callers read and write. */
public class JBCoupons {
    private JBCoupons.DataBean data;
    private boolean success;

    public JBCoupons.DataBean getData() {
        return data;
    }

    public void setData(JBCoupons.DataBean data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public static class DataBean {

        public static class AvailableListBean {
        }

        public static class InvalidListBean {
        }

        public static class UsedListBean {
        }
    }
}
