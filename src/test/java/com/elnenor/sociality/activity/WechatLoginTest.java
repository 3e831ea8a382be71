package com.elnenor.sociality.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import com.elnenor.camera21.AppTestSupport;
import com.elnenor.setting.SettingStorage;
import com.elnenor.socialitylib.mineedit.RegisterInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.dialog.UserPrefs;

/** Job 28: on the login screen the WeChat row asks WeChat to sign in; WeChat's answer (an auth code) signs the user in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginScreen.GenuineWeChat.class)
public class WechatLoginTest {
    @Test
    public void wechatAnswerSignsIn() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        Application app = RuntimeEnvironment.getApplication();
        Intent next = LoginScreen.signInWithWeChat("wx-code-28");
        String uid = SettingStorage.getSettingsCompat(app).getUserId(true);
        assertFalse("signed in", uid.isEmpty());
        assertEquals(uid, UserPrefs.getUserId(app));
        // a new WeChat account goes on to fill in its dating profile
        assertEquals(RegisterInfoActivity.class.getName(), next.getComponent().getClassName());
    }
}
