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
import android.webkit.WebView;

import com.elnenor.sociality.activity.LoginScreen;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.datingwalletlib.buds.activity.FlowerBudsEarningsActivity;
import com.elnenor.datingwalletlib.buds.activity.FlowerBudsEarningsBillActivity;
import com.elnenor.datingwalletlib.explain.HelpTextActivity;
import com.elnenor.datingwalletlib.integration.WalletIntegrationActivity;
import com.elnenor.datingwalletlib.mall.activity.MallEarningsActivity;
import com.elnenor.datingwalletlib.wallet.WalletActivity;
import com.elnenor.socialitylib.SocialTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import app.dialog.WalletLauncher;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;
import stubs.server.WalletEndpoints;

/**
 * Job 46: a member sends Ann gifts in chat, which become her petal earnings; from the chat's
 * earnings link she moves them to her balance (confirming in the dialog), and finds the gifts
 * and the move in her earnings bill, and the wallet's help and its text; Bo moves his mall earnings to his balance, and his points list a row for each gift.
 */
@RunWith(RobolectricTestRunner.class)
public class EarningsTest {

    /** What Bo's app sends when he gives a gift in the chat (gift/gift/gradual). */
    private static void giveGift(BackendServer server, AccountEndpoints.User from, AccountEndpoints.User to, String giftId) throws Exception {
        String req = "{\"user_id\":\"" + from.userId + "\",\"access_token\":\"" + from.accessToken + "\",\"peer\":\"" + to.userId + "\",\"gift_id\":\"" + giftId + "\"}";
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/index.php?r=1.8.0/gift/gift/gradual&req=" + URLEncoder.encode(req, "UTF-8")).openConnection();
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    @Test
    public void giftsBecomeEarningsThatMoveToTheBalance() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AppTestSupport.installSigned();
        AccountEndpoints.User ann = LoginScreen.member(server, "139900461", null, "Ann", "女");
        AccountEndpoints.User bo = LoginScreen.member(server, "139900462", null, "Bo", "男");
        WalletEndpoints.account(server, String.valueOf(bo.userId)).buds = 600; // buds Bo bought earlier
        WalletEndpoints.account(server, String.valueOf(bo.userId)).mallEarnings = 12.5; // and his mall earnings
        giveGift(server, bo, ann, "3");
        giveGift(server, bo, ann, "2");
        assertEquals(28, WalletEndpoints.account(server, String.valueOf(bo.userId)).buds);
        assertEquals("a point for each 10 buds given", 57, WalletEndpoints.account(server, String.valueOf(bo.userId)).points);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WalletLauncher.openEarnings(host, String.valueOf(ann.userId));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(FlowerBudsEarningsActivity.class.getName(), started.getComponent().getClassName());
        FlowerBudsEarningsActivity earnings = AppTestSupport.launch(FlowerBudsEarningsActivity.class, started);
        waitFor(() -> text(earnings, "57.20") != null);
        assertNotNull("the gifts' earnings", text(earnings, "57.20"));

        AppTestSupport.tap(earnings.findViewById(app.resources.ViewIds.withdrawLayout));
        waitFor(() -> dialogText("确定") != null && dialogText("确定").getHeight() > 0);
        assertNotNull("asked to confirm", dialogText("确定"));
        AppTestSupport.tap(dialogText("确定"));
        waitFor(() -> WalletEndpoints.account(server, String.valueOf(ann.userId)).balance > 0);
        assertEquals(57.2, WalletEndpoints.account(server, String.valueOf(ann.userId)).balance, 0.001);
        waitFor(() -> text(earnings, "0.00") != null);

        click(text(earnings, "兑换账单"));
        Intent bill = shadowOf(earnings).getNextStartedActivity();
        assertEquals(FlowerBudsEarningsBillActivity.class.getName(), bill.getComponent().getClassName());
        FlowerBudsEarningsBillActivity billPage = AppTestSupport.launch(FlowerBudsEarningsBillActivity.class, bill);
        waitFor(() -> text(billPage, "收到Crown") != null);
        assertNotNull("the gift in the earnings bill", text(billPage, "收到Crown"));
        click(text(billPage, "提现"));
        waitFor(() -> text(billPage, "收益提现到零钱") != null);
        assertNotNull("the move in the earnings bill", text(billPage, "收益提现到零钱"));

        AppTestSupport.tap(earnings.findViewById(app.resources.ViewIds.helpIcon));
        Intent help = shadowOf(earnings).getNextStartedActivity();
        assertEquals(HelpTextActivity.class.getName(), help.getComponent().getClassName());
        HelpTextActivity helpPage = AppTestSupport.launch(HelpTextActivity.class, help);
        waitFor(() -> text(helpPage, "钱包说明") != null);
        assertNotNull("the wallet's help", text(helpPage, "钱包说明"));
        click(text(helpPage, "钱包说明"));
        waitFor(() -> find(helpPage.getWindow().getDecorView(), WebView.class) != null && shadowOf(find(helpPage.getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL() != null);
        assertEquals("its text", "<p>余额可用于充值花蕾，也可提现到绑定的支付宝账户。</p>", shadowOf(find(helpPage.getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL().data);

        // Bo's mall earnings, from his wallet's mall tile, withdrawn to his balance
        WalletLauncher.openWallet(host, String.valueOf(bo.userId));
        WalletActivity wallet = AppTestSupport.launch(WalletActivity.class, shadowOf(host).getNextStartedActivity());
        waitFor(() -> text(wallet, "收益(元)") != null);
        click(text(wallet, "收益(元)"));
        MallEarningsActivity mall = AppTestSupport.launch(MallEarningsActivity.class, shadowOf(wallet).getNextStartedActivity());
        waitFor(() -> text(mall, "12.50") != null);
        AppTestSupport.tap(mall.findViewById(app.resources.ViewIds.withdrawLayout));
        waitFor(() -> dialogText("确定") != null && dialogText("确定").getHeight() > 0);
        AppTestSupport.tap(dialogText("确定"));
        waitFor(() -> text(mall, "0.00") != null);
        assertEquals(12.5, WalletEndpoints.account(server, String.valueOf(bo.userId)).balance, 0.001);

        // Bo's points, from his wallet's points tile: a row for each gift
        waitFor(() -> text(wallet, "积分") != null);
        click(text(wallet, "积分"));
        WalletIntegrationActivity points = AppTestSupport.launch(WalletIntegrationActivity.class, shadowOf(wallet).getNextStartedActivity());
        waitFor(() -> text(points, "赠送Heart") != null);
        assertEquals("the Heart's points", "+5", text(points, "+5").getText().toString());
    }
}
