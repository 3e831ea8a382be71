package com.elnenor.datingwalletlib.buds.javabean.dating_buds_recharging;

/** Wallet JSON bean: the fields its callers read and write. */
public class BudsRechargingFailed {
    public int code;

    /** The server answers code 200 when the request went through. */
    public boolean isSuccess() {
        return code == 200;
    }
}
