package com.elnenor.socialitylib.mineedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.sociality.activity.LoginScreen;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.mine.MeTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.res.IdRes2;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/**
 * Job 40: the me tab's edit button opens the overlay-permission screen for a member whose profile
 * is not complete yet, and my profile editor filled from the social API for a complete one; the
 * nickname row changes the nickname and save stores it.
 */
@RunWith(RobolectricTestRunner.class)
public class MineEditTest {
    @Test
    @SuppressWarnings("unchecked")
    public void editNicknameIsSaved() throws Exception {
        BackendServer server = AppTestSupport.backend();
        // Ona, her profile still without a picture and no overlay permission given: edit opens the system's overlay-permission screen
        LoginScreen.signUp("13900000041", "secret123");
        LoginScreen.profileInfo("Ona", "女"); // she leaves the cartoon avatar page that comes next
        LoginScreen.logOut(RuntimeEnvironment.getApplication());
        AppointmentActivity first = MeTab.open("13900000041", "secret123", "Ona");
        Intent[] overlay = new Intent[1];
        for (int attempt = 0; attempt < 3 && overlay[0] == null; attempt++) {
            first.findViewById(IdRes2.mine_edit).performClick();
            LoginScreen.waitFor(() -> (overlay[0] = shadowOf(first).getNextStartedActivity()) != null);
        }
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay[0].getAction());
        assertEquals("package:" + first.getPackageName(), overlay[0].getDataString());

        AccountEndpoints.User me = LoginScreen.member(server, "13900000040", "secret123", "Mia", "女");
        String uid = String.valueOf(me.userId);
        AppointmentActivity home = MeTab.open("13900000040", "secret123", "Mia");

        // the first tap has the edit gate load my info ("refreshing user data"); the user taps again
        Intent next = null;
        for (int attempt = 0; attempt < 3 && next == null; attempt++) {
            home.findViewById(IdRes2.mine_edit).performClick();
            Intent[] started = new Intent[1];
            LoginScreen.waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
            next = started[0];
        }
        assertNotNull("edit opens my profile", next);
        assertEquals(MineEditNewActivity.class.getName(), next.getComponent().getClassName());
        MineEditNewActivity edit = AppTestSupport.launch(MineEditNewActivity.class, next);
        TextView nickname = edit.findViewById(IdRes2.nicknameText);
        assertEquals("Mia", nickname.getText().toString());

        edit.findViewById(IdRes2.nicknameRow).performClick();
        Intent nickIntent = shadowOf(edit).getNextStartedActivity();
        assertEquals(EditNickNameActivity.class.getName(), nickIntent.getComponent().getClassName());
        EditNickNameActivity nick = AppTestSupport.launch(EditNickNameActivity.class, nickIntent);
        ((EditText) nick.findViewById(IdRes2.nameInput)).setText("Neo");
        nick.findViewById(IdRes2.confirmButton).performClick();
        assertTrue(nick.isFinishing());
        shadowOf(edit).receiveResult(nickIntent, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        AppTestSupport.idle(200);
        assertEquals("Neo", nickname.getText().toString());

        edit.findViewById(IdRes2.save).performClick();
        LoginScreen.waitFor(edit::isFinishing);
        assertTrue("saved and closed", edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        JSONObject saved = ((Map<String, JSONObject>) server.state().get("social.profiles")).get(uid);
        assertEquals("Neo", saved.getString("nickname"));
    }
}
