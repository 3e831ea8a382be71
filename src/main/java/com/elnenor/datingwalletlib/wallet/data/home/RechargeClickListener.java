/*
 * Callback fired when the recharge entry cell is tapped; it takes no data.
 */
package com.elnenor.datingwalletlib.wallet.data.home;

/**
 * 充值点击
 */
public interface RechargeClickListener {
    void onRechargeClick();
}
