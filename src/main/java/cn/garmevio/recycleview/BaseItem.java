/*
 * Base FrameLayout for every view inside a container, the group included: subclasses supply bind,
 * select, deselect and onPressStart, and this class adds scale helpers and a drag opt-out. The
 * adapter calls bind with a URI index, selects views through the container and checks
 * isDragDisabled after a long press has been consumed.
 */
package cn.garmevio.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class BaseItem<T extends AbsAdapter.ItemInfo> extends FrameLayout implements ItemCallback {

    // 放大比例，默认放大至107%
    protected float scaleFactor = 1.07f;
    // 动画持续时间，80毫秒
    protected int animationDuration = 80;
    // 布局配置信息
    protected LayoutConfig config;

    /**
     * 构造函数，初始化子项
     * @param context 上下文
     */
    public BaseItem(@NonNull Context context) {
        this(context, (AttributeSet)null);
    }

    /**
     * 设置为未选中状态
     */
    @Override
    public abstract void deselect();

    /**
     * 设置为选中状态
     */
    @Override
    public abstract void select();

    /**
     * 以动画恢复到原始大小
     */
    public void resetScale() {
        animate()
                .setDuration(animationDuration)
                .scaleX(1.0F)
                .scaleY(1.0F)
                .start();
    }

    /**
     * 立即放大到缩放因子，不需要动画
     */
    public void scaleUp() {
        // Jumps to scaleFactor with no animation, while resetScale animates back to 1.0 over
        // animationDuration milliseconds.
        setScaleX(scaleFactor);
        setScaleY(scaleFactor);
    }

    public BaseItem(@NonNull Context context, LayoutConfig layoutConfig) {
        this(context, (AttributeSet)null);
        // Assigned after the chained constructor returns, so config is still null while the
        // FrameLayout constructors run.
        this.config = layoutConfig;
    }
    public BaseItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    public BaseItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 绑定数据到视图
     */
    public abstract void bind(T info, int index);

    /**
     * 按压开始时的视觉反馈，由子类实现
     */
    public abstract void onPressStart();

    /**
     * The default lets drags proceed; a subclass that returns true keeps the adapter from calling
     * onLongClickHandled after a consumed long press.
     */
    public boolean isDragDisabled(){
        return false;
    }
}
