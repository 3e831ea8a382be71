/*
 * Copies each generated style id into a named constant. popupAnimation, popup_anim and
 * share_popup_animation are distinct resources, and so are popupStyle, popup_style and
 * popupDialogStyle; none of them is an alias of another.
 */
package app.res;

import app.R;

/**
 * Aliases for generated style resource ids, so callers don't reference R directly.
 */
public final class StyleIds {
    public static final int CallbackPopupTheme = R.style.CallbackPopupTheme;
    /**
     * WithoutBlackCallbackPopupTheme is its own style id, separate from CallbackPopupTheme, so
     * changing one theme leaves the other as it is.
     */
    public static final int WithoutBlackCallbackPopupTheme = R.style.WithoutBlackCallbackPopupTheme;
    public static final int bottomPopupAnimation = R.style.bottomPopupAnimation;
    public static final int dialogTheme = R.style.dialogTheme;
    public static final int dialog_popup = R.style.dialog_popup;
    public static final int dropDownAnimation = R.style.dropDownAnimation;
    public static final int loading_dialog = R.style.loading_dialog;
    public static final int popupAnimation = R.style.popupAnimation;
    public static final int popupDialogStyle = R.style.popupDialogStyle;
    public static final int popupStyle = R.style.popupStyle;
    public static final int popup_anim = R.style.popup_anim;
    public static final int popup_style = R.style.popup_style;
    public static final int share_popup_animation = R.style.share_popup_animation;
    public static final int styleDialog = R.style.styleDialog;
}
