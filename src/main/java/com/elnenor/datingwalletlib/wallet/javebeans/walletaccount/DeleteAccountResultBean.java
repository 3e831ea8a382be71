package com.elnenor.datingwalletlib.wallet.javebeans.walletaccount;

/** Wallet JSON bean: the fields its callers read and write. */
public class DeleteAccountResultBean {
    public int code;

    /** The server answers code 200 when the request went through. */
    public boolean isSuccess() {
        return code == 200;
    }
}
