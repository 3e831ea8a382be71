/*
 * Callbacks the grid adapter fires: onItemClick with a tapped picture's current index, onAddClick
 * for the add tile.
 */
package com.elnenor.socialitylib.ui.widget.draglistview;

/**
 * 拖拽项点击监听接口,监听图片/视频的单击和添加按钮的操作
 * 通过DragGridAdapter.setOnItemClickListener()设置
 */
public interface OnDragItemClickListener {
    public abstract void onItemClick(int index);//图片/视频项单击时回调事件
    public abstract void onAddClick();//添加按钮点击时回调事件
}
