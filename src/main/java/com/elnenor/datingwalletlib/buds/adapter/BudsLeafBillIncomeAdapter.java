/*
 * Shows earnings bill rows, each with a description, date, amount and an avatar image loaded by
 * Glide, followed by one footer cell. The footer is a shared FrameLayout that shows a loading
 * view, a no-more view, or nothing. Data comes in through setRows, setRowsWithoutNotify and
 * appendRows, and the host passes its scroll callbacks to onScrollStateChanged and onScrolled.
 * Those callbacks use the LinearLayoutManager saved in onAttachedToRecyclerView to switch the
 * footer and to call the load-more listener.
 */
package com.elnenor.datingwalletlib.buds.adapter;

import android.content.Context;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceIds2;
import app.resources.ViewIds;
import app.callbacks.IndexCallback;
import app.callbacks.dialog.touch.DismissListener;

import com.elnenor.datingwalletlib.buds.javabean.dating_buds_earnings_bill.BudsEarningsBillList;
import com.elnenor.datingwalletlib.certification.customview.CircleImageView;
import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.date.DateFormatUtil;
import com.elnenor.datingwalletlib.frame.util.NumberFormatter;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 玩伴 钱包 充值、消费、收益 - 叶子订单
 */
public class BudsLeafBillIncomeAdapter extends RecyclerView.Adapter {
    /**
     * Item count at the previous onScrolled that changed the footer; starts at 0, so the first
     * scroll after data arrives runs the check.
     */
    private int lastItemCount;
    private ArrayList<BudsEarningsBillList.DataBean.RowsBean> rows;
    private DismissListener loadMoreListener;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Whether scrolling to the footer may request another page; set by setRows, cleared by an
     * empty appendRows, and set or cleared by onScrolled after a count change.
     */
    private boolean hasMore = true;
    private View itemLayout;

    private final int loadingState = 0x10;
    private final int endState = 0x20;
    /**
     * 0 until showLoading sets loadingState or an empty appendRows sets endState; onScrolled
     * compares it with endState.
     */
    private int footerState;

    /**
     * Created once and wrapped by every footer holder; its single child is replaced rather than
     * rebound.
     */
    private FrameLayout footerContainer;
    private View loadingView;
    private View emptyView;

    private IndexCallback clickListener;
    private Context context;

    /**
     * Glide requests in ItemViewHolder.bind are tied to this context.
     */
    public BudsLeafBillIncomeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Removes any current child first, which also detaches the reused loadingView so adding it
     * again does not throw IllegalStateException.
     */
    private void showLoading() {
        footerContainer.removeAllViews();
        ensureLoadingView(footerContainer);
        footerContainer.addView(loadingView);
        footerState = loadingState;
    }

    /**
     * Lazily built from the first parent that reaches it, whether from onCreateViewHolder,
     * appendRows or onScrolled.
     */
    private void ensureFooterContainer(@NonNull ViewGroup parent) {
        if (footerContainer == null) {
            footerContainer = new FrameLayout(parent.getContext());
            footerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Inflated once. The beauty theme shows the ProgressBar; any other theme hides it and starts
     * the image animation, and this happens only at that first inflation.
     */
    private void ensureLoadingView(FrameLayout parent) {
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
     * Clears the container and inflates the no-more view on first use without adding it.
     */
    private void ensureEmptyView() {
        footerContainer.removeAllViews();
        if (emptyView == null) {
            emptyView = LayoutInflater.from(footerContainer.getContext()).inflate(ResourceIds2.noMoreFooter, footerContainer, false);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void startLoadingAnimation() {
        ImageView imageView = loadingView.findViewById(ViewIds.loadingImage);
        ThemeApplier.styleImageSource(imageView);
        if (imageView != null) {
            // The image's drawable must be an AnimationDrawable, or this cast throws
            // ClassCastException.
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
            if (animationDrawable != null) {
                animationDrawable.start();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Adds the footer slot only when rows exist: 6 rows give 7 items, and a null or empty list
        // gives 0.
        return rows == null || rows.size() == 0 ? 0 : rows.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 6 rows, position 6 is the footer and positions 0 to 5 are rows.
        if (position == getItemCount() - 1) {
            return 0x02;//footerView类型
        }
        return 0x03;//itemlayout视图的类型
    }

    public void setRows(ArrayList<BudsEarningsBillList.DataBean.RowsBean> rows) {
        // Keeps the passed list object and re-enables paging.
        this.rows = rows;
        hasMore = true;
        notifyDataSetChanged();
    }

    public void appendRows(ArrayList<BudsEarningsBillList.DataBean.RowsBean> rows) {
        // A non-empty page is added to the list set earlier. An empty or null page ends paging and
        // shows the no-more view, built with the RecyclerView saved on attach.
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

    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // With 6 rows the footer is position 6; the listener fires only when scrolling is idle,
        // hasMore is set and position 6 is the last visible item.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && hasMore) {
            if (layoutManager.findLastVisibleItemPosition() == getItemCount() - 1) {
                if (loadMoreListener != null) {
                    loadMoreListener.onDismissed();
                }
            }
        }
    }

    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Runs once per count change. A footer already fully visible clears the footer and stops
        // paging; otherwise the loading footer is shown and paging stays on.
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
        // Once setRows restores hasMore after the end state, the loading footer returns when the
        // last row (position 5 of 6 rows) is the last visible item.
        if (hasMore && footerState == endState) {
            if (layoutManager.findLastVisibleItemPosition() == getItemCount() - 2) {
                showLoading();
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Any layout manager other than LinearLayoutManager makes this cast throw
        // ClassCastException; both scroll handlers use this field.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The footer is not bound here; its content is set by showLoading and appendRows.
        if (getItemViewType(position) == 0x03) {
            ((ItemViewHolder) holder).bind(position);
        } else if (getItemViewType(position) == 0x02) {

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0x03 inflates a row; any other type wraps the shared footer container.
        if (viewType == 0x03) {
            itemLayout = LayoutInflater.from(parent.getContext()).inflate(ResourceIds2.earningsBillItem, parent, false);
            return new ItemViewHolder(itemLayout);
        } else {
            ensureFooterContainer(parent);
            return new FooterViewHolder(footerContainer);
        }
    }

    public void setRowsWithoutNotify(ArrayList<BudsEarningsBillList.DataBean.RowsBean> rows) {
        // Replaces the list without notifying or resetting hasMore.
        this.rows = rows;
    }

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
        private CircleImageView avatarView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            descriptionView = itemView.findViewById(ViewIds.earningsDesc);
            timeView = itemView.findViewById(ViewIds.earningsTime);
            amountView = itemView.findViewById(ViewIds.earningsAmount);
            // Tints the amount text once, when the holder is created.
            ThemeApplier.styleTextColorTertiary(amountView);
            divider = itemView.findViewById(ViewIds.billDivider);
            avatarView = itemView.findViewById(ViewIds.earningsAvatar);
        }

        public void bind(int position) {

            // Reset first so a recycled holder shows nothing from its previous row if this row is
            // null.
            descriptionView.setText("");
            timeView.setText("");
            amountView.setText("");

            if (BudsLeafBillIncomeAdapter.this.getItemViewType(position) == 0x03) {
                // The position indexes the list directly because rows occupy 0 to size minus 1
                // ahead of the footer.
                BudsEarningsBillList.DataBean.RowsBean rows = BudsLeafBillIncomeAdapter.this.rows.get(position);
                if (rows != null) {

                    String desc = rows.getDesc();
                    long createDate = rows.getCreateTime();
                    double amount = rows.getAmount();
                    String time = DateFormatUtil.formatDate(createDate);
                    // Earnings use formatAmountAlt, unlike the other bill lists, and are shown
                    // with a leading plus sign.
                    String money = NumberFormatter.formatAmountAlt(amount);
                    descriptionView.setText(desc);
                    timeView.setText(time);
                    amountView.setText("+" + money);

                    String userImage = rows.getUserImage();
                    // Clearing cancels any earlier Glide load on this view and blanks it, so a
                    // recycled row never shows a previous avatar and an empty URL leaves it empty.
                    Glide.with(context).clear(avatarView);
                    avatarView.setImageDrawable(null);
                    if (!TextUtils.isEmpty(userImage)) {
                        // Loaded with the constructor's context into the avatar view itself.
                        Glide.with(context).asBitmap().load(userImage)
                                .into(avatarView);
                    }

                }
            }
            // The last row hides its divider: with 6 rows, position 5 has none.
            if (position == getItemCount() - 2) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setIViewOnClickListener(IndexCallback listener) {
        this.clickListener = listener;
    }

}
