/*
 * Reports a tapped row's view and adapter position.
 */
package com.elnenor.socialitylib.mineedit.adapter;

import android.view.View;

/**
 * Item 单击事件监听
 */
public interface OnItemClickListener {

    void onItemClick(View v, int position);
}
