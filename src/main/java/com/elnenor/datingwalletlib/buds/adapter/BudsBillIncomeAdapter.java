/*
 * Shows income bill rows in a RecyclerView, followed by one footer cell. That footer is a single
 * FrameLayout whose child is swapped between a loading view, a no-more view, or nothing. The host
 * sets data with setRows or setRowsWithoutNotify, adds pages with appendRows, and forwards its
 * scroll callbacks to onScrollStateChanged and onScrolled. Both scroll handlers read the
 * LinearLayoutManager captured in onAttachedToRecyclerView, so attaching must come first. Footer
 * state is kept in hasMore and footerState, and the load-more listener fires when scrolling stops
 * with the footer in view while hasMore is set.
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

import com.elnenor.datingwalletlib.buds.javabean.dating_buds_bill.BudsBillIncome;
import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.date.DateFormatUtil;
import com.elnenor.datingwalletlib.frame.util.NumberFormatter;

import java.util.ArrayList;

/**
 * 玩伴 钱包 充值、消费、收益
 */
public class BudsBillIncomeAdapter extends RecyclerView.Adapter {
    /**
     * Item count seen by the previous onScrolled call, starting at 0, so the footer is
     * re-evaluated once per data change rather than on every scroll frame.
     */
    private int lastItemCount;
    private ArrayList<BudsBillIncome.DataBean.RowsBean> rows;
    private DismissListener loadMoreListener;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Gates load-more: setRows sets it, an empty appendRows clears it, and onScrolled sets or
     * clears it after a count change.
     */
    private boolean hasMore = true;
    private View itemLayout;

    /**
     * footerState starts at 0, matching neither marker, until showLoading or an empty appendRows
     * sets it.
     */
    private final int loadingState = 0x10;
    private final int endState = 0x20;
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
        // Clearing first detaches the reused loadingView, since adding a view that still has a
        // parent throws IllegalStateException.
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
        // Inflated once, so the theme check and the animation start happen only on the first
        // showLoading: the beauty theme shows the ProgressBar, any other theme hides it and runs
        // the frame animation instead.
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
        // Inflates the no-more view on first use but leaves adding it to the caller.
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
            // The drawable set by styleImageSource must be an AnimationDrawable or this cast
            // throws ClassCastException.
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
            if (animationDrawable != null) {
                animationDrawable.start();
            }
        }
    }

    @Override
    public int getItemCount() {
        // The footer slot exists only when there is at least one row: 5 rows give 6 items, while a
        // null or empty list gives 0 and shows no footer either.
        return rows == null || rows.size() == 0 ? 0 : rows.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 rows, position 5 is the footer (0x02) and positions 0 to 4 are rows (0x03).
        if (position == getItemCount() - 1) {
            return 0x02;//footerView类型
        }
        return 0x03;//itemlayout视图的类型
    }

    /**
     * 设置账单列表数据
     */
    public void setRows(ArrayList<BudsBillIncome.DataBean.RowsBean> rows) {
        // Keeps the caller's list object, so later appendRows calls add into that same list.
        this.rows = rows;
        hasMore = true;
        notifyDataSetChanged();
    }

    /**
     * 追加账单列表数据
     */
    public void appendRows(ArrayList<BudsBillIncome.DataBean.RowsBean> rows) {
        // A non-empty batch is appended to the list set earlier. A null or empty batch means no
        // more data, so the footer becomes the no-more view, built with the RecyclerView stored on
        // attach.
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
        // With 10 rows the count is 11 and the footer is position 10, so the listener fires once
        // scrolling settles with position 10 visible.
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

        // If the footer is already completely visible right after a count change, the footer is
        // emptied and load-more stops. Otherwise the loading footer is shown and load-more stays
        // on. For example, 3 rows that fit fully on screen give no further requests.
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
        // After the end state, once setRows has set hasMore again, the loading footer returns when
        // the last row (count minus 2, position 9 for 10 rows) is the last visible item.
        if (hasMore && footerState == endState) {
            if (layoutManager.findLastVisibleItemPosition() == getItemCount() - 2) {
                showLoading();
            }
        }
    }

    /**
     * 设置账单列表数据但不刷新视图
     */
    public void setRowsWithoutNotify(ArrayList<BudsBillIncome.DataBean.RowsBean> rows) {
        // Neither refreshes the view nor resets hasMore; the caller decides when to notify.
        this.rows = rows;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Any layout manager other than LinearLayoutManager makes this cast throw
        // ClassCastException.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        this.recyclerView = recyclerView;
    }


    /**
     * 为ViewHolder绑定数据
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The footer needs no binding because its content is managed directly by showLoading and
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
            itemLayout = LayoutInflater.from(parent.getContext()).inflate(ResourceIds2.incomeBillItem, parent, false);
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
            descriptionView = itemView.findViewById(ViewIds.incomeDesc);
            timeView = itemView.findViewById(ViewIds.incomeTime);
            amountView = itemView.findViewById(ViewIds.incomeAmount);
            ThemeApplier.styleTextColorTertiary(amountView);
            divider = itemView.findViewById(ViewIds.billDivider);
        }

        public void bind(int position) {

            // Blanked first so a recycled holder shows nothing from its previous row when the row
            // here is null.
            descriptionView.setText("");
            timeView.setText("");
            amountView.setText("");

            if (BudsBillIncomeAdapter.this.getItemViewType(position) == 0x03) {
                // Positions map straight onto list indexes because rows fill 0 to size minus 1 and
                // the footer follows them.
                BudsBillIncome.DataBean.RowsBean rows = BudsBillIncomeAdapter.this.rows.get(position);
                if (rows != null) {
                    String desc = rows.getDesc();
                    long createDate = rows.getCreateTime();
                    double amount = rows.getAmount();
                    String time = DateFormatUtil.formatDate(createDate);
                    String money = NumberFormatter.formatAmount(amount);
                    descriptionView.setText(desc);
                    timeView.setText(time);
                    amountView.setText("+" + money);
                }

            }

            // The last row hides its divider: with 5 rows, position 4 has none and positions 0 to
            // 3 show it.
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
