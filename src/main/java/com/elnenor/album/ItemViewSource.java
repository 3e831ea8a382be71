package com.elnenor.album;

import android.view.View;

/**
 * @Desc 列表适配器的接口
 */
public interface ItemViewSource {

    /**
     * 列表项的数量
     */
    int getItemCount();

    /**
     * 获取列表项
     */
    View getItemView(int position);

}
