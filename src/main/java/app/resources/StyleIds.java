/*
 * Gives each dialog style resource an int constant; the values are style ids for theme or style
 * arguments.
 */
package app.resources;

import app.R;

/**
 * Aliases for generated style resource ids, so callers don't reference R directly.
 */
public final class StyleIds {
    public static final int animatedDialogStyle = R.style.animatedDialogStyle;
    public static final int bottomDialog = R.style.bottomDialog;
    public static final int bottomSheetDialog = R.style.bottomSheetDialog;
    /**
     * confirmDialog and confirmDialogStyle, like resultDialog and resultDialogTheme, are distinct
     * resources; mixing them up compiles because every constant is a plain int.
     */
    public static final int confirmDialog = R.style.confirmDialog;
    public static final int confirmDialogStyle = R.style.confirmDialogStyle;
    public static final int dialogStyle = R.style.dialogStyle;
    public static final int dialogTheme = R.style.dialogTheme;
    public static final int popupDialog = R.style.popupDialog;
    public static final int resultDialog = R.style.resultDialog;
    public static final int resultDialogTheme = R.style.resultDialogTheme;
    public static final int styleDialogBottom = R.style.styleDialogBottom;
    public static final int styleDialogFullscreen = R.style.styleDialogFullscreen;
}
