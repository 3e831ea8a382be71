/*
 * Lists spent bill rows in a RecyclerView with a trailing footer cell that holds either a loading
 * view, a no-more view, or nothing. Pages arrive through setRows, setRowsWithoutNotify and
 * appendRows. The host's scroll callbacks, passed to onScrollStateChanged and onScrolled, decide
 * which footer child is shown and when the load-more listener is called. Those handlers depend on
 * the LinearLayoutManager saved in onAttachedToRecyclerView, and the footer FrameLayout is one
 * shared view whose state is tracked by hasMore and footerState.
 */
package com.elnenor.datingwalletlib.buds.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceIds2;
import app.resources.ViewIds;
import app.callbacks.IndexCallback;
import app.callbacks.dialog.touch.DismissListener;

import com.elnenor.datingwalletlib.buds.javabean.dating_buds_bill.BudsBillOutput;
import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.date.DateFormatUtil;
import com.elnenor.datingwalletlib.frame.util.NumberFormatter;

import java.util.ArrayList;

/**
 * 玩伴 钱包 充值、消费、流水
 */
public class BudsBillSpentAdapter extends RecyclerView.Adapter {
    /**
     * Last item count onScrolled reacted to, initially 0; a difference from getItemCount is what
     * triggers the footer check.
     */
    private int lastItemCount;
    private ArrayList<BudsBillOutput.DataBean.RowsBean> rows;
    private DismissListener loadMoreListener;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * True means scrolling to the footer may request another page; an empty appendRows and a fully
     * visible footer after a count change both turn it off.
     */
    private boolean hasMore = true;

    private final int loadingState = 0x10;
    private final int endState = 0x20;
    /**
     * Holds 0 until set, then loadingState from showLoading or endState from an empty appendRows.
     */
    private int footerState;

    private FrameLayout footerContainer;
    private View loadingView;
    private View emptyView;

    /**
     * 点击监听接口
     */
    private IndexCallback clickListener;


    /**
     * 显示加载中footer
     */
    private void showLoading() {
        // The loading view is reused, so it is detached here before re-adding; adding a view that
        // already has a parent throws IllegalStateException.
        footerContainer.removeAllViews();
        ensureLoadingView(footerContainer);
        footerContainer.addView(loadingView);
        footerState = loadingState;
    }

    /**
     * 确保footerContainer初始化
     */
    private void ensureFooterContainer(@NonNull ViewGroup parent) {
        if (footerContainer == null) {
            footerContainer = new FrameLayout(parent.getContext());
            footerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 初始化LoadingView
     */
    private void ensureLoadingView(FrameLayout parent) {
        // The theme is checked only when this view is first inflated: the beauty theme keeps the
        // ProgressBar visible, and any other theme hides it and starts the image animation once.
        if (loadingView == null) {
            loadingView = LayoutInflater.from(parent.getContext()).inflate(ResourceIds2.loadingFooter, parent, false);
            loadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ProgressBar progressBar = loadingView.findViewById(ViewIds.loadingProgressBar);
            if (ThemeApplier.isBeautyTheme()) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
                startLoadingAnimation();
            }
        }
    }

    /**
     * 初始化空布局
     */
    private void ensureEmptyView() {
        // Empties the container and inflates the no-more view once; appendRows adds it.
        footerContainer.removeAllViews();
        if (emptyView == null) {
            emptyView = LayoutInflater.from(footerContainer.getContext()).inflate(ResourceIds2.noMoreFooter, footerContainer, false);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 开启加载图片动画
     */
    private void startLoadingAnimation() {
        ImageView imageView = loadingView.findViewById(ViewIds.loadingImage);
        ThemeApplier.styleImageSource(imageView);
        if (imageView != null) {
            // A drawable other than AnimationDrawable on this image would make the cast throw
            // ClassCastException.
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
            if (animationDrawable != null) {
                animationDrawable.start();
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the footer, but only when rows exist: 4 rows give 5 items, and null
        // or empty gives 0.
        return rows == null || rows.size() == 0 ? 0 : rows.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The final position is the footer, so with 4 rows position 4 is 0x02 and positions 0 to 3
        // are 0x03.
        if (position == getItemCount() - 1) {
            return 0x02;//footerView类型
        }
        return 0x03;//itemlayout视图的类型
    }

    /**
     * 设置账单列表数据
     */
    public void setRows(ArrayList<BudsBillOutput.DataBean.RowsBean> rows) {
        // Stores the given list itself, so appendRows later grows that same object.
        this.rows = rows;
        hasMore = true;
        notifyDataSetChanged();
    }

    /**
     * 追加账单列表数据
     */
    public void appendRows(ArrayList<BudsBillOutput.DataBean.RowsBean> rows) {
        // Non-empty batches extend the current list, which must already be set. A null or empty
        // batch ends paging: the no-more view is shown in the footer, using the RecyclerView saved
        // on attach.
        if (rows != null && rows.size() > 0) {
            this.rows.addAll(rows);
            notifyDataSetChanged();
        } else {
            ensureFooterContainer(recyclerView);
            ensureEmptyView();
            footerContainer.removeAllViews();
            footerContainer.addView(emptyView);
            footerState = endState;
            hasMore = false;
        }
    }

    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * 滑动状态接口回调
     */
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Load-more needs three things at once: scrolling idle, hasMore set, and the footer as the
        // last visible position. With 8 rows, that is position 8 of 9.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && hasMore) {
            if (layoutManager.findLastVisibleItemPosition() == getItemCount() - 1) {
                if (loadMoreListener != null) {
                    loadMoreListener.onDismissed();
                }
            }
        }
    }

    /**
     * 滑动接口回调
     */
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        // Once per count change: a footer already fully on screen means the rows do not extend
        // past the view, so the footer is cleared and paging stops. Otherwise the loading footer
        // is shown. With 2 rows fully visible, position 2 is complete and no request follows.
        if (lastItemCount != getItemCount()) {
            int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
            ensureFooterContainer(recyclerView);
            if (lastCompletelyVisibleItemPosition == getItemCount() - 1) {
                footerContainer.removeAllViews();
                hasMore = false;
            } else {
                showLoading();
                hasMore = true;
            }
            lastItemCount = getItemCount();
        }
        // When hasMore is set again after the end state, the loading footer comes back as soon as
        // the last row is the last visible item; with 8 rows that is position 7.
        if (hasMore && footerState == endState) {
            if (layoutManager.findLastVisibleItemPosition() == getItemCount() - 2) {
                showLoading();
            }
        }
    }

    /**
     * 设置账单列表数据但不刷新视图
     */
    public void setRowsWithoutNotify(ArrayList<BudsBillOutput.DataBean.RowsBean> rows) {
        // Only swaps the reference; hasMore is untouched and no refresh is requested.
        this.rows = rows;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // A layout manager of another type makes this cast throw ClassCastException.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        this.recyclerView = recyclerView;
    }


    /**
     * 为ViewHolder绑定数据
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Nothing is bound for the footer; its child is swapped directly by showLoading and
        // appendRows.
        if (getItemViewType(position) == 0x03) {
            ((ItemViewHolder) holder).bind(position);
        } else if (getItemViewType(position) == 0x02) {

        }
    }

    /**
     * 创建ViewHolder
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0x03) {
            View itemLayout = LayoutInflater.from(parent.getContext()).inflate(ResourceIds2.spentBillItem, parent, false);
            return new ItemViewHolder(itemLayout);
        } else {
            //viewType == 0x02
            ensureFooterContainer(parent);
            return new FooterViewHolder(footerContainer);
        }
    }

    /**
     * 设置加载更多事件
     */
    public void setLoadMoreListener(DismissListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView descriptionView, timeView, amountView;
        private View divider;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            descriptionView = itemView.findViewById(ViewIds.spentDesc);
            timeView = itemView.findViewById(ViewIds.spentTime);
            amountView = itemView.findViewById(ViewIds.spentAmount);
            divider = itemView.findViewById(ViewIds.billDivider);
        }

        public void bind(int position) {

            // Cleared first so a recycled holder keeps no previous text if the row at this
            // position is null.
            descriptionView.setText("");
            timeView.setText("");
            amountView.setText("");

            if (BudsBillSpentAdapter.this.getItemViewType(position) == 0x03) {
                // Rows fill positions 0 to size minus 1 and the footer comes after, so the
                // position indexes the list directly.
                BudsBillOutput.DataBean.RowsBean rows = BudsBillSpentAdapter.this.rows.get(position);
                if (rows != null) {
                    String desc = rows.getDesc();
                    long createDate = rows.getCreateTime();
                    double amount = rows.getAmount();
                    String time = DateFormatUtil.formatDate(createDate);
                    String money = NumberFormatter.formatAmount(amount);
                    descriptionView.setText(desc);
                    timeView.setText(time);
                    // Spent amounts carry a leading minus sign before the formatted value.
                    amountView.setText("-" + money);
                }

            }

            // Only the last row hides its divider: with 4 rows, position 3 has none.
            if (position == getItemCount() - 2) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * 设置item点击监听
     */
    public void setIViewOnClickListener(IndexCallback listener) {
        this.clickListener = listener;
    }

}
