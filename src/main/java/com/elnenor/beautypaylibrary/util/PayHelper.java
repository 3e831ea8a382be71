package com.elnenor.beautypaylibrary.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.elnenor.beautypaylibrary.PayConfig;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;

/**
 * Checks before a payment: whether the WeChat app is there, and the Alipay environment.
 */
public class PayHelper {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static boolean isWechatInstalled(Context context) {
        if (context == null) return false;
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Logs which Alipay environment (test or production) the next order goes to. */
    public static void prepareAlipay(Activity activity) {
        Logger2.logDebug("PayHelper", "alipay, test environment: " + PayConfig.isTestEnv);
    }
}
