/*
 * Holds the app name and version that the wallet library's requests and screens receive, and
 * starts its wallet, recharge and earnings activities. configure maps a build identifier to the
 * wallet's short name and theme, stores both values, picks the test or production server and
 * registers the event bus on the Application. Until configure runs, the defaults camhomme and
 * 1.0.0 are used. fetchVirtualMoney asks WalletHomeApi for home data and hands only the virtual
 * money amount to the callback. Each open method packs appName, userId and appVersion into a
 * Bundle under the extra "data".
 */
package app.dialog;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnenor.datingwalletlib.buds.activity.FlowerBudsEarningsActivity;
import com.elnenor.datingwalletlib.buds.activity.FlowerBudsRechargingActivity;
import com.elnenor.datingwalletlib.frame.WalletTheme;
import com.elnenor.datingwalletlib.frame.WalletType;
import com.elnenor.datingwalletlib.wallet.WalletActivity;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;
import com.elnenor.datingwalletlib.wallet.api.home.WalletHomeApi;
import com.elnenor.datingwalletlib.wallet.javebeans.wallethome.resultBean.WalletHomeResultBean;
import com.elnenor.hzbeautycommonlib.events.EventBusManager;

public class WalletLauncher {

    /**
     * Static and shared by every caller; configure overwrites both.
     */
    private static String appName = "camhomme";
    private static String appVersion = "1.0.0";

    /**
     * The callback fires only when the result, its data and the virtual money object are all
     * non-null and a callback was given; otherwise nothing is reported.
     */
    public static void fetchVirtualMoney(String str, final AmountCallback amountCallback) {
        WalletHomeApi.fetchHomeData(str, appName, appVersion, new WalletHomeApi.HomeCallback() {
            @Override
            public void onHomeLoaded(WalletHomeResultBean walletHomeResultBean) {
                if (walletHomeResultBean != null && walletHomeResultBean.getData() != null
                        && walletHomeResultBean.getData().getWVirtualMoneyNumVO() != null) {
                    int amount = walletHomeResultBean.getData().getWVirtualMoneyNumVO().getAmount();
                    if (amountCallback != null) {
                        amountCallback.onAmount(amount);
                    }
                }
            }
        });
    }

    /**
     * The parameter appName shadows the field, so the switch rewrites the local copy before it is
     * stored. For example, beauty_camera_android becomes beauty_camera and applies the BEAUTY
     * wallet type.
     */
    public static void configure(Context application, String appName, String appVersion, boolean testServer) {
        switch (appName) {
            case "camhomme_android":
                appName = "camhomme";
                WalletTheme.applyWalletType(WalletType.CAMHOMME, "camhomme");
                break;
            case "beauty_camera_android":
                appName = "beauty_camera";
                WalletTheme.applyWalletType(WalletType.BEAUTY, "beauty_camera");
                break;
            case "twenty_one_android":
                appName = "twenty_one";
                WalletTheme.applyWalletType(WalletType.TWENTY_ONE, "twenty_one");
                break;
            case "jianpin_app_android":
                appName = "jane";
                WalletTheme.applyWalletType(WalletType.JANE, "jane");
                break;
            case "art_camera_android":
                appName = "art_camera";
                WalletTheme.applyWalletType(WalletType.ARTCAMERA, "art_camera");
                break;
        }
        // unknown names are stored unchanged
        WalletLauncher.appName = appName;
        WalletLauncher.appVersion = appVersion;
        ApiUrls.switchEnvironment(testServer);
        // The cast requires the Context to be the Application object itself; passing an Activity
        // throws ClassCastException.
        EventBusManager.getInstance((Application) application).register();
    }

    /**
     * Reads whatever appName and appVersion are stored at call time. No new-task flag is added, so
     * the context should be an Activity; starting from a non-Activity context can throw
     * AndroidRuntimeException.
     */
    private static void openActivity(Class<?> cls, Context context, String userId) {
        Intent intent = new Intent(context, cls);
        Bundle bundle = new Bundle();
        bundle.putString("appName", appName);
        bundle.putString("userId", userId);
        bundle.putString("appVersion", appVersion);
        intent.putExtra("data", bundle);
        context.startActivity(intent);
    }

    public static void openEarnings(Context context, String userId) {
        openActivity(FlowerBudsEarningsActivity.class, context, userId);
    }

    public static void openRecharging(Context context, String userId) {
        openActivity(FlowerBudsRechargingActivity.class, context, userId);
    }

    public static void openWallet(Context context, String userId) {
        openActivity(WalletActivity.class, context, userId);
    }

    /**
     * Receives the amount as an int, and only after a load whose result contains the amount.
     */
    public interface AmountCallback {
        void onAmount(int amount);
    }
}
