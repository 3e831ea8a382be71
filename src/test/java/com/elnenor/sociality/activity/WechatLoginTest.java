package com.elnenor.sociality.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.elnenor.account.activity.LoginActivity;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.camera21.wxapi.WXEntryActivity;
import com.elnenor.setting.SettingStorage;
import com.elnenor.socialitylib.mineedit.RegisterInfoActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import app.dialog.UserPrefs;

/** Job 28: on the login screen the WeChat row asks WeChat to sign in; WeChat's answer (an auth code) signs the user in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WechatLoginTest.GenuineWeChat.class)
public class WechatLoginTest {
    /** The WeChat installed on this device is the genuine one (the sandbox package carries no real certificate). */
    @Implements(className = "com.tencent.mm.opensdk.openapi.WXApiImplComm")
    public static class GenuineWeChat {
        @Implementation
        protected static boolean validateAppSignature(Context context, Signature[] signatures, boolean check) {
            return signatures != null && signatures.length > 0;
        }
    }

    @Test
    public void wechatAnswerSignsIn() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(new byte[]{0x30, 0x02})};
        shadowOf(app.getPackageManager()).installPackage(wechat);

        LoginActivity login = LoginScreen.open();
        LoginScreen.agree(login);
        LoginScreen.clickText(login, R.string.login_dialogfragment_wechat);
        AppTestSupport.idle(500);
        Intent toWechat = shadowOf(app).getNextStartedActivity();
        assertNotNull("WeChat asked to sign in", toWechat);
        assertEquals("com.tencent.mm", toWechat.getComponent().getPackageName());
        LoginScreen.controller.pause().stop(); // WeChat comes to the front

        // WeChat answers the app's WXEntryActivity with the auth code the user approved
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-28";
        resp.state = "pcamera";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=";
        MMessageActV2.send(app, args);
        Intent answer = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        assertEquals(WXEntryActivity.class.getName(), app.getPackageManager().resolveActivity(answer, 0).activityInfo.name);
        WXEntryActivity entry = AppTestSupport.launch(WXEntryActivity.class, answer);
        assertEquals(true, entry.isFinishing());
        LoginScreen.controller.restart().start().resume(); // back at the front, the login page goes on with the code

        Intent[] next = new Intent[1];
        LoginScreen.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        String uid = SettingStorage.getSettingsCompat(login).getUserId(true);
        assertFalse("signed in", uid.isEmpty());
        assertEquals(uid, UserPrefs.getUserId(login));
        // a new WeChat account goes on to fill in its dating profile
        assertEquals(RegisterInfoActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
