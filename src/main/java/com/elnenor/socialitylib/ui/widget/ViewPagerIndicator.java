/*
 * Builds a horizontally scrolling row of tab titles and draws a baseline plus an indicator bar
 * under them. setItems stores the titles, and populate turns them into TabItem views inside
 * container. The container's background drawable paints the line and the bar from indicatorLeft
 * and indicatorRight. updateIndicator computes that bar from a position and a fractional offset
 * between neighbouring titles, and can scroll the strip to keep it visible. populate needs a
 * nonzero width, so it runs from onSizeChanged, or from setItems once the view is laid out;
 * setMode, setItemWidth and setItemSpace take effect only at the next populate. A tab click
 * reports its index to OnChangePageListener and does not change the selection itself.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.DrawableIds;
import app.dialog.ViewUtils;

public class ViewPagerIndicator extends RelativeLayout {
    private HorizontalScrollView scrollView;
    private LinearLayout container;
    private OnChangePageListener listener;
    /**
     * The chained assignment also gives itemWidth its default, and the declaration below has no
     * initializer, so itemWidth keeps this scaled 210.
     */
    private int currentItemWidth = itemWidth = ViewUtils.scaleToScreenWidth(210);
    private int itemWidth;
    private int currentItem = 0;
    private int selectedColor = 0xff333333;
    private int normalColor = 0xffaaaaaa;
    private int selectedTextSize = 14;
    private int normalTextSize = 14;
    private int indicatorColor = 0xff000000;
    private int lineColor = 0xffdddddd;
    /**
     * Heights in pixels, measured up from the bottom of the container.
     */
    private int indicatorHeight = 2;
    private int lineHeight = 1;
    private int lastPosition = 0;
    private float positionOffset = 0;
    private Paint paint = new Paint();
    private float indicatorLeft = 0;
    private float indicatorRight = 0;
    private TabItem[] items;
    private String[] titles;
    private int itemSpace;
    private int mode = 3;//3:分屏，4:固定宽度，2:自适应

    public ViewPagerIndicator(Context context) {
        super(context);
        init(context);
    }

    /**
     * Rebuilds every tab from titles and discards the old views; it returns early when there are
     * no titles or before the view has a width.
     */
    private void populate() {
        if (null == titles || titles.length == 0 || getWidth() == 0)
            return;
        if (mode == 3) {//分屏显示
            // Splits the width evenly but never below itemWidth: 1080 px over 4 titles gives 270
            // each, but with itemWidth 300 each tab is 300 and the strip scrolls.
            currentItemWidth = getWidth() / titles.length;
            if (currentItemWidth < itemWidth)
                currentItemWidth = itemWidth;
            itemSpace = 0;
        } else if (mode == 4) {//固定宽度
            currentItemWidth = itemWidth;
        } else if (mode == 2) {//自适应
            // Any other mode value keeps whatever currentItemWidth already holds.
            currentItemWidth = LayoutParams.WRAP_CONTENT;
        }
        container.removeAllViews();
        items = new TabItem[titles.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = new TabItem(getContext());
            items[i].setTitle(titles[i]);
            items[i].setTitleColor(normalColor);
            final int index = i;
            items[i].setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only reports the index; the caller decides whether to call setCurItem.
                    if (listener != null) {
                        listener.onPageSelected(index);
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(currentItemWidth, LayoutParams.MATCH_PARENT);
            // Only wrap-content mode uses itemSpace, as a left margin on every tab and a right
            // margin on the last one.
            if (mode == 2) {
                params.leftMargin = itemSpace;
                if (i == items.length - 1) {
                    params.rightMargin = itemSpace;
                }
            }
            container.addView(items[i], params);
        }
        items[0].setTitleColor(selectedColor);
        // Re-applies the stored selection's colour and size to the new tabs.
        setCurItem(currentItem);
    }

    private void init(Context context) {
        setBackgroundColor(0xffffffff);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalFadingEdgeEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        addView(scrollView, params);
        // Recomputes the bar after every measure pass of the row, using the last position and
        // offset.
        container = new LinearLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                updateIndicator(lastPosition, positionOffset, false);
            }
        };
        container.setGravity(Gravity.CENTER_VERTICAL);
        scrollView.addView(container);
        container.setBackgroundDrawable(new Drawable() {

            @Override
            public void setColorFilter(ColorFilter cf) {

            }

            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void draw(Canvas canvas) {
                int width = canvas.getWidth();
                int height = canvas.getHeight();
                paint.setAntiAlias(true);
                paint.setColor(lineColor);
                // The baseline spans the whole row; the bar extends a scaled 8 beyond the title on
                // each side.
                canvas.drawRect(0, height - lineHeight, width, height, paint);
                paint.setColor(indicatorColor);
                canvas.drawRect(indicatorLeft - ViewUtils.scaleToScreenWidth(8), height - indicatorHeight, indicatorRight + ViewUtils.scaleToScreenWidth(8), height, paint);
            }

            @Override
            public int getOpacity() {
                return 0;
            }
        });
    }

    /**
     * Interpolates between the title at position and the next one, in container coordinates (tab
     * left plus title left inside the tab). With titles at 100 and 400, widths 60 and 80 and
     * offset 0.5, left is 250 and right is 250 + 10 + 60 = 320. position must index items.
     */
    public void updateIndicator(int position, float positionOffset, boolean changeScroll) {
        if (null == items || items.length == 0)
            return;
        lastPosition = position;
        this.positionOffset = positionOffset;
        TabItem item = items[position];
        final int positionLeft = item.getLeft() + item.getTitleLeft();
        // At the last position, the indicator spans the last title alone.
        if (position + 1 < items.length) {
            TabItem nextItem = items[position + 1];
            final int nextPositionLeft = nextItem.getLeft() + nextItem.getTitleLeft();
            final int nextPositionWidth = nextItem.getTitleWidth();
            final int positionWidth = item.getTitleWidth();
            indicatorLeft = positionLeft + (nextPositionLeft - positionLeft) * positionOffset;
            indicatorRight = indicatorLeft + (nextPositionWidth - positionWidth) * positionOffset + positionWidth;
            float rightScrollX = indicatorLeft - itemSpace - nextItem.getTitleLeft();
            float leftEndX = indicatorRight + itemSpace + nextItem.getTitleLeft();
            // Scrolls only when asked: if the bar's end plus spacing passes the right edge, the
            // strip scrolls so it ends at that edge; if its start minus spacing is left of the
            // scroll position, the strip scrolls to that start.
            if (changeScroll) {
                if (leftEndX - scrollView.getScrollX() > getWidth()) {
                    scrollView.scrollTo((int) leftEndX - getWidth(), 0);
                } else if (rightScrollX - scrollView.getScrollX() < 0) {
                    scrollView.scrollTo((int) rightScrollX, 0);
                }
            }
            container.invalidate();
        } else {
            indicatorLeft = positionLeft;
            indicatorRight = positionLeft + item.getTitleWidth();
            container.invalidate();
        }
    }

    /**
     * Refreshes the bar from the stored position and offset on each layout pass.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (items != null && items.length > 0) {
            updateIndicator(lastPosition, positionOffset, false);
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        populate();
        // The delay leaves time for the rebuilt tabs to be laid out, so updateIndicator reads
        // their title positions; offset 0 snaps the bar under the current tab.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                updateIndicator(currentItem, 0, false);
            }
        }, 200);
    }

    /**
     * Resets every tab to the normal colour and size, then styles cur as selected; cur must be a
     * valid index once items exist, and before that it is only stored.
     */
    public void setCurItem(int cur) {
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                items[i].setTitleColor(normalColor);
                items[i].setTitleSize(normalTextSize);
            }
            items[cur].setTitleColor(selectedColor);
            items[cur].setTitleSize(selectedTextSize);
        }
        currentItem = cur;
    }

    @Override
    public void setHorizontalFadingEdgeEnabled(boolean horizontalFadingEdge) {
        scrollView.setHorizontalFadingEdgeEnabled(horizontalFadingEdge);
    }

    public void setItemSpace(int itemSpace) {
        this.itemSpace = itemSpace;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    /**
     * Resets the selection to the first tab; without a width yet, onSizeChanged builds the tabs
     * later.
     */
    public void setItems(String[] strings) {
        this.titles = strings;
        currentItem = 0;
        if (getWidth() > 0) {
            populate();
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnChangePageListener(OnChangePageListener listener) {
        this.listener = listener;
    }

    public interface OnChangePageListener {
        void onPageSelected(int index);
    }

    /**
     * Holds a centred title and a badge image placed right of and above it, created hidden.
     */
    private class TabItem extends RelativeLayout {
        private TextView title;
        private ImageView badge;

        public TabItem(Context context) {
            super(context);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            title = new TextView(context);
            title.setPadding(0, 0, 0, 0);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            title.setGravity(Gravity.CENTER);
            addView(title, params);
            title.setId(generateViewId());
            LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            badgeParams.addRule(RIGHT_OF, title.getId());
            badgeParams.addRule(ABOVE, title.getId());
            badgeParams.leftMargin = ViewUtils.scaleToScreenWidth(8);
            badgeParams.bottomMargin = ViewUtils.scaleToScreenWidth(-8);
            badge = new ImageView(context);
            badge.setImageResource(DrawableIds.tab_badge);
            addView(badge, badgeParams);
            badge.setVisibility(View.GONE);
        }

        /**
         * The title's left edge inside this tab, added to the tab's own left to get container
         * coordinates.
         */
        public int getTitleLeft() {
            return title.getLeft();
        }

        public int getTitleWidth() {
            return title.getWidth();
        }

        public void setTitle(CharSequence title) {
            this.title.setText(title);
        }

        public void setTitleColor(int color) {
            this.title.setTextColor(color);
        }

        public void setTitleSize(int size) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        }
    }
}
