package com.elnenor.datingwalletlib.wallet.javebeans.walletverificationcode.resultBean;

/** Wallet JSON bean: the fields its callers read and write. */
public class VerificationConfirmResultBean {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
