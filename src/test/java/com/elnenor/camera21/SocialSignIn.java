package com.elnenor.camera21;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.mqttchat.VideoCompService;
import com.elnenor.socialitylib.notification.NotificationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What a user does after signing in on the login screen (LoginScreen.signIn): starts the app,
 * which lands on the social home; and reading what the screens show.
 */
public final class SocialSignIn {
    private SocialSignIn() {
    }

    public static void await(String what, BooleanSupplier ok) throws Exception {
        AppTestSupport.waitFor(ok);
        assertTrue(what, ok.getAsBoolean());
    }

    /** The views of a kind that the page shows, in screen order (the test screen is narrow: some have no width). */
    public static <T extends View> List<T> shown(View v, Class<T> kind) {
        List<T> out = new ArrayList<>();
        if (!v.isShown() || v.getHeight() == 0) return out;
        if (kind.isInstance(v)) out.add(kind.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(shown(((ViewGroup) v).getChildAt(i), kind));
        }
        return out;
    }

    /** The shown view that reads the text. */
    public static TextView text(View root, String text) {
        for (TextView t : shown(root, TextView.class)) {
            if (text.contentEquals(t.getText())) return t;
        }
        return null;
    }

    /**
     * The signed-in user starts the app (from the launcher, or by a link): the boot pages pass and
     * the social home opens; its IM service is started as the system starts it.
     */
    public static AppointmentActivity startApp(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        bindServices(app);
        FirstRun.start(intent);
        Intent[] home = new Intent[1];
        await("the app opens the social home", () -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && AppointmentActivity.class.getName().equals(i.getComponent().getClassName())) home[0] = i;
            }
            return home[0] != null;
        });
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            if (s.getComponent() != null && NotificationService.class.getName().equals(s.getComponent().getClassName())) {
                Robolectric.buildService(NotificationService.class, s).create().startCommand(0, 1);
            }
        }
        return AppTestSupport.launch(AppointmentActivity.class, home[0]);
    }

    /** The system binds the app's own services: the chat's video compressor. */
    public static void bindServices(Application app) {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoCompService.class),
                Robolectric.buildService(VideoCompService.class).create().get().onBind(new Intent()));
    }

    /** The activity the page started last (null when none). */
    public static Intent lastStarted(Activity from) {
        Intent last = null;
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) last = i;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) last = i;
        return last;
    }
}
