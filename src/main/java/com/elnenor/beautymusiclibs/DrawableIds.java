/*
 * Gives the app's drawable resources camelCase names, one constant per drawable. Each name is the
 * camelCase form of its snake_case resource name.
 */
package com.elnenor.beautymusiclibs;

import com.elnenor.camera21.R;

public final class DrawableIds {
    public static final int allEmptyImage = R.drawable.all_empty_image;
    public static final int backIcon = R.drawable.back_icon;
    public static final int buttonBackground = R.drawable.button_background;
    public static final int coverBackground = R.drawable.cover_background;
    public static final int coverImage = R.drawable.cover_image;
    public static final int iconIdle = R.drawable.icon_idle;
    /**
     * iconLoading and loadingIcon are two separate resources (icon_loading and loading_icon), as
     * are iconPlaying and playIcon, so choose by resource name.
     */
    public static final int iconLoading = R.drawable.icon_loading;
    public static final int iconPlaying = R.drawable.icon_playing;
    public static final int labelIcon = R.drawable.label_icon;
    public static final int loadingIcon = R.drawable.loading_icon;
    public static final int localEmptyImage = R.drawable.local_empty_image;
    /**
     * The null button has three drawables: its plain icon, its selected icon and its selected
     * background.
     */
    public static final int nullButtonIcon = R.drawable.null_button_icon;
    public static final int nullButtonIconSelected = R.drawable.null_button_icon_selected;
    public static final int nullButtonSelectedBackground = R.drawable.null_button_selected_background;
    public static final int pauseIcon = R.drawable.pause_icon;
    public static final int playIcon = R.drawable.play_icon;
    public static final int tabArrow = R.drawable.tab_arrow;
    public static final int tabDivider = R.drawable.tab_divider;
    public static final int tabIcon = R.drawable.tab_icon;
    public static final int tabIconDisabled = R.drawable.tab_icon_disabled;
    public static final int tabIconSelected = R.drawable.tab_icon_selected;
    public static final int topBarLeftIcon = R.drawable.top_bar_left_icon;
    public static final int topBarRightIcon = R.drawable.top_bar_right_icon;
}
