/*
 * Builds and searches the ordered picture watermark list: twelve visible drawable items, a hidden
 * item with id 13, a location item, a social item, and a hidden cartoon item with id 100000 placed
 * first. The default selection is read from and written to SettingStorage's picture watermark
 * value, with id 12 as the fallback. Lookups read the list the constructor built until
 * buildItems() rebuilds it from the current SettingStorage state.
 */
package com.elnenor.setting;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.prefs.PrefsStore;

import com.elnenor.camera21.R;

import java.util.ArrayList;

//图片相关
public class WatermarkList {
    /**
     * Replaced by each buildItems() call; getItems() returns this same list object.
     */
    private ArrayList<WatermarkItem> items;

    public WatermarkList() {
        buildItems();
    }

    public static WatermarkItem createNoneItem() {
        // Standalone item outside the list, with a null icon and id 0; no item that buildItems()
        // creates uses id 0.
        return new WatermarkItem(WatermarkType.normal, null, R.drawable.ic_watermark_big_none, 0, 0);
    }

    public boolean shouldShowCartoonTips(Context context) {
        boolean hasCartoonAvatar = SettingStorage.hasCartoonAvatar();
        boolean isLoggedIn = SettingStorage.isLoggedIn();
        // Same test and the same preference key as in ViewWatermarkList.
        return PrefsStore.isAbsent(context, "is_text_tips_cartoon_watermark") &&
                (!hasCartoonAvatar || !isLoggedIn);
    }

    public int getDefaultCartoonWatermarkValue(Context context) {
        boolean hasCartoonAvatar = SettingStorage.hasCartoonAvatar();
        boolean isLoggedIn = SettingStorage.isLoggedIn();
        int prevValue = SettingStorage.getPictureWatermarkValue();
        // Same flow as ViewWatermarkList's version, but on the picture value with 12 (the first
        // fixed item's id) as the fallback. For example, first use while the checks fail stores
        // and returns 12, and a stored 7 with the key present is returned unchanged.
        if (PrefsStore.isAbsent(context, "is_default_cartoon_watermark")) {
            if (hasCartoonAvatar && isLoggedIn) {
                SettingStorage.setPictureWatermarkValue(100000);
                return 100000;
            } else {
                SettingStorage.setPictureWatermarkValue(12);
            }
        } else {
            if (prevValue != 100000) {
                return prevValue;
            }
            if (hasCartoonAvatar && isLoggedIn) {
                return 100000;
            }
            SettingStorage.setPictureWatermarkValue(12);
        }
        return 12;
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

    /**
     * 获得对应的转换下标
     */
    public int indexOfId(int id) {
        // Returns -1 when no item has the id. Ids do not match positions here: after the cartoon
        // item is inserted, id 12 is at index 1.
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

        // Ids are not in list order: 12, 14 and 15 come first, then 3 to 11, then 13, 1 and 2. Map
        // ids with indexOfId() rather than using them as positions.
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.ic_watermark_small_12, R.drawable.ic_watermark_big_12, 0, 12));
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.ic_watermark_small_1, R.drawable.ic_watermark_big_1, 0, 14));
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.ic_watermark_small_2, R.drawable.ic_watermark_big_2, 0, 15));
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.ic_watermark_small_3, R.drawable.ic_watermark_big_3, 0, 3));
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.ic_watermark_small_4, R.drawable.ic_watermark_big_4, 0, 4));
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.ic_watermark_small_5, R.drawable.ic_watermark_big_5, 0, 5));
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.ic_watermark_small_6, R.drawable.ic_watermark_big_6, 0, 6));
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.ic_watermark_small_7, R.drawable.ic_watermark_big_7, 0, 7));
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.ic_watermark_small_8, R.drawable.ic_watermark_big_8, 0, 8));
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.ic_watermark_small_9, R.drawable.ic_watermark_big_9, 0, 9));
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.ic_watermark_small_10, R.drawable.ic_watermark_big_10, 0, 10));
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.ic_watermark_small_11, R.drawable.ic_watermark_big_11, 0, 11));
        // Id 13 can still be found by lookups but is marked hidden.
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.ic_watermark_small_13, R.drawable.ic_watermark_big_13, 0, 13).setVisible(false));

        // The location and social items use ids 1 and 2 and their own types.
        items.add(new WatermarkItem(WatermarkType.location, R.drawable.ic_watermark_small_1_location, R.drawable.ic_watermark_big_location, 0, 1));
        items.add(new WatermarkItem(WatermarkType.social, R.drawable.ic_watermark_small_2_social, R.drawable.ic_watermark_big_2, 0, 2));
        String user_token = SettingStorage.getUserToken();
        boolean hasCartoon = SettingStorage.hasCartoonAvatar();
        WatermarkItem avatarWatermark;
        // Same cartoon choice as in ViewWatermarkList, except the fallback uses the default
        // drawable for both icon and preview, is never locked, and no category is set.
        if (hasCartoon && !TextUtils.isEmpty(user_token)) {
            avatarWatermark = new WatermarkItem(WatermarkType.cartoon, user_token, user_token, 0, 100000)
                    .setVisible(false)
                    .setSelectable(true);
        } else {
            if (hasCartoon && !TextUtils.isEmpty(user_token)) {
                avatarWatermark = null;
            } else {
                avatarWatermark = new WatermarkItem(WatermarkType.cartoon, R.drawable.ic_watermark_small_cartoon_avatar_default,
                        R.drawable.ic_watermark_small_cartoon_avatar_default, 0, 100000)
                        .setVisible(false)
                        .setSelectable(false);
            }
        }
        // Putting the cartoon item first moves every other item one index later; for example the
        // location item (id 1) ends up at index 14.
        items.add(0, avatarWatermark);

        return items;
    }
}
