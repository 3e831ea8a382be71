package com.elnenor.socialitylib.mine.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnenor.camera21.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.dialog.ActivityRouter;
import app.dialog.UserPrefs;
import app.res.IdRes2;
import app.router.ActivityRoutes;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;
import stubs.server.WalletEndpoints;

/**
 * Job 42: the VIP privileges page (as the Mine page's VIP list opens it) shows the privileges;
 * its buy button opens the purchase sheet, which shows the server's plans; paying with Alipay
 * creates an order (user/vip-member/create-order) and hands it to the pay path, which answers
 * unpaid, so VIP is not granted.
 */
@RunWith(RobolectricTestRunner.class)
public class VipPurchaseTest {
    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static void await(Activity a, String text) throws InterruptedException {
        for (int i = 0; i < 100 && !shows(a.getWindow().getDecorView(), text); i++) {
            Thread.sleep(20);
            AppTestSupport.idle(100);
        }
        assertTrue(text + " shown", shows(a.getWindow().getDecorView(), text));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void privilegesThenPlansThenPayPath() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AppTestSupport.installSigned();
        AccountEndpoints.User me = new AccountEndpoints.User();
        me.userId = 900042;
        me.accessToken = "tok-42";
        me.nickname = "Kai";
        ((Map<String, AccountEndpoints.User>) server.state().computeIfAbsent("account.users",
                k -> new ConcurrentHashMap<String, AccountEndpoints.User>())).put("86:13900000042", me);
        UserPrefs.setUserId(RuntimeEnvironment.getApplication(), "900042");
        UserPrefs.setToken(RuntimeEnvironment.getApplication(), "tok-42");

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, Object> params = new HashMap<>();
        params.put("sort", 2);
        ActivityRouter.open(from, ActivityRoutes.VIP_PRIVILEGE, params, 4369, -1);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(VipPrivilegeActivityV2.class.getName(), next.getComponent().getClassName());
        VipPrivilegeActivityV2 privileges = AppTestSupport.launch(VipPrivilegeActivityV2.class, next);
        await(privileges, "See who liked you");
        await(privileges, "Become VIP");

        privileges.findViewById(IdRes2.buyLayoutId).performClick();
        ShadowActivity.IntentForResult buy = shadowOf(privileges).getNextStartedActivityForResult();
        assertNotNull("buy opens the purchase sheet", buy);
        assertEquals(PurchaseVipActivity.class.getName(), buy.intent.getComponent().getClassName());
        PurchaseVipActivity purchase = AppTestSupport.launch(PurchaseVipActivity.class, buy.intent);
        await(purchase, "12");
        assertEquals("1", ((TextView) purchase.findViewById(IdRes2.plan1Months)).getText().toString());
        assertEquals("3", ((TextView) purchase.findViewById(IdRes2.plan2Months)).getText().toString());
        assertEquals("￥68.0", ((TextView) purchase.findViewById(IdRes2.plan2Price)).getText().toString());

        purchase.findViewById(IdRes2.alipayButton).performClick();
        Map<String, String> orders = (Map<String, String>) server.state().computeIfAbsent("social.vip.orders",
                k -> new ConcurrentHashMap<String, String>());
        for (int i = 0; i < 150 && (orders.isEmpty() || !WalletEndpoints.materialOrders(server).containsKey(orders.keySet().iterator().next())); i++) {
            Thread.sleep(20);
            AppTestSupport.idle(100);
        }
        assertEquals("one order created", 1, orders.size());
        String orderNo = orders.keySet().iterator().next();
        assertEquals("900042", orders.get(orderNo));
        assertEquals("the order went to the pay path and stays unpaid", "created", WalletEndpoints.materialOrders(server).get(orderNo));
        AppTestSupport.idle(1000);
        assertFalse("no VIP without payment", UserPrefs.isVip(purchase));
        assertNotEquals(0x1110, shadowOf(purchase).getResultCode());
    }
}
