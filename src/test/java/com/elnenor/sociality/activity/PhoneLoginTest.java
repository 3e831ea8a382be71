package com.elnenor.sociality.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elnenor.account.activity.LoginActivity;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.FirstRun;
import com.elnenor.setting.SettingStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dialog.UserPrefs;
import stubs.server.AccountEndpoints;

/** Job 27: sign in with phone and password on the login screen; the sign-in holds when the app starts again and opens the social home. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    @Test
    public void signInHoldsAcrossTheNextStart() throws Exception {
        AccountEndpoints.User me = LoginScreen.member(AppTestSupport.backend(), "13900000027", "secret123", "Mia", "女");
        AppTestSupport.installSigned();
        LoginActivity login = LoginScreen.signIn("13900000027", "secret123");
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        String uid = String.valueOf(me.userId);

        // the next start of the app lands on the social home with the same user
        FirstRun.start(new Intent(Intent.ACTION_MAIN));
        Intent[] last = new Intent[1];
        // the user waits while the boot pages pass and the app opens its next screen
        LoginScreen.waitFor(() -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) last[0] = next;
            return last[0] != null && last[0].getComponent().getClassName().endsWith(".AppointmentActivity");
        });
        assertEquals("com.elnenor.socialitylib.appointment.AppointmentActivity", last[0].getComponent().getClassName());
        assertEquals(uid, SettingStorage.getSettingsCompat(login).getUserId(true));
        assertEquals(uid, UserPrefs.getUserId(login));
        assertEquals(me.accessToken, UserPrefs.getToken(login));
    }
}
