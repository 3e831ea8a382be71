/*
 * Shows a paged list of bill rows with each amount shown as a debit, followed by one footer row
 * whose content switches between a loading indicator, an empty view and nothing. setBills starts a
 * list and appendBills adds later pages. The host must forward scroll events to onScrolled and
 * onScrollStateChanged, which decide the footer content and when to ask loadMoreListener for
 * another page. The footer views sit in one FrameLayout shared by all footer holders, while
 * footerState and hasMore record whether the last page came back empty.
 */
package com.elnenor.datingwalletlib.buds.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.wallet.lib.LayoutIds;
import app.resources.ViewIds;
import app.callbacks.IndexCallback;
import app.callbacks.dialog.touch.DismissListener;

import com.elnenor.datingwalletlib.buds.javabean.dating_buds_earnings_bill.BudsEarningsBillList;
import com.elnenor.datingwalletlib.certification.customview.CircleImageView;
import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.date.DateFormatUtil;
import com.elnenor.datingwalletlib.frame.util.NumberFormatter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

public class BudsToRMBBillWithdrawAdapter extends RecyclerView.Adapter {
    private Context context;
    private DismissListener loadMoreListener;
    private IndexCallback itemClickListener;
    private RecyclerView recyclerView;
    private ArrayList<BudsEarningsBillList.DataBean.RowsBean> bills;
    private LinearLayoutManager layoutManager;
    private View loadingView;
    private View emptyView;
    private FrameLayout footerContainer;
    /**
     * Item count seen by the last onScrolled call; the footer content is decided again only when
     * this count changes.
     */
    private int lastItemCount;
    /**
     * Cleared when an append returns nothing or when onScrolled finds the footer fully visible;
     * while it is false, no further page is requested.
     */
    private boolean hasMore = true;
    /**
     * Holds 16 after showLoading and 32 after the empty footer is shown; onScrolled checks for 32.
     */
    private int footerState;
    private final int pageSize = 16;
    private final int pageLimit = 16 * 2;

    public BudsToRMBBillWithdrawAdapter(Context context) {
        this.context = context;
    }

    /**
     * Swaps the footer content to the loading view, inflating that view on first use.
     */
    private void showLoading() {
        footerContainer.removeAllViews();
        ensureLoadingView(footerContainer);
        footerContainer.addView(loadingView);
        footerState = pageSize;
    }

    private void ensureFooterContainer(ViewGroup parent) {
        if (footerContainer == null) {
            // Created once and reused, so every FooterViewHolder wraps this same container.
            footerContainer = new FrameLayout(parent.getContext());
            footerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void ensureLoadingView(FrameLayout container) {
        if (loadingView == null) {
            // Inflated once; later calls reuse it unchanged.
            loadingView = LayoutInflater.from(container.getContext()).inflate(LayoutIds.resIdLoading, container, false);
            loadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ProgressBar progressBar = (ProgressBar) loadingView.findViewById(ViewIds.loadingProgress);
            // The theme picks either a plain ProgressBar or a frame animation on the loading
            // image.
            if (ThemeApplier.isProgressBarStyle()) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
                startLoadingAnimation();
            }
        }
    }

    /**
     * Clears the footer and makes sure emptyView exists. Adding emptyView to the container is left
     * to the caller, as appendBills does.
     */
    private void showEmpty() {
        footerContainer.removeAllViews();
        if (emptyView == null) {
            emptyView = LayoutInflater.from(footerContainer.getContext()).inflate(LayoutIds.resIdEmptyFooter, footerContainer, false);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void startLoadingAnimation() {
        ImageView loadingIcon = loadingView.findViewById(ViewIds.loadingImage);
        ThemeApplier.styleImageSource(loadingIcon);
        if (loadingIcon != null) {
            // The image's drawable must be an AnimationDrawable, or this cast fails.
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingIcon.getDrawable();
            if (animationDrawable != null) {
                animationDrawable.start();
            }
        }
    }

    @Override
    public int getItemCount() {
        // With no bills there is no footer row either.
        if (bills == null || bills.size() == 0) {
            return 0;
        }
        // One footer follows the bills, and bill positions equal list indexes because there is no
        // header. With 3 bills, positions 0 to 2 are type 3 and position 3 is type 2.
        return bills.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == getItemCount() - 1 ? 2 : 3;
    }

    public void setBills(ArrayList<BudsEarningsBillList.DataBean.RowsBean> bills) {
        // A fresh list allows paging again.
        this.bills = bills;
        hasMore = true;
        notifyDataSetChanged();
    }

    public void appendBills(ArrayList<BudsEarningsBillList.DataBean.RowsBean> bills) {
        // An empty or null page ends paging: the empty view goes into the footer, footerState
        // becomes 32 and hasMore becomes false. recyclerView must already be attached here.
        if (bills == null || bills.size() <= 0) {
            ensureFooterContainer(recyclerView);
            showEmpty();
            footerContainer.removeAllViews();
            footerContainer.addView(emptyView);
            footerState = pageLimit;
            hasMore = false;
        } else {
            // Appends into the current list object, so an earlier setBills or
            // setBillsWithoutNotify must have set a non-null list.
            this.bills.addAll(bills);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Paging logic needs a LinearLayoutManager, and any other layout manager fails this cast.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 3) {
            BillViewHolder billViewHolder = (BillViewHolder) holder;
            billViewHolder.bind(position);
        } else if (itemViewType == 2) {
            // 不需要处理
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.resIdBillItem, parent, false);
            return new BillViewHolder(view);
        }
        ensureFooterContainer(parent);
        return new FooterViewHolder(footerContainer);
    }

    private class BillViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView timeText;
        private TextView amountText;
        private View divider;
        private CircleImageView avatarView;
        private String avatarPath;

        public BillViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(ViewIds.billDesc);
            timeText = (TextView) itemView.findViewById(ViewIds.billTime);
            amountText = (TextView) itemView.findViewById(ViewIds.billAmount);
            divider = itemView.findViewById(ViewIds.itemDivider);
            avatarView = (CircleImageView) itemView.findViewById(ViewIds.userAvatar);
        }

        /**
         * Clears every field first, so a recycled holder never shows the previous bill's text or
         * avatar.
         */
        public void bind(int cameFrom) {
            titleText.setText("");
            timeText.setText("");
            amountText.setText("");
            avatarView.setImageDrawable(null);
            avatarPath = null;
            if (BudsToRMBBillWithdrawAdapter.this.getItemViewType(cameFrom) == 3) {
                BudsEarningsBillList.DataBean.RowsBean bean = bills.get(cameFrom);
                if (bean != null) {
                    String title = bean.getDesc();
                    long time = bean.getCreateTime();
                    double amount = bean.getAmount();
                    String timeStr = DateFormatUtil.formatDate(time);
                    String amountStr = NumberFormatter.formatMoney(amount);
                    titleText.setText(title);
                    timeText.setText(timeStr);
                    // Amounts are shown with a leading minus sign.
                    String signedAmount = "-" + amountStr;
                    amountText.setText(signedAmount);
                    String imagePath = bean.getUserImage();
                    // Records which image this holder now expects.
                    avatarPath = imagePath;
                    if (!TextUtils.isEmpty(imagePath)) {
                        Glide.with(context).asBitmap().load(imagePath).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // Glide loads finish later. If the holder was rebound to another
                                // bill in the meantime, avatarPath differs and the late bitmap is
                                // dropped.
                                if (resource != null && imagePath.equals(avatarPath)) {
                                    avatarView.setImageBitmap(resource);
                                }
                            }
                        });
                    }
                }
            }
            // getItemCount() - 2 is the last bill. With 3 bills, 4 - 2 = 2, so that row hides its
            // divider.
            if (cameFrom == getItemCount() - 2) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public void setBillsWithoutNotify(ArrayList<BudsEarningsBillList.DataBean.RowsBean> bills) {
        // Replaces the list without notifying or resetting hasMore, so the caller must refresh the
        // view itself.
        this.bills = bills;
    }

    public void setLoadMoreListener(DismissListener listener) {
        this.loadMoreListener = listener;
    }

    public void setIViewOnClickListener(IndexCallback listener) {
        this.itemClickListener = listener;
    }

    /**
     * Never consumes the touch.
     */
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Meant to be called from the host's scroll listener. When scrolling stops with the footer
     * visible and more pages expected, it asks loadMoreListener for the next page.
     */
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE && hasMore && layoutManager.findLastVisibleItemPosition() == getItemCount() - 1) {
            if (loadMoreListener != null) {
                loadMoreListener.onDismissed();
            }
        }
    }

    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Runs once per change in item count. If the footer row is fully visible right after the
        // count changes, the footer is emptied and hasMore cleared; otherwise the loading view is
        // shown and hasMore set. layoutManager must already be set by attaching.
        if (lastItemCount != getItemCount()) {
            int pos = layoutManager.findLastCompletelyVisibleItemPosition();
            ensureFooterContainer(recyclerView);
            if (pos == getItemCount() - 1) {
                footerContainer.removeAllViews();
                hasMore = false;
            } else {
                showLoading();
                hasMore = true;
            }
            lastItemCount = getItemCount();
        }
        // After an empty page and a refresh through setBills, reaching the last bill swaps the
        // empty view back to the loading view. showLoading resets footerState to 16.
        if (hasMore && footerState == pageLimit) {
            int posA = layoutManager.findLastVisibleItemPosition();
            if (posA == getItemCount() - 2) {
                showLoading();
            }
        }
    }
}
