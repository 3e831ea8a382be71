package com.elnenor.sociality.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elnenor.account.util.AccountHelper;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.garmevio.framework.EventHub;

/** Job 30: the social gate's logout action clears the stored login and tells the app (event 30). */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @Test
    public void logoutClearsLoginAndNotifies() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        SettingInfo info = SettingStorage.getSettingsCompat(RuntimeEnvironment.getApplication());
        info.setUserId("100001");
        info.setAccessToken("token-1");
        SettingStorage.getInstance().commit(RuntimeEnvironment.getApplication());
        assertTrue(AccountHelper.isLoggedIn(RuntimeEnvironment.getApplication()));

        List<Integer> events = new ArrayList<>();
        EventHub.addListener((id, params) -> events.add(id));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        SocialGateActivity gate = AppTestSupport.launch(SocialGateActivity.class,
                new Intent("com.elnenor.camera21.sociality.action.logout"));

        assertFalse(AccountHelper.isLoggedIn(RuntimeEnvironment.getApplication()));
        assertTrue("event 30 sent", events.contains(30));
        assertTrue(gate.isFinishing());
    }
}
