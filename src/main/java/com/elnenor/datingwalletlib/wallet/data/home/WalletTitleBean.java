/*
 * Holds the heading text for one title row, read by WalletTitleBinder.
 */
package com.elnenor.datingwalletlib.wallet.data.home;

public class WalletTitleBean {
    private String title;

    public WalletTitleBean(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }


}
