package com.elnenor.datingwalletlib.buds;

import static com.elnenor.datingwalletlib.WalletScreens.click;
import static com.elnenor.datingwalletlib.WalletScreens.dialogText;
import static com.elnenor.datingwalletlib.WalletScreens.find;
import static com.elnenor.datingwalletlib.WalletScreens.installWeChat;
import static com.elnenor.datingwalletlib.WalletScreens.text;
import static com.elnenor.datingwalletlib.WalletScreens.waitFor;
import static com.elnenor.datingwalletlib.WalletScreens.weChatAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.SocialSignIn;
import com.elnenor.datingwalletlib.buds.activity.FlowerBudsBillActivity;
import com.elnenor.datingwalletlib.buds.activity.FlowerBudsRechargingActivity;
import com.elnenor.datingwalletlib.buds.customview.FlowerCheckbox;
import com.elnenor.sociality.activity.LoginScreen;
import com.elnenor.socialitylib.SocialTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.BackendServer;
import stubs.server.WalletEndpoints;

/**
 * Job 44: from the recharge page (as the app's link opens it) the user ticks 300 buds, taps Pay
 * and picks WeChat, where she cancels (nothing credited), then Alipay; the cashier pays the order's
 * price (the first recharge at its discount), the result dialog says paid, the buds are credited;
 * a second recharge paid in WeChat is credited too, and the recharge bill lists them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginScreen.GenuineWeChat.class)
public class RechargeBudsTest {

    @Test
    public void paidRechargeIsCreditedAndBilled() throws Exception {
        BackendServer server = AppTestSupport.backend();
        String userId = String.valueOf(LoginScreen.member(server, "13900002002", "secret44", "Li", "女").userId);
        LoginScreen.signIn("13900002002", "secret44");
        // the app's link to the recharge page (its pid 2000000)
        SocialSignIn.startApp(new Intent(Intent.ACTION_VIEW, Uri.parse("camera21://goto?type=inner_app&pid=2000000")));
        Intent started = SocialTestSupport.started(FlowerBudsRechargingActivity.class);
        assertNotNull("the link opens the recharge page", started);
        FlowerBudsRechargingActivity page = AppTestSupport.launch(FlowerBudsRechargingActivity.class, started);
        waitFor(() -> text(page, "300 buds") != null);

        View row = (View) text(page, "300 buds").getParent();
        FlowerCheckbox box = find(row, FlowerCheckbox.class);
        if (text(page, "¥28.00元") == null) AppTestSupport.tap(box);
        AppTestSupport.idle(500);
        assertNotNull("first recharge at the discount price", text(page, "¥28.00元"));

        click(text(page, "立即支付"));
        assertNotNull("pay ways offered", dialogText("支付宝支付"));
        // she cancels in WeChat: nothing credited; then pays with Alipay
        installWeChat();
        click(dialogText("微信支付"));
        weChatAnswers(server, -2);
        waitFor(() -> dialogText("支付失败") != null);
        waitFor(() -> dialogText("支付失败") == null); // each result goes away by itself
        assertEquals("cancelled in WeChat", 0, WalletEndpoints.account(server, userId).buds);
        click(text(page, "立即支付"));
        PayTask.setNextResult("9000", null, "paid");
        click(dialogText("支付宝支付"));
        waitFor(() -> dialogText("支付成功") != null);
        assertNotNull("the result dialog says paid", dialogText("支付成功"));
        assertEquals(300, WalletEndpoints.account(server, userId).buds);
        waitFor(() -> "300".contentEquals(((android.widget.TextView) page.findViewById(app.resources.ViewIds.budsCount)).getText()));
        waitFor(() -> dialogText("支付成功") == null); // she reads her buds once the note and its dim have gone
        assertEquals("her buds on the page (its lavender on the header, as designed)", "300", AppTestSupport.readAsDesigned(page.findViewById(app.resources.ViewIds.budsCount)));
        // a second 300 paid in WeChat, at the full price once the page has the paid recharge
        waitFor(() -> text(page, "¥30.00元") != null);
        assertNotNull("the full price", text(page, "¥30.00元"));
        click(text(page, "立即支付"));
        click(dialogText("微信支付"));
        weChatAnswers(server, 0);
        waitFor(() -> WalletEndpoints.account(server, userId).buds > 300);
        assertEquals("paid in WeChat", 600, WalletEndpoints.account(server, userId).buds);
        waitFor(() -> dialogText("支付成功") != null);
        waitFor(() -> dialogText("支付成功") == null);

        click(text(page, "账单"));
        Intent bill = shadowOf(page).getNextStartedActivity();
        assertEquals(FlowerBudsBillActivity.class.getName(), bill.getComponent().getClassName());
        FlowerBudsBillActivity billPage = AppTestSupport.launch(FlowerBudsBillActivity.class, bill);
        waitFor(() -> text(billPage, "充值300花蕾") != null);
        assertNotNull("the bill lists the recharge", text(billPage, "充值300花蕾"));
    }
}
