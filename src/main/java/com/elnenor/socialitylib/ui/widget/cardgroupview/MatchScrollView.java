/*
 * A NestedScrollView whose only change is to drop focus requests from descendants, so the scroll
 * position stays where it is instead of jumping to a newly focused child; scrolling, flinging and
 * nesting work as in the base class.
 */
package com.elnenor.socialitylib.ui.widget.cardgroupview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

public class MatchScrollView extends NestedScrollView {
    private boolean intercepting = false;

    public MatchScrollView(@NonNull Context context) {
        this(context, null);
    }

    public MatchScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MatchScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // 不调用 super，子 View 获取焦点时不自动滚动
    }
}
