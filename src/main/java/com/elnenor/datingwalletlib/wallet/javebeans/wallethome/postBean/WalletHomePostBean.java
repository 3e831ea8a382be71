package com.elnenor.datingwalletlib.wallet.javebeans.wallethome.postBean;

/** Wallet JSON bean: the fields its callers read and write. */
public class WalletHomePostBean {

}
