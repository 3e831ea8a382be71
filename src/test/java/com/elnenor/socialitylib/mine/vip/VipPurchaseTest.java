package com.elnenor.socialitylib.mine.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.datingwalletlib.WalletScreens;
import com.elnenor.sociality.activity.LoginScreen;
import com.elnenor.socialitylib.SocialTestSupport;
import com.elnenor.socialitylib.appointment.AppointmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.res.IdRes2;
import stubs.server.BackendServer;
import stubs.server.WalletEndpoints;

/**
 * Job 42: a new member taps the VIP row on the me tab, the privileges page's buy button, picks
 * the 3-month plan and pays it in WeChat (cancelling there first leaves the order unpaid); the
 * me tab's VIP row then tells when the 3 months end. The page's words are measured as drawn (native graphics): Robolectric's
 * default (legacy) graphics measure every line of text 41 px high whatever its size, which pushes the pay buttons off a 320x470 screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LoginScreen.GenuineWeChat.class)
public class VipPurchaseTest {

    @Test
    public void threeMonthPlanBoughtFromTheMeTab() throws Exception {
        BackendServer server = AppTestSupport.backend();
        SocialTestSupport.signUp("Lin", "女");
        AppointmentActivity home = SocialTestSupport.openSocialHome(R.id.social_tab_mine);
        SocialTestSupport.waitFor(() -> SocialTestSupport.text(home.getWindow().getDecorView(), "5项特权升级至8项") != null);
        // the VIP row (shown once the me tab has my info), as the user taps it
        AppTestSupport.tap((android.view.View) SocialTestSupport.text(home.getWindow().getDecorView(), "5项特权升级至8项").getParent());
        Intent next = SocialTestSupport.started(VipPrivilegeActivityV2.class);
        assertNotNull("the VIP row opens the privileges page", next);
        VipPrivilegeActivityV2 privileges = AppTestSupport.launch(VipPrivilegeActivityV2.class, next);
        SocialTestSupport.waitFor(() -> SocialTestSupport.text(privileges.getWindow().getDecorView(), "Not a member yet") != null); // the page has loaded: its buy button leads on

        // its share opens a menu: About VIP and Network settings, the latter opening the device's network settings
        AppTestSupport.tap(privileges.findViewById(IdRes2.backId));
        android.view.View[] menu = new android.view.View[1];
        SocialTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && WalletScreens.text(menu[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Network settings") != null);
        assertEquals("About VIP", AppTestSupport.read(WalletScreens.text(menu[0], "About VIP")));
        AppTestSupport.tap(WalletScreens.text(menu[0], "Network settings"));
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, shadowOf(privileges).getNextStartedActivity().getAction());
        SocialTestSupport.waitFor(() -> privileges.getWindow().getAttributes().alpha == 1f); // the menu gone, the page's dim lifted

        AppTestSupport.tap(privileges.findViewById(IdRes2.buyLayoutId));
        ShadowActivity.IntentForResult buy = shadowOf(privileges).getNextStartedActivityForResult();
        assertEquals(PurchaseVipActivity.class.getName(), buy.intent.getComponent().getClassName());
        PurchaseVipActivity purchase = AppTestSupport.launch(PurchaseVipActivity.class, buy.intent);
        SocialTestSupport.waitFor(() -> "￥68.0".contentEquals(((android.widget.TextView) purchase.findViewById(IdRes2.plan2Price)).getText()));
        AppTestSupport.tap(purchase.findViewById(IdRes2.plan2Layout));
        assertEquals("the chosen plan reads", "3￥68.0", AppTestSupport.read(purchase.findViewById(IdRes2.plan2Months)) + AppTestSupport.read(purchase.findViewById(IdRes2.plan2Price)));
        // in WeChat she first cancels (the order stays unpaid), then pays
        WalletScreens.installWeChat();
        AppTestSupport.tap(purchase.findViewById(IdRes2.wechatButton));
        WalletScreens.weChatAnswers(server, -2);
        // back on the page she is asked about the unpaid order, reads it and closes it (暂不支付)
        android.view.View[] asked = new android.view.View[1];
        SocialTestSupport.waitFor(() -> WalletScreens.text(asked[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "暂不支付") != null);
        assertEquals("支付未完成", AppTestSupport.read(WalletScreens.text(asked[0], "支付未完成")));
        assertEquals("支付遇到问题？可以重新发起支付", AppTestSupport.read(WalletScreens.text(asked[0], "支付遇到问题")));
        AppTestSupport.tap(WalletScreens.text(asked[0], "暂不支付"));
        SocialTestSupport.waitFor(() -> purchase.findViewById(IdRes2.wechatButton).isClickable() && purchase.getWindow().getAttributes().alpha == 1f); // the page's dim lifted
        assertEquals("cancelled in WeChat", "[created]", WalletEndpoints.materialOrders(server).values().toString());
        AppTestSupport.tap(purchase.findViewById(IdRes2.wechatButton));
        WalletScreens.weChatAnswers(server, 0);
        SocialTestSupport.waitFor(() -> WalletEndpoints.materialOrders(server).containsValue("paid"));
        assertEquals("the second order paid", 1, java.util.Collections.frequency(WalletEndpoints.materialOrders(server).values(), "paid"));

        String ends = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(new Date(System.currentTimeMillis() + 90L * 24 * 3600 * 1000));
        SocialTestSupport.waitFor(() -> SocialTestSupport.text(home.getWindow().getDecorView(), "会员有效期至") != null);
        assertEquals("会员有效期至" + ends, SocialTestSupport.text(home.getWindow().getDecorView(), "会员有效期至").getText().toString());
        // back on the privileges page (the back key), its Close leaves it
        purchase.finish();
        AppTestSupport.idle(500);
        AppTestSupport.tap(SocialTestSupport.text(privileges.getWindow().getDecorView(), "Close"));
        assertTrue("the privileges page closed", privileges.isFinishing());
    }
}
