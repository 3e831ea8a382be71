/*
 * Callback that reports a click on a view at a list position.
 */
package com.elnenor.socialitylib.discovery.adapter;

import android.view.View;

public interface ItemClickListener {
    public void onItemClick(View v, int position);
}
