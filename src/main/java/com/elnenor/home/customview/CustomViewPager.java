/*
 * Draws the pager's pages in order of their distance from the pager's horizontal screen centre, so
 * the page nearest the centre is drawn last and sits on top. getChildDrawingOrder rebuilds two
 * shared structures at the start of each pass: a sorted list of distances and a map from each
 * distance back to its child index. The later calls in the same pass read from those two
 * structures.
 */
package com.elnenor.home.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collections;

public class CustomViewPager extends ViewPager {
    /**
     * 每个Page距ViewPager中心的距离集合
     */
    private ArrayList<Integer> distances = new ArrayList<>();

    /**
     * Maps a page's pixel distance from the centre to that page's child index. It is rebuilt
     * together with distances, and its keys are the same values that list holds.
     */
    private SparseArray<Integer> indexByDistance = new SparseArray<>();

    private void init() {
        setClipToPadding(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public CustomViewPager(Context context) {
        super(context);
        init();
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 获取View中心在屏幕上的X坐标
     */
    private int getViewCenterX(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0] + view.getWidth() / 2;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (i == 0 || indexByDistance.size() != childCount) {
            distances.clear();
            indexByDistance.clear();
            // Both centres come from getLocationOnScreen, so the pager and its pages are compared
            // in the same screen coordinates.
            int center = getViewCenterX(this);
            for (int j = 0; j < childCount; j++) {
                int offset = Math.abs(center - getViewCenterX(getChildAt(j)));

                // SparseArray keys must differ, so a distance equal to an earlier page's is
                // shifted one pixel at a time until free, keeping every entry.
                while (indexByDistance.get(offset) != null) {
                    offset += 1;
                }
                distances.add(offset);
                indexByDistance.append(offset, j);
            }
            // Sorting is ascending, which is why the lookup below indexes from the end of the
            // list.
            Collections.sort(distances);
        }
        // 距离中心越近的Page越后绘制
        return indexByDistance.get(distances.get(childCount - 1 - i));
    }
}
