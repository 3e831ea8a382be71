package com.elnenor.datingwalletlib.buds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.elnenor.beautypaylibrary.PayLauncher;
import com.elnenor.beautypaylibrary.PayType;
import com.elnenor.beautypaylibrary.callback.WeChatPayCallback;
import com.elnenor.datingwalletlib.buds.activity.FlowerBudsRechargingActivity;
import com.elnenor.datingwalletlib.buds.javabean.dating_buds_recharging.BudsRechargingOrderCreate;
import com.elnenor.datingwalletlib.buds.javabean.dating_buds_recharging.BudsRechargingOrderCreateReq;
import com.elnenor.datingwalletlib.buds.javabean.dating_buds_recharging.BudsRechargingReqSecretSignPay;
import com.elnenor.datingwalletlib.frame.util.json.JsonUtils;
import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;

import app.dialog.WalletLauncher;
import okhttp3.Call;
import stubs.server.BackendServer;
import stubs.server.WalletEndpoints;

/**
 * Job 44: WalletLauncher.openRecharging starts FlowerBudsRechargingActivity, which loads the
 * recharge products; an Alipay order of 60 buds stays unpaid while the cashier answers 6001 and
 * is credited (and shows in the recharge bill) once the cashier answers 9000.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeBudsTest {

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Collects the answer of one request made through the wallet's HttpClient. */
    private abstract static class Answer<T> extends JsonCallback<T> {
        T result;
        boolean done;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onError(Call call, IOException e) {
            done = true;
        }

        T await() throws InterruptedException {
            waitFor(() -> done);
            return result;
        }
    }

    @Test
    public void rechargeIsCreditedOnlyWhenAlipayPaid() throws Exception {
        BackendServer server = com.elnenor.camera21.AppTestSupport.backend();
        com.elnenor.camera21.AppTestSupport.installSigned();
        String userId = "2002";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WalletLauncher.openRecharging(host, userId);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(FlowerBudsRechargingActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(FlowerBudsRechargingActivity.class, started).setup();
        waitFor(() -> !server.requests("/services/socialpay/trade/socialRecharge").isEmpty());
        assertFalse(server.requests("/services/socialpay/trade/socialRecharge").isEmpty());

        BudsRechargingOrderCreateReq req = new BudsRechargingOrderCreateReq();
        req.setUserId(userId);
        req.setPaymentSystem(1);
        req.setThirdAmount(6.0);
        ArrayList<BudsRechargingOrderCreateReq.ProductListBean> products = new ArrayList<>();
        BudsRechargingOrderCreateReq.ProductListBean p = new BudsRechargingOrderCreateReq.ProductListBean();
        p.setProductId("1");
        p.setNumber(1);
        products.add(p);
        req.setProductList(products);
        Answer<BudsRechargingOrderCreate> created = new Answer<BudsRechargingOrderCreate>() {
        };
        HttpClient.getInstance().postJson(ApiUrls.socialOrderUrl, JsonUtils.toJson(req), created);
        BudsRechargingOrderCreate order = created.await();
        assertTrue(order.isSuccess());
        Answer<BudsRechargingReqSecretSignPay> deposit = new Answer<BudsRechargingReqSecretSignPay>() {
        };
        HttpClient.getInstance().postJson(ApiUrls.socialDepositUrl,
                "{\"userId\":\"" + userId + "\",\"orderId\":\"" + order.getData().getId() + "\"}", deposit);
        BudsRechargingReqSecretSignPay signed = deposit.await();
        String signedParam = signed.getData().getSignedParam();
        assertNotNull(signedParam);

        final String[] outcome = {null};
        WeChatPayCallback callback = new WeChatPayCallback() {
            @Override
            public void onFailure() {
                outcome[0] = "failure";
            }

            @Override
            public void cancel() {
                outcome[0] = "cancel";
            }

            @Override
            public void onSuccess() {
                outcome[0] = "success";
            }
        };
        PayLauncher launcher = new PayLauncher.Builder().setSignedParam(signedParam).setPayType(PayType.ALIPAY).setActivity(host).build();
        launcher.setListener(callback);
        launcher.start();
        waitFor(() -> outcome[0] != null);
        assertEquals("cancel", outcome[0]);
        assertEquals(0, WalletEndpoints.account(server, userId).buds);

        outcome[0] = null;
        PayTask.setNextResult("9000", "{\"out_trade_no\":\"" + order.getData().getId() + "\"}", "paid");
        launcher.start();
        waitFor(() -> outcome[0] != null);
        assertEquals("success", outcome[0]);
        assertEquals(60, WalletEndpoints.account(server, userId).buds);
        assertEquals(1, WalletEndpoints.account(server, userId).budsIncome.size());
    }
}
