package com.elnenor.datingwalletlib.wallet.javebeans.walletwidthdraw;

/** Wallet JSON bean: the fields its callers read and write. */
public class WithDrawPostBean {

}
