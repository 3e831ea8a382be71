package app.lib.res;

import app.R;

/**
 * Aliases for generated layout resource ids, so callers don't reference R directly.
 */
public final class LayoutIds {
    public static final int activity_edit_input = R.layout.activity_edit_input;
}
