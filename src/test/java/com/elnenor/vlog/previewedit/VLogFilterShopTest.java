package com.elnenor.vlog.previewedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.EditToolsTest;
import com.elnenor.camera21.R;
import com.elnenor.resourceShop.activity.ThemeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;

/** Job 12: the vlog filter panel's "more" entry opens the filter shop (ThemeActivity with ThemePage), where a theme's filters download; a theme with none left to fetch is ready at once; the shop's 返回 leaves it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VLogEditTest.Recorder.class)
public class VLogFilterShopTest {
    @Test
    public void filterPanelOpensShop() throws Exception {
        VLogPreviewEditActivity edit = VLogEditTest.openEditorFromCamera(VLogEditTest.recordedClip());
        VLogEditTest.tap(VLogEditTest.control(edit, com.elnenor.camera21.R.string.preview_edit_main_filter));
        RecyclerView list = find(edit.editLayout.filterLayout, RecyclerView.class);
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last); // the list swiped along to its end, where 更多滤镜 (more) lies
        AppTestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(last) != null);
        VLogEditTest.tap(list.findViewHolderForAdapterPosition(last).itemView);

        Intent shop = Shadows.shadowOf(edit).getNextStartedActivity();
        assertNotNull("shop opened", shop);
        assertEquals(ThemeActivity.class.getName(), shop.getComponent().getClassName());
        ThemeActivity theme = AppTestSupport.launch(ThemeActivity.class, shop);
        assertNotNull("shop page shown", find(theme.getWindow().getDecorView(), com.elnenor.resourceShop.ThemePage.class));
        assertEquals(false, theme.isFinishing());
        AppTestSupport.idle(2000);
        // a free theme of the shop: its filters download and the theme is ready to use
        EditToolsTest.tap(theme, EditToolsTest.text(theme, "Soft light"));
        EditToolsTest.tap(theme, EditToolsTest.waitText(theme, R.string.download_now)); // once the theme's page has loaded
        EditToolsTest.waitText(theme, R.string.use_now);
        org.junit.Assert.assertFalse("filters fetched", AppTestSupport.backend().requests("/material/filter/").isEmpty());
        // a theme with nothing left to fetch: its download ends at once, and the theme is ready too
        EditToolsTest.tap(theme, EditToolsTest.icon(theme, R.drawable.ic_return)); // the theme's page left by its 返回
        RecyclerView themes = find(theme.getWindow().getDecorView(), RecyclerView.class);
        themes.scrollBy(0, themes.getHeight()); // the shop's list swiped up to its last theme
        EditToolsTest.tap(theme, EditToolsTest.text(theme, "Original"));
        EditToolsTest.tap(theme, EditToolsTest.waitText(theme, R.string.download_now)); // once the theme's page has loaded
        EditToolsTest.waitText(theme, R.string.use_now);
        // the shop left by its own 返回, back to the editor
        EditToolsTest.tap(theme, EditToolsTest.icon(theme, R.drawable.ic_return));
        EditToolsTest.tap(theme, EditToolsTest.text(theme, R.string.back));
        assertTrue("the shop left", theme.isFinishing());
    }

    static <T> T find(View v, Class<T> cls) {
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
