package com.elnenor.sociality.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 26: account management from the social gate; a phone account can reset its password. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingTest {
    @Test
    public void accountPageOpensResetPassword() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        SettingInfo info = SettingStorage.getSettings();
        info.setUserId("1001");
        info.setPhone("13800000000");
        info.setLoginType(SettingInfo.LoginType.APP);
        SocialGateActivity gate = AppTestSupport.launch(SocialGateActivity.class,
                new Intent("com.elnenor.camera21.sociality.action.usermanager"));
        assertEquals("AccountSettingPage", gate.getCurrentPage().getClass().getSimpleName());

        ((android.view.View) gate.getCurrentPage()).findViewById(R.id.rl_modify_pwd).performClick();
        AppTestSupport.idle(1000);
        assertEquals("ForgetPasswordPage", gate.getCurrentPage().getClass().getSimpleName());
    }
}
