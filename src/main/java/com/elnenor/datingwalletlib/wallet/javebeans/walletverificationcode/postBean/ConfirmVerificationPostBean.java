package com.elnenor.datingwalletlib.wallet.javebeans.walletverificationcode.postBean;

/** Wallet JSON bean: the fields its callers read and write. */
public class ConfirmVerificationPostBean {

}
