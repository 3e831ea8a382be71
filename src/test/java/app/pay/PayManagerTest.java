package app.pay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackendServer;
import stubs.server.WalletEndpoints;

/**
 * Job 42's payment: PayManager.pay with Alipay (payWay 1) as PurchaseVipActivity calls it. The
 * cashier stand-in answers unpaid (6001, reported as cancel -1) and the order stays unpaid; only
 * a 9000 that the gateway check accepts is reported as paid (0).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayManagerTest {

    private static int payAndWait(Activity activity, String orderId) throws InterruptedException {
        final int[] code = {Integer.MIN_VALUE};
        PayManager.getInstance().pay(activity, "1001", "token-1001", orderId, "7", 1, (c, msg) -> code[0] = c);
        for (int i = 0; i < 250 && code[0] == Integer.MIN_VALUE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return code[0];
    }

    @Test
    public void alipayIsUnpaidUnlessTheCashierAndTheCheckSayPaid() throws Exception {
        BackendServer server = BackendServer.shared();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertEquals(-1, payAndWait(activity, "VIP-A"));
        assertEquals("created", WalletEndpoints.materialOrders(server).get("VIP-A"));

        PayTask.setNextResult("9000", "{\"out_trade_no\":\"VIP-B\"}", "paid");
        assertEquals(0, payAndWait(activity, "VIP-B"));
        assertEquals("paid", WalletEndpoints.materialOrders(server).get("VIP-B"));
    }
}
