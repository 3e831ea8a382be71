package com.elnenor.socialitylib.chat.listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Description : 表情点击监听
 */
public interface OnEmotionItemClickListener {

    /**
     * 图标每一项的Child的点击回调
     */
    void onItemChildClick(RecyclerView.Adapter adapter, View view, int position);

    /**
     * 图标每一项的Child的长按回调
     */
    void onItemChildLongClick(RecyclerView.Adapter adapter, View view, int position);
}
