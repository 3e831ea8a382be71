/*
 * Callback for a tap or a long press on an item; both pass the view and the item's bg_id string.
 */
package com.elnenor.socialitylib.ui.widget.listener;

import android.view.View;

public interface StringItemListener {

    void onItemClick(View v, String bg_id);

    void onItemLongClick(View v, String bg_id);
}
