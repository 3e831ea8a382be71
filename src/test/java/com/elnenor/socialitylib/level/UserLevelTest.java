/*
 * Mia is made a member, and a set of three liked ids is stored under her user id in the backend's
 * social.likes. She then opens the me tab and taps its level line, and the level page launched
 * from that intent is awaited until its like count loads. Her level, like and intimacy numbers are
 * checked, along with the like caption placed just before its number. Last, the explanation link
 * must open the web page at a URL under the backend's base URL.
 */
package com.elnenor.socialitylib.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.sociality.activity.LoginScreen;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.mine.MeTab;
import com.elnenor.socialitylib.toolspage.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.res.IdRes2;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/** Job 43: the me tab's level line (GRADE_PAGE) opens the member level page with the member's level and what each number means; "?" opens the level explanation. */
@RunWith(RobolectricTestRunner.class)
public class UserLevelTest {
    @Test
    @SuppressWarnings("unchecked")
    public void levelPageShowsMyLevel() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AccountEndpoints.User me = LoginScreen.member(server, "13900000043", "secret123", "Mia", "女");
        // this member has liked three others so far
        Set<String> liked = ConcurrentHashMap.newKeySet();
        liked.add("1");
        liked.add("2");
        liked.add("3");
        ((Map<String, Set<String>>) server.state().computeIfAbsent("social.likes", k -> new ConcurrentHashMap<String, Set<String>>()))
                .put(String.valueOf(me.userId), liked);
        // MeTab.open returns only once her nickname shows, so the tv_grade line is on screen
        // before the tap.
        AppointmentActivity home = MeTab.open("13900000043", "secret123", "Mia");

        AppTestSupport.tap(home.findViewById(IdRes2.tv_grade));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull("the level line opens the level page", next);
        assertEquals(UserLevelActivityV2.class.getName(), next.getComponent().getClassName());
        UserLevelActivityV2 level = AppTestSupport.launch(UserLevelActivityV2.class, next);
        TextView likes = level.findViewById(R.id.like_count);
        // The numbers arrive after the page opens, so the test waits for the like count before
        // asserting the others.
        LoginScreen.waitFor(() -> "2".contentEquals(likes.getText()));
        assertEquals("LV.1", ((TextView) level.findViewById(R.id.level_text)).getText().toString());
        assertEquals("2", likes.getText().toString());
        assertEquals("10", ((TextView) level.findViewById(R.id.intimacy_count)).getText().toString());
        // each number has its caption above it
        ViewGroup content = level.findViewById(R.id.content_layout);
        // The caption is the child just before like_count in content_layout, so this relies on
        // that sibling order.
        TextView caption = (TextView) content.getChildAt(content.indexOfChild(likes) - 1);
        assertEquals(level.getString(R.string.level_caption_like), caption.getText().toString());
        assertTrue(caption.isShown() && likes.isShown());

        AppTestSupport.tap(level.findViewById(R.id.grade_detail));
        Intent web = shadowOf(level).getNextStartedActivity();
        assertNotNull(web);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("loadUrl");
        // The null check makes a missing loadUrl extra fail with the message, not a
        // NullPointerException.
        assertTrue("explanation page " + url, url != null && url.startsWith(server.getBaseUrl()));
    }
}
