package com.elnenor.socialitylib.routepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.socialitylib.bean.levelinfo.ShareInfo;
import com.elnenor.socialitylib.publish.PublishTest;
import com.elnenor.sociality.activity.SocialGateShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import app.dialog.ActivityRouter;
import app.router.ActivityRoutes;
import stubs.server.BackendServer;

/** Job 47: the invite page (pid 1000036) shows my invite info (common/share-invite/get-share-invite-url); sharing hands my invite link to the share page (8001 → SocialGateShareActivity, action share). */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    @Test
    public void inviteShowsInfoAndSharesLink() throws Exception {
        BackendServer server = PublishTest.signIn(900347, "Dina");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityRouter.open(from, ActivityRoutes.routeKeyInvite, new HashMap<String, Object>());
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("route started an activity", next);
        assertEquals(InviteActivity.class.getName(), next.getComponent().getClassName());

        InviteActivity invite = AppTestSupport.launch(InviteActivity.class, next);
        TextView title = invite.findViewById(R.id.invite_explain_title);
        for (int i = 0; i < 50 && title.getText().length() == 0; i++) {
            Thread.sleep(50);
            AppTestSupport.idle(100);
        }
        assertEquals("How inviting works", title.getText().toString());
        assertEquals("0", ((TextView) invite.findViewById(R.id.invite_count)).getText().toString());

        invite.findViewById(R.id.invite_share_wechat).performClick();
        Intent share = shadowOf(invite).getNextStartedActivity();
        if (share == null) share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("share page started", share);
        assertEquals(SocialGateShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("com.elnenor.camera21.sociality.action.share", share.getAction());
        ShareInfo info = (ShareInfo) share.getSerializableExtra("shareinfo");
        assertNotNull(info);
        assertEquals(1, info.share_channel);
        assertEquals(server.getBaseUrl() + "/share/invite?uid=900347", info.invite_page_url);
        assertTrue(info.share_title.length() > 0);
        // the share page hands the link to the share SDK; no share app can be reached here, so it closes unshared
        SocialGateShareActivity gate = AppTestSupport.launch(SocialGateShareActivity.class, share);
        AppTestSupport.idle(1000);
        assertTrue("share page closed", gate.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gate).getResultCode());
    }
}
