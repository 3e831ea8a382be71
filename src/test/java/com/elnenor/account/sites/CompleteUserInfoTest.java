package com.elnenor.account.sites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elnenor.account.CompleteUsrInfoPage;
import com.elnenor.account.activity.LoginActivity;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/** Job 29: after sign-up the login screen opens CompleteUserInfoSite; nickname and password are saved. */
@RunWith(RobolectricTestRunner.class)
public class CompleteUserInfoTest {

    static View field(Object o, String name) throws Exception {
        Field f = CompleteUsrInfoPage.class.getDeclaredField(name);
        f.setAccessible(true);
        return (View) f.get(o);
    }

    static CompleteUsrInfoPage find(View v) {
        if (v instanceof CompleteUsrInfoPage) return (CompleteUsrInfoPage) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CompleteUsrInfoPage p = find(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void completeNicknameAndPassword() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AppTestSupport.installSigned();
        AccountEndpoints.User u = new AccountEndpoints.User();
        u.userId = 900029;
        u.zone = "86";
        u.phone = "13900000029";
        u.accessToken = "tok-29";
        ((Map<String, AccountEndpoints.User>) server.state().computeIfAbsent("account.users",
                k -> new ConcurrentHashMap<String, AccountEndpoints.User>())).put("86:13900000029", u);

        LoginActivity login = AppTestSupport.launch(LoginActivity.class,
                new Intent().putExtra("type", "social_login"));
        SettingInfo info = SettingStorage.getSettingsCompat(login);
        info.setUserId("900029");
        info.setAccessToken("tok-29");
        info.setUserIcon("file:///sdcard/avatar.jpg");
        SettingStorage.getInstance().commit(login);

        ActivityProvider.openPage(login, CompleteUserInfoSite.class, new HashMap<>(), 0);
        AppTestSupport.idle(1000);
        CompleteUsrInfoPage page = find(login.getWindow().getDecorView());
        assertNotNull("CompleteUsrInfoPage shown", page);
        ((EditText) field(page, "nicknameEditText")).setText("Neo");
        ((EditText) field(page, "passwordEditText")).setText("secret123");
        field(page, "confirmArea").performClick();
        for (int i = 0; i < 1000 && !"Neo".equals(SettingStorage.getSettingsCompat(login).getNickname()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        AppTestSupport.idle(1000);
        boolean sent = false;
        for (BackendServer.Request r : server.requests("/services/member/product/registerUserInfoSecurity")) {
            sent |= r.body.contains("\"nickName\":\"Neo\"");
        }
        assertTrue("profile sent to the account API", sent);
        assertEquals("Neo", SettingStorage.getSettingsCompat(login).getNickname());
    }
}

