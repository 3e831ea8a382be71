package com.elnenor.datingwalletlib.buds.javabean.dating_buds_earnings_bill;

/** Wallet JSON bean: the fields its callers read and write. */
public class BudsEarningsWithdraw {
    private boolean success;
    private int code;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
