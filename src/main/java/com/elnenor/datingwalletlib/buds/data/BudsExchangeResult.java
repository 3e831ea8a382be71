package com.elnenor.datingwalletlib.buds.data;

/** Wallet JSON bean: the fields its callers read and write. */
public class BudsExchangeResult {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /** The server answers code 200 when the request went through. */
    public boolean isSuccess() {
        return code == 200;
    }
}
