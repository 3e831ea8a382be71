package com.elnenor.socialitylib.mineedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elnenor.account.site.activity.LoginActivitySite;
import com.elnenor.camera21.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.dialog.UserPrefs;
import app.res.IdRes2;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/** Job 31: after login the social root opens RegisterInfoActivity (SOCIAL_USER_INFO); nickname (at most 9 characters), birthday and sex go to user/user/save-user-datum, then RegisterAvatarActivity saves a cartoon avatar (OSS upload, user/cartoon-icon/save). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.NumericHosts.class)
public class RegisterInfoTest {
    interface Cond { boolean ok() throws Exception; }

    static void await(Cond c) throws Exception {
        for (int i = 0; i < 300 && !c.ok(); i++) {
            Thread.sleep(20);
            AppTestSupport.idle(100);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void registerProfileThenCartoonAvatar() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AppTestSupport.installSigned();
        AccountEndpoints.User u = new AccountEndpoints.User();
        u.userId = 900031;
        u.accessToken = "tok-31";
        u.birthdayYear = 1996;
        u.birthdayMonth = 5;
        u.birthdayDay = 3;
        ((Map<String, AccountEndpoints.User>) server.state().computeIfAbsent("account.users",
                k -> new ConcurrentHashMap<String, AccountEndpoints.User>())).put("86:13900000031", u);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new LoginActivitySite().openSocialUserInfoPage(from, null, "tok-31", "900031");
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(RegisterInfoActivity.class.getName(), next.getComponent().getClassName());
        RegisterInfoActivity info = AppTestSupport.launch(RegisterInfoActivity.class, next);
        TextView birthday = info.findViewById(IdRes2.tv_birthday);
        await(() -> "1996-5-3".contentEquals(birthday.getText()));
        assertEquals("1996-5-3", birthday.getText().toString());

        // a nickname over 9 characters is refused: the hint shows and nothing is sent
        EditText nickname = info.findViewById(IdRes2.et_nickname);
        nickname.setText("Mia Wallace");
        ((RadioButton) info.findViewById(IdRes2.rb_female)).setChecked(true);
        info.findViewById(IdRes2.iv_submit).performClick();
        AppTestSupport.idle(500);
        assertFalse(info.isFinishing());
        assertEquals(View.VISIBLE, info.findViewById(IdRes2.tv_nickname_hint).getVisibility());
        assertNull(((Map<String, JSONObject>) server.state().get("social.profiles")).get("900031").get("userInfo"));

        nickname.setText("Mia");
        info.findViewById(IdRes2.iv_submit).performClick();
        await(info::isFinishing);
        JSONObject saved = ((Map<String, JSONObject>) server.state().get("social.profiles")).get("900031");
        assertEquals("Mia", saved.getJSONObject("userInfo").getString("nickname"));
        assertEquals(2, saved.getJSONObject("userInfo").getIntValue("sexual"));
        Intent avatarIntent = shadowOf(info).getNextStartedActivity();
        assertEquals(RegisterAvatarActivity.class.getName(), avatarIntent.getComponent().getClassName());

        RegisterAvatarActivity avatar = AppTestSupport.launch(RegisterAvatarActivity.class, avatarIntent);
        avatar.findViewById(IdRes2.iv_submit).performClick();
        await(avatar::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(avatar).getResultCode());
        JSONObject cartoon = ((Map<String, JSONObject>) server.state().get("social.cartoon")).get("900031");
        assertNotNull("cartoon-icon/save reached the backend", cartoon);
        String url = cartoon.getString("url");
        Map<String, byte[]> objects = (Map<String, byte[]>) server.state().get("oss.objects");
        String stored = objects.keySet().stream().filter(url::endsWith).findFirst().orElse(null);
        assertTrue("avatar image " + url + " stored in the OSS bucket", stored != null && objects.get(stored).length > 0);
        assertEquals(url, UserPrefs.getCartoonIcon(avatar));
    }
}
