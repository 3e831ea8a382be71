package com.elnenor.datingwalletlib.wallet.javebeans.walletaccount;

/** Wallet JSON bean: the fields its callers read and write. */
public class CreateAccountPostBean {

}
