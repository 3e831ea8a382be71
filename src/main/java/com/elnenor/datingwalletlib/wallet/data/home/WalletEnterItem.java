/*
 * Holds one wallet entry cell: a title that the binder and the manager treat as a routing key, and
 * amount text already formatted by the caller.
 */
package com.elnenor.datingwalletlib.wallet.data.home;

import androidx.annotation.NonNull;

/**
 * 分类
 */
public class WalletEnterItem {

    @NonNull
    private String title;

    @NonNull
    private String amount;

    private boolean open;

    public WalletEnterItem(@NonNull String title,
                           @NonNull String amount,
                           boolean open) {
        this.title = title;
        this.amount = amount;
        this.open = open;
    }

    @NonNull
    public String getAmount() {
        return amount;
    }

    @NonNull
    public String getTitle() {
        return title;
    }
}
