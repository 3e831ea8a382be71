/*
 * Contract for list item holders: createView builds an item's view, and bind fills it with the
 * data for one position.
 */
package com.elnenor.home.holder;

import android.content.Context;
import android.view.View;

public interface ItemViewHolder<T> {

    View createView(Context context);

    /**
     * 绑定数据也样式显示
     */
    void bind(Context context,int position,T data);

}
