/*
 * Gives the app's colour resources names in this package, one constant per colour.
 */
package com.elnenor.beautymusiclibs;

import com.elnenor.camera21.R;

/**
 * Aliases for generated colour resource ids, so callers don't reference R directly.
 */
public final class ColorIds {
    public static final int divider = R.color.divider;
    public static final int footerText = R.color.footerText;
    public static final int highlight = R.color.highlight;
    public static final int hintTextColor = R.color.hintTextColor;
    public static final int indicator = R.color.indicator;
    public static final int infoText = R.color.infoText;
    public static final int labelPanelBackground = R.color.labelPanelBackground;
    public static final int nullButtonText = R.color.nullButtonText;
    public static final int panelBackground = R.color.panelBackground;
    public static final int secondaryText = R.color.secondaryText;
    public static final int separator = R.color.separator;
    public static final int songNameText = R.color.songNameText;
    public static final int tabSelected = R.color.tabSelected;
    public static final int tabText = R.color.tabText;
    /**
     * Here and in tabTextSelector the constant's name differs from the snake_case resource name
     * (tab_text_color, tab_text_selector). Every other entry repeats its resource name exactly, so
     * search the resources under those two names.
     */
    public static final int tabTextColor = R.color.tab_text_color;
    public static final int tabTextDisabled = R.color.tabTextDisabled;
    public static final int tabTextSelector = R.color.tab_text_selector;
    public static final int timeText = R.color.timeText;
}
