/*
 * Launches the social gate with its strategy action and drives the content centre it shows: it
 * waits for articles, taps the first clickable row, checks that a detail page appears inside the
 * centre, then taps its bottom button and checks that the gate has switched to the camera page.
 * The backend and the signed install are set up first, and permissions are granted, before the
 * gate launches. The find helper searches the view tree depth-first for the first view of a given
 * class.
 */
package com.elnenor.content;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.camera2.CameraPageV3;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.content.widget.BottomButtonView;
import com.elnenor.sociality.activity.SocialGateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Job 23: the photo-tips centre from the social gate lists the server's articles, opens one and tries its look in the camera. */
@RunWith(RobolectricTestRunner.class)
public class ContentCenterTest {
    @Test
    public void tipOpensItsLookInTheCamera() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the app's manifest requests, before the gate launches.
        Shadows.shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        SocialGateActivity gate = AppTestSupport.launch(SocialGateActivity.class,
                new Intent("com.elnenor.camera21.sociality.action.strategy"));
        // The cast fails with ClassCastException if the action makes the gate show another page.
        ContentCenterPage page = (ContentCenterPage) gate.getCurrentPage();
        AppTestSupport.idle(3000);

        RecyclerView list = find(page, RecyclerView.class);
        assertTrue("articles shown", list.getAdapter().getItemCount() > 0);
        View item = null;
        for (int i = 0; i < list.getChildCount() && item == null; i++) {
            // Rows leaving the list report position -1 (NO_POSITION), so the row must also be
            // bound and clickable; item stays null when no row qualifies.
            if (list.getChildAdapterPosition(list.getChildAt(i)) >= 0 && list.getChildAt(i).hasOnClickListeners()) {
                item = list.getChildAt(i);
            }
        }
        AppTestSupport.tap(item);
        AppTestSupport.idle(1000);
        // The detail page is searched for within the centre's own view tree, not in a new
        // activity.
        assertNotNull("tip opened", find(page, ContentDetailPage.class));

        // "try the look" on the tip opens the camera with it
        AppTestSupport.idle(3000);
        AppTestSupport.tap(find(page, BottomButtonView.class));
        AppTestSupport.idle(3000);
        // The message is the current page's string, so a failure names the page that was showing.
        assertTrue(String.valueOf(gate.getCurrentPage()), gate.getCurrentPage() instanceof CameraPageV3);
    }

    /**
     * Checks v itself before its children, so the outermost match is returned; returns null when
     * no view matches.
     */
    private static <T> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }
}
