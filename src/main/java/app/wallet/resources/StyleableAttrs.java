package app.wallet.resources;

import app.R;

/** Aliases for the generated styleable of the certification avatar (CircleImageView). */
public final class StyleableAttrs {
    public static final int[] CircleImageViewStyleable = R.styleable.WalletCircleImageView;
    public static final int borderWidthAttr = R.styleable.WalletCircleImageView_borderWidth;
    public static final int borderColorAttr = R.styleable.WalletCircleImageView_borderColor;
    public static final int borderOverlayAttr = R.styleable.WalletCircleImageView_walletBorderOverlay;
}
