package com.elnenor.booting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.camera21.SocialGoMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.HashMap;

/** Job 20: the app link camera21://page?open=6 opens the filter shop, listing the server's themes; its 返回 leaves it. */
@RunWith(RobolectricTestRunner.class)
public class FilterShopLinkTest {
    @Test
    public void appLinkOpensFilterShop() throws Exception {
        // The backend is started here and later read for the requests it received.
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        Application app = RuntimeEnvironment.getApplication();
        // Only the two storage permissions are granted.
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        HashMap<String, Object> params = new HashMap<>();
        // The link goes under the cmd_applink key, as handleAppLink reads it from a map of
        // parameters.
        params.put("cmd_applink", "camera21://page?open=6");
        // called from the boot page, an activity
        android.app.Activity boot = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        SocialLaunchHelper.handleAppLink(boot, params);
        // The start is queued on the boot activity's shadow, since handleAppLink used that
        // activity.
        Intent next = Shadows.shadowOf(boot).getNextStartedActivity();
        assertNotNull("link handled", next);
        assertEquals(SocialGoMainActivity.class.getName(), next.getComponent().getClassName());
        SocialGoMainActivity main = AppTestSupport.launch(SocialGoMainActivity.class, next);
        AppTestSupport.idle(2000);
        assertFalse(main.isFinishing());
        // Compared by simple name, so the test does not reference the page class.
        assertEquals("ThemePage", main.getCurrentPage().getClass().getSimpleName());
        // At least one request under /app_source/ must have reached the backend.
        assertFalse("themes asked of the server", AppTestSupport.backend().requests("/app_source/").isEmpty());
        // she leaves the shop by its 返回: the link's page closes
        AppTestSupport.tap(((android.view.View) main.getCurrentPage()).findViewById(R.id.iv_back));
        AppTestSupport.idle(1000);
        // The back tap closes the whole activity, not only the page.
        assertTrue("the shop left", main.isFinishing());
    }
}
