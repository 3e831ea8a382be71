/*
 * Checks EventHub under Robolectric: notifications are posted to the main looper instead of
 * running inline, an inserted listener runs ahead of added ones, a duplicate add is ignored, a
 * listener may remove itself mid-dispatch and event id 0 reaches no one.
 */
package cn.garmevio.framework;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The event hub that the start's events (102 rate-us, 400 data received, ...) travel through. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventHubTest {
    @Test
    public void dispatchesOnTheMainLooperInOrderAndSkipsEventZero() {
        List<String> seen = new ArrayList<>();
        EventHub.HubListener last = (id, p) -> seen.add("last:" + id + ":" + p[0]);
        EventHub.HubListener first = new EventHub.HubListener() {
            @Override
            public void onHubEvent(int id, Object[] p) {
                seen.add("first:" + id);
                EventHub.removeListener(this); // removing itself during dispatch is allowed
            }
        };
        EventHub.addListener(last);
        EventHub.addListener(last); // a listener already present is ignored
        // With true, first goes ahead of last, which is why first:400 precedes last:400:x below.
        EventHub.insertListener(first, true);

        // Id 0 must be dropped; no entry for it appears in the expected list.
        EventHub.notifyListeners(0, "never");
        EventHub.notifyListeners(400, "x");
        assertEquals(0, seen.size()); // posted, not yet run
        // Runs the posted 400 event: first records it and unregisters, then last records its
        // payload.
        ShadowLooper.idleMainLooper();
        // Only last remains, so 102 produces a single entry.
        EventHub.notifyListeners(102, "y");
        ShadowLooper.idleMainLooper();
        // Registration is through static calls, so last is removed to keep it out of later tests
        // in the same process.
        EventHub.removeListener(last);

        assertEquals(java.util.Arrays.asList("first:400", "last:400:x", "last:102:y"), seen);
    }
}
