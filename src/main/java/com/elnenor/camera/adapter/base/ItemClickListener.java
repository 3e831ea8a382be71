/*
 * Callback for a tap or long press on a list item, given its view and adapter position.
 */
package com.elnenor.camera.adapter.base;

import android.view.View;

/**
 * 列表项点击 / 长按回调
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
