/*
 * Gives each RecyclerView item a 14dp gap on its right edge, converted to pixels, and leaves the
 * other sides of outRect untouched.
 */
package com.elnenor.beautymusiclibs.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.utils.DimenUtils;

/**
 * 设置分类item装饰类
 */
public class TabItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.right = DimenUtils.dpToPx(14);
    }
}
