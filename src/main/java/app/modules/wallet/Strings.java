package app.modules.wallet;

import app.R;

/** Aliases for generated string resource ids of the buds bill pages. */
public final class Strings {
    public static final int emptyHint = R.string.wallet_empty_hint;
}
