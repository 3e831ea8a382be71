package com.elnenor.datingwalletlib.wallet.javebeans.walletsetting;

/** Wallet JSON bean: the fields its callers read and write. */
public class SettingPostBean {

}
