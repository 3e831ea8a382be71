package app.social.core;

import app.R;

/**
 * Aliases for generated layout resource ids, so callers don't reference R directly.
 */
public final class LayoutIds {
    public static final int activity_sex_filter = R.layout.activity_sex_filter;
}
