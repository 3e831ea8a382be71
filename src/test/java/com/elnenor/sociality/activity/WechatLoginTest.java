package com.elnenor.sociality.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.elnenor.account.activity.LoginActivity;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.sociality.login.SocialLoginPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 28: the WeChat button on the login screen runs to "WeChat not installed" (no WeChat here). */
@RunWith(RobolectricTestRunner.class)
public class WechatLoginTest {
    @Test
    public void wechatButtonSaysNotInstalled() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        LoginActivity login = AppTestSupport.launch(LoginActivity.class,
                new Intent().putExtra("type", "social_login").putExtra("come_from", "social"));
        SocialLoginPage page = PhoneLoginTest.find(login.getWindow().getDecorView());
        assertNotNull(page);
        if (!(Boolean) PhoneLoginTest.field(page, "agreedProtocol")) {
            ((View) PhoneLoginTest.field(page, "agreeIcon")).performClick();
        }
        ((View) PhoneLoginTest.field(page, "wechatLoginRow")).performClick();
        AppTestSupport.idle(500);
        // 20496 (app not installed): the not-installed tip, then the follow-up tip
        assertTrue(ShadowToast.showedToast(login.getString(R.string.loginstyle_wechattips)));
        assertEquals(login.getString(R.string.loginstyle_wechattips3), ShadowToast.getTextOfLatestToast());
    }
}
