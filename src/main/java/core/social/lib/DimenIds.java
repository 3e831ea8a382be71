package core.social.lib;

import com.elnenor.camera21.R;

/**
 * Aliases for generated dimen resource ids, so callers don't reference R directly.
 */
public final class DimenIds {
    public static final int card_horizontal_margin = R.dimen.card_horizontal_margin;
}
