package com.elnenor.datingwalletlib.coupon.javabean.response;

/** Wallet JSON bean: the fields its callers read and write. */
public class JBCouponsDelete {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
