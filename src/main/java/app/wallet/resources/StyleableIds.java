package app.wallet.resources;

import app.R;

/**
 * Aliases for generated styleable resource ids, so callers don't reference R directly.
 */
public final class StyleableIds {
    public static final int attrAlphaOnDisable = R.styleable.AlphaView_alphaOnDisable;
    public static final int attrDisabledAlpha = R.styleable.AlphaView_disabledAlpha;
    public static final int attrPressedAlpha = R.styleable.AlphaView_pressedAlpha;
    public static final int[] styleableAlphaView = R.styleable.AlphaView;
}
