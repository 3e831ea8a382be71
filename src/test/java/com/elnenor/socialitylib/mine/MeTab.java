package com.elnenor.socialitylib.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.camera21.SocialSignIn;
import com.elnenor.sociality.activity.LoginScreen;
import com.elnenor.socialitylib.appointment.AppointmentActivity;

import org.robolectric.RuntimeEnvironment;

import app.dialog.LoginChecker;
import app.res.IdRes2;

/** The "me" tab as a member reaches it: signed in on the login screen, the app started, the me tab tapped. */
public final class MeTab {
    private MeTab() {
    }

    /** Signs in with phone and password, starts the app (the member grants the permissions it asks for) and opens its me tab, and waits until it shows the member's nickname. */
    public static AppointmentActivity open(String phone, String password, String nickname) throws Exception {
        AppTestSupport.installSigned();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        LoginScreen.signIn(phone, password);
        AppointmentActivity home = SocialSignIn.startApp(new Intent(Intent.ACTION_MAIN));
        // the member waits until the social centre has taken over the sign-in
        LoginScreen.waitFor(() -> LoginChecker.checkLoginAndPrompt(app, false));
        AppTestSupport.tap(home.findViewById(R.id.social_tab_mine));
        LoginScreen.waitFor(() -> home.findViewById(IdRes2.tv_nickname) != null
                && nickname.contentEquals(((TextView) home.findViewById(IdRes2.tv_nickname)).getText()));
        assertEquals(nickname, ((TextView) home.findViewById(IdRes2.tv_nickname)).getText().toString());
        return home;
    }
}
