package com.elnenor.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.camera21.AppTestSupport;
import com.elnenor.sociality.activity.SocialGateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Job 23: the photo-tips centre from the social gate lists the server's articles and opens one. */
@RunWith(RobolectricTestRunner.class)
public class ContentCenterTest {
    @Test
    public void strategyListOpensDetail() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        SocialGateActivity gate = AppTestSupport.launch(SocialGateActivity.class,
                new Intent("com.elnenor.camera21.sociality.action.strategy"));
        ContentCenterPage page = (ContentCenterPage) gate.getCurrentPage();
        AppTestSupport.idle(3000);
        assertTrue("list requested", !AppTestSupport.backend().requests("/content/list").isEmpty());

        RecyclerView list = find(page, RecyclerView.class);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertTrue("articles shown", list.getAdapter().getItemCount() > 0);
        View item = null;
        for (int i = 0; i < list.getChildCount() && item == null; i++) {
            if (list.getChildAdapterPosition(list.getChildAt(i)) >= 0 && list.getChildAt(i).hasOnClickListeners()) {
                item = list.getChildAt(i);
            }
        }
        item.performClick();
        AppTestSupport.idle(1000);
        assertEquals(ContentDetailPage.class, find(page, ContentDetailPage.class).getClass());
    }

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
