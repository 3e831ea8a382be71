package com.elnenor.home.data;

import android.content.Context;

import com.elnenor.camera21.R;

/** Texts of the app share that the unlock/guide share sheet sends to WeChat. */
public class HomeStrings {
    public static String shareTitle = "Beauty camera";
    public static String shareContent = "Take prettier photos and vlogs. Come and try it!";

    /** The side menu's tips entry. */
    public static String getStrategyTitle(Context context) {
        return context.getString(R.string.legacy_menu_strategy);
    }

    /** The side menu's photo-challenge entry. */
    public static String getActivityTitle(Context context) {
        return context.getString(R.string.legacy_menu_pk);
    }
}
