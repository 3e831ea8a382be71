/*
 * Shows bill rows with a pull-down refresh header. The page starts on a loading state; showOutput
 * shows the container of header and list when rows arrive, or an empty view. While the first row
 * is fully visible, downward drags on the list become top margins on both views. Release either
 * keeps the header open and calls the refresh listener, or animates it closed. appendOutput
 * collapses an open header after a delay and clears the touch block the open animation leaves.
 * onMeasure must run before a drag, since it caches the header height and layout params the drag
 * code uses.
 */
package com.elnenor.datingwalletlib.buds.layout.flower_buds_bill;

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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.modules.wallet.Ids;
import app.modules.wallet.Integers;
import app.modules.wallet.Layouts;
import app.modules.wallet.Strings;
import app.callbacks.IndexCallback;
import app.callbacks.dialog.touch.DismissListener;
import app.callbacks.dialog.touch.ResetListener;
import app.callbacks.dialog.touch.TouchForwarder;

import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.util.display.DensityUtils;
import com.elnenor.datingwalletlib.buds.adapter.BudsBillSpentAdapter;
import com.elnenor.datingwalletlib.buds.customview.BaseRecyclerView;
import com.elnenor.datingwalletlib.buds.customview.BudsBillItemDecoration;
import com.elnenor.datingwalletlib.buds.customview.PageStatesSwitchLayout;
import com.elnenor.datingwalletlib.buds.javabean.dating_buds_bill.BudsBillOutput;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 花瓣账单收入内容页面
 */

public class FlowerBudsBillSpentContentLayout extends FrameLayout {
    /**
     * Holds the header and the list, stacked at the same top edge. showOutput passes it to
     * mPageStateSwichL when rows arrive.
     */
    private FrameLayout mContainerL;
    private View mHeadV;
    private BaseRecyclerView mRecyclerView;
    private PageStatesSwitchLayout mPageStateSwichL;
    private BudsBillSpentAdapter mBillSpentAdapter;
    private ResetListener mRefreshListener;
    private DismissListener mLoadMoreListener;
    /**
     * Downward finger travel in raw pixels. It is reset on ACTION_DOWN and again when the 5 dp
     * threshold is crossed.
     */
    public float mMoveY;
    /**
     * Header height from onMeasure. The header rests at topMargin -mHeadH, fully above the visible
     * area, and is fully open at 0.
     */
    private int mHeadH;

    private LinearLayoutManager mLayoutManager;
    /**
     * Set by the first real drag and never cleared. After that, onMeasure stops resetting the
     * header margin and the cached values.
     */
    private boolean mIsHeadPulled;
    private FrameLayout.LayoutParams mHeadLp;
    private FrameLayout.LayoutParams mRvLp;
    /**
     * True once a gesture has passed the threshold at the top of the list. From then on, moves
     * drive the margins, even back down to zero.
     */
    private boolean mIsDragging;
    private int mScrollState;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Handler mDelayHandler;
    /**
     * While true, the touch listener consumes every event. After an animation with keep set it
     * stays true until a later collapse finishes.
     */
    private boolean mIsAnimating;
    private float mLastMoveY;
    /**
     * Marks that the listener has been consuming moves, so RecyclerView's remembered touch
     * position is stale and must be synced before moves go back to it.
     */
    private boolean mFireSyntheticEvent;

    public FlowerBudsBillSpentContentLayout(Context context) {
        this(context, null);
    }

    public FlowerBudsBillSpentContentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FlowerBudsBillSpentContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The loading state shows first. The list container is added to the page only when
        // showOutput has rows.
        mPageStateSwichL = new PageStatesSwitchLayout(context);
        addView(mPageStateSwichL, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mPageStateSwichL.showAnimatedLoading();

        initViews(context);
        mDelayHandler = new Handler(Looper.getMainLooper());
    }

    private void initViews(Context context) {
        mContainerL = new FrameLayout(context);
        mHeadV = LayoutInflater.from(context).inflate(Layouts.refreshHeader, mContainerL, false);
        mHeadV.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The header is added before the list, so the list draws above it. The header is seen only
        // in the gap the list's top margin opens.
        mContainerL.addView(mHeadV);

        RelativeLayout headL = (RelativeLayout) mHeadV.findViewById(Ids.refreshHeaderRoot);
        ThemeApplier.styleRelativeBeauty(headL);

        ImageView loadIv = (ImageView) mHeadV.findViewById(Ids.refreshLoadingImage);
        if (loadIv != null) {
            ThemeApplier.styleImageSource(loadIv);
            AnimationDrawable drawable = (AnimationDrawable) loadIv.getDrawable();
            if (drawable != null) {
                // The frame animation is started once here and is not stopped anywhere in this
                // class.
                drawable.start();
            }
        }


        mRecyclerView = new BaseRecyclerView(getContext());
        mRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mContainerL.addView(mRecyclerView);

        initDefaults();
        setRecyclerViewSettings(context);
        // bindListeners must follow setRecyclerViewSettings, because it reads the layout manager
        // and adapter that method installs.
        bindListeners();
    }

    private void bindListeners() {
        mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mBillSpentAdapter.onScrollStateChanged(recyclerView, newState);
                // The recorded state is handed to handleDrag on each move.
                mScrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mBillSpentAdapter.onScrolled(recyclerView, dx, dy);
            }
        });

        mRecyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The adapter sees every touch first, including the ones consumed below while the
                // header animates.
                mBillSpentAdapter.onTouch(v, event);
                // During a header animation every event is consumed, so the list neither scrolls
                // nor starts a new pull.
                if (mIsAnimating) {
                    return true;
                }
                return handleTouch(event);
            }
        });

        mRecyclerView.setIRecyclerViewOnDispatchTouchEvent(new TouchForwarder() {
            @Override
            public void dispatchTouchEvent(MotionEvent ev) {
                // Each ACTION_DOWN reported here resets the accumulated travel, the last raw Y and
                // the drag flag, so a new gesture starts fresh.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    mMoveY = 0;
                    mLastMoveY = ev.getRawY();
                    mIsDragging = false;
                }
            }
        });

        mRecyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // Returning false leaves fling handling to RecyclerView.
                return false;
            }
        });

        mBillSpentAdapter.setIViewOnClickListener(new IndexCallback() {
            @Override
            public void onIndexChanged(int dataIndex) {
            }
        });
    }

    private boolean handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true keeps the gesture's later events coming to this view. Whenever
                // the listener consumes an event, RecyclerView's onTouchEvent is skipped for it.
                return true;
            case MotionEvent.ACTION_MOVE:
                float rawY = event.getRawY();
                // Example: a last raw Y of 500 and a move to 512 add 12. Raw screen coordinates do
                // not change when the list itself moves down.
                mMoveY += rawY - mLastMoveY;
                mLastMoveY = rawY;

                return handleDrag(mScrollState, event);

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Every release runs settleHeader. With the header still closed its offset is 0,
                // and animateHeader returns at once.
                settleHeader();
                break;
        }
        // For UP, CANCEL and other actions, false lets RecyclerView handle the event too.
        return false;
    }

    private void restoreLastTouchY(MotionEvent event) {
        // While moves were consumed by the listener, RecyclerView kept its old last touch Y.
        // Setting it to this event keeps the list from jumping when scrolling resumes.
        if (mFireSyntheticEvent) {
            try {
                // 同步 RecyclerView 内部记录的上次触摸位置
                Field lastTouchYField = RecyclerView.class.getDeclaredField("mLastTouchY");
                lastTouchYField.setAccessible(true);
                // Rounded the same way as a touch Y: 100.4 gives 100 and 100.6 gives 101.
                int lastTouchY = (int) (event.getY() + 0.5f);
                lastTouchYField.set(mRecyclerView, lastTouchY);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // The flag is cleared even when the field cannot be set, so the sync is tried once per
            // hand-back.
            mFireSyntheticEvent = false;
        }
    }

    private boolean handleDrag(int scrollState, MotionEvent event) {
        // Only the topmost position counts. An empty list gives RecyclerView.NO_POSITION, so no
        // pull starts.
        int realTopIndex = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        if (realTopIndex != 0) {
            return false;
        }
        // Crossing 5 dp of downward travel starts the pull and resets mMoveY, so the header opens
        // from zero offset instead of jumping by the threshold.
        if (mMoveY > DensityUtils.dip2px(5.0f, getContext()) && !mIsDragging) {
            mIsHeadPulled = true;
            mIsDragging = true;
            mMoveY = 0;
        }

        if (mIsDragging) {
            // Dividing by 1.5 makes the header lag the finger. For example, 90 px of travel opens
            // 60 px; with a 120 px header its top margin becomes -60 and the list moves down 60.
            int offsetY = (int) (mMoveY / 1.5f);
            if (offsetY < 0) {
                // Dragging back above the start clamps at 0, so the header never goes past its
                // hidden position.
                offsetY = 0;
            }
            mHeadLp.topMargin = -mHeadH + offsetY;
            mRvLp.topMargin = offsetY;

            // The live LayoutParams were changed in place. requestLayout travels up through the
            // container, whose next layout pass places both views.
            mRecyclerView.requestLayout();

            // At zero offset the gesture goes back to RecyclerView after its last touch Y is
            // synced. Otherwise the move is consumed, and the flag marks that a sync is due.
            if (offsetY == 0) {
                restoreLastTouchY(event);
                return false;
            } else {
                mFireSyntheticEvent = true;
                return true;
            }
        }

        return false;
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
        mRecyclerView.setLayoutManager(layoutManager);

        //设置适配器
        mBillSpentAdapter = new BudsBillSpentAdapter();
        mRecyclerView.setAdapter(mBillSpentAdapter);

        //设置数据
        ArrayList<BudsBillOutput.DataBean.RowsBean> rows = new ArrayList<>();
        // The adapter starts with an empty row list and no notify, before any data arrives.
        mBillSpentAdapter.setRowsWithoutNotify(rows);

        //设置分割线
        mRecyclerView.addItemDecoration(new BudsBillItemDecoration());

        mBillSpentAdapter.setLoadMoreListener(new DismissListener() {
            @Override
            public void onDismissed() {
                // The listener is read when the adapter fires, so setIRecyclerViewLoadMoreData may
                // be called after construction.
                if (mLoadMoreListener != null) {
                    mLoadMoreListener.onDismissed();
                }
            }
        });
    }

    private void initDefaults() {


    }


    /**
     * 显示数据
     */
    public void showOutput(BudsBillOutput budsBillIncome) {
        // Content shows only for a non-null response with at least one row. A null at any level,
        // or zero rows, gives the empty page.
        if (budsBillIncome != null
                && budsBillIncome.getData() != null && budsBillIncome.getData().getRows() != null && budsBillIncome.getData().getRows().size() != 0) {
            mPageStateSwichL.showContent(mContainerL, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            ArrayList<BudsBillOutput.DataBean.RowsBean> rows = (ArrayList<BudsBillOutput.DataBean.RowsBean>) budsBillIncome.getData().getRows();
            mBillSpentAdapter.setRowsWithoutNotify(rows);
            // Rows are set without notify, then one notifyDataSetChanged redraws the whole list.
            mBillSpentAdapter.notifyDataSetChanged();

        } else {
            // A new empty view is inflated on every empty result. attachToRoot false leaves adding
            // it to showCustomView.
            View emptyView = LayoutInflater.from(getContext()).inflate(Layouts.emptyPage, mPageStateSwichL, false);
            LinearLayout emptyLL = (LinearLayout) emptyView.findViewById(Ids.emptyContainer);
            applyEmptyMargin(emptyLL);
            TextView noDataTv = (TextView) emptyView.findViewById(Ids.emptyText);
            noDataTv.setText(getContext().getResources().getString(Strings.emptyHint));
            mPageStateSwichL.showCustomView(emptyView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    private void applyEmptyMargin(LinearLayout emptyLL) {
        // The null check skips the margin when the page has no view with that id. -74 is assigned
        // in pixels, as all margins are.
        if (emptyLL != null) {
            LinearLayout.LayoutParams emptyLP = (LinearLayout.LayoutParams) emptyLL.getLayoutParams();
            emptyLP.topMargin = -74;
            emptyLL.setLayoutParams(emptyLP);
        }
    }

    public void setIRecyclerViewLoadMoreData(DismissListener listener) {
        mLoadMoreListener = listener;
    }

    public void setIRecyclerViewRefreshData(ResetListener listener) {
        mRefreshListener = listener;
    }

    /**
     * 设置loading状态
     */
    public void showLoadingState() {
        mPageStateSwichL.showLoading(1);
    }

    /**
     * 延迟收起头部，并设置数据
     */
    public void appendOutput(BudsBillOutput budsBillIncome) {
        if (mDelayHandler != null) {
            // The collapse is posted even when the response is null, so the header closes whether
            // or not rows arrived. Moving by mHeadH takes it from the open position settleHeader
            // leaves (topMargin 0) back to -mHeadH, and the final frame clears mIsAnimating.
            mDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    animateHeader(mHeadH, false);

                }
            }, getContext().getResources().getInteger(Integers.refreshCollapseDelay));
        }

        // A null response, data or row list skips the adapter update but not the collapse.
        if (budsBillIncome != null
                && budsBillIncome.getData() != null && budsBillIncome.getData().getRows() != null) {
            ArrayList<BudsBillOutput.DataBean.RowsBean> rows = (ArrayList<BudsBillOutput.DataBean.RowsBean>) budsBillIncome.getData().getRows();
            mBillSpentAdapter.setRows(rows);
        }
    }

    public void refreshOutput(BudsBillOutput budsBillIncome) {
        if (budsBillIncome != null
                && budsBillIncome.getData() != null) {
            mBillSpentAdapter.appendRows((ArrayList<BudsBillOutput.DataBean.RowsBean>) budsBillIncome.getData().getRows());
        } else {
            // A missing response or data passes null to appendRows, so how null is handled rests
            // with the adapter.
            mBillSpentAdapter.appendRows(null);
        }
    }

    private void settleHeader() {
        // A topMargin of 0 or more means the header was pulled fully open. Example with mHeadH
        // 120: at 30 past fully open it animates up by 30, stays at 0 and refreshes; at -60 it
        // animates up by 60, back to -120.
        int curH = mHeadLp.topMargin;
        if (curH >= 0) {
            animateHeader(curH, true);
            if (mRefreshListener != null) {
                // The refresh listener fires as the open animation starts, not when it ends.
                mRefreshListener.onReset();
            }
        } else {
            animateHeader(curH + mHeadH, false);
        }
    }

    private void animateHeader(final int dTop, final boolean keep) {
        // A zero distance returns before any animation, so mIsAnimating keeps its current value.
        if (dTop == 0) {
            return;
        }

        final int originTop = mHeadLp.topMargin;
        final int originRvTop = mRvLp.topMargin;

        // Only the animated fraction, 0 to 1 over 200 ms, is used, not the animated value.
        ValueAnimator animator = ValueAnimator.ofFloat(1F).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction();
                // Both margins move up by dTop times the fraction. For example, origin 30, dTop 30
                // and fraction 0.5 give 15; the int cast truncates.
                int topMargin = (int) (originTop - dTop * value);
                mHeadLp.topMargin = topMargin;
                mRvLp.topMargin = (int) (originRvTop - dTop * value);

                // The layout request is posted to the main looper and runs after this callback
                // returns.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.requestLayout();
                    }
                });

                // The animation counts as running until the last frame. With keep set it stays
                // marked as running, which blocks touches until appendOutput's collapse ends.
                if (value < 1) {
                    mIsAnimating = true;
                } else if (keep) {
                } else {
                    mIsAnimating = false;
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Until the first pull, each pass re-reads the header height and the list params and pins
        // the header at -mHeadH. After the first pull, the cached values stay fixed.
        if (!mIsHeadPulled) {
            // These casts hold because FrameLayout turns the plain ViewGroup.LayoutParams set in
            // initViews into its own LayoutParams when the views are added.
            mHeadLp = (LayoutParams) mHeadV.getLayoutParams();
            mHeadH = mHeadV.getMeasuredHeight();
            mHeadLp.topMargin = -mHeadH;
            // setLayoutParams requests another layout, so the hidden position takes effect.
            mHeadV.setLayoutParams(mHeadLp);

            mRvLp = (LayoutParams) mRecyclerView.getLayoutParams();
        }
    }
}
