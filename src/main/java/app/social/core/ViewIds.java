/*
 * Gives each view id used by the dialog layouts an int constant for findViewById. An id is only
 * unique within one inflated hierarchy, so a lookup must run on the view that contains it.
 */
package app.social.core;

import app.R;

/**
 * Aliases for generated view id resource ids, so callers don't reference R directly.
 */
public final class ViewIds {
    public static final int contentLayout = R.id.contentLayout;
    public static final int contentText = R.id.contentText;
    public static final int extraText = R.id.extraText;
    public static final int footerText = R.id.footerText;
    public static final int hintText = R.id.hintText;
    public static final int icon = R.id.icon;
    /**
     * leftButton and leftButtonText are two ids, as are the right pair; a click listener and a
     * setText need the matching one.
     */
    public static final int leftButton = R.id.leftButton;
    public static final int leftButtonText = R.id.leftButtonText;
    public static final int noteText = R.id.noteText;
    public static final int outerArea = R.id.outerArea;
    public static final int rightButton = R.id.rightButton;
    public static final int rightButtonText = R.id.rightButtonText;
    public static final int subTitleText = R.id.subTitleText;
    public static final int timerText = R.id.timerText;
    public static final int titleText = R.id.titleText;
}
