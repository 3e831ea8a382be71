package com.elnenor.sociality.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.elnenor.camera.site.SocialGateSite;
import com.elnenor.camera2.CameraPageV3;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.socialitylib.socialcenter.EventMessage;
import com.elnenor.socialitylib.socialcenter.SocialCenterExtras;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** Job 14: the social side asks for the chat camera (event 8002) → SocialGateActivity "camera" → SocialGateSite. */
@RunWith(RobolectricTestRunner.class)
public class ChatCameraTest {
    @Test
    public void chatCameraOpensInGate() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, Object> params = new HashMap<>();
        params.put(SocialCenterExtras.contextKey, chat);
        SocialCenterManager.getInstance().handleEvent(new EventMessage<>(params, 8002));

        Intent gate = shadowOf(chat).getNextStartedActivity();
        assertNotNull(gate);
        assertEquals(SocialGateActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals("com.elnenor.camera21.sociality.action.camera", gate.getAction());

        SocialGateActivity activity = AppTestSupport.launch(SocialGateActivity.class, gate);
        AppTestSupport.idle(2000);
        Object page = activity.getCurrentPage();
        System.out.println("page: " + page);
        assertTrue(String.valueOf(page), page instanceof CameraPageV3);
        assertTrue(((CameraPageV3) page).getSite() instanceof SocialGateSite);
    }
}
