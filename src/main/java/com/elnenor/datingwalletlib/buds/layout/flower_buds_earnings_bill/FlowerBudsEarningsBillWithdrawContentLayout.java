/*
 * Shows bill rows in a RecyclerView inside a PageStatesSwitchLayout that switches between loading,
 * empty and content states. The content is a FrameLayout holding a refresh header with a list on
 * top of it. Pull-to-refresh works by shifting top margins while the list is at its first item,
 * then animating them back. Once the pull passes the header height, the host's ResetListener is
 * fired. Load-more signals from the adapter go to the host's DismissListener. The host pushes
 * results back through setFirstPageData, onRefreshData and onLoadMoreData, and those pick the page
 * state and update the adapter.
 */
package com.elnenor.datingwalletlib.buds.layout.flower_buds_earnings_bill;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ExtraIds;
import app.resources.ExtraResourceIds;
import app.dating.wallet.LayoutIds;
import app.resources.ViewIds;
import app.callbacks.IndexCallback;
import app.callbacks.dialog.touch.DismissListener;
import app.callbacks.dialog.touch.ResetListener;

import com.elnenor.datingwalletlib.buds.adapter.BudsToRMBBillWithdrawAdapter;
import com.elnenor.datingwalletlib.buds.customview.BaseRecyclerView;
import com.elnenor.datingwalletlib.buds.customview.BudsToRMBBillItemDecoration;
import com.elnenor.datingwalletlib.buds.customview.PageStatesSwitchLayout;
import com.elnenor.datingwalletlib.buds.javabean.dating_buds_earnings_bill.BudsEarningsBillList;
import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.util.display.DensityUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class FlowerBudsEarningsBillWithdrawContentLayout extends FrameLayout {
    private BudsToRMBBillWithdrawAdapter adapter;
    /**
     * An empty list handed to the adapter so it has rows before any data arrives.
     */
    private ArrayList<BudsEarningsBillList.DataBean.RowsBean> rows;
    private DismissListener loadMoreListener;
    private ResetListener refreshListener;
    /**
     * Used by animateHeader to post layout requests.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created in a field initializer, which runs after the FrameLayout super constructor, so
     * getContext() is already set here.
     */
    private PageStatesSwitchLayout pageStates = new PageStatesSwitchLayout(getContext());
    /**
     * Set while a pull is consuming moves, and cleared once the RecyclerView's touch position has
     * been resynced.
     */
    private boolean touchPending;

    /**
     * Writes the current finger y into RecyclerView's private mLastTouchY by reflection. When a
     * pull shrinks back to zero, the list then scrolls from where the finger is instead of jumping
     * by the distance dragged during the pull. If the field can't be found or set, it only prints
     * a trace.
     */
    private void restoreLastTouchY(MotionEvent event) {
        if (touchPending) {
            try {
                Field mLastTouchY = RecyclerView.class.getDeclaredField("mLastTouchY");
                mLastTouchY.setAccessible(true);

                int orginalMLastTouchY = (int) (event.getY() + 0.5f);
                mLastTouchY.set(recyclerView, orginalMLastTouchY);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            touchPending = false;
        }
    }

    /**
     * Despite the name, this holds the header view's params (set in onMeasure); its topMargin is
     * -headerHeight while the header is hidden.
     */
    private FrameLayout.LayoutParams contentParams;
    /**
     * Holds the RecyclerView's params; its topMargin is how far the list has been pushed down.
     */
    private FrameLayout.LayoutParams headerParams;
    private View headerView;
    private int headerHeight;
    private float lastRawY;
    /**
     * The latest RecyclerView scroll state, recorded so it can be passed to handlePullDown.
     */
    private int scrollState;
    /**
     * True once a downward drag at the top has passed the 5dp threshold.
     */
    private boolean pulling;
    /**
     * Once true, onMeasure stops resetting the header margin, so a pull in progress is not undone
     * by a re-measure.
     */
    private boolean headerMeasured;
    /**
     * While true, the touch listener consumes every event, so the list can't be dragged during an
     * animation or a refresh.
     */
    private boolean intercepting;
    private FrameLayout container;
    private BaseRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private void initEmptyHook() {
    }

    /**
     * Starts the header's frame animation once at construction; the drawable must be an
     * AnimationDrawable, or the cast throws.
     */
    private void initHeaderAnimation() {
        RelativeLayout headerContainer = headerView.findViewById(ViewIds.refreshHeaderContainer);
        ThemeApplier.styleRelativeBeauty(headerContainer);
        ImageView headerImageView = headerView.findViewById(ViewIds.refreshHeaderImage);
        if (headerImageView != null) {
            ThemeApplier.styleImageSource(headerImageView);
            AnimationDrawable animationDrawable = (AnimationDrawable) headerImageView.getDrawable();
            if (animationDrawable != null) {
                animationDrawable.start();
            }
        }
    }

    private void bindListeners() {
        // Relies on setRecyclerViewSettings having installed a LinearLayoutManager first.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                adapter.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                adapter.onScrolled(recyclerView, dx, dy);
            }
        });

        // The adapter sees every touch, even those consumed while intercepting.
        recyclerView.setOnTouchListener((v, event) -> {
            adapter.onTouch(v, event);
            if (intercepting) return true;
            return handleTouch(event);
        });

        // On ACTION_DOWN events passed to this hook, the pull bookkeeping is reset so each gesture
        // measures its drag from where it started.
        recyclerView.setIRecyclerViewOnDispatchTouchEvent(event -> {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                pullOffset = 0;
                lastRawY = event.getRawY();
                pulling = false;
            }
        });

        // Returning false leaves fling handling to RecyclerView's default behaviour.
        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                return false;
            }
        });

        adapter.setIViewOnClickListener(new IndexCallback() {
            @Override
            public void onIndexChanged(int index) {
            }
        });
    }

    /**
     * ACTION_DOWN is consumed so the later moves keep coming here. Moves add the change in raw
     * screen y, which is not affected by the margin shifts, to pullOffset. ACTION_UP and
     * ACTION_CANCEL run the release logic but return false, so the RecyclerView still gets the up
     * event.
     */
    private boolean handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                float rawY = event.getRawY();
                pullOffset += rawY - lastRawY;
                lastRawY = rawY;
                return handlePullDown(scrollState, event);
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                onPullRelease();
                return false;
            }
        }
        return false;
    }

    /**
     * The header is added before the list, so the list is drawn above it; the header only shows
     * once margins push the list down.
     */
    private void initView(Context context) {
        container = new FrameLayout(context);

        headerView = LayoutInflater.from(context).inflate(LayoutIds.refreshHeader, container, false);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        container.addView(headerView);
        initHeaderAnimation();

        recyclerView = new BaseRecyclerView(getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        container.addView(recyclerView);

        initEmptyHook();
        setRecyclerViewSettings(context);

        bindListeners();
    }

    /**
     * Shifts the empty-page content up by 42 px. Its parent must give it LinearLayout params, or
     * the cast throws.
     */
    private void adjustTopMargin(LinearLayout view) {
        if (view != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.topMargin = -42;
            view.setLayoutParams(layoutParams);
        }
    }

    private void setRecyclerViewSettings(Context context) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollHorizontally() {
                return super.canScrollHorizontally();
            }

            @Override
            public boolean canScrollVertically() {
                return super.canScrollVertically();
            }
        };
        recyclerView.setLayoutManager(layoutManager);

        adapter = new BudsToRMBBillWithdrawAdapter(getContext());
        recyclerView.setAdapter(adapter);

        rows = new ArrayList<>();
        adapter.setBillsWithoutNotify(rows);

        recyclerView.addItemDecoration(new BudsToRMBBillItemDecoration());

        // The host listener may be set after construction, so it is looked up and null-checked on
        // each signal.
        adapter.setLoadMoreListener(new DismissListener() {
            @Override
            public void onDismissed() {
                if (loadMoreListener != null) {
                    loadMoreListener.onDismissed();
                }
            }
        });
    }

    /**
     * Uses the header margin to decide the outcome. With headerHeight 60 and a 90 px offset, the
     * header margin is 30, so it animates up by 30: the header rests at 0, the list at 60, and
     * refresh fires. With a 40 px offset the header margin is -20, so it animates by 40 back to
     * -60 and 0. Without a pull the margin is -60, which yields offset 0, and animateHeader does
     * nothing.
     */
    private void onPullRelease() {
        int startMargin = contentParams.topMargin;
        if (startMargin >= 0) {
            intercepting = true;
            animateHeader(startMargin, true);
            if (refreshListener != null) {
                refreshListener.onReset();
            }
        } else {
            animateHeader(startMargin + headerHeight, false);
        }
    }

    /**
     * Moves both margins up by offset over 200 ms, using the animated fraction. Touches are
     * blocked until the end, and stay blocked when alwaysIntercept is set, until a later
     * non-intercepting animation clears the flag.
     */
    private void animateHeader(int offset, boolean alwaysIntercept) {
        if (offset == 0) return;
        final int startTopMargin = contentParams.topMargin;
        final int startHeaderMargin = headerParams.topMargin;
        ValueAnimator animator = ValueAnimator.ofFloat(1f).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction();
                contentParams.topMargin = (int) (startTopMargin - offset * value);
                headerParams.topMargin = (int) (startHeaderMargin - offset * value);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.requestLayout();
                    }
                });
                if (value < 1) {
                    intercepting = true;
                } else {
                    if (!alwaysIntercept) {
                        intercepting = false;
                    }
                }
            }
        });
        animator.start();
    }

    /**
     * Pulling begins only after 5dp of downward drag. pullOffset is then reset, so the threshold
     * distance does not count. Drag is damped by 1.5, e.g. 90 px of finger travel becomes a 60 px
     * offset. The header moves to -headerHeight+offset and the list to offset.
     */
    private boolean handlePullDown(int state, MotionEvent event) {
        // 不是到顶了
        if (layoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
            return false;
        }
        if (pullOffset > DensityUtils.dp2px(5, getContext()) && !pulling) {
            headerMeasured = true;
            pulling = true;
            pullOffset = 0;
        }
        if (pulling) {
            int offset = (int) (pullOffset / 1.5f);
            if (offset < 0) {
                offset = 0;
            }
            contentParams.topMargin = -headerHeight + offset;
            headerParams.topMargin = offset;
            recyclerView.requestLayout();
            // Back at zero, the gesture is handed to the RecyclerView again with its touch y
            // resynced.
            if (offset == 0) {
                restoreLastTouchY(event);
                return false;
            } else {
                touchPending = true;
                return true;
            }
        } else {
            return false;
        }
    }

    private final Handler handler;
    /**
     * Raw pixels dragged since the pull threshold was crossed, or since ACTION_DOWN if it has not
     * been crossed yet.
     */
    public float pullOffset;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public FlowerBudsEarningsBillWithdrawContentLayout(Context context) {
        this(context, null);
    }

    public FlowerBudsEarningsBillWithdrawContentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * The loading state shows before the views are built. The handler is assigned afterwards, and
     * it is only used when refresh data arrives.
     */
    public FlowerBudsEarningsBillWithdrawContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addView(pageStates, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        pageStates.showAnimatedLoading();
        initView(context);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Until a pull starts, every measure hides the header by setting its top margin to minus its
     * measured height, and keeps that height for the pull arithmetic.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!headerMeasured) {
            contentParams = (FrameLayout.LayoutParams) headerView.getLayoutParams();
            int measuredHeight = headerView.getMeasuredHeight();
            headerHeight = measuredHeight;
            contentParams.topMargin = -measuredHeight;
            headerView.setLayoutParams(contentParams);
            headerParams = (LayoutParams) recyclerView.getLayoutParams();
        }
    }

    /**
     * Null, missing or empty rows show an inflated empty page. Otherwise the content container is
     * shown and the adapter's rows are replaced. The rows must be an ArrayList, or the cast
     * throws.
     */
    public void setFirstPageData(BudsEarningsBillList bean) {
        if (bean == null || bean.getData() == null || bean.getData().getRows() == null || bean.getData().getRows().size() == 0) {
            View nullPageView = LayoutInflater.from(getContext()).inflate(LayoutIds.emptyPage, pageStates, false);
            LinearLayout emptyContentLayout = nullPageView.findViewById(ViewIds.emptyContent);
            adjustTopMargin(emptyContentLayout);
            TextView emptyTextView = nullPageView.findViewById(ViewIds.emptyText);
            emptyTextView.setText(ExtraResourceIds.emptyHint);
            pageStates.showCustomView(nullPageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            // 首次加载数据成功，恢复初始状态
            pageStates.showContent(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            adapter.setBillsWithoutNotify((ArrayList<BudsEarningsBillList.DataBean.RowsBean>) bean.getData().getRows());
            adapter.notifyDataSetChanged();
        }
    }

    public void setIRecyclerViewLoadMoreData(DismissListener l) {
        loadMoreListener = l;
    }

    public void setIRecyclerViewRefreshData(ResetListener l) {
        refreshListener = l;
    }

    public void onNetworkUnavailable() {
        pageStates.showLoading(0);
    }

    /**
     * Closes the header after the refreshDelay integer resource, whatever the result. Rows are
     * replaced only when present, so a null bean keeps the current list.
     */
    public void onRefreshData(BudsEarningsBillList bean) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateHeader(headerHeight, false);
            }
        }, getResources().getInteger(ExtraIds.refreshDelay));
        if (bean != null && bean.getData() != null && bean.getData().getRows() != null) {
            adapter.setBills((ArrayList<BudsEarningsBillList.DataBean.RowsBean>) bean.getData().getRows());
        }
    }

    /**
     * Passes null to the adapter when the response or its data is missing, leaving that case to
     * appendBills.
     */
    public void onLoadMoreData(BudsEarningsBillList bean) {
        if (bean == null || bean.getData() == null) {
            adapter.appendBills(null);
        } else {
            adapter.appendBills((ArrayList<BudsEarningsBillList.DataBean.RowsBean>) bean.getData().getRows());
        }
    }


    public void showLoading() {
        pageStates.showAnimatedLoading();
    }

    /**
     * Does the same as setFirstPageData.
     */
    public void showData(BudsEarningsBillList bean) {
        setFirstPageData(bean);
    }
}
