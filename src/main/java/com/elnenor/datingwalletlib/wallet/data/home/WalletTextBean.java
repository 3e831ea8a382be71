/*
 * Holds one line of text for a row shown by WalletTextBinder.
 */
package com.elnenor.datingwalletlib.wallet.data.home;

public class WalletTextBean {
    public String text;

    public WalletTextBean(String str) {
        text = str;
    }
}
