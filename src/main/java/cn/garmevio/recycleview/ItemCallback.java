/*
 * A row view hears of selection changes through two calls that take and return nothing.
 */
package cn.garmevio.recycleview;

/**
 * 列表条目视图的选中状态
 */
public interface ItemCallback {
    void select();

    void deselect();
}
