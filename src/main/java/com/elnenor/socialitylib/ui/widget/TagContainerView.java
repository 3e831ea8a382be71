/*
 * Shows a list of tags as one row of clickable text items that scrolls sideways. Each constructor
 * builds a HorizontalScrollView that holds a horizontal LinearLayout. setData stores the tags and
 * then either hides the whole view when there are none or rebuilds every item through renderTags.
 * Each item reports its own index to the OnItemClickListener and dims while pressed through one
 * shared touch listener. Margins and paddings are design values that ViewUtils scales to the
 * screen width when items are built, so changing them only shows after the next setData.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.DrawableIds;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.mine.MineTagInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚动标签容器
 */

public class TagContainerView extends RelativeLayout {
    int wrapSize = ViewGroup.LayoutParams.WRAP_CONTENT;
    int matchSize = ViewGroup.LayoutParams.MATCH_PARENT;
    Context context;
    LinearLayout contentLayout;
    HorizontalScrollView scrollView;
    /**
     * Scratch layout params: linearParams is first used for the content layout and is then
     * replaced by a new instance for every item in renderTags.
     */
    RelativeLayout.LayoutParams relativeParams;
    LinearLayout.LayoutParams linearParams;
    /**
     * Tags currently shown; null or empty means the view is GONE.
     */
    List<MineTagInfo> tags;
    int textColor = 0xff737373;// 字体颜色
    OnItemClickListener itemClickListener;

    /**
     * These four spacing values are passed through ViewUtils.scaleToScreenWidth each time
     * renderTags runs.
     */
    int itemGap = 10;// 每个标签之间的间隔
    int containerMargin = 28;// 标签组左右端边距
    int paddingStart = 18;// 标签的内边距，起始段
    int paddingEnd = 20;// 标签的内边距，结束段

    /**
     * Only read while items are built, so call this before setData for it to apply.
     */
    public void setContainerMargin(int containerMargin) {
        this.containerMargin = containerMargin;
    }

    public TagContainerView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public TagContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public TagContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Copies the array into a new list and then uses the list overload; a null array leaves tags
     * null, which hides the view.
     */
    public void setData(MineTagInfo[] data) {
        tags = null;
        if (null != data) {
            tags = new ArrayList<>();
            for (MineTagInfo item :
                    data) {
                tags.add(item);
            }
        }
        setData(tags);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        itemClickListener = l;
    }

    public interface OnItemClickListener {
        void onTagClick(int position);
    }

    /**
     * Keeps the caller's list itself, so later edits to that list only show after another setData.
     * On null or empty input the old items stay in contentLayout and are only hidden.
     */
    public void setData(List<MineTagInfo> infos) {
        this.tags = infos;
        if (null != tags && tags.size() > 0) {
            setVisibility(VISIBLE);
            renderTags();
        } else {
            setVisibility(GONE);
        }
    }

    private void renderTags() {
        // 从头开始排序
        scrollView.scrollTo(0, 0);
        // Old items are cleared first so that repeated setData calls replace the row instead of
        // adding to it.
        contentLayout.removeAllViews();
        TextView tmpItem;
        for (int i = 0; i < tags.size(); i++) {
            tmpItem = new TextView(context);
            // 设置属性
            tmpItem.setGravity(Gravity.CENTER);
            tmpItem.setTextColor(textColor);
            tmpItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            tmpItem.setBackgroundResource(DrawableIds.tagBackground);
            tmpItem.setLines(1);
            linearParams = new LinearLayout.LayoutParams(wrapSize, wrapSize);
            // With three tags, item 0 gets containerMargin on its left, item 1 gets itemGap on its
            // left, and item 2 gets itemGap on its left and containerMargin on its right. A single
            // tag is both first and last, so it gets containerMargin on both sides.
            if (i == 0) {
                linearParams.setMargins(ViewUtils.scaleToScreenWidth(containerMargin), 0, tags.size() == 1 ? ViewUtils.scaleToScreenWidth(containerMargin) : 0, 0);
            } else if (i == tags.size() - 1) {
                linearParams.setMargins(ViewUtils.scaleToScreenWidth(itemGap), 0, ViewUtils.scaleToScreenWidth(containerMargin), 0);
            } else {
                linearParams.setMargins(ViewUtils.scaleToScreenWidth(itemGap), 0, 0, 0);
            }
            tmpItem.setPadding(ViewUtils.scaleToScreenWidth(paddingStart), 0, ViewUtils.scaleToScreenWidth(paddingEnd), 0);
            // Appending "" turns a null tag_name into the text "null" instead of throwing.
            tmpItem.setText(tags.get(i).tag_name + "");
            // A final copy of the loop index is taken so each click listener reports the position
            // of its own item.
            final int index = i;
            tmpItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != itemClickListener) {
                        itemClickListener.onTagClick(index);
                    }
                }
            });
            // The touch listener returns false, so the click listener set above still receives the
            // tap.
            tmpItem.setOnTouchListener(touchListener);
            contentLayout.addView(tmpItem, linearParams);
        }
    }

    /**
     * Shared by every item: alpha drops to 0.5 on press and goes back to 1 on up, cancel or
     * outside. Returning false leaves the event for the click handling.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN://按下
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP://抬起
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE://离开当前按钮抬起
                    v.setAlpha(1f);
                    break;
                case MotionEvent.ACTION_MOVE://移动
                    break;
            }
            return false;
        }
    };

    private void initViews() {
        scrollView = new HorizontalScrollView(context);
        // fillViewport stretches the content to the scroll view's width when the tags are narrower
        // than it.
        scrollView.setFillViewport(true);
        scrollView.setHorizontalScrollBarEnabled(false);
        relativeParams = new LayoutParams(wrapSize, wrapSize);
        addView(scrollView, relativeParams);

        // 内容容器
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearParams = new LinearLayout.LayoutParams(matchSize, wrapSize);
        scrollView.addView(contentLayout, linearParams);
    }
}
