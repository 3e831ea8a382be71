package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** Preference round trips that the VIP, login and settings jobs read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefsRoundTripTest {
    @Test
    public void valuesAndObjectsComeBackAndVipFlagsAreKeptPerUser() {
        Context c = RuntimeEnvironment.getApplication();

        PrefsHelper.putPref(c, "n", 7);
        PrefsHelper.putPref(c, "t", 12L);
        assertEquals(7, PrefsHelper.getPref(c, "n", 0));
        assertEquals(12L, PrefsHelper.getPref(c, "t", 0L));
        assertEquals("d", PrefsHelper.getPref(c, "missing", "d"));
        assertNull(PrefsHelper.getPref(c, "n", null)); // no default type, no value

        PrefsHelper.putObject(c, new ArrayList<>(Arrays.asList("a", "b")), "list");
        assertEquals(Arrays.asList("a", "b"), PrefsHelper.getObject(c, "list"));
        PrefsHelper.remove(c, "list");
        assertNull(PrefsHelper.getObject(c, "list"));

        UserPrefs.setUserId(c, "u1");
        UserPrefs.setVip(c, true);
        UserPrefs.setVipExpireTime(c, 1700000000);
        UserPrefs.setUserId(c, "u2");
        assertFalse(UserPrefs.isVip(c));
        assertEquals(-1, UserPrefs.getVipExpireTime(c));
        UserPrefs.setUserId(c, "u1");
        assertTrue(UserPrefs.isVip(c));
        assertEquals(1700000000, UserPrefs.getVipExpireTime(c));
    }
}
