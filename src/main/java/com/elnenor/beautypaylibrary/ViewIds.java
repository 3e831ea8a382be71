package com.elnenor.beautypaylibrary;

import com.elnenor.camera21.R;

/**
 * Aliases for generated view id resource ids, so callers don't reference R directly.
 */
public final class ViewIds {
    public static final int close = R.id.close;
    public static final int dialogCancel = R.id.dialogCancel;
    public static final int dialogConfirm = R.id.dialogConfirm;
    public static final int dialogContent = R.id.dialogContent;
    public static final int root = R.id.root;
    public static final int title = R.id.title;
    public static final int titleBar = R.id.titleBar;
    public static final int webView = R.id.webView;
}
