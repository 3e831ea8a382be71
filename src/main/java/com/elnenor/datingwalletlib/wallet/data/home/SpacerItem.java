/*
 * Marker item with no data whose class alone selects the recharge binder.
 */
package com.elnenor.datingwalletlib.wallet.data.home;

public class SpacerItem {
    // 充值入口使用的空数据项
}
