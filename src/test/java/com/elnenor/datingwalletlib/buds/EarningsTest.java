package com.elnenor.datingwalletlib.buds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnenor.datingwalletlib.buds.activity.FlowerBudsEarningsActivity;
import com.elnenor.datingwalletlib.integration.WalletIntegrationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.dialog.WalletLauncher;
import stubs.server.BackendServer;

/**
 * Job 46: WalletLauncher.openEarnings (from chat) starts FlowerBudsEarningsActivity, which asks
 * for the user's buds earnings; the points page (WalletIntegrationActivity, from the wallet home)
 * asks for the user's points.
 */
@RunWith(RobolectricTestRunner.class)
public class EarningsTest {

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void earningsAndPointsPagesAskTheWalletApi() throws Exception {
        BackendServer server = com.elnenor.camera21.AppTestSupport.backend();
        com.elnenor.camera21.AppTestSupport.installSigned();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WalletLauncher.openEarnings(host, "4004");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(FlowerBudsEarningsActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(FlowerBudsEarningsActivity.class, started).setup();
        waitFor(() -> !server.requests("/services/wallet/earnings").isEmpty());
        assertFalse(server.requests("/services/wallet/earnings").isEmpty());

        Intent points = new Intent(RuntimeEnvironment.getApplication(), WalletIntegrationActivity.class);
        Bundle data = new Bundle();
        data.putString("userId", "4004");
        points.putExtra("data", data);
        Robolectric.buildActivity(WalletIntegrationActivity.class, points).setup();
        waitFor(() -> !server.requests("/services/credit/inner/getUserCreditWithRanking").isEmpty());
        assertFalse(server.requests("/services/credit/inner/getUserCreditWithRanking").isEmpty());
    }
}
