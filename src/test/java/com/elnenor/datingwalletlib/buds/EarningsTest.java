package com.elnenor.datingwalletlib.buds;

import static com.elnenor.datingwalletlib.WalletScreens.click;
import static com.elnenor.datingwalletlib.WalletScreens.dialogText;
import static com.elnenor.datingwalletlib.WalletScreens.find;
import static com.elnenor.datingwalletlib.WalletScreens.text;
import static com.elnenor.datingwalletlib.WalletScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elnenor.certify.Certification;
import com.elnenor.sociality.activity.LoginScreen;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.datingwalletlib.buds.activity.FlowerBudsEarningsActivity;
import com.elnenor.datingwalletlib.buds.activity.FlowerBudsEarningsBillActivity;
import com.elnenor.datingwalletlib.explain.HelpTextActivity;
import com.elnenor.datingwalletlib.integration.WalletIntegrationActivity;
import com.elnenor.datingwalletlib.mall.activity.MallEarningsActivity;
import com.elnenor.datingwalletlib.wallet.WalletActivity;
import com.elnenor.socialitylib.SocialTestSupport;
import com.elnenor.socialitylib.chat.ChatTest;
import com.elnenor.socialitylib.chat.IMChatActivity;
import com.elnenor.socialitylib.discovery.DiscoveryFeedTest;
import com.elnenor.socialitylib.mine.MeTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.dialog.WalletLauncher;
import app.res.IdRes2;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;
import stubs.server.WalletEndpoints;

/**
 * Job 46: Bo sends Ann gifts from the gift panel of their chat, which become her petal earnings; from the link
 * on his gift's row in her chat she opens her earnings and moves them to her balance (confirming in the dialog), and finds the gifts
 * and the move in her earnings bill, and the wallet's help and its text; Bo moves his mall earnings to his balance, and his points list a row for each gift.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Certification.JpegCamera.class)
public class EarningsTest {

    /** He picks the gift on the chat's gift panel and sends it; it costs him its price in buds. */
    private static void giveGift(BackendServer server, AccountEndpoints.User from, IMChatActivity chat, String gift, int budsLeft) throws Exception {
        click(text(chat, gift));
        View send = (View) text(chat, "Send").getParent();
        // Send shows as it can be tapped once the gift is picked and its "Loading the gift…" has gone from the screen (the latest popup may be the panel's long-press hint, shown after it)
        waitFor(() -> send.isEnabled() && send.getAlpha() == 1f && ((org.robolectric.shadows.ShadowWindowManagerImpl) shadowOf((android.view.WindowManager) chat.getSystemService(android.content.Context.WINDOW_SERVICE))).getViews().stream().noneMatch(w -> text(w, "Loading the gift…") != null));
        click(text(chat, "Send"));
        waitFor(() -> WalletEndpoints.account(server, String.valueOf(from.userId)).buds == budsLeft);
        assertEquals(budsLeft, WalletEndpoints.account(server, String.valueOf(from.userId)).buds);
        waitFor(() -> ChatTest.inList(chat, "送了" + gift)); // his gift shows in the chat above the open panel
        assertTrue("his gift in the chat above the open panel", ChatTest.inList(chat, "送了" + gift));
    }

    /** A mall earnings or spending row as the backend keeps it. */
    private static JSONObject row(String goods, String time, String amount) {
        return JSONObject.parseObject("{'goodsName':'" + goods + "','timeDesc':'" + time + "','amount':'" + amount + "'}");
    }

    @Test
    public void giftsBecomeEarningsThatMoveToTheBalance() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AccountEndpoints.User ann = LoginScreen.member(server, "13900460461", "secret46", "Ann", "女");
        AccountEndpoints.User bo = LoginScreen.member(server, "13900460462", "pass0462", "Bo", "男");
        ChatTest.matched(server, ann, "secret46", bo, "pass0462");
        WalletEndpoints.account(server, String.valueOf(bo.userId)).buds = 600; // buds Bo bought earlier
        WalletEndpoints.account(server, String.valueOf(bo.userId)).mallEarnings = 12.5; // and his mall earnings

        // Bo opens his chat with Ann and, once it shows his buds, sends her a Crown and a Heart from its gift panel
        IMChatActivity boChat = AppTestSupport.launch(IMChatActivity.class, ChatTest.openChatWith(MeTab.open("13900460462", "pass0462", "Bo"), "Ann"));
        waitFor(() -> "600".equals(((TextView) ChatTest.own(boChat.getWindow().getDecorView(), IdRes2.badge_text_view)).getText().toString()));
        AppTestSupport.tap((View) text(boChat, "Gift").getParent());
        waitFor(() -> text(boChat, "Crown") != null);
        giveGift(server, bo, boChat, "Crown", 80);
        giveGift(server, bo, boChat, "Heart", 28);
        assertEquals("a point for each 10 buds given", 57, WalletEndpoints.account(server, String.valueOf(bo.userId)).points);
        boChat.finish();
        LoginScreen.logOut(RuntimeEnvironment.getApplication());

        // Ann opens her chat with Bo: his gift's row links to her earnings
        IMChatActivity annChat = AppTestSupport.launch(IMChatActivity.class, ChatTest.openChatWith(MeTab.open("13900460461", "secret46", "Ann"), "Bo"));
        waitFor(() -> text(annChat, "送了Heart") != null);
        ChatTest.replayGift(annChat, "送了Crown"); // his Crown's picture shows in its row: her tap plays it again
        waitFor(() -> ChatTest.inList(annChat, "送了Heart"));
        AppTestSupport.tap(((View) text(annChat, "送了Heart").getParent()).findViewById(R.id.gift_delete_text));
        Intent started = SocialTestSupport.started(FlowerBudsEarningsActivity.class);
        assertNotNull("the gift row's link opens her earnings", started);
        FlowerBudsEarningsActivity earnings = AppTestSupport.launch(FlowerBudsEarningsActivity.class, started);
        waitFor(() -> text(earnings, "57.20") != null);
        assertNotNull("the gifts' earnings", text(earnings, "57.20"));

        AppTestSupport.tap(earnings.findViewById(app.resources.ViewIds.withdrawLayout));
        waitFor(() -> dialogText("确定") != null && dialogText("确定").getHeight() > 0);
        assertNotNull("asked to confirm", dialogText("确定"));
        AppTestSupport.tap(dialogText("确定"));
        waitFor(() -> WalletEndpoints.account(server, String.valueOf(ann.userId)).balance > 0);
        assertEquals(57.2, WalletEndpoints.account(server, String.valueOf(ann.userId)).balance, 0.001);
        waitFor(() -> text(earnings, "0.00") != null && dialogText("提现成功") != null);
        assertEquals("提现成功，1-3分钟内您可以至\n余额中查看", AppTestSupport.read(dialogText("提现成功")));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().onBackPressed(); // she closes the note with the back key, staying on her earnings (its 确定 goes to the wallet)
        waitFor(() -> AppTestSupport.screen() != null && dialogText("确定") == null); // it slides away as the screen draws

        click(text(earnings, "兑换账单"));
        Intent bill = shadowOf(earnings).getNextStartedActivity();
        assertEquals(FlowerBudsEarningsBillActivity.class.getName(), bill.getComponent().getClassName());
        FlowerBudsEarningsBillActivity billPage = AppTestSupport.launch(FlowerBudsEarningsBillActivity.class, bill);
        waitFor(() -> text(billPage, "收到Crown") != null);
        assertNotNull("the gift in the earnings bill", text(billPage, "收到Crown"));
        click(text(billPage, "提现"));
        waitFor(() -> text(billPage, "收益提现到零钱") != null);
        assertNotNull("the move in the earnings bill", text(billPage, "收益提现到零钱"));

        billPage.finish(); // back on her earnings (the back key)
        AppTestSupport.idle(500);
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
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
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
        assertNotNull("his mall earnings moved", text(mall, "0.00"));
        waitFor(() -> AppTestSupport.screen() != null && dialogText("确定") == null);
        mall.finish(); // back on his wallet (the back key)
        AppTestSupport.idle(500);
        assertEquals(12.5, WalletEndpoints.account(server, String.valueOf(bo.userId)).balance, 0.001);

        // Bo's points, from his wallet's points tile: a row for each gift
        waitFor(() -> text(wallet, "积分") != null);
        click(text(wallet, "积分"));
        WalletIntegrationActivity points = AppTestSupport.launch(WalletIntegrationActivity.class, shadowOf(wallet).getNextStartedActivity());
        waitFor(() -> text(points, "赠送Heart") != null);
        assertEquals("the Heart's points", "+5", text(points, "+5").getText().toString());
    }

    @Test
    public void mallEarningsListSalesAndSpending() throws Exception {
        BackendServer server = AppTestSupport.backend();
        WalletEndpoints.Account cy = WalletEndpoints.account(server, String.valueOf(LoginScreen.member(server, "13900460463", "pass0463", "Cy", "男").userId));
        cy.mallIncome.add(row("Silk scarf", "05-01 09:30", "6.80")); // a sale of his
        for (int i = 2; i <= 12; i++) cy.mallIncome.add(row("Sale " + i, "05-01 10:" + (10 + i), "1.00")); // and 11 more: a page of 10 and 2 on the next
        cy.mallWithdrawn.add(row("", "05-02 10:00", "4.20")); // and a spending
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WalletLauncher.openWallet(host, cy.userId); // from his wallet's mall tile he opens his mall earnings
        WalletActivity wallet = AppTestSupport.launch(WalletActivity.class, shadowOf(host).getNextStartedActivity());
        waitFor(() -> text(wallet, "收益(元)") != null);
        click(text(wallet, "收益(元)"));
        MallEarningsActivity mall = AppTestSupport.launch(MallEarningsActivity.class, shadowOf(wallet).getNextStartedActivity());
        waitFor(() -> text(mall, "Silk scarf") != null);
        assertNotNull("the sale's amount in its row", text(mall, "+6.80"));
        // his phone's network goes off; he swipes to the end of his sales: the list's foot says the next page failed
        ConnectivityManager net = (ConnectivityManager) mall.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo on = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        View sales = mall.findViewById(app.resources.ViewIds.earningsRecyclerView);
        waitFor(() -> { DiscoveryFeedTest.swipeUp(sales); return text(mall, "Load failed") != null; });
        assertNotNull("the failed page at the list's foot", text(mall, "Load failed"));
        shadowOf(net).setActiveNetworkInfo(on); // network back on, he swipes to the end again: his 11th and 12th sales
        waitFor(() -> { DiscoveryFeedTest.swipeUp(sales); return text(mall, "Sale 12") != null; });
        assertNotNull("the next page's rows", text(mall, "Sale 11"));
        click(text(mall, "支出"));
        waitFor(() -> text(mall, "￥4.20") != null);
        assertNotNull("the spending's time in its row", text(mall, "05-02 10:00"));
    }
}
