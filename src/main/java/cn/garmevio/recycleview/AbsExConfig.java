/*
 * Holds no logic of its own: the eleven public int fields stay 0 until a subclass's InitData
 * assigns them, and callers read them directly.
 */
package cn.garmevio.recycleview;

/**
 * 旧版分组列表的默认尺寸(像素)：子类在 InitData 中按屏幕算出，ClearAll 释放
 */
public abstract class AbsExConfig {
    public int def_item_w;
    public int def_item_h;
    public int def_item_l;
    public int def_sub_w;
    public int def_sub_h;
    public int def_sub_l;
    public int def_parent_center_x;
    public int def_parent_left_padding;
    public int def_parent_right_padding;
    public int def_parent_top_padding;
    public int def_parent_bottom_padding;

    public abstract void InitData();

    public abstract void ClearAll();
}
