package com.elnenor.datingwalletlib.buds;

import static com.elnenor.datingwalletlib.WalletScreens.click;
import static com.elnenor.datingwalletlib.WalletScreens.dialogText;
import static com.elnenor.datingwalletlib.WalletScreens.find;
import static com.elnenor.datingwalletlib.WalletScreens.text;
import static com.elnenor.datingwalletlib.WalletScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.datingwalletlib.buds.activity.FlowerBudsBillActivity;
import com.elnenor.datingwalletlib.buds.activity.FlowerBudsRechargingActivity;
import com.elnenor.datingwalletlib.buds.customview.FlowerCheckbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.dialog.WalletLauncher;
import stubs.server.BackendServer;
import stubs.server.WalletEndpoints;

/**
 * Job 44: from the recharge page (as the social pages open it) the user ticks 300 buds, taps Pay
 * and picks Alipay; the cashier pays the order's price (the first recharge at its discount), the
 * result dialog says paid, the buds are credited and the recharge bill lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeBudsTest {

    @Test
    public void paidRechargeIsCreditedAndBilled() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AppTestSupport.installSigned();
        String userId = "2002";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WalletLauncher.openRecharging(host, userId);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(FlowerBudsRechargingActivity.class.getName(), started.getComponent().getClassName());
        FlowerBudsRechargingActivity page = AppTestSupport.launch(FlowerBudsRechargingActivity.class, started);
        waitFor(() -> text(page, "300 buds") != null);

        View row = (View) text(page, "300 buds").getParent();
        FlowerCheckbox box = find(row, FlowerCheckbox.class);
        if (text(page, "¥28.00元") == null) box.performClick();
        AppTestSupport.idle(500);
        assertNotNull("first recharge at the discount price", text(page, "¥28.00元"));

        click(text(page, "立即支付"));
        assertNotNull("pay ways offered", dialogText("支付宝支付"));
        PayTask.setNextResult("9000", null, "paid");
        click(dialogText("支付宝支付"));
        waitFor(() -> dialogText("支付成功") != null);
        assertNotNull("the result dialog says paid", dialogText("支付成功"));
        assertEquals(300, WalletEndpoints.account(server, userId).buds);

        click(text(page, "账单"));
        Intent bill = shadowOf(page).getNextStartedActivity();
        assertEquals(FlowerBudsBillActivity.class.getName(), bill.getComponent().getClassName());
        FlowerBudsBillActivity billPage = AppTestSupport.launch(FlowerBudsBillActivity.class, bill);
        waitFor(() -> text(billPage, "充值300花蕾") != null);
        assertNotNull("the bill lists the recharge", text(billPage, "充值300花蕾"));
    }
}
