package com.elnenor.framework;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.MainActivity;
import com.elnenor.camera21.R;
import com.elnenor.setting.CustomView.UpdateDialog;
import com.elnenor.setting.CustomView.UpdateDialog2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import app.prefs.PrefsStore;
import stubs.server.BackendServer;

/**
 * Job 3: the server offers a forced update and says the face SDK has expired; once the user agrees
 * to the privacy terms (event 400) the app shows the update prompt, which can't be dismissed, and
 * the SDK-expired prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {
    @Test
    public void forcedUpdateAndExpiredSdkArePrompted() throws Exception {
        BackendServer server = new BackendServer(0).start();
        server.state().put("app.update.ret_data", "{\"update_type\":2,\"version\":{\"val\":\"9.0.0\",\"is_show\":1},"
                + "\"title\":{\"val\":\"New version\",\"is_show\":1},\"details\":{\"val\":[\"Faster start\"],\"is_show\":1},"
                + "\"download_url_btn\":{\"val\":\"market://details?id=com.elnenor.camera21\",\"name\":\"Update\",\"is_show\":1}}");
        server.state().put("app.config.ret_data", "{\"face_detection_expires\":1}");
        AppTestSupport.installSigned();
        AppTestSupport.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.privacy_authorize));
        // the boot stores the SDK expiry the config server sent; the update prompt comes over the boot
        waitFor(() -> "1".equals(PrefsStore.getString(RuntimeEnvironment.getApplication(), "ULSeeSdkOutOfDate")));
        waitFor(() -> shown(UpdateDialog2.class) != null && shown(UpdateDialog.class) != null);

        Dialog update = shown(UpdateDialog2.class);
        assertFalse("forced update can't be dismissed", shadowOf(update).isCancelable());
        assertTrue(server.requests("/app/update").size() > 0);
    }

    private static Dialog shown(Class<?> cls) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (cls.isInstance(d) && d.isShowing()) return d;
        }
        return null;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        AppTestSupport.waitFor(done);
        assertTrue("timed out", done.getAsBoolean());
    }
}
