package com.elnenor.socialitylib.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elnenor.camera21.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;

import app.dialog.ActivityRouter;
import app.router.ActivityRoutes;

/** Job 49: route pid 1000030 opens the social settings screen; rate-app goes to the store; back closes it. */
@RunWith(RobolectricTestRunner.class)
public class SocialSettingTest {
    static Object field(Object o, String name) throws Exception {
        Field f = SettingActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void routeOpensSettings() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityRouter.open(from, ActivityRoutes.routeKeySetting, new HashMap<String, Object>());
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("route started an activity", next);
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());

        SettingActivity setting = AppTestSupport.launch(SettingActivity.class, next);
        for (String name : new String[]{"appNotificationSwitch", "soundSwitch", "vibrateSwitch", "accountLayout", "cacheSizeText"}) {
            assertNotNull(name, field(setting, name));
        }
        org.junit.Assert.assertTrue(((TextView) field(setting, "versionText")).getText().length() > 0);
        org.junit.Assert.assertTrue(((TextView) field(setting, "cacheSizeText")).getText().length() > 0);
        ((View) field(setting, "firstItemLayout")).performClick();
        AppTestSupport.idle(500);
        Intent rate = shadowOf(setting).getNextStartedActivity();
        assertNotNull("rate app opens the store", rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market", rate.getData().getScheme());
        ((View) field(setting, "backButton")).performClick();
        AppTestSupport.idle(500);
        org.junit.Assert.assertTrue(setting.isFinishing());
    }
}
