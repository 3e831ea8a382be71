/*
 * Callbacks a touch helper makes on its adapter: moving an item during a drag, swipe deletion, and
 * the start and end of a drag.
 */
package cn.garmevio.recycleview;

import android.support.v7.widget.RecyclerView;

interface IItemTouchHelperAdapter {

    /**
     * @param from 本次拖动的起始位置
     * @param to 本次拖动的目标位置
     */
    boolean onItemMove(RecyclerView.ViewHolder from, RecyclerView.ViewHolder to);

    /**
     * Item被侧滑删除时
     */
    void onItemDelete(RecyclerView.ViewHolder pos);

	boolean onDragStart(RecyclerView.ViewHolder pos);

	void onDragEnd(RecyclerView.ViewHolder pos);

}
