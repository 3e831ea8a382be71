package com.elnenor.home.data;

import android.content.Context;

import com.elnenor.camera21.R;

/** Texts of the app share that the unlock/guide share sheet sends to WeChat. */
public class HomeStrings {
    public static String shareTitle = "Beauty camera";
    public static String shareContent = "Take prettier photos and vlogs. Come and try it!";

    /** The titles the home's channel ads give the photo challenges and the tips, once read. */
    private static String primaryTitle;
    private static String secondaryTitle;

    /** The side menu's tips entry. */
    public static String getStrategyTitle(Context context) {
        return secondaryTitle != null ? secondaryTitle : context.getString(R.string.legacy_menu_strategy);
    }

    /** The side menu's photo-challenge entry. */
    public static String getActivityTitle(Context context) {
        return primaryTitle != null ? primaryTitle : context.getString(R.string.legacy_menu_pk);
    }

    /** The photo challenges' channel (click type 2). */
    public static String getPrimaryTitle(Context context) {
        return getActivityTitle(context);
    }

    public static void setPrimaryTitle(String title) {
        primaryTitle = title;
    }

    /** The tips' channel (click type 3, the content centre). */
    public static void setSecondaryTitle(String title) {
        secondaryTitle = title;
    }
}
