package app.modules.wallet;

import app.R;

/** Aliases for generated layout resource ids of the buds bill pages. */
public final class Layouts {
    public static final int refreshHeader = R.layout.refresh_header;
    public static final int emptyPage = R.layout.empty_page;
}
