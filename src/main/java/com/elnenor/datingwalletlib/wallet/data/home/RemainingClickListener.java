package com.elnenor.datingwalletlib.wallet.data.home;

/** Click on the balance ("remaining") row of the wallet home. */
public interface RemainingClickListener {
    void onRemainingClick();
}
