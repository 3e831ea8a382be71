/*
 * The leading view of a BaseItemContainer: the container creates it through createGroup, keeps it
 * as child 0 and calls onOpen and onClose on it as the row opens and closes, while the adapter
 * sends its touches to the group handlers.
 */
package cn.garmevio.recycleview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 组基类
 * 作为容器的首项显示，展开后其余子项排在其后
 */
public abstract class BaseGroup<T extends BaseExAdapter.ItemInfo> extends BaseItem<T> implements GroupCallback {

    public BaseGroup(@NonNull Context context) {
        super(context);
    }

    public BaseGroup(@NonNull Context context, LayoutConfig layoutConfig) {
        super(context, layoutConfig);
    }

    public BaseGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseGroup(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
