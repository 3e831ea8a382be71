/*
 * Drives one logout end to end under Robolectric. A member is created on the stub backend and
 * signed in, the social home opens from a deep link, and the settings page launches from the
 * intent the home started. The test confirms the popup, then replays the logout intent into the
 * social gate by hand, because Robolectric only records started activities. Started services are
 * drained the same way, and the test waits until the IM client has no login user.
 */
package com.elnenor.sociality.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elnenor.account.util.AccountHelper;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.SocialSignIn;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.setting.SettingActivity;
import com.elnenor.socialitylib.notification.NotificationService;
import com.tencent.imsdk.TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.res.IdRes2;
import stubs.server.BackendServer;

/**
 * Job 30: on the social settings the signed-in user taps "Log out", is asked to confirm (确定, or 取消) and
 * confirms: the social gate's logout runs and the app keeps no login.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @Test
    public void logOutFromSettings() throws Exception {
        BackendServer server = AppTestSupport.backend();
        LoginScreen.member(server, "13900300030", "secret30", "Lou", "男");
        LoginScreen.signIn("13900300030", "secret30");
        assertTrue(AccountHelper.isLoggedIn(RuntimeEnvironment.getApplication()));
        AppointmentActivity home = SocialSignIn.startApp(new Intent(Intent.ACTION_VIEW, Uri.parse("camera21://goto?type=inner_app&pid=1000030")));
        SettingActivity page = AppTestSupport.launch(SettingActivity.class, SocialSignIn.lastStarted(home));
        // IM sign-in is asynchronous. Waiting here means the final empty-login-user check proves a
        // sign-out, not a login that never happened.
        SocialSignIn.await("Lou's IM is signed in", () -> !TextUtils.isEmpty(TIMManager.getInstance().getLoginUser()));

        AppTestSupport.tap(page.findViewById(IdRes2.account_layout));
        // The popup appears only after the tap's posted work runs, so the looper is idled before
        // the latest popup window is read.
        AppTestSupport.idle(500);
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no confirmation asked", confirm);
        View card = confirm.getContentView();
        assertNotNull("the question", SocialSignIn.text(card, "Log out of this account?"));
        // Expects the panel layout's first child to be the cancel label, so reordering that layout
        // fails this check.
        assertEquals("the way back out", "取消", AppTestSupport.read((android.widget.TextView) ((ViewGroup) card.findViewById(IdRes2.panelLayout)).getChildAt(0)));
        // A zero width would mean the button was never laid out, and a tap would not reach it.
        assertTrue("the confirm button can be tapped", card.findViewById(IdRes2.buttonLayout).getWidth() > 0);
        AppTestSupport.tap(card.findViewById(IdRes2.buttonLayout));
        AppTestSupport.idle(500);

        Intent gate = SocialSignIn.lastStarted(page);
        assertNotNull("the logout did not reach the gate", gate);
        // The action is built from the package name, so it follows whichever application id the
        // test build uses.
        assertEquals(page.getPackageName() + ".sociality.action.logout", gate.getAction());
        AppTestSupport.launch(SocialGateActivity.class, gate);
        assertFalse("the login is kept", AccountHelper.isLoggedIn(RuntimeEnvironment.getApplication()));
        // Each started-service intent is taken off the queue once. Only those aimed at
        // NotificationService are created and given a start command (flags 0, start id 2); the
        // others are dropped.
        for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) { // the system hands the app's service its commands
            if (NotificationService.class.getName().equals(s.getComponent().getClassName())) Robolectric.buildService(NotificationService.class, s).create().startCommand(0, 2);
        }
        SocialSignIn.await("the IM client signed out", () -> TextUtils.isEmpty(TIMManager.getInstance().getLoginUser()));
    }
}
