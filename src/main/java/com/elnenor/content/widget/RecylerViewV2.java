/*
 * A vertical LinearLayout that holds one LRecyclerView filling its width and height, with a
 * ReflashView pull-down header and an ActivityLoadingFooter load-more footer. Pull-to-refresh and
 * load-more events from the list go to one RefreshCallback, and the refreshing and loading flags
 * are set just before each call. setAdapter must run before setHeadView, finishRefresh or
 * finishRefreshFallback, because those use the LRecyclerViewAdapter wrapper it creates. While the
 * list scrolls, and from the drawing-order hook during drawing, adjustHeaderParallax moves the
 * image of each visible ThemeItemView by a fraction of its distance from centerOffset, which gives
 * a parallax effect.
 */
package com.elnenor.content.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.TextView;

import androidx.core.view.NestedScrollingParentHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.specialActivity.weight.ActivityLoadingFooter;
import com.elnenor.utils.DimensionScaler;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnNetWorkErrorListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;

/**
 * 支持Header（手动设置）
 * 支持下拉刷新
 * 支持上拉加载
 */
public class RecylerViewV2 extends LinearLayout
{
    private RefreshCallback refreshCallback;
    /**
     * Static, so it is computed once when the class loads, from the DisplayUtils and
     * DimensionScaler values at that moment: screen height minus 132 scaled units.
     */
    public static int contentWidth = DisplayUtils.screenHeight - DimensionScaler.fitHeight1080(132);
    /**
     * Half of the screen height left after removing 132 and 546 scaled units. Items whose top is
     * above this line take the first branch of adjustHeaderParallax.
     */
    public static int centerOffset = (int) ((DisplayUtils.screenHeight - DimensionScaler.fitHeight1080(132) - DimensionScaler.fitHeight1080(546)) * 0.5f);
    public static int edgeOffset = contentWidth - centerOffset;
    /**
     * Share of an item's distance from centerOffset that becomes image shift. An item 100 px from
     * the line moves its image 9 px.
     */
    private float scrollFactor = 0.09f;
    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * context here.
     */
    private int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    /**
     * contentWidth divided by (0.5 plus 546 scaled units), truncated to an int. The drawing-order
     * hook compares item and child counts against it.
     */
    private int pivotIndex = (int) (contentWidth / (0.5f + DimensionScaler.fitHeight1080(546)));
    private Boolean refreshing = false;
    private boolean loading = false;
    // 准备刷新状态表示
    private static final int STATE_PREPARE = 1;


    public static int sideOffset = (int) ((DisplayUtils.screenHeight - DimensionScaler.fitHeight1080(132) - DimensionScaler.fitHeight1080(546)) * 0.5f);

    public static boolean isLoadingEnabled = false;

    /**
     * Static, starting at STATE_PREPARE. This class only reads it, through getRefreshState.
     */
    public static int refreshState = STATE_PREPARE;

    private float touchDownX = 0;
    private float touchDownY = 0;

    private float pullThreshold = -DimensionScaler.fitHeight1080(100);

    private float flingVelocity = 0;
    private boolean isDragging = false;

    // 启用时，滚动过程中调整Item图片的视差位置
    private boolean autoTrackEnabled = true;

    /**
     * Public so callers can reuse it. Only vertical movement (dy not 0) recomputes the parallax,
     * so a horizontal-only scroll leaves images where they are.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);
            if (autoTrackEnabled && dy != 0)
            {
                adjustHeaderParallax(recyclerView);
            }
        }
    };

    private ArrayList<Integer> indexList = new ArrayList<>();

    /**
     * Set to true the first time adjustHeaderParallax sees a child. This class never sets it back
     * to false.
     */
    private boolean hasVisibleItems;
    private OverScroller scroller;
    private NestedScrollingParentHelper nestedScrollHelper;
    private ActivityLoadingFooter footer;
    private LRecyclerViewAdapter recyclerAdapter;
    private LinearLayoutManager layoutManager;
    private LRecyclerView recyclerView;
    public TextView textView;

    /**
     * Each of the three constructors calls initViews, so the inner list, header and footer exist
     * whichever one inflation uses.
     */
    public RecylerViewV2(Context context)
    {
        super(context);
        initViews();
    }

    public RecylerViewV2(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public RecylerViewV2(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * textView is public and is not assigned in this class, so it must be set from outside first.
     * Its layout params must be LinearLayout.LayoutParams, or the cast fails.
     */
    private int getTextViewTopMargin()
    {
        LayoutParams params = (LayoutParams) textView.getLayoutParams();
        return params.topMargin;
    }

    private void initViews()
    {
        setOrientation(LinearLayout.VERTICAL);
        scroller = new OverScroller(getContext());
        nestedScrollHelper = new NestedScrollingParentHelper(this);
        recyclerView = new LRecyclerView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(params);
        // The pull-down header is a ReflashView, which tracks drag height and runs the refresh
        // animation states.
        recyclerView.setRefreshHeader(new ReflashView(getContext()));
        footer = new ActivityLoadingFooter(getContext(), 13);
        recyclerView.setLoadMoreFooter(footer);
        addView(recyclerView);
        recyclerView.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Without a registered callback the pull is ignored and the refreshing flag stays
                // unchanged.
                if (refreshCallback != null)
                {
                    refreshing = true;
                    refreshCallback.refresh();
                }
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                if (refreshCallback != null)
                {
                    // loading stays true until someone calls setLoading(false). Nothing in this
                    // class clears it.
                    loading = true;
                    refreshCallback.loadMore();
                }
            }
        });
        recyclerView.addOnScrollListener(scrollListener);
        // 绘制时在Item较少或子View数量达到特定值时，再调整一次视差位置
        recyclerView.setChildDrawingOrderCallback(new RecyclerView.ChildDrawingOrderCallback()
        {
            @Override
            public int onGetChildDrawingOrder(int childCount, int i)
            {
                if (recyclerView.getAdapter().getItemCount() <= pivotIndex + 2)
                {
                    adjustHeaderParallax(recyclerView);
                }
                else if (childCount == pivotIndex + 1 || childCount == pivotIndex + 2)
                {
                    adjustHeaderParallax(recyclerView);
                }
                return i;
            }
        });
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener scrollListener)
    {
        recyclerView.addOnScrollListener(scrollListener);
    }

    public RecyclerView.Adapter getAdapter()
    {
        return recyclerView.getAdapter();
    }

    public ActivityLoadingFooter getFootView()
    {
        return footer;
    }

    /**
     * Returns the adapter that was passed to setAdapter, unwrapped, or null before setAdapter has
     * run.
     */
    public RecyclerView.Adapter getInnerAdapter()
    {
        if (recyclerAdapter != null)
        {
            return recyclerAdapter.getInnerAdapter();
        }
        else
        {
            return null;
        }
    }

    public LRecyclerViewAdapter getLRecyclerViewAdapter()
    {
        return recyclerAdapter;
    }

    public LRecyclerView getRecylerView()
    {
        return recyclerView;
    }

    public int getRefreshState()
    {
        return refreshState;
    }

    public Boolean isLoading()
    {
        return loading;
    }

    public Boolean isRefreshing()
    {
        return refreshing;
    }


    public interface RefreshCallback
    {
        void refresh();

        void loadMore();
    }

    /**
     * Passes orientation straight to LRecyclerView.refreshComplete, then rebinds all rows. It does
     * not clear the refreshing flag; setRefreshIng does that.
     */
    public void finishRefresh(int orientation)
    {
        recyclerView.refreshComplete(orientation);
        recyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Runs the same two steps as finishRefresh.
     */
    public void finishRefreshFallback(int orientation)
    {
        recyclerView.refreshComplete(orientation);
        recyclerAdapter.notifyDataSetChanged();
    }

    // 根据Item的位置调整其图片的上边距，形成视差效果
    public void adjustHeaderParallax(RecyclerView recyclerView)
    {
        // Only children that are attached right now are adjusted. Items that scroll into view get
        // their margin on the next scroll or draw pass.
        int visibleItemcount = recyclerView.getChildCount();
        if (visibleItemcount > 0)
        {
            hasVisibleItems = true;
            for (int i = 0; i < visibleItemcount; i++)
            {
                View itemView = recyclerView.getChildAt(i);
                if (itemView instanceof ThemeItemView)
                {
                    ThemeItemView themeItemView = (ThemeItemView) itemView;
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) themeItemView.imageView.getLayoutParams();
                    int itemTop = themeItemView.getTop();
                    // Both branches give the same result: topMargin = baseMargin + scrollFactor ×
                    // (centerOffset − itemTop), so the margin changes smoothly as an item crosses
                    // the line. With centerOffset 300, an item at top −100 gets baseMargin + 36,
                    // and an item at 500 gets baseMargin − 18.
                    if (itemTop < centerOffset)
                    {
                        int offset = 0;
                        if (itemTop < 0)
                        {
                            offset = centerOffset + (-itemTop);
                        }
                        else
                        {
                            offset = centerOffset - itemTop;
                        }
                        // 图片居中时的基础边距
                        float baseMargin = -((DisplayUtils.screenWidth - DimensionScaler.fitHeight1080(546)) * 0.5f);
                        offset = (int) (offset * scrollFactor + baseMargin);
                        params.topMargin = offset;
                    }
                    else
                    {
                        float margin = -((DisplayUtils.screenWidth - DimensionScaler.fitHeight1080(546)) * 0.5f);
                        margin -= (itemTop - centerOffset) * scrollFactor;
                        params.topMargin = (int) margin;
                    }
                    // Setting the params again makes the image view lay out with the new margin.
                    themeItemView.imageView.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Each call makes a new wrapper. Headers added earlier through setHeadView stay on the old
     * wrapper.
     */
    public void setAdapter(RecyclerView.Adapter adapter)
    {
        recyclerAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(recyclerAdapter);
    }

    /**
     * Needs setAdapter to have run first, because recyclerAdapter is null until then.
     */
    public void setHeadView(View headView)
    {
        recyclerAdapter.addHeaderView(headView);
    }

    public void setLayoutManager(LinearLayoutManager layoutManager)
    {
        this.layoutManager = layoutManager;
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setLoading(Boolean isLoading)
    {
        loading = isLoading;
    }

    /**
     * Replaces any earlier click listener on the footer. A tap shows the loading state first, then
     * asks the listener to reload.
     */
    public void setOnNetWorkErrorListener(final OnNetWorkErrorListener listener)
    {
        footer.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                footer.onLoading();
                listener.reload();
            }
        });
    }

    public void setRefreshCB(RefreshCallback refreshCallback)
    {
        this.refreshCallback = refreshCallback;
    }

    /**
     * Lets the caller clear the flag after finishRefresh, since finishRefresh does not touch it.
     */
    public void setRefreshIng(Boolean isRefreshing)
    {
        refreshing = isRefreshing;
    }
}
