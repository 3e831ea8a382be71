package app.core.lib;

import app.R;

/**
 * Aliases for generated layout resource ids, so callers don't reference R directly.
 */
public final class LayoutIds {
    public static final int layout_flower_buds_bill = R.layout.layout_flower_buds_bill;
}
