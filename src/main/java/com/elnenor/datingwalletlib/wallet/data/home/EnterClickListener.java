/*
 * Callback that reports which wallet entry cell was tapped, carrying its item.
 */
package com.elnenor.datingwalletlib.wallet.data.home;

/**
 * 菜单入口点击
 */
public interface EnterClickListener {
    void onEnterClick(WalletEnterItem item);
}
