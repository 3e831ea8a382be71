package com.elnenor.socialitylib.ui.widget.link;

import android.view.View;

/**
 * Listener used in TextLinkBuilder
 */
public interface OnLinkClickListener {
    /**
     * TextLinkBuilder passes a single value, the link's href.
     */
    void onClick(View view, Object... tag);
}
