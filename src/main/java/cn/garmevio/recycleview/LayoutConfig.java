/*
 * Holds the pixel measurements of a list layout as public fields. They start at zero, and only
 * subclass overrides of the hooks fill them. The base hooks do nothing, so a plain instance keeps
 * every field at 0 after init.
 */
package cn.garmevio.recycleview;

/**
 * 列表布局参数(像素)。init 依次计算尺寸、附加参数与布局；release 释放
 */
public class LayoutConfig {
    public int width;
    public int height;
    public int viewportWidth;
    public int groupWidth;
    public int itemWidth;
    public int itemHeight;
    public int innerWidth;
    public int listHeight;
    public int itemSpacing;
    public int itemOffset;
    public int itemGap;
    public int itemMargin;
    public int spacing;
    public int rightSpacing;
    public int startOffset;
    public int endOffset;
    public int leftOffset;
    public int topOffset;
    public int bottomOffset;
    public int offsetX;
    public int offsetY;
    public int marginStart;
    public int marginEnd;
    public int centerX;
    public int maxWidth;
    public int leftPadding;
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    public int badgeWidth;
    public int badgeHeight;

    /**
     * calculateLayout runs last so it can read values the two earlier hooks set; if the hooks ran
     * in another order, derived sizes would be built from zeros.
     */
    public void init() {
        initSizes();
        initExtras();
        calculateLayout();
    }

    public void release() {
        onRelease();
    }

    /** Item and padding sizes. */
    public void initSizes() {
    }

    /** Anything beyond the sizes. */
    public void initExtras() {
    }

    /** Sizes that depend on others. */
    public void calculateLayout() {
    }

    public void onRelease() {
    }
}
