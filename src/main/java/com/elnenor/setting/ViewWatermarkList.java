/*
 * Builds and searches the ordered list of view watermark items: nine fixed drawable items with ids
 * 0 to 8, plus a hidden cartoon item with id 100000 placed at index 0. The constructor builds the
 * list once, and buildItems() can rebuild it from the current SettingStorage state. The static
 * formatter decorates watermark text according to an item's category. The default selection is
 * read from and written to SettingStorage's video watermark flag.
 */
package com.elnenor.setting;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.prefs.PrefsStore;

import com.elnenor.camera21.R;

import java.util.ArrayList;

//控件相关
public class ViewWatermarkList {
    /**
     * Replaced by each buildItems() call; getItems() returns this same list object.
     */
    private ArrayList<WatermarkItem> items;

    public ViewWatermarkList() {
        buildItems();
    }

    /**
     * With no item, the text is returned as is and null stays null. With an item, null or empty
     * text gives "", and the category picks the form. For example, category 1 turns "ABC" into
     * "©ABC", category 2 gives "-ABC-", and 0 or 3 leave "ABC".
     */
    public static String formatWatermarkText(@Nullable WatermarkItem item, CharSequence text) {
        if (item == null) {
            return text != null ? text.toString() : null;
        } else {
            if (TextUtils.isEmpty(text)) return "";
            switch (item.getCategory()) {
                case 1:
                    return "\u00a9" + text;

                case 2:
                    return "-" + text + "-";

                default:
                    return text != null ? text.toString() : null;
            }
        }
    }

    public boolean shouldShowCartoonTips(Context context) {
        boolean hasCartoonAvatar = SettingStorage.hasCartoonAvatar();
        boolean isLoggedIn = SettingStorage.isLoggedIn();
        // True only while the tips preference key is absent and the user lacks either the id/token
        // pair or the UserPrefs cartoon icon.
        return PrefsStore.isAbsent(context, "is_text_tips_cartoon_watermark") &&
                (!hasCartoonAvatar || !isLoggedIn);
    }

    public int getDefaultCartoonWatermarkValue(Context context) {
        boolean hasCartoonAvatar = SettingStorage.hasCartoonAvatar();
        boolean isLoggedIn = SettingStorage.isLoggedIn();
        int prevValue = SettingStorage.getVideoWatermarkFlag();
        // While the key is absent, picks 100000 (the cartoon item id) when both checks pass,
        // otherwise 0, and stores the choice. Once the key exists, any stored flag other than
        // 100000 is returned as is; a stored 100000 is kept only while both checks pass, else it
        // is reset to 0. Example: key present, stored 5 returns 5; key present, stored 100000 but
        // checks failing writes and returns 0.
        if (PrefsStore.isAbsent(context, "is_default_cartoon_watermark")) {
            if (hasCartoonAvatar && isLoggedIn) {
                SettingStorage.setVideoWatermarkFlag(100000);
                return 100000;
            } else {
                SettingStorage.setVideoWatermarkFlag(0);
            }
        } else {
            if (prevValue != 100000) {
                return prevValue;
            }
            if (hasCartoonAvatar && isLoggedIn) {
                return 100000;
            }
            SettingStorage.setVideoWatermarkFlag(0);
        }
        return 0;
    }

    public ArrayList<WatermarkItem> getItems() {
        return items;
    }

    /**
     * 获得对应的Watermark
     */
    @Nullable
    public WatermarkItem findItemById(int id) {
        // Linear scan that returns the first matching item; null entries are skipped.
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                WatermarkItem item = items.get(i);
                if (item != null && item.id == id) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 获得对应的Watermark
     */
    @Nullable
    public WatermarkItem getItemAt(int index) {
        // Returns null for a negative or too large index.
        if (items != null && index >= 0 && items.size() > index) {
            return items.get(index);
        }
        return null;
    }
    public int getIdAt(int index) {
        // Returns -1 for a negative or too large index.
        if (items != null && index >= 0 && items.size() > index) {
            return items.get(index).id;
        }
        return -1;
    }

    /**
     * 获得对应的转换下标
     */
    public int indexOfId(int id) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                WatermarkItem item = items.get(i);
                if (item != null && item.id == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 清除引用
     */
    public void clearItems() {
        // Empties the list in place, so lookups return null or -1 until buildItems() runs again.
        items.clear();
    }

    /**
     * 列表数据
     */
    @NonNull
    public ArrayList<WatermarkItem> buildItems() {
        // Each call creates a new list, so a list taken earlier from getItems() keeps its old
        // contents.
        items = new ArrayList<>();

        // Ids 0 to 8 follow list order; each item's category decides how formatWatermarkText()
        // decorates its text.
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.view_watermark_small_1, R.drawable.view_water_show_1, 0, 0).setCategory(1));
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.view_watermark_small_2, R.drawable.view_water_show_2, 0, 1).setCategory(0));
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.view_watermark_small_3, R.drawable.view_water_show_3, 0, 2).setCategory(2));
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.view_watermark_small_4, R.drawable.view_water_show_4, 0, 3).setCategory(2));
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.view_watermark_small_5, R.drawable.view_water_show_5, 0, 4).setCategory(1));
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.view_watermark_small_6, R.drawable.view_water_show_6, 0, 5).setCategory(0));
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.view_watermark_small_7, R.drawable.view_water_show_7, 0, 6).setCategory(0));
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.view_watermark_small_8, R.drawable.view_water_show_8, 0, 7).setCategory(2));
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.view_watermark_small_9, R.drawable.view_water_show_9, 0, 8).setCategory(1));
        String user_token = SettingStorage.getUserToken();
        boolean hasCartoon = SettingStorage.hasCartoonAvatar();
        WatermarkItem avatarWatermark;
        // With an avatar reported and a non-empty token, the cartoon item uses the token string as
        // both icon and preview and can be selected. Otherwise it uses a default drawable with no
        // preview and cannot be selected, and it is also locked when no avatar is reported. In
        // both cases it is hidden and has category 3.
        if (hasCartoon && !TextUtils.isEmpty(user_token)) {
            avatarWatermark = new WatermarkItem(WatermarkType.cartoon, user_token, user_token, 0, 100000)
                    .setVisible(false)
                    .setSelectable(true)
                    .setCategory(3);
        } else {
            if (hasCartoon && !TextUtils.isEmpty(user_token)) {
                avatarWatermark = null;
            } else {
                avatarWatermark = new WatermarkItem(WatermarkType.cartoon, R.drawable.ic_watermark_small_cartoon_avatar_video_default,
                        null, 0, 100000)
                        .setVisible(false)
                        .setSelectable(false)
                        .setCategory(3);
                if(!hasCartoon)
                    avatarWatermark.setLocked(true);
            }
        }
        // Inserting at index 0 shifts every fixed item by one, so id n sits at index n+1; for
        // example indexOfId(3) returns 4.
        items.add(0, avatarWatermark);

        return items;
    }
}
