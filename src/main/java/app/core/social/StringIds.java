package app.core.social;

import app.R;

/**
 * Aliases for generated string resource ids, so callers don't reference R directly.
 */
public final class StringIds {
    public static final int eventRecordClick = R.string.eventRecordClick;
}
