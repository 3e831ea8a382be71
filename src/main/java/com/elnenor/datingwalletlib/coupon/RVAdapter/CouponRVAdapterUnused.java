/*
 * Backs a RecyclerView list of coupons in two row kinds: a coupon whose canuse flag is 0 gets the
 * unavailable layout, and every other coupon gets the available one. Each row can expand to show
 * its summary, be ticked into a multi-select set, or be deleted alone through a confirm dialog;
 * only available rows can open a mall page for the coupon's goods. setData must supply the list
 * and user id before the list is shown. The public editMode flag, finishEditing and selectAll
 * drive batch editing, sliding a select panel in or out by setting view edges directly on visible
 * rows. Deletions go through deleteSelectedCoupons, which signs a request and, on success, removes
 * the coupons from the list and both selection sets, refreshes the list and reports counts to
 * CouponEventManager's listeners.
 */
package com.elnenor.datingwalletlib.coupon.RVAdapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.wallet.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.coupon.LayoutManager.CouponLayoutManager;
import com.elnenor.datingwalletlib.coupon.callback.CouponEventManager;
import com.elnenor.datingwalletlib.coupon.dialog.CouponDialogDeleteBatchConfirm;
import com.elnenor.datingwalletlib.coupon.javabean.request.JBCouponsDeleteJson;
import com.elnenor.datingwalletlib.coupon.javabean.response.JBCoupons;
import com.elnenor.datingwalletlib.coupon.javabean.response.JBCouponsDelete;
import com.elnenor.datingwalletlib.coupon.utils.CouponsDeleteUtil;
import com.elnenor.datingwalletlib.coupon.utils.NumberTrimUtil;
import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.WalletType;
import com.elnenor.datingwalletlib.frame.WalletTheme;
import com.elnenor.datingwalletlib.frame.toast.ToastHelper;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.stats.EventTracker;
import com.elnenor.datingwalletlib.wallet.constant.TrackingPages;
import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * 未用和过期的 优惠券
 */

public class CouponRVAdapterUnused extends RecyclerView.Adapter {
    /**
     * When true, visible rows show the select panel at the left and shift their content right. It
     * is read each time offsets are reapplied, so a change made from outside takes effect on the
     * next scroll, row layout change, selectAll or finishEditing.
     */
    public boolean editMode;
    /**
     * The list given to setData, held by reference rather than copied, so a successful delete
     * removes items from the caller's list too.
     */
    private List<JBCoupons.DataBean.AvailableListBean> coupons;
    private CouponLayoutManager layoutManager;
    /**
     * Coupons ticked for batch deletion. Membership goes through the beans' equals via contains
     * and remove, and the set is cleared after any successful deletion.
     */
    private ArrayList<JBCoupons.DataBean.AvailableListBean> selectedCoupons;
    /**
     * Coupons whose rows are expanded to show the summary. It is kept by bean rather than by view,
     * so the state survives rebinding and recycling.
     */
    private ArrayList<JBCoupons.DataBean.AvailableListBean> checkedCoupons;
    private UnavailableViewHolder unavailableHolder;
    private AvailableViewHolder availableHolder;
    /**
     * Set in onAttachedToRecyclerView. Until then, updateSwipeOffsets and selectAll return early.
     * Its layout manager is cast to LinearLayoutManager, so the list must use one.
     */
    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Filled on each go-use tap from the coupon's type: "有门槛" with "满<limit>可用" for type 1, "无门槛"
     * for type 2, and left unchanged for other types.
     */
    private String couponTypeLabel;
    private String couponValueLabel;
    private Fragment fragment;
    /**
     * Sent both in the signed delete request and as an extra to the mall page.
     */
    private String userId;

    /**
     * Both selection sets start empty; the coupon list stays null until setData.
     */
    public CouponRVAdapterUnused(Fragment fragment, CouponLayoutManager layoutManager) {
        this.fragment = fragment;
        this.layoutManager = layoutManager;
        selectedCoupons = new ArrayList<>();
        checkedCoupons = new ArrayList<>();
    }

    /**
     * Reapplies the edit or normal horizontal placement to the rows now visible by writing view
     * edges, not by requesting a layout. With a select panel measured 120 px wide and content 900
     * px, edit mode puts the panel at 0..120, content left at 120 and delete left at 1020. Normal
     * mode puts the panel at -120..0, content at 0 and delete at 900.
     */
    private void updateSwipeOffsets() {
        if (CouponRVAdapterUnused.this.editMode) {
            if (recyclerView == null) {
                return;
            }
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            // Only the range the layout manager reports as visible is touched; rows coming into
            // view are handled by the scroll listener and by each holder's layout listener.
            for (int i = first; i <= last; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder == null) continue;
                if (holder.itemView == null) continue;
                View selectView = holder.itemView.findViewById(ViewIds.selectPanel);
                View contentView = holder.itemView.findViewById(ViewIds.contentPanel);
                View deleteView = holder.itemView.findViewById(ViewIds.deleteButton);
                // setLeft and setRight move edges without a layout pass, so the next layout of the
                // row restores its normal positions. That is why the layout and scroll listeners
                // run this placement again.
                selectView.setLeft(0);
                selectView.setRight(selectView.getMeasuredWidth());
                contentView.setLeft(selectView.getMeasuredWidth());
                deleteView.setLeft(selectView.getMeasuredWidth() + contentView.getMeasuredWidth());
            }
        } else {
            if (recyclerView == null) {
                return;
            }
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            for (int i = first; i <= last; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder == null) continue;
                if (holder.itemView == null) continue;
                View selectView = holder.itemView.findViewById(ViewIds.selectPanel);
                View contentView = holder.itemView.findViewById(ViewIds.contentPanel);
                View deleteView = holder.itemView.findViewById(ViewIds.deleteButton);
                selectView.setLeft(-selectView.getMeasuredWidth());
                selectView.setRight(0);
                contentView.setLeft(0);
                deleteView.setLeft(contentView.getMeasuredWidth());
            }
        }
    }

    /**
     * Sends one delete request for the given coupons and drops them from the adapter's state only
     * when the response reports success. Null entries are skipped when collecting ids, so [A(12),
     * null, B(34)] gives ids [12, 34].
     */
    private void deleteSelectedCoupons(@NonNull final ArrayList<JBCoupons.DataBean.AvailableListBean> list) {
        List<Integer> ids = new ArrayList<>();
        ListIterator<JBCoupons.DataBean.AvailableListBean> it = list.listIterator();
        while (it.hasNext()) {
            JBCoupons.DataBean.AvailableListBean bean = it.next();
            if (bean != null) {
                ids.add(bean.getCouponInstanceId());
            }
        }
        // Gson turns the id list into the JSON text used as the signed "ids" parameter, e.g.
        // "[12,34]"; fastjson later serializes the request bean itself.
        Gson gson = new Gson();
        String idsJson = gson.toJson(ids);
        Logger2.debug("CouponRVAdapterUnused", "removeSelectedCoupon: idsJson = " + idsJson);
        // Read once so the signed parameters and the request body carry the same timestamp value.
        long now = System.currentTimeMillis();
        Map<String, String> parm = new HashMap<>();
        parm.put("timestamp", String.valueOf(now));
        parm.put("ids", idsJson);
        parm.put("userId", userId);
        parm.put("appChannel", WalletTheme.skinName);
        // The signature covers timestamp, ids, userId and appChannel; the bean built next carries
        // that sign together with the same timestamp, channel, user id and ids.
        String sign = RequestSigner.sign(parm);
        JBCouponsDeleteJson jbCouponsDeleteJson = new JBCouponsDeleteJson(sign, String.valueOf(now), WalletTheme.skinName, userId, ids.toArray(new Integer[ids.size()]));
        String requestBody = JSON.toJSONString((Object) jbCouponsDeleteJson);
        // When no CouponsDeleteUtil instance exists, no request is sent and nothing in the adapter
        // changes, not even the swipe offsets.
        if (CouponsDeleteUtil.getInstance() != null) {
            // Only onUnused reacts here; the used and expired callbacks are left empty.
            CouponsDeleteUtil.getInstance().deleteCoupons(CouponsDeleteUtil.CouponType.unused, requestBody, new CouponsDeleteUtil.DeleteResultListener() {
                @Override
                public void onUnused(JBCouponsDelete delete, String msg) {
                    // A null response counts as failure, as does one whose isSuccess is false.
                    if (delete != null && delete.isSuccess()) {
                        if (fragment != null)
                            ToastHelper.showToast(fragment.getContext(), "优惠券删除成功");
                        // Deleted coupons leave the expanded set, so checkedCoupons keeps no bean
                        // that is no longer listed.
                        ListIterator<JBCoupons.DataBean.AvailableListBean> it = list.listIterator();
                        while (it.hasNext()) {
                            JBCoupons.DataBean.AvailableListBean bean = it.next();

                            checkedCoupons.remove(bean);
                        }
                        Logger2.debug("CouponRVAdapterUnused", "onUnusedDeleted: mDatas = " + coupons.size());
                        // removeAll compares with equals and mutates the shared list. removed is
                        // false if none of the beans was still present.
                        boolean removed = coupons.removeAll(list);
                        Logger2.debug("CouponRVAdapterUnused", "onUnusedDeleted: removeAll = " + removed);

                        // The whole multi-select set is cleared, even when a single row was
                        // deleted through its own button.
                        selectedCoupons.clear();
                        Logger2.debug("CouponRVAdapterUnused", "onUnusedDeleted: mDatas = " + coupons.size());
                        // The full refresh rebinds visible rows. Their click handlers capture
                        // positions at bind time, so after this they point at the shifted
                        // positions.
                        notifyDataSetChanged();
                        // An empty list switches the host layout to its empty state for unused
                        // coupons; without a layoutManager the list just shows no rows.
                        if (coupons.size() == 0 && layoutManager != null) {
                            layoutManager.showEmptyState(CouponLayoutManager.CouponType.unused);
                        }
                        Logger2.debug("CouponRVAdapterUnused", "onUnusedDeleted: 未使用 优惠券 删除");
                        // The remaining count is reported through onFirstSelected so the host can
                        // update after a deletion.
                        if (CouponEventManager.getInstance() != null && CouponEventManager.getInstance().selectionListener != null) {
                            CouponEventManager.getInstance().selectionListener.onFirstSelected(coupons.size());
                        }
                    } else {
                        Logger2.debug("CouponRVAdapterUnused", "onUnusedDeleted: 优惠券删除失败");
                        if (fragment != null)
                            ToastHelper.showToast(fragment.getContext(), "优惠券删除失败");
                        // On failure the data stays as it was and offsets are reapplied for the
                        // current mode. After finishEditing, editMode is already false, so the
                        // select panels slide out. For a single delete the mode is unchanged, so
                        // rows keep their placement.
                        updateSwipeOffsets();
                    }
                }

                @Override
                public void onUsed(JBCouponsDelete jBCouponsDelete, String s) {
                }

                @Override
                public void onExpired(JBCouponsDelete jBCouponsDelete, String s) {
                }
            });
        }
    }

    /**
     * setData must have run before the adapter is attached, because the count is read straight
     * from the list.
     */
    @Override
    public int getItemCount() {
        return coupons.size();
    }

    /**
     * Type 1 picks the unavailable layout and is returned only for a non-null coupon with canuse
     * 0. A null list, a null coupon or any other canuse value gives type 2, the available layout.
     * For example, canuse 1 gives 2 and canuse 0 gives 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (coupons == null || coupons.get(position) == null)
            return 2;
        if (coupons.get(position).getCanuse() == 0) {
            return 1;
        }
        return 2;
    }

    /**
     * Keeps the RecyclerView for later offset updates. It also adds a scroll listener that, on
     * every scroll callback, repeats the panel placement and select-icon state for the rows now
     * visible, so rows scrolling in match the current mode and selection.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        if (this.recyclerView == null) {
            return;
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Uses the adapter's stored RecyclerView, the same list this listener is added to
                // below.
                final LinearLayoutManager layoutManager = (LinearLayoutManager) CouponRVAdapterUnused.this.recyclerView.getLayoutManager();
                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();
                for (int i = first; i <= last; i++) {
                    RecyclerView.ViewHolder holder = CouponRVAdapterUnused.this.recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder == null) continue;
                    if (holder.itemView == null) continue;
                    View selectView = holder.itemView.findViewById(ViewIds.selectPanel);
                    View contentView = holder.itemView.findViewById(ViewIds.contentPanel);
                    View deleteView = holder.itemView.findViewById(ViewIds.deleteButton);
                    if (CouponRVAdapterUnused.this.editMode) {
                        selectView.setLeft(0);
                        selectView.setRight(selectView.getMeasuredWidth());
                        contentView.setLeft(selectView.getMeasuredWidth());
                        deleteView.setLeft(selectView.getMeasuredWidth() + contentView.getMeasuredWidth());
                    } else {
                        selectView.setLeft(-selectView.getMeasuredWidth());
                        selectView.setRight(0);
                        contentView.setLeft(0);
                        deleteView.setLeft(contentView.getMeasuredWidth());
                    }
                    try {
                        // The cast throws for unavailable rows and the catch swallows it, so for
                        // each row exactly one of the two try blocks updates the icon. selectAll
                        // uses the same cast-and-catch split.
                        ImageView imageView = ((AvailableViewHolder) holder).selectIcon;
                        // The row's coupon is looked up by its adapter position i in the list.
                        if (CouponRVAdapterUnused.this.selectedCoupons.contains(CouponRVAdapterUnused.this.coupons.get(i))) {
                            ThemeApplier.styleImageIcon(imageView);
                        } else {
                            imageView.setImageResource(ResourceIds.selectIconNormal);
                            imageView.setColorFilter(0xFF999999);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // For unavailable rows the icon follows whether this coupon is selected,
                        // as for usable rows.
                        if (!CouponRVAdapterUnused.this.selectedCoupons.contains(CouponRVAdapterUnused.this.coupons.get(i))) {
                            ((UnavailableViewHolder) holder).selectIcon.setImageResource(ResourceIds.selectIconNormal);
                            ((UnavailableViewHolder) holder).selectIcon.setColorFilter(0xFF999999);
                        } else {
                            ThemeApplier.styleImageIcon(((UnavailableViewHolder) holder).selectIcon);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Registered on the attached list; scrollListener keeps the reference to this listener.
        this.recyclerView.addOnScrollListener(scrollListener);

    }

    /**
     * Dispatches on the same view type used to create the holder, so the casts match: type 2 to
     * the available holder and type 1 to the unavailable one.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 2) {
            ((AvailableViewHolder) holder).bind(position);
        } else if (getItemViewType(position) == 1) {
            ((UnavailableViewHolder) holder).bind(position);
        }

    }

    /**
     * Type 1 inflates the unavailable-coupon layout and every other type the available one,
     * matching getItemViewType, which only yields 1 and 2. The view is inflated unattached because
     * RecyclerView adds it itself.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View holderView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.unavailableCouponItem, parent, false);
            unavailableHolder = new UnavailableViewHolder(holderView);
            return unavailableHolder;
        } else {
            View holderView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.availableCouponItem, parent, false);
            availableHolder = new AvailableViewHolder(holderView);
            return availableHolder;
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Leaves edit mode and deletes whatever is selected. The selection is first copied to a new
     * list, so the request and its callback work on the coupons selected at this moment even if
     * selectedCoupons changes while the request is pending.
     */
    public void finishEditing() {
        editMode = false;
        ArrayList<JBCoupons.DataBean.AvailableListBean> list = new ArrayList<>();
        ListIterator<JBCoupons.DataBean.AvailableListBean> it = selectedCoupons.listIterator();
        while (it.hasNext()) {
            JBCoupons.DataBean.AvailableListBean bean = it.next();
            list.add(bean);
        }
        // With nothing selected, no request is made and visible rows simply slide back to normal
        // placement. Otherwise rows are repositioned by the layout that follows a successful
        // refresh, or by the failure branch.
        if (list.size() == 0) {
            updateSwipeOffsets();
        } else {
            deleteSelectedCoupons(list);
        }
    }

    /**
     * Selects every listed coupon when check is true and none otherwise, reports the new count,
     * then repaints placement and select icons for the visible rows. With an empty list and check
     * true, the set stays empty and the icons stay normal.
     */
    public void selectAll(boolean check) {
        if (check) {
            selectedCoupons.clear();
            for (int i = 0; i < coupons.size(); i++) {
                selectedCoupons.add(coupons.get(i));
            }
        } else {
            selectedCoupons.clear();
        }
        // Selecting all of 7 coupons reports 7; clearing reports 0.
        CouponEventManager.CountListener listener = CouponEventManager.getInstance().countListener;
        if (listener != null) {
            //监听器 让全选图标 改变
            listener.onCountChanged(selectedCoupons.size());
        }
        if (recyclerView == null) {
            return;
        }
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        for (int i = first; i <= last; i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder == null) continue;
            if (holder.itemView == null) continue;
            View selectView = holder.itemView.findViewById(ViewIds.selectPanel);
            View contentView = holder.itemView.findViewById(ViewIds.contentPanel);
            View deleteView = holder.itemView.findViewById(ViewIds.deleteButton);
            if (editMode) {
                selectView.setLeft(0);
                selectView.setRight(selectView.getMeasuredWidth());
                contentView.setLeft(selectView.getMeasuredWidth());
                deleteView.setLeft(selectView.getMeasuredWidth() + contentView.getMeasuredWidth());
            } else {
                selectView.setLeft(-selectView.getMeasuredWidth());
                selectView.setRight(0);
                contentView.setLeft(0);
                deleteView.setLeft(contentView.getMeasuredWidth());
            }
            try {
                // The set is either every coupon or empty, so emptiness alone decides whether each
                // visible icon is shown ticked.
                if (selectedCoupons.isEmpty()) {
                    ((AvailableViewHolder) holder).selectIcon.setImageResource(ResourceIds.selectIconNormal);
                    ((AvailableViewHolder) holder).selectIcon.setColorFilter(0xFF999999);
                } else {
                    ThemeApplier.styleImageIcon(((AvailableViewHolder) holder).selectIcon);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (selectedCoupons.isEmpty()) {
                    ((UnavailableViewHolder) holder).selectIcon.setImageResource(ResourceIds.selectIconNormal);
                    ((UnavailableViewHolder) holder).selectIcon.setColorFilter(0xFF999999);
                } else {
                    ThemeApplier.styleImageIcon(((UnavailableViewHolder) holder).selectIcon);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the list and user id without notifying the RecyclerView; the caller must refresh
     * the adapter afterwards for the rows to change.
     */
    public void setData(List<JBCoupons.DataBean.AvailableListBean> data, String userId) {
        this.coupons = data;
        this.userId = userId;
    }

    /**
     * Row for a usable coupon. It expands on tap, takes part in multi-select and single delete,
     * and its strike text opens the mall page for the coupon's goods.
     */
    class AvailableViewHolder extends RecyclerView.ViewHolder {
        private View deleteButton;
        private ImageView iconView;
        private TextView conditionText;
        private TextView nameText;
        private TextView expiryText;
        private TextView timeText;
        private TextView strikeText;
        private ImageView checkIcon;
        private RelativeLayout itemLayout;
        private TextView summaryText;
        private ImageView selectIcon;
        private TextView valueText;
        private LinearLayout backgroundLayout;
        private int couponInstanceId;
        private View.OnLayoutChangeListener layoutListener;

        /**
         * Resolves every child view once and applies theme colors. For the four listed themes the
         * condition and value texts are white and the themed coupon icon is used; otherwise they
         * get grey shades and the default icon. The select icon starts grey until bind sets its
         * real state.
         */
        public AvailableViewHolder(View view) {
            super(view);
            conditionText = view.findViewById(ViewIds.conditionText);

            iconView = view.findViewById(ViewIds.couponIcon);
            if (ThemeApplier.isBeautyTheme() || ThemeApplier.isJaneTheme() || ThemeApplier.isInterphotoTheme() || ThemeApplier.isCamhommeTheme()) {
                conditionText.setTextColor(0xFFFFFFFF);
                iconView.setImageResource(ResourceIds.couponIconThemed);
            } else {
                conditionText.setTextColor(0xFFB0AFAF);
                iconView.setImageResource(ResourceIds.couponIconDefault);
            }
            nameText = view.findViewById(ViewIds.nameText);
            expiryText = view.findViewById(ViewIds.expiryText);

            timeText = view.findViewById(ViewIds.timeText);
            strikeText = view.findViewById(ViewIds.strikeText);
            ThemeApplier.styleTextBackgroundMuted(strikeText);

            checkIcon = view.findViewById(ViewIds.checkIcon);

            itemLayout = view.findViewById(ViewIds.itemLayout);
            summaryText = view.findViewById(ViewIds.summaryText);

            selectIcon = view.findViewById(ViewIds.selectIcon);
            selectIcon.setImageResource(ResourceIds.selectIconNormal);
            selectIcon.setColorFilter(0xFF999999);

            deleteButton = view.findViewById(ViewIds.deleteButton);
            valueText = view.findViewById(ViewIds.valueText);
            if (ThemeApplier.isBeautyTheme() || ThemeApplier.isJaneTheme() || ThemeApplier.isInterphotoTheme() || ThemeApplier.isCamhommeTheme()) {
                valueText.setTextColor(0xFFFFFFFF);
            } else {
                valueText.setTextColor(0xFFC6C5C5);
            }
            backgroundLayout = view.findViewById(ViewIds.backgroundLayout);
        }

        /**
         * Runs on every bind. It first restores the expanded and selected looks from the shared
         * sets, since a recycled holder still shows the previous coupon's state. Every handler
         * reads coupons.get(finalPosition) when it fires, so it acts on whatever bean sits at that
         * index then.
         */
        private void bindActions(final int finalPosition) {
            if (checkedCoupons.contains(coupons.get(finalPosition))) {
                checkIcon.setImageResource(ResourceIds.arrowExpanded);
                summaryText.setVisibility(View.VISIBLE);
                ThemeApplier.styleLinearTabAlt(backgroundLayout);
            } else {
                checkIcon.setImageResource(ResourceIds.arrowCollapsed);
                summaryText.setVisibility(View.GONE);
                ThemeApplier.styleLinearTab(backgroundLayout);
            }

            // Tapping the item toggles membership in checkedCoupons and updates the arrow, summary
            // visibility and background at once, without a rebind.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkedCoupons.contains(coupons.get(finalPosition))) {
                        checkIcon.setImageResource(ResourceIds.arrowCollapsed);
                        checkedCoupons.remove(coupons.get(finalPosition));
                        summaryText.setVisibility(View.GONE);
                        ThemeApplier.styleLinearTab(backgroundLayout);
                    } else {
                        checkIcon.setImageResource(ResourceIds.arrowExpanded);
                        checkedCoupons.add(coupons.get(finalPosition));
                        summaryText.setVisibility(View.VISIBLE);
                        ThemeApplier.styleLinearTabAlt(backgroundLayout);
                    }
                }
            });

            //多选删除功能
            if (selectedCoupons.contains(coupons.get(finalPosition))) {
                ThemeApplier.styleImageIcon(selectIcon);
            } else {
                selectIcon.setImageResource(ResourceIds.selectIconNormal);
                selectIcon.setColorFilter(0xFF999999);
            }
            // Toggles the coupon in the multi-select set, repaints only this icon, then reports
            // the new set size. Ticking a third coupon, for instance, reports 3.
            selectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedCoupons.contains(coupons.get(finalPosition))) {
                        selectedCoupons.remove(coupons.get(finalPosition));
                        selectIcon.setImageResource(ResourceIds.selectIconNormal);
                        selectIcon.setColorFilter(0xFF999999);
                    } else {
                        selectedCoupons.add(coupons.get(finalPosition));
                        ThemeApplier.styleImageIcon(selectIcon);
                    }
                    CouponEventManager.CountListener listener = CouponEventManager.getInstance().countListener;
                    if (listener != null) {
                        //监听器 让全选图标 改变
                        listener.onCountChanged(selectedCoupons.size());
                    }
                }
            });

            // Added only once per holder, because bindActions runs on every rebind and repeated
            // additions would pile up listeners. After any layout of the row, it reapplies the
            // offsets that the layout pass reset.
            if (layoutListener == null) {
                layoutListener = new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        updateSwipeOffsets();
                    }
                };
                itemView.addOnLayoutChangeListener(layoutListener);
            }

            // Reset on each bind, since a recycled holder may still be disabled from a dialog
            // opened for another coupon.
            deleteButton.setEnabled(true);

            //单个删除功能
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fragment != null) {
                        // Records whether the coupon was already ticked when the dialog opened,
                        // for the dismiss and cancel handlers.
                        final boolean wasSelected = selectedCoupons.contains(coupons.get(finalPosition));
                        CouponDialogDeleteBatchConfirm dialog = new CouponDialogDeleteBatchConfirm(fragment.getActivity());
                        dialog.setDeleteType(CouponDialogDeleteBatchConfirm.CouponDeleteType.single);
                        dialog.show();
                        // Called after show, with the activity's decor view and the activity.
                        dialog.setBlurBackground(fragment.getActivity().getWindow().getDecorView(), fragment.getActivity());
                        dialog.setListener(new CouponDialogDeleteBatchConfirm.DeleteConfirmListener() {
                            @Override
                            public void onDismissed() {
                                // Leaving the dialog keeps the multi-select set as it was before.
                                if (!wasSelected)
                                    selectedCoupons.remove(coupons.get(finalPosition));
                                deleteButton.setEnabled(true);
                            }

                            @Override
                            public void onConfirm() {
                                ArrayList<JBCoupons.DataBean.AvailableListBean> list = new ArrayList<>();
                                // Confirming deletes only this coupon, leaving other ticked
                                // coupons out of the request; a successful delete still clears the
                                // whole multi-select set.
                                list.add(coupons.get(finalPosition));
                                deleteButton.setEnabled(true);
                                deleteSelectedCoupons(list);
                            }

                            @Override
                            public void onCancel() {
                                if (!wasSelected)
                                    selectedCoupons.remove(coupons.get(finalPosition));
                                deleteButton.setEnabled(true);
                            }
                        });
                        // Disabled while the dialog is open so a second tap cannot open another
                        // one. Dismiss, cancel and confirm enable it again.
                        deleteButton.setEnabled(false);
                    }
                }
            });

            // 去使用：打开可用商品页
            strikeText.setOnClickListener(new View.OnClickListener() {
                // Reports a tracking event and starts the mall page for this coupon. The intent
                // action depends on WalletTheme.currentType, with one action for each of the four
                // listed wallet types. Any exception thrown in this handler is printed and ends
                // the handler.
                @Override
                public void onClick(View view) {
                    try {
                        if (coupons.get(finalPosition) != null) {
                            int couponType = coupons.get(finalPosition).getCouponType();
                            String couponName = coupons.get(finalPosition).getCouponName();
                            // For a threshold coupon the double limit is concatenated as it is, so
                            // a limit of 100 gives "满100.0可用" here, while bind first passes the
                            // value through NumberTrimUtil.
                            if (couponType == 1) {
                                double amountLimit = coupons.get(finalPosition).getAmountLimit();
                                couponTypeLabel = "有门槛";
                                couponValueLabel = "满" + amountLimit + "可用";
                                Logger2.info("CouponRVAdapterUnused", "onClick:   amountLimit   :" + amountLimit);
                            } else if (couponType == 2) {
                                couponTypeLabel = "无门槛";
                                couponValueLabel = "无门槛优惠券";
                            }
                            Map<String, String> map = new HashMap<>();
                            map.put("coupon_type", couponTypeLabel);
                            map.put("coupon_name", couponName);
                            map.put("coupon_value", couponValueLabel);
                        }
                        EventTracker.track(TrackingPages.couponPage, TrackingPages.couponGoUse);
                        Intent intent = null;
                        if (WalletTheme.currentType == WalletType.BEAUTY) {
                            intent = new Intent("BeautyMallCouponsAvailableGoodsForBeautyCamera");
                        } else if (WalletTheme.currentType == WalletType.JANE) {
                            intent = new Intent("BeautyMallCouponsAvailableGoodsForJane");
                        } else if (WalletTheme.currentType == WalletType.INTERPHOTO) {
                            intent = new Intent("com.elnenor.interphoto.mall.action.DiscountGoodsActivity");
                        } else if (WalletTheme.currentType == WalletType.CAMHOMME) {
                            intent = new Intent("BeautyMallCouponsAvailableGoodsForCamhomme");
                        }
                        intent.addCategory("android.intent.category.DEFAULT");
                        // couponInstanceId is the field set at the end of the last bind and is
                        // sent as a string, so id 4521 becomes "4521".
                        intent.putExtra("COUPONINSTANCE_ID", String.valueOf(couponInstanceId));
                        Logger2.info("CouponRVAdapterUnused", "onClick: mall" + couponInstanceId);
                        intent.putExtra("MH_TO_BM_USERID", userId);
                        // Without a live fragment and activity, the intent is built but not
                        // started.
                        if (fragment != null && fragment.getActivity() != null) {
                            fragment.getActivity().startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Installs the handlers first and only then the texts. A null coupon returns after the
         * handlers are set and leaves the row's texts untouched.
         */
        public void bind(int pos) {
            final int finalPosition = pos;
            bindActions(finalPosition);
            if (coupons.get(finalPosition) == null) return;
            JBCoupons.DataBean.AvailableListBean bean = coupons.get(finalPosition);
            // The denomination is turned into a string and passed through NumberTrimUtil before
            // display; the threshold text below is built the same way.
            String denomination = String.valueOf(bean.getDenomination());
            denomination = NumberTrimUtil.trimZeroDecimal(denomination);
            valueText.setText(denomination);

            int couponType = bean.getCouponType();
            // Type 1 shows a spending threshold built as "满" + limit + "可用", and type 2 shows the
            // no-threshold label. Any other type leaves the previous condition text.
            if (couponType == 1) {
                String amountLimit = String.valueOf(bean.getAmountLimit());
                amountLimit = NumberTrimUtil.trimZeroDecimal(amountLimit);
                conditionText.setText("满" + amountLimit + "可用");
            } else if (couponType == 2) {
                conditionText.setText("无门槛优惠券");
            }
            String name = bean.getCouponName();
            nameText.setText(name);

            int leftDay = bean.getLeftDay();

            // One day or less, including 0 or negative values, shows the expires-today text;
            // otherwise, leftDay 5 for example shows "剩余5天".
            if (leftDay <= 1) {
                expiryText.setText("今日过期");
            } else {
                expiryText.setText("剩余" + leftDay + "天");
            }
            String datetime = bean.getDatetime();
            // Cleared first so an empty or null datetime does not leave the previous coupon's time
            // in a recycled row.
            timeText.setText("");
            if (!TextUtils.isEmpty(datetime)) {
                timeText.setText(datetime);
            }
            String summary = bean.getSummary();
            summaryText.setText(summary);
            // Stored for the go-use handler, which reads it when the strike text is tapped.
            couponInstanceId = bean.getCouponInstanceId();
        }
    }

    /**
     * Row for a coupon whose canuse is 0. It has the same expand, multi-select and single-delete
     * behaviour as the available row. It differs in having no go-use action, no theme-dependent
     * colors in its constructor and backgrounds taken from fixed resources.
     */
    class UnavailableViewHolder extends RecyclerView.ViewHolder {
        private View deleteButton;
        private TextView conditionText;
        private TextView nameText;
        private TextView expiryText;
        private TextView timeText;
        private TextView strikeText;
        private ImageView checkIcon;
        private RelativeLayout itemLayout;
        private TextView summaryText;
        private ImageView selectIcon;
        private TextView valueText;
        private LinearLayout backgroundLayout;
        private int couponInstanceId;
        private View.OnLayoutChangeListener layoutListener;
        /**
         * Resolves the child views once; the strike text gets the strong background style and the
         * select icon starts grey.
         */
        public UnavailableViewHolder(View view) {
            super(view);
            conditionText = view.findViewById(ViewIds.conditionText);

            nameText = view.findViewById(ViewIds.nameText);
            expiryText = view.findViewById(ViewIds.expiryText);

            timeText = view.findViewById(ViewIds.timeText);
            strikeText = view.findViewById(ViewIds.strikeText);
            ThemeApplier.styleTextBackgroundStrong(strikeText);

            checkIcon = view.findViewById(ViewIds.checkIcon);

            itemLayout = view.findViewById(ViewIds.itemLayout);
            summaryText = view.findViewById(ViewIds.summaryText);

            selectIcon = view.findViewById(ViewIds.selectIcon);
            selectIcon.setImageResource(ResourceIds.selectIconNormal);
            selectIcon.setColorFilter(0xFF999999);

            deleteButton = view.findViewById(ViewIds.deleteButton);

            valueText = view.findViewById(ViewIds.valueText);

            backgroundLayout = view.findViewById(ViewIds.backgroundLayout);
        }


        /**
         * Mirrors the available row's bindActions, but uses fixed background resources for the
         * expanded and collapsed states instead of theme styles.
         */
        private void bindActions(final int finalPosition) {
            if (checkedCoupons.contains(coupons.get(finalPosition))) {
                checkIcon.setImageResource(ResourceIds.arrowExpanded);
                summaryText.setVisibility(View.VISIBLE);
                backgroundLayout.setBackgroundResource(ResourceIds.backgroundExpanded);
            } else {
                checkIcon.setImageResource(ResourceIds.arrowCollapsed);
                summaryText.setVisibility(View.GONE);
                backgroundLayout.setBackgroundResource(ResourceIds.backgroundCollapsed);
            }

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkedCoupons.contains(coupons.get(finalPosition))) {
                        checkIcon.setImageResource(ResourceIds.arrowCollapsed);
                        checkedCoupons.remove(coupons.get(finalPosition));
                        summaryText.setVisibility(View.GONE);
                        backgroundLayout.setBackgroundResource(ResourceIds.backgroundCollapsed);
                    } else {
                        checkIcon.setImageResource(ResourceIds.arrowExpanded);
                        checkedCoupons.add(coupons.get(finalPosition));
                        summaryText.setVisibility(View.VISIBLE);
                        backgroundLayout.setBackgroundResource(ResourceIds.backgroundExpanded);
                    }
                }
            });

            //多选删除功能
            if (selectedCoupons.contains(coupons.get(finalPosition))) {
                ThemeApplier.styleImageIcon(selectIcon);
            } else {
                selectIcon.setImageResource(ResourceIds.selectIconNormal);
                selectIcon.setColorFilter(0xFF999999);
            }
            selectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedCoupons.contains(coupons.get(finalPosition))) {
                        selectedCoupons.remove(coupons.get(finalPosition));
                        selectIcon.setImageResource(ResourceIds.selectIconNormal);
                        selectIcon.setColorFilter(0xFF999999);
                    } else {
                        selectedCoupons.add(coupons.get(finalPosition));
                        ThemeApplier.styleImageIcon(selectIcon);
                    }
                    CouponEventManager.CountListener listener = CouponEventManager.getInstance().countListener;
                    if (listener != null) {
                        //监听器 让全选图标 改变
                        listener.onCountChanged(selectedCoupons.size());
                    }
                }
            });

            // As in the available row, one layout listener per holder reapplies the swipe offsets
            // after each layout.
            if (layoutListener == null) {
                layoutListener = new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        updateSwipeOffsets();
                    }
                };
                itemView.addOnLayoutChangeListener(layoutListener);
            }

            // Re-enabled on each bind, for the same reason as in the available row.
            deleteButton.setEnabled(true);

            //单个删除功能
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fragment != null) {
                        final boolean wasSelected = selectedCoupons.contains(coupons.get(finalPosition));
                        CouponDialogDeleteBatchConfirm dialog = new CouponDialogDeleteBatchConfirm(fragment.getActivity());
                        dialog.setDeleteType(CouponDialogDeleteBatchConfirm.CouponDeleteType.single);
                        dialog.show();
                        dialog.setBlurBackground(fragment.getActivity().getWindow().getDecorView(), fragment.getActivity());
                        dialog.setListener(new CouponDialogDeleteBatchConfirm.DeleteConfirmListener() {
                            @Override
                            public void onDismissed() {
                                if (!wasSelected)
                                    selectedCoupons.remove(coupons.get(finalPosition));
                                deleteButton.setEnabled(true);
                            }

                            @Override
                            public void onConfirm() {
                                ArrayList<JBCoupons.DataBean.AvailableListBean> list = new ArrayList<>();
                                list.add(coupons.get(finalPosition));
                                deleteButton.setEnabled(true);
                                deleteSelectedCoupons(list);
                            }

                            @Override
                            public void onCancel() {
                                if (!wasSelected)
                                    selectedCoupons.remove(coupons.get(finalPosition));
                                deleteButton.setEnabled(true);
                            }
                        });
                        // Disabled while the dialog is open, as in the available row; every dialog
                        // outcome enables it again.
                        deleteButton.setEnabled(false);
                    }
                }
            });

        }

        /**
         * Same field binding as the available row; a null coupon returns after the handlers are
         * set.
         */
        public void bind(int pos) {
            final int finalPosition = pos;
            bindActions(finalPosition);

            if (coupons.get(finalPosition) == null) return;
            JBCoupons.DataBean.AvailableListBean bean = coupons.get(finalPosition);
            String denomination = String.valueOf(bean.getDenomination());
            denomination = NumberTrimUtil.trimZeroDecimal(denomination);
            valueText.setText(denomination);

            int couponType = bean.getCouponType();
            if (couponType == 1) {
                String amountLimit = String.valueOf(bean.getAmountLimit());
                amountLimit = NumberTrimUtil.trimZeroDecimal(amountLimit);
                conditionText.setText("满" + amountLimit + "可用");
            } else if (couponType == 2) {
                conditionText.setText("无门槛优惠券");
            }
            String name = bean.getCouponName();
            nameText.setText(name);

            int leftDay = bean.getLeftDay();

            // Same expiry rule as the available row: leftDay 1 or less shows the today label, and
            // leftDay 3 shows "剩余3天".
            if (leftDay <= 1) {
                expiryText.setText("今日过期");
            } else {
                expiryText.setText("剩余" + leftDay + "天");
            }
            String datetime = bean.getDatetime();
            timeText.setText("");
            if (!TextUtils.isEmpty(datetime)) {
                timeText.setText(datetime);
            }
            String summary = bean.getSummary();
            summaryText.setText(summary);
            couponInstanceId = bean.getCouponInstanceId();
        }
    }

}
