/*
 * A horizontal LinearLayout row whose child 0 is always the group; opening adds one child view for
 * each m_uris entry after the first. A single ValueAnimator moves currentWidth between
 * collapsedWidth and expandedWidth, and onMeasure forces that width, so the row visibly grows or
 * shrinks while an optional AnimationCallback receives each frame's fraction. bind must run before
 * expandChildItems or setState(true), since it supplies itemInfo and expandedWidth. Child views
 * are removed only after a collapse finishes.
 */
package cn.garmevio.recycleview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemContainer extends LinearLayout {

    /**
     * Read once in initViews, so a new value affects only containers created afterwards.
     */
    public static int DEFAULT_DURATION = 200;

    // ==================== 内部类 ====================

    public interface AnimationCallback {
        void onAnimationFraction(float fraction);
    }

    // ==================== 成员变量 ====================

    /** 子项列表 */
    public List<BaseItem> items;

    /** 布局配置 */
    protected AdapterLayoutConfig layoutConfig;

    /** 当前显示宽度 */
    protected int currentWidth;

    /** 收起和展开的宽度 */
    protected int collapsedWidth;
    /**
     * Equal to collapsedWidth until bind computes the real value.
     */
    protected int expandedWidth;

    /** 是否已打开 */
    public boolean opened = false;

    /** 是否正在动画中 */
    public boolean animating = false;

    /** 属性动画 */
    protected ValueAnimator animator;

    /** 动画回调 */
    private AnimationCallback animationCallback;

    /** 关联的项信息 */
    private BaseExAdapter.ItemInfo itemInfo;

    /**
     * Added first in initViews and never removed, so it stays child 0 and the other children start
     * at index 1.
     */
    public BaseGroup group;

    // ==================== 构造方法 ====================

    public BaseItemContainer(Context context, AdapterLayoutConfig config) {
        super(context);
        layoutConfig = config;
        initViews();
    }

    // ==================== 抽象方法和回调 ====================

    /**
     * 子类实现：创建组视图
     */
    public abstract BaseGroup createGroup();

    /**
     * 子类实现：创建子项视图
     */
    public abstract BaseItem createItem();

    /**
     * 创建子项视图
     */
    public void expandChildItems() {
        // Skipped while animating, so reopening during a collapse reverses the animation over the
        // child views that are still attached.
        if (!animating) {
            removeChildItems();
            // Starts at 1 because m_uris[0] is the group's own URI; each child's bind receives
            // that index.
            for (int i = 1; i < itemInfo.m_uris.length; i++) {
                BaseItem item = createItem();
                item.bind(itemInfo, i);
                // 配置子项的布局参数
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutConfig.itemWidth, layoutConfig.itemHeight);
                params.gravity = Gravity.CENTER;
                params.leftMargin = layoutConfig.spacing;
                params.leftMargin = layoutConfig.spacing;
                // The margins add up to what bind put into expandedWidth. With 3 URIs, itemWidth
                // 80, spacing 6, firstMargin 10 and lastMargin 12, the children take 16 + 80 + 6 +
                // 80 + 12 = 194, and bind computes 2 * 86 + 10 + 12 = 194.
                if (i == 1) {
                    params.leftMargin = layoutConfig.firstMargin + layoutConfig.spacing;
                }
                if (i == itemInfo.m_uris.length - 1) {
                    params.rightMargin = layoutConfig.lastMargin;
                }
                addView(item, params);
                items.add(item);
            }
        }
    }

    // ==================== 初始化 ====================

    /**
     * 初始化视图组件
     */
    protected void initViews() {
        items = new ArrayList<>();
        // 创建并添加组视图
        LayoutParams groupParams = new LayoutParams(layoutConfig.itemWidth, layoutConfig.itemHeight);
        groupParams.gravity = Gravity.CENTER;
        // createGroup runs from this class's constructor, before any subclass field initializers
        // have run.
        group = createGroup();
        addView(group, groupParams);
        // 初始化宽度
        collapsedWidth = layoutConfig.itemWidth;
        expandedWidth = layoutConfig.itemWidth;
        currentWidth = collapsedWidth;
        // 配置属性动画
        animator = new ValueAnimator();
        animator.setDuration(DEFAULT_DURATION);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // 设置动画监听器
        animator.addListener(new AnimatorListenerAdapter() {
            /**
             * 动画开始时的处理
             */
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
                // expand or collapse has already flipped opened when this runs, so only an opening
                // calls onOpen.
                if (opened) {
                    group.onOpen();
                }
            }
            /**
             * 动画结束时的处理
             */
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (!opened) {
                    // 收起完成时移除子项
                    removeChildItems();
                    group.onClose();
                }
                // Each callback serves one animation; callers set a new one after starting the
                // next animation.
                animationCallback = null;
            }
        });

        // 设置动画更新监听器
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animationCallback != null) {
                    animationCallback.onAnimationFraction(animation.getAnimatedFraction());
                }
                // The animated value is a width in pixels, taken from setIntValues.
                currentWidth = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
    }

    // ==================== 公共方法 ====================

    /**
     * 收起容器
     */
    public void collapse() {
        if (opened) {
            opened = !opened;
            // A call while the opposite animation runs reverses it from the current width instead
            // of jumping to an end value.
            if (animating) {
                animator.reverse();
            } else {
                animator.setIntValues(expandedWidth, collapsedWidth);
                animator.start();
            }
        }
    }

    /**
     * 展开容器
     */
    public void expand() {
        if (!opened) {
            opened = !opened;
            if (animating) {
                animator.reverse();
            } else {
                animator.setIntValues(collapsedWidth, expandedWidth);
                animator.start();
            }
        }
    }

    /**
     * The group is not in items, so it is kept.
     */
    public void removeChildItems() {
        for (int i = 0; i < items.size(); i++) {
            removeView(items.get(i));
        }
        items.clear();
    }

    /**
     * 绑定项数据到容器
     * 计算展开后的总宽度并绑定组视图
     */
    public void bind(BaseExAdapter.ItemInfo item, int position) {
        removeChildItems();
        itemInfo = item;
        // Relies on layoutConfig holding the same margins that expandChildItems applies.
        expandedWidth = collapsedWidth + (item.m_uris.length - 1) * (layoutConfig.itemWidth + layoutConfig.spacing) + layoutConfig.firstMargin + layoutConfig.lastMargin;
        group.bind(item, position);
    }

    /**
     * 选中指定索引的子项，返回被选中的子项
     */
    public BaseItem selectChild(int index) {
        group.select();
        // index uses the container's child numbering, so index 2 selects items.get(1); an index of
        // 0 or -1 selects only the group and returns null.
        int selected = index - 1;
        BaseItem current = null;
        for (int i = 0; i < items.size(); i++) {
            if (selected == i) {
                items.get(i).select();
                current = items.get(i);
            } else {
                items.get(i).deselect();
            }
        }
        return current;
    }

    public void deselectAll() {
        group.deselect();
        for (int i = 0; i < items.size(); i++) {
            items.get(i).deselect();
        }
    }

    // ==================== 重写方法 ====================

    /**
     * 测量视图
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's width spec, so the row always measures to currentWidth.
        int widthSpec = MeasureSpec.makeMeasureSpec(currentWidth, MeasureSpec.EXACTLY);

        super.onMeasure(widthSpec, heightMeasureSpec);
    }

    // ==================== 动画回调设置 ====================

    /**
     * 设置动画回调
     */
    public void setAnimationCallBack(AnimationCallback callback) {
        this.animationCallback = callback;
    }

    public void setState(boolean opened) {
        // opened is assigned before cancel because cancelling a running animator fires
        // onAnimationEnd, which acts on opened; the width then jumps straight to its end value.
        this.opened = opened;
        animator.cancel();
        if (opened) {
            group.onOpen();
            expandChildItems();
            currentWidth = expandedWidth;
            requestLayout();
        } else {
            group.onClose();
            removeChildItems();
            currentWidth = collapsedWidth;
            requestLayout();
        }
    }

}
