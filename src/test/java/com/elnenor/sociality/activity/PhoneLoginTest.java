package com.elnenor.sociality.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elnenor.account.activity.LoginActivity;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.setting.SettingStorage;
import com.elnenor.sociality.login.SocialLoginPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.server.BackendServer;

/** Job 27: social gate action applogin opens the login screen; register a new phone with its SMS code there. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    static Object field(Object o, String name) throws Exception {
        Field f = SocialLoginPage.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static SocialLoginPage find(View v) {
        if (v instanceof SocialLoginPage) return (SocialLoginPage) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SocialLoginPage p = find(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        AppTestSupport.idle(500);
    }

    @Test
    public void registerWithSmsCodeThroughTheScreen() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AppTestSupport.installSigned();
        AppTestSupport.launch(SocialGateActivity.class,
                new Intent("com.elnenor.camera21.sociality.action.applogin"));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("login screen started", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("social_login", next.getStringExtra("type"));

        LoginActivity login = AppTestSupport.launch(LoginActivity.class, next);
        SocialLoginPage page = find(login.getWindow().getDecorView());
        assertNotNull("SocialLoginPage shown", page);

        if (!(Boolean) field(page, "agreedProtocol")) {
            ((View) field(page, "agreeIcon")).performClick();
        }
        String phone = "138" + (10000000 + (int) (Math.random() * 89999999));
        ((EditText) field(page, "phoneEdit")).setText(phone);
        ((View) field(page, "phoneNextButton")).performClick();
        String key = "account.sms.register.86:" + phone;
        waitFor(() -> server.state().get(key) != null);
        String code = (String) server.state().get(key);
        assertNotNull("SMS code sent", code);
        waitFor(() -> { try { return (Integer) field(page, "currentStep") == 1; } catch (Exception e) { return false; } });
        assertEquals(1, field(page, "currentStep"));

        String[] boxes = {"captchaInput", "phoneCodeInput", "emailEdit", "captchaEdit", "oldPasswordEdit", "birthdayEdit"};
        for (int i = 0; i < 6; i++) {
            ((EditText) field(page, boxes[i])).setText(code.substring(i, i + 1));
        }
        ((EditText) field(page, "codeInputField")).setText("secret123");
        ((View) field(page, "registerButton")).performClick();
        waitFor(() -> SettingStorage.getSettingsCompat(login).getUserId(true) != null
                && !SettingStorage.getSettingsCompat(login).getUserId(true).isEmpty());
        String uid = SettingStorage.getSettingsCompat(login).getUserId(true);
        assertNotNull(uid);
        assertFalse(uid.isEmpty());
        assertNotNull(SettingStorage.getSettingsCompat(login).getAccessToken(true));

        // Signed out, the same number now signs in with its password.
        SettingStorage.getSettingsCompat(login).clearLoginInfo();
        SettingStorage.getInstance().commit(login);
        LoginActivity again = AppTestSupport.launch(LoginActivity.class, next);
        SocialLoginPage page2 = find(again.getWindow().getDecorView());
        if (!(Boolean) field(page2, "agreedProtocol")) {
            ((View) field(page2, "agreeIcon")).performClick();
        }
        ((EditText) field(page2, "phoneEdit")).setText(phone);
        ((View) field(page2, "phoneNextButton")).performClick();
        waitFor(() -> { try { return (Integer) field(page2, "currentStep") == 2; } catch (Exception e) { return false; } });
        assertEquals(2, field(page2, "currentStep"));
        ((EditText) field(page2, "codeInput2")).setText("secret123");
        ((View) field(page2, "loginButton")).performClick();
        waitFor(() -> uid.equals(SettingStorage.getSettingsCompat(again).getUserId(true)));
        assertEquals(uid, SettingStorage.getSettingsCompat(again).getUserId(true));
    }
}
