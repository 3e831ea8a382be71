/*
 * Adds onOpen and onClose to ItemCallback's select and deselect, for expandable rows.
 */
package cn.garmevio.recycleview;

/**
 * 可展开的分组条目：展开与收起
 */
public interface GroupCallback extends ItemCallback {
    void onOpen();

    void onClose();
}
