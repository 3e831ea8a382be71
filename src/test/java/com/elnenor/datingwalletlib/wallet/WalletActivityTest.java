package com.elnenor.datingwalletlib.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;
import com.elnenor.datingwalletlib.wallet.javebeans.walletwidthdraw.WithDrawPostBean;
import com.elnenor.datingwalletlib.wallet.javebeans.walletwidthdraw.WithDrawResultBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import app.dialog.WalletLauncher;
import okhttp3.Call;
import stubs.server.BackendServer;
import stubs.server.WalletEndpoints;

/**
 * Job 45: WalletLauncher.openWallet starts WalletActivity, whose home page asks the wallet API
 * for the user's balances; a withdraw above the balance is refused (30013), one within it is
 * taken from the balance and shows in the bills.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletActivityTest {

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    private static WithDrawResultBean withdraw(String userId, String count) throws Exception {
        final WithDrawResultBean[] out = {null};
        final boolean[] done = {false};
        String json = JSON.toJSONString(new WithDrawPostBean(count, "twenty_one", userId, "1", "sign", "0"));
        HttpClient.getInstance().postJson(ApiUrls.withdrawUrl, json, new JsonCallback<WithDrawResultBean>() {
            @Override
            public void onSuccess(WithDrawResultBean result) {
                out[0] = result;
                done[0] = true;
            }

            @Override
            public void onError(Call call, IOException e) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return out[0];
    }

    @Test
    public void walletHomeLoadsAndWithdrawKeepsToTheBalance() throws Exception {
        BackendServer server = com.elnenor.camera21.AppTestSupport.backend();
        com.elnenor.camera21.AppTestSupport.installSigned();
        String userId = "3003";
        WalletEndpoints.Account account = WalletEndpoints.account(server, userId);
        account.balance = 50;
        account.withdrawAccount = "user@example.org";
        account.withdrawUserName = "Test User";

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WalletLauncher.openWallet(host, userId);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(WalletActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(WalletActivity.class, started).setup();
        waitFor(() -> !server.requests("/services/wallet/show").isEmpty());
        assertFalse(server.requests("/services/wallet/show").isEmpty());

        assertEquals(30013, withdraw(userId, "80").getCode());
        assertEquals(50, account.balance, 0.001);

        WithDrawResultBean ok = withdraw(userId, "20");
        assertTrue(ok.isSuccess());
        assertEquals(30, account.balance, 0.001);
        assertEquals(1, account.traces.size());
    }
}
