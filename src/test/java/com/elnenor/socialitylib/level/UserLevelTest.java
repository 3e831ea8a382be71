package com.elnenor.socialitylib.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.elnenor.camera21.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.dialog.ActivityRouter;
import app.dialog.UserPrefs;
import app.router.ActivityRoutes;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/** Job 43: GRADE_PAGE opens the member level screen, filled from user/grade/get-vip-and-grade. */
@RunWith(RobolectricTestRunner.class)
public class UserLevelTest {
    static TextView text(Object o, String name) throws Exception {
        Field f = UserLevelActivityV2.class.getDeclaredField(name);
        f.setAccessible(true);
        return (TextView) f.get(o);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void gradePageShowsLevel() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AppTestSupport.installSigned();
        AccountEndpoints.User u = new AccountEndpoints.User();
        u.userId = 900043;
        u.accessToken = "tok-43";
        ((Map<String, AccountEndpoints.User>) server.state().computeIfAbsent("account.users",
                k -> new ConcurrentHashMap<String, AccountEndpoints.User>())).put("86:13900000043", u);
        UserPrefs.setUserId(RuntimeEnvironment.getApplication(), "900043");
        UserPrefs.setToken(RuntimeEnvironment.getApplication(), "tok-43");

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityRouter.open(from, ActivityRoutes.GRADE_PAGE, new HashMap<String, Object>());
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(UserLevelActivityV2.class.getName(), next.getComponent().getClassName());

        UserLevelActivityV2 level = AppTestSupport.launch(UserLevelActivityV2.class, next);
        for (int i = 0; i < 300 && !"LV.1".contentEquals(text(level, "levelView").getText()); i++) {
            Thread.sleep(20);
            AppTestSupport.idle(100);
        }
        assertEquals("LV.1", text(level, "levelView").getText().toString());
        assertEquals("5", text(level, "likeCountView").getText().toString());
        assertEquals("10", text(level, "intimacyCountView").getText().toString());
    }
}

