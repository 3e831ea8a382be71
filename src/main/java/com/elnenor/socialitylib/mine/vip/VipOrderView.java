/*
 * Callbacks that VipOrderPresenter invokes on the main thread: an order was created, order
 * creation failed with a code and message, or subscription info arrived.
 */
package com.elnenor.socialitylib.mine.vip;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.pay.CreateOrderInfo;
import com.elnenor.socialitylib.bean.vip.VipSubscribeInfo;

public interface VipOrderView extends MvpView{

    void onOrderCreated(CreateOrderInfo createOrderInfo);

    void onOrderFailed(CreateOrderInfo createOrderInfo, int errorCode, String errorMsg);

    void onSubscribeInfoLoaded(VipSubscribeInfo vipSubscribeInfo);

}
