package com.elnenor.sociality.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenor.account.activity.LoginActivity;
import com.elnenor.account.util.AccountHelper;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.camera21.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnenor.beautyaccount.UrlEncryption;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/** The login screen as a user meets it: opened by the social gate's applogin, read by what it shows. */
public final class LoginScreen {
    private LoginScreen() {
    }

    /** The login screen last opened. */
    public static ActivityController<LoginActivity> controller;

    /** The social side asks for a login (event 8007 → gate action applogin); the gate opens the login screen. */
    public static LoginActivity open() {
        AppTestSupport.installSigned();
        AppTestSupport.launch(SocialGateActivity.class, new Intent("com.elnenor.camera21.sociality.action.applogin"));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("login screen started", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(LoginActivity.class, next).setup();
        AppTestSupport.idle(1000);
        return controller.get();
    }

    /** Ticks the box beside "I have read and agree ..." (unless it is ticked). */
    public static void agree(LoginActivity login) {
        View text = find(login, v -> v instanceof TextView && v.isShown()
                && login.getString(R.string.login_dialogfragment_protocol_text1).contentEquals(((TextView) v).getText())).get(0);
        ImageView box = (ImageView) ((ViewGroup) text.getParent()).getChildAt(0);
        if (shadowOf(box.getDrawable()).getCreatedFromResId() != R.drawable.login_dialogfragment_chosen) box.performClick();
    }

    public static void clickText(LoginActivity login, int text) {
        View label = find(login, v -> v instanceof TextView && v.isShown() && login.getString(text).contentEquals(((TextView) v).getText())).get(0);
        ((View) label.getParent()).performClick();
    }

    /** The text fields now on screen, top to bottom as the page holds them. */
    public static List<EditText> fields(LoginActivity login) {
        List<EditText> out = new ArrayList<>();
        for (View v : find(login, v -> v instanceof EditText && v.isShown())) out.add((EditText) v);
        return out;
    }

    /** The one arrow button now on screen. */
    public static void next(LoginActivity login) {
        find(login, v -> v.getClass().getSimpleName().equals("LoadingButton") && v.isShown()).get(0).performClick();
    }

    /** Taps the arrow until done: the page takes no tap while it still moves in, so the user taps again. */
    static void submit(LoginActivity login, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            next(login);
            for (int j = 0; j < 30 && !done.getAsBoolean(); j++) {
                Thread.sleep(20);
                AppTestSupport.idle(100);
            }
        }
        AppTestSupport.idle(500);
    }

    /** An account made earlier on another phone (the account API keeps the password as the app sends it; null: none). */
    @SuppressWarnings("unchecked")
    public static AccountEndpoints.User account(BackendServer server, String phone, String password, String nickname) {
        AccountEndpoints.User u = new AccountEndpoints.User();
        u.userId = Long.parseLong("9" + phone.substring(phone.length() - 5));
        u.zone = "86";
        u.phone = phone;
        u.pwdHash = password == null ? "" : UrlEncryption.Encrypt(password);
        u.nickname = nickname;
        ((Map<String, AccountEndpoints.User>) server.state().computeIfAbsent("account.users",
                k -> new ConcurrentHashMap<String, AccountEndpoints.User>())).put("86:" + phone, u);
        return u;
    }

    /** A member: an account made earlier whose register-info pages (job 31) ran on another phone. */
    public static AccountEndpoints.User member(BackendServer server, String phone, String password, String nickname, String sex) {
        AccountEndpoints.User u = account(server, phone, password, nickname);
        u.accessToken = "tok-" + u.userId;
        return registered(server, u, sex, "Travel");
    }

    /**
     * What the register-info pages (job 31) leave on the backend: name, sex and birthday, a picture,
     * the dating profile with one dating field and a cartoon avatar. Job 31's own test runs those pages.
     */
    @SuppressWarnings("unchecked")
    public static AccountEndpoints.User registered(BackendServer server, AccountEndpoints.User u, String sex, String field) {
        u.sex = sex;
        u.birthdayYear = 1996;
        u.birthdayMonth = 1;
        u.birthdayDay = 1;
        u.userIcon = server.getBaseUrl() + "/feed-oss/icon/" + u.userId + ".jpg";
        JSONObject profile = JSON.parseObject("{\"userInfo\":{\"sexual\":" + ("男".equals(sex) ? 1 : 2) + "},\"dating_field\":"
                + "[{\"dating_field_id\":1,\"dating_field_name\":\"" + field + "\"}]}");
        profile.getJSONObject("userInfo").put("nickname", u.nickname);
        profile.put("cartoon_icon", server.getBaseUrl() + "/share/invite.png");
        ((Map<String, JSONObject>) server.state().computeIfAbsent("social.profiles", k -> new ConcurrentHashMap<String, JSONObject>()))
                .put(String.valueOf(u.userId), profile);
        ((Map<String, JSONObject>) server.state().computeIfAbsent("social.cartoon", k -> new ConcurrentHashMap<String, JSONObject>()))
                .put(String.valueOf(u.userId), JSON.parseObject("{\"url\":\"" + server.getBaseUrl() + "/share/invite.png\"}"));
        return u;
    }

    /** Signs in on the login screen with phone and password, as the user types them (installed as a signed install has it). */
    public static LoginActivity signIn(String phone, String password) throws InterruptedException {
        LoginActivity login = open();
        agree(login);
        fields(login).get(0).setText(phone);
        next(login);
        // the password field slides in, and takes input once its panel has settled (focusable again)
        waitFor(() -> fields(login).size() == 1 && fields(login).get(0).getText().length() == 0 && !fields(login).get(0).getHint().toString().equals(login.getString(R.string.pleaseInputPhone))
                && fields(login).get(0).isFocusable());
        fields(login).get(0).setText(password);
        // signed in, the screen closes, or opens the register-info page first (job 31)
        BooleanSupplier done = () -> login.isFinishing() || shadowOf(login).peekNextStartedActivity() != null;
        submit(login, done);
        assertTrue("signed in", done.getAsBoolean());
        return login;
    }

    /** Signs up a new number on the login screen: the SMS code the account API sent, one digit a box, and a password. */
    @SuppressWarnings("unchecked")
    public static AccountEndpoints.User signUp(String phone, String password) throws Exception {
        BackendServer server = AppTestSupport.backend();
        LoginActivity login = open();
        agree(login);
        fields(login).get(0).setText(phone);
        next(login);
        String key = "account.sms.register.86:" + phone;
        String hint = login.getString(R.string.login_dialogfragment_set_password);
        waitFor(() -> server.state().get(key) != null && fields(login).stream().anyMatch(f -> hint.contentEquals(f.getHint() == null ? "" : f.getHint())));
        String code = (String) server.state().get(key);
        assertNotNull("SMS code sent", code);
        int box = 0;
        for (EditText f : fields(login)) {
            f.setText(f.getHint() == null ? code.substring(box, ++box) : password);
        }
        submit(login, () -> AccountHelper.isLoggedIn(login));
        assertTrue("signed up", AccountHelper.isLoggedIn(login));
        return ((Map<String, AccountEndpoints.User>) server.state().get("account.users")).get("86:" + phone);
    }

    /** The WeChat installed on this device is the genuine one (the sandbox package carries no real certificate). */
    @Implements(className = "com.tencent.mm.opensdk.openapi.WXApiImplComm")
    public static class GenuineWeChat {
        @Implementation
        protected static boolean validateAppSignature(Context context, Signature[] signatures, boolean check) {
            return signatures != null && signatures.length > 0;
        }
    }

    /**
     * Signs in with WeChat on the login screen (tests using it add {@link GenuineWeChat}): the WeChat
     * row asks WeChat, which comes to the front and answers WXEntryActivity with the auth code the
     * user approved; back at the front the login screen goes on. Returns the next screen started.
     */
    public static Intent signInWithWeChat(String code) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(new byte[]{0x30, 0x02})};
        shadowOf(app.getPackageManager()).installPackage(wechat);

        LoginActivity login = open();
        agree(login);
        clickText(login, R.string.login_dialogfragment_wechat);
        AppTestSupport.idle(500);
        Intent toWechat = shadowOf(app).getNextStartedActivity();
        assertNotNull("WeChat asked to sign in", toWechat);
        assertEquals("com.tencent.mm", toWechat.getComponent().getPackageName());
        controller.pause().stop(); // WeChat comes to the front

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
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
        assertTrue(entry.isFinishing());
        controller.restart().start().resume(); // back at the front, the login page goes on with the code

        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    public static List<View> find(LoginActivity login, Predicate<View> which) {
        List<View> out = new ArrayList<>();
        collect(login.getWindow().getDecorView(), which, out);
        return out;
    }

    private static void collect(View v, Predicate<View> which, List<View> out) {
        if (which.test(v)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), which, out);
        }
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            AppTestSupport.idle(100);
        }
        AppTestSupport.idle(500);
    }
}
