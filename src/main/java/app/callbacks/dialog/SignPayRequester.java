/*
 * Hands a signed-payment request, its order id and two PayDialogListener instances to an
 * implementer.
 */
package app.callbacks.dialog;

import com.elnenor.datingwalletlib.buds.javabean.dating_buds_recharging.BudsRechargingReqSecretSignPay;

public interface SignPayRequester {
    void requestSignPay(BudsRechargingReqSecretSignPay params, int orderId, PayDialogListener success, PayDialogListener cancelled);
}
