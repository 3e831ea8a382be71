package com.elnenor.datingwalletlib;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.BackendServer;
import stubs.server.WalletEndpoints;

import java.util.function.BooleanSupplier;

/** What the wallet job tests share: waiting for the screen, and finding what it shows. */
public final class WalletScreens {
    private WalletScreens() {
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        AppTestSupport.waitFor(done);
    }

    /** The shown text view whose text is the given text, else the first whose text contains it, or null. */
    public static TextView text(View v, String text) {
        TextView exact = holding(v, text, true);
        return exact != null ? exact : holding(v, text, false);
    }

    private static TextView holding(View v, String text, boolean exact) {
        if (v instanceof TextView && v.isShown() && (exact ? ((TextView) v).getText().toString().equals(text) : ((TextView) v).getText().toString().contains(text))) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = holding(((ViewGroup) v).getChildAt(i), text, exact);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static TextView text(Activity a, String text) {
        return text(a.getWindow().getDecorView(), text);
    }

    /** The shown text in the dialog shown last, or null. */
    public static TextView dialogText(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : text(d.getWindow().getDecorView(), text);
    }

    /** Taps the shown text (the row holding it takes the finger where the text itself takes no clicks). */
    public static void click(TextView label) {
        AppTestSupport.tap(label);
        AppTestSupport.idle(500);
    }

    public static <T> T find(View v, Class<T> cls) {
        if (cls.isInstance(v) && v.isShown()) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** WeChat is on the phone, with its pay screen (tests using it add LoginScreen.GenuineWeChat). */
    public static void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(new byte[]{0x30, 0x02})};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayScreen");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /**
     * WeChat, asked to pay, answers WXPayEntryActivity with the error code (0 paid: its pay server
     * then has the prepay order paid; -2 the user cancelled there).
     */
    public static void weChatAnswers(BackendServer server, int errCode) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] ask = new Intent[1];
        waitFor(() -> (ask[0] = shadowOf(app).getNextStartedActivity()) != null && ask[0].getComponent() != null && "com.tencent.mm".equals(ask[0].getComponent().getPackageName()));
        assertNotNull("WeChat asked to pay", ask[0] == null ? null : ask[0].getStringExtra("_wxapi_payreq_prepayid"));
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = ask[0].getStringExtra("_wxapi_payreq_prepayid");
        if (errCode == 0) WalletEndpoints.wechatPaid(server, resp.prepayId);
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=";
        MMessageActV2.send(app, args);
        Intent answer = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        AppTestSupport.launch(WXPayEntryActivity.class, answer);
    }
}
