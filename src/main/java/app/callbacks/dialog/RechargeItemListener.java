/*
 * Listener that receives the same SocialRechargeDefineEntityListBean entry type when an item is
 * selected and when it is deselected.
 */
package app.callbacks.dialog;

import com.elnenor.datingwalletlib.buds.javabean.dating_buds_recharging.BudsRechargingList;

public interface RechargeItemListener {
    void onItemSelected(BudsRechargingList.DataBean.SocialRechargeDefineEntityListBean bean);
    void onItemDeselected(BudsRechargingList.DataBean.SocialRechargeDefineEntityListBean bean);
}
