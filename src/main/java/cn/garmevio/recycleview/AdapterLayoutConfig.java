/*
 * Public fields only, with no logic; the ints and the float start at zero.
 */
package cn.garmevio.recycleview;

/**
 * 分组列表(BaseExAdapter)的布局参数：首尾边距、左侧间距与条目权重
 */
public class AdapterLayoutConfig extends LayoutConfig {
    public int firstMargin;
    public int lastMargin;
    public int leftSpacing;
    public int lineLeftInset;
    public float baseWeight;
}
