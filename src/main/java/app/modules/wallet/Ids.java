package app.modules.wallet;

import app.R;

/** Aliases for generated view ids of the refresh header and the empty page. */
public final class Ids {
    public static final int refreshHeaderRoot = R.id.refreshHeaderContainer;
    public static final int refreshLoadingImage = R.id.refreshHeaderImage;
    public static final int emptyContainer = R.id.emptyContent;
    public static final int emptyText = R.id.emptyText;
}
