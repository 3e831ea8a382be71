/*
 * Shows a RecyclerView list of used coupons whose rows slide between a normal layout and an edit
 * layout with a select panel, and deletes coupons on the server. setData supplies the list and
 * user id, and the adapter keeps two shared lists: selectedCoupons (marked for deletion) and
 * checkedCoupons (rows with the summary expanded). Rows start a delete either from their own
 * delete panel, after a confirm dialog, or through exitEditMode for the whole selection; both
 * paths go through deleteSelectedCoupons. Panel offsets are set by hand and re-applied after
 * layout changes, scrolls, selectAll and failed deletes, and each of these reads editMode.
 */
package com.elnenor.datingwalletlib.coupon.RVAdapter;

import android.text.TextUtils;
import android.util.Log;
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

import app.wallet.res.DrawableIds;
import app.wallet.res.LayoutIds;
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
import com.elnenor.datingwalletlib.frame.WalletTheme;
import com.elnenor.datingwalletlib.frame.toast.ToastHelper;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

public class CouponRVAdapterUsed extends RecyclerView.Adapter {

    /**
     * Holds the list passed to setData rather than a copy, so a successful delete also removes
     * items from the caller's list.
     */
    private List<JBCoupons.DataBean.UsedListBean> dataList;
    /**
     * Coupons marked for deletion; selectAll and the row select icons add and remove entries, and
     * a successful delete clears it. Membership tests use ArrayList.contains, so they depend on
     * UsedListBean's equals.
     */
    private ArrayList<JBCoupons.DataBean.UsedListBean> selectedCoupons;
    /**
     * Coupons whose summary is expanded; bind restores the expanded look from this list, so the
     * state survives view recycling.
     */
    private ArrayList<JBCoupons.DataBean.UsedListBean> checkedCoupons;
    private Fragment fragment;
    /**
     * Read on every panel layout pass, scroll and selectAll to pick the panel offsets;
     * exitEditMode sets it to false before deleting.
     */
    public boolean editMode;
    private UsedViewHolder lastHolder;
    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;
    private String userId;
    private CouponLayoutManager couponLayoutManager;

    public CouponRVAdapterUsed(Fragment fragment, CouponLayoutManager couponLayoutManager) {
        this.fragment = fragment;
        this.couponLayoutManager = couponLayoutManager;
        selectedCoupons = new ArrayList<>();
        checkedCoupons = new ArrayList<>();
    }

    /**
     * Moves the select, content and delete panels of each visible row by hand. For example, with a
     * select panel 120 wide and a content panel 1080 wide, edit mode puts the select panel at
     * 0..120, the content left edge at 120 and the delete left edge at 1200. Only the left edges
     * of the content and delete panels change.
     */
    private void layoutSwipeViews() {
        if (editMode) {
            if (recyclerView != null) {
                // Assumes the attached RecyclerView uses a LinearLayoutManager; the visible-range
                // lookups need it.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder != null && holder.itemView != null) {
                        View selectPanel = holder.itemView.findViewById(ViewIds.select_container);
                        View contentPanel = holder.itemView.findViewById(ViewIds.content_container);
                        View deletePanel = holder.itemView.findViewById(ViewIds.delete_container);
                        selectPanel.setLeft(0);
                        selectPanel.setRight(selectPanel.getMeasuredWidth());
                        contentPanel.setLeft(selectPanel.getMeasuredWidth());
                        deletePanel.setLeft(selectPanel.getMeasuredWidth() + contentPanel.getMeasuredWidth());
                    }
                }
            }
        } else {
            if (recyclerView != null) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder != null && holder.itemView != null) {
                        View selectPanel = holder.itemView.findViewById(ViewIds.select_container);
                        View contentPanel = holder.itemView.findViewById(ViewIds.content_container);
                        View deletePanel = holder.itemView.findViewById(ViewIds.delete_container);
                        // Outside edit mode the same widths give a select panel at -120..0, so it
                        // sits off the row's left side, content starting at 0 and the delete panel
                        // starting at 1080.
                        selectPanel.setLeft(-selectPanel.getMeasuredWidth());
                        selectPanel.setRight(0);
                        contentPanel.setLeft(0);
                        deletePanel.setLeft(contentPanel.getMeasuredWidth());
                    }
                }
            }
        }
    }

    /**
     * 删除已选中的优惠券
     */
    private void deleteSelectedCoupons(@NonNull final ArrayList<JBCoupons.DataBean.UsedListBean> selectedCoupons) {
        // Captured as final so the result listener can later remove exactly these coupons from the
        // shared lists.
        final ArrayList<JBCoupons.DataBean.UsedListBean> delCoupons = selectedCoupons;
        ArrayList<Integer> coupons = new ArrayList<>();
        ListIterator<JBCoupons.DataBean.UsedListBean> listIterator = delCoupons.listIterator();
        while (listIterator.hasNext()) {
            JBCoupons.DataBean.UsedListBean itemData = listIterator.next();
            // Null entries send no id, but they are still passed to removeAll on success.
            if (itemData != null) {
                coupons.add(itemData.getCouponInstanceId());
            }

        }

        // Serializes the ids as a JSON array, for example ids 12 and 34 become [12,34]; this
        // string is what gets signed.
        String idJsonString = new Gson().toJson(coupons);
        Logger2.log("CouponRVAdapterUnused", "removeSelectedCoupon: idsJson = " + idJsonString);

        // One timestamp string goes into both the signed map and the request body, so the signed
        // values and the sent values are the same.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> map = new HashMap<>();
        map.put("timestamp", timeStamp);
        map.put("ids", idJsonString);
        map.put("userId", userId);
        map.put("appChannel", WalletTheme.skinName);

        // The signature covers timestamp, ids, userId and appChannel. The body built next carries
        // the same values plus the signature, and fastjson turns it into the request string.
        String signature = RequestSigner.sign(map);
        JBCouponsDeleteJson jsonObject = new JBCouponsDeleteJson(signature, timeStamp, WalletTheme.skinName, userId, coupons.toArray(new Integer[coupons.size()]));

        String jsonString = JSON.toJSONString(jsonObject);
        Logger2.log("CouponRVAdapterUnused", "deleteCoupons: jsonString = " + jsonString + " : userid " + userId);

        // When no CouponsDeleteUtil instance exists, nothing is sent. There is no toast, the lists
        // stay unchanged and the panels are not re-laid out.
        if (CouponsDeleteUtil.getInstance() != null) {
            // The request uses the unused coupon type, and only the onUnused callback reacts;
            // onUsed and onExpired are empty.
            CouponsDeleteUtil.getInstance().deleteCoupons(CouponsDeleteUtil.CouponType.unused, jsonString, new CouponsDeleteUtil.DeleteResultListener() {
                @Override
                public void onUnused(JBCouponsDelete couponsDelete, String msg) {
                    if (couponsDelete != null && couponsDelete.isSuccess()) {
                        //删除数据成功
                        if (fragment != null) {
                            ToastHelper.showToast(fragment.getContext(), "优惠券删除成功");
                        }

                        // Removes the deleted coupons from the expanded set too, so it holds no
                        // stale items.
                        ListIterator<JBCoupons.DataBean.UsedListBean> delListIterator = delCoupons.listIterator();
                        while (delListIterator.hasNext()) {
                            JBCoupons.DataBean.UsedListBean coupon = delListIterator.next();
                            checkedCoupons.remove(coupon);
                        }

                        Logger2.log("CouponRVAdapterUnused", "onUnusedDeleted: mDatas = " + dataList.size());
                        // removeAll compares with equals and changes the list given to setData in
                        // place.
                        boolean removeAll = dataList.removeAll(delCoupons);
                        Logger2.log("CouponRVAdapterUnused", "onUnusedDeleted: removeAll = " + removeAll);
                        // Clears the whole selection even when only one row was deleted from its
                        // own delete panel.
                        CouponRVAdapterUsed.this.selectedCoupons.clear();
                        Logger2.log("CouponRVAdapterUnused", "onUnusedDeleted: mDatas = " + dataList.size());

                        // A full rebind is required because every row's click listeners capture
                        // their position at bind time, and the positions shift after removal.
                        CouponRVAdapterUsed.this.notifyDataSetChanged();
                        // Once the last coupon is gone, the layout manager switches the used tab
                        // to its empty state.
                        if (CouponRVAdapterUsed.this.dataList.size() == 0) {
                            if (couponLayoutManager != null) {
                                couponLayoutManager.showEmptyState(CouponLayoutManager.CouponType.used);
                            }
                        }

                        Log.d("CouponRVAdapterUnused", "onUnusedDeleted: 未使用 优惠券 删除");

                        // Reports the remaining item count, not the number deleted; for example, 5
                        // items minus 2 deleted reports 3.
                        if (CouponEventManager.getInstance() != null && CouponEventManager.getInstance().selectionListener != null) {
                            CouponEventManager.getInstance().selectionListener.onSecondSelected(CouponRVAdapterUsed.this.dataList.size());
                        }
                    } else {
                        Log.d("CouponRVAdapterUnused", "onUnusedDeleted: 优惠券删除失败");
                        if (fragment != null) {
                            ToastHelper.showToast(fragment.getContext(), "优惠券删除失败");
                        }
                        // On failure the data and selection are kept, and the panels are placed
                        // again for the current editMode. After exitEditMode that means the select
                        // panels slide out of view.
                        layoutSwipeViews();
                    }
                }

                @Override
                public void onUsed(JBCouponsDelete couponsDelete, String msg) {

                }

                @Override
                public void onExpired(JBCouponsDelete couponsDelete, String msg) {

                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // setData must have been called before the RecyclerView asks for the count; there is no
        // null guard.
        return dataList.size();
    }

    /**
     * 退出编辑状态：有选中的优惠券时删除它们，否则归位滑动视图
     */
    public void exitEditMode() {
        // editMode is cleared first, so whichever branch runs below lays panels out for normal
        // mode, including a later failed delete.
        this.editMode = false;

        // Copies the selection, so the set of coupons to delete is fixed even if selectedCoupons
        // changes before the result listener runs.
        ArrayList<JBCoupons.DataBean.UsedListBean> delCoupons = new ArrayList<>();
        ListIterator<JBCoupons.DataBean.UsedListBean> listIterator = selectedCoupons.listIterator();
        while (listIterator.hasNext()) {
            JBCoupons.DataBean.UsedListBean itemData = listIterator.next();
            delCoupons.add(itemData);
        }

        // With nothing selected, leaving edit mode only slides the panels back; no request is
        // made.
        if (delCoupons.size() == 0) {
            layoutSwipeViews();
        } else {
            deleteSelectedCoupons(delCoupons);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The stored reference is what layoutSwipeViews and selectAll use to find visible holders;
        // before attachment they do nothing.
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            // Holders that scroll into view may carry offsets from a normal layout pass, so each
            // scroll places the panels again and refreshes each visible select icon from
            // selectedCoupons.
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    LinearLayoutManager layoutManager = (LinearLayoutManager) CouponRVAdapterUsed.this.recyclerView.getLayoutManager();
                    int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                        RecyclerView.ViewHolder holder = CouponRVAdapterUsed.this.recyclerView.findViewHolderForAdapterPosition(i);
                        if (holder != null && holder.itemView != null) {
                            View selectPanel = holder.itemView.findViewById(ViewIds.select_container);
                            View contentPanel = holder.itemView.findViewById(ViewIds.content_container);
                            View deletePanel = holder.itemView.findViewById(ViewIds.delete_container);
                            if (CouponRVAdapterUsed.this.editMode) {
                                selectPanel.setLeft(0);
                                selectPanel.setRight(selectPanel.getMeasuredWidth());
                                contentPanel.setLeft(selectPanel.getMeasuredWidth());
                                deletePanel.setLeft(selectPanel.getMeasuredWidth() + contentPanel.getMeasuredWidth());
                            } else {
                                selectPanel.setLeft(-selectPanel.getMeasuredWidth());
                                selectPanel.setRight(0);
                                contentPanel.setLeft(0);
                                deletePanel.setLeft(contentPanel.getMeasuredWidth());
                            }
                            // Guards the cast to UsedViewHolder and the dataList lookup for
                            // position i; any exception is only printed, after the panels have
                            // already been placed.
                            try {
                                ImageView selectIcon = ((UsedViewHolder) holder).selectIcon;
                                if (CouponRVAdapterUsed.this.selectedCoupons.contains(CouponRVAdapterUsed.this.dataList.get(i))) {
                                    ThemeApplier.styleImageIcon(selectIcon);
                                } else {
                                    selectIcon.setImageResource(DrawableIds.ic_unselected);
                                    selectIcon.setColorFilter(0xff999999);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            this.recyclerView.addOnScrollListener(scrollListener);
        }
    }


    /**
     * The cast is valid because onCreateViewHolder creates only UsedViewHolder instances.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((UsedViewHolder) holder).bindItem(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent for layout params but without attaching; RecyclerView adds the
        // view itself.
        UsedViewHolder holder = new UsedViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_coupon_used, parent, false));
        lastHolder = holder;
        return holder;
    }

    /**
     * true replaces the selection with every item, and false empties it. Clearing first means a
     * repeated call never adds duplicates; for example, 5 items gives a count of 5, then 0.
     */
    public void selectAll(boolean isSelected) {
        if (isSelected) {
            this.selectedCoupons.clear();
            for (int i = 0; i < getItemCount(); i++) {
                this.selectedCoupons.add(this.dataList.get(i));
            }
        } else {
            this.selectedCoupons.clear();
        }
        CouponEventManager.CountListener countListener = CouponEventManager.getInstance().countListener;
        if (countListener != null) {
            countListener.onCountChanged(this.selectedCoupons.size());
        }

        if (CouponRVAdapterUsed.this.recyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) CouponRVAdapterUsed.this.recyclerView.getLayoutManager();
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                RecyclerView.ViewHolder holder = CouponRVAdapterUsed.this.recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null && holder.itemView != null) {
                    View selectPanel = holder.itemView.findViewById(ViewIds.select_container);
                    View contentPanel = holder.itemView.findViewById(ViewIds.content_container);
                    View deletePanel = holder.itemView.findViewById(ViewIds.delete_container);
                    if (CouponRVAdapterUsed.this.editMode) {
                        selectPanel.setLeft(0);
                        selectPanel.setRight(selectPanel.getMeasuredWidth());
                        contentPanel.setLeft(selectPanel.getMeasuredWidth());
                        deletePanel.setLeft(selectPanel.getMeasuredWidth() + contentPanel.getMeasuredWidth());
                    } else {
                        selectPanel.setLeft(-selectPanel.getMeasuredWidth());
                        selectPanel.setRight(0);
                        contentPanel.setLeft(0);
                        deletePanel.setLeft(contentPanel.getMeasuredWidth());
                    }
                    try {
                        // Each visible icon follows whether the selection is empty rather than
                        // checking per item, which matches the all-or-nothing state this method
                        // has just set.
                        if (selectedCoupons.isEmpty()) {
                            ((UsedViewHolder) holder).selectIcon.setImageResource(DrawableIds.ic_unselected);
                            ((UsedViewHolder) holder).selectIcon.setColorFilter(0xff999999);
                        } else {
                            ThemeApplier.styleImageIcon(((UsedViewHolder) holder).selectIcon);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Does not notify the adapter; the caller must trigger a refresh after replacing the list.
     */
    public void setData(List<JBCoupons.DataBean.UsedListBean> dataList, String userId) {
        this.dataList = dataList;
        this.userId = userId;
    }

    /**
     * Binds one used coupon row: its texts, summary expansion, select icon and single-row delete.
     */
    class UsedViewHolder extends RecyclerView.ViewHolder {

        private TextView denominationView;  /// 代币券额度
        private TextView limitView;         /// 代币券门槛
        private TextView nameView;          /// 代币券名称
        private TextView dateView;          /// 代币券期限
        private ImageView checkIcon;        /// 查看说明图标
        private RelativeLayout contentLayout;   /// 点击展开说明
        private TextView summaryView;       /// 优惠券说明
        private ImageView selectIcon;       /// 优惠券选择图标
        private View deleteView;
        private LinearLayout cardLayout;    /// 优惠券布局

        private int couponDefineId;         /// 代币券ID
        /**
         * Holders are reused across many binds, so this flag keeps the layout-change listener from
         * being added more than once.
         */
        private boolean layoutListenerAdded;

        public UsedViewHolder(View itemView) {
            super(itemView);

            denominationView = itemView.findViewById(ViewIds.tv_denomination);
            limitView = itemView.findViewById(ViewIds.tv_limit);
            nameView = itemView.findViewById(ViewIds.tv_coupon_name);
            dateView = itemView.findViewById(ViewIds.tv_date);
            checkIcon = itemView.findViewById(ViewIds.iv_check);
            contentLayout = itemView.findViewById(ViewIds.rl_content);

            summaryView = itemView.findViewById(ViewIds.tv_summary);
            selectIcon = itemView.findViewById(ViewIds.iv_select);
            // Starts every new row unselected; initClickListeners then sets the icon from
            // selectedCoupons on each bind.
            selectIcon.setImageResource(DrawableIds.ic_unselected);
            selectIcon.setColorFilter(0xff999999);
            deleteView = itemView.findViewById(ViewIds.delete_container);
            cardLayout = itemView.findViewById(ViewIds.ll_card);
        }

        /**
         * Every listener set here captures the position from bind time, so dataList must be
         * rebound whenever it changes, or the clicks act on whatever item now sits at that index.
         */
        private void initClickListeners(final int position) {

            // Restores the expanded or collapsed summary look first, because a recycled view may
            // still show another coupon's state.
            if (CouponRVAdapterUsed.this.checkedCoupons.contains(CouponRVAdapterUsed.this.dataList.get(position))) {
                checkIcon.setImageResource(DrawableIds.ic_summary_expanded);
                summaryView.setVisibility(View.VISIBLE);
                cardLayout.setBackgroundResource(DrawableIds.bg_card_expanded);
            } else {
                checkIcon.setImageResource(DrawableIds.ic_summary_collapsed);
                summaryView.setVisibility(View.GONE);
                cardLayout.setBackgroundResource(DrawableIds.bg_card_collapsed);
            }

            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the coupon in checkedCoupons and swaps the icon, summary visibility
                    // and card background together, so they always match the list.
                    if (CouponRVAdapterUsed.this.checkedCoupons.contains(CouponRVAdapterUsed.this.dataList.get(position))) {
                        checkIcon.setImageResource(DrawableIds.ic_summary_collapsed);
                        CouponRVAdapterUsed.this.checkedCoupons.remove(CouponRVAdapterUsed.this.dataList.get(position));

                        summaryView.setVisibility(View.GONE);
                        cardLayout.setBackgroundResource(DrawableIds.bg_card_collapsed);
                    } else {
                        checkIcon.setImageResource(DrawableIds.ic_summary_expanded);
                        CouponRVAdapterUsed.this.checkedCoupons.add(CouponRVAdapterUsed.this.dataList.get(position));
                        summaryView.setVisibility(View.VISIBLE);
                        cardLayout.setBackgroundResource(DrawableIds.bg_card_expanded);
                    }
                }
            });

            // Sets the select icon from the selection again, for the same recycling reason.
            if (CouponRVAdapterUsed.this.selectedCoupons.contains(CouponRVAdapterUsed.this.dataList.get(position))) {
                ThemeApplier.styleImageIcon(selectIcon);
            } else {
                selectIcon.setImageResource(DrawableIds.ic_unselected);
                selectIcon.setColorFilter(0xff999999);
            }

            selectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles selection membership and the icon, then reports the new selection
                    // size to the count listener, if one is registered.
                    if (CouponRVAdapterUsed.this.selectedCoupons.contains(CouponRVAdapterUsed.this.dataList.get(position))) {
                        CouponRVAdapterUsed.this.selectedCoupons.remove(CouponRVAdapterUsed.this.dataList.get(position));
                        selectIcon.setImageResource(DrawableIds.ic_unselected);
                        selectIcon.setColorFilter(0xff999999);
                    } else {
                        CouponRVAdapterUsed.this.selectedCoupons.add(CouponRVAdapterUsed.this.dataList.get(position));
                        ThemeApplier.styleImageIcon(selectIcon);
                    }

                    CouponEventManager.CountListener countListener = CouponEventManager.getInstance().countListener;
                    if (countListener != null) {
                        countListener.onCountChanged(CouponRVAdapterUsed.this.selectedCoupons.size());
                    }
                }
            });

            // Any layout pass on the row resets the hand-set panel offsets, so the listener calls
            // layoutSwipeViews to place them again for the current editMode.
            if (!layoutListenerAdded) {
                layoutListenerAdded = true;
                itemView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        CouponRVAdapterUsed.this.layoutSwipeViews();
                    }
                });
            }

            // Re-enabled on every bind, so a recycled row never stays disabled from an earlier
            // dialog.
            deleteView.setEnabled(true);

            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragment != null) {
                        // Records whether the row was already selected at click time; the dismiss
                        // and cancel handlers use it to put the selection back as it was.
                        final boolean wasSelected = CouponRVAdapterUsed.this.selectedCoupons.contains(CouponRVAdapterUsed.this.dataList.get(position));
                        //删除图标被点击，不能作出修改
                        final CouponDialogDeleteBatchConfirm deleteConfirmDialog = new CouponDialogDeleteBatchConfirm(fragment.getActivity());
                        deleteConfirmDialog.setDeleteType(CouponDialogDeleteBatchConfirm.CouponDeleteType.single);
                        deleteConfirmDialog.show();
                        deleteConfirmDialog.setBlurBackground(fragment.getActivity().getWindow().getDecorView(), fragment.getActivity());

                        deleteConfirmDialog.setListener(new CouponDialogDeleteBatchConfirm.DeleteConfirmListener() {
                            @Override
                            public void onDismissed() {
                                // Dismissing or cancelling keeps the selection as it was before
                                // and allows the delete button again.
                                if (!wasSelected)
                                    CouponRVAdapterUsed.this.selectedCoupons.remove(CouponRVAdapterUsed.this.dataList.get(position));
                                deleteView.setEnabled(true);
                            }

                            @Override
                            public void onConfirm() {
                                // Deletes only this row's coupon through the same request path as
                                // a batch delete. On success the whole selection is still cleared.
                                ArrayList<JBCoupons.DataBean.UsedListBean> del = new ArrayList<>();
                                del.add(CouponRVAdapterUsed.this.dataList.get(position));

                                deleteView.setEnabled(true);
                                CouponRVAdapterUsed.this.deleteSelectedCoupons(del);
                            }

                            @Override
                            public void onCancel() {
                                if (!wasSelected)
                                    CouponRVAdapterUsed.this.selectedCoupons.remove(CouponRVAdapterUsed.this.dataList.get(position));
                                deleteView.setEnabled(true);
                            }
                        });
                        // Disabled after the dialog is shown so repeated taps cannot open more
                        // dialogs; each of the three dialog callbacks enables it again.
                        deleteView.setEnabled(false);
                    }
                }
            });
        }

        /**
         * Listeners are set before the null check, so a null item still gets click handling but
         * keeps whatever texts the recycled view last showed.
         */
        public void bindItem(final int position) {

            initClickListeners(position);

            if (CouponRVAdapterUsed.this.dataList.get(position) != null) {
                final JBCoupons.DataBean.UsedListBean couponData = CouponRVAdapterUsed.this.dataList.get(position);

                String trimDenominationNum = NumberTrimUtil.trimZeroDecimal(String.valueOf(couponData.getDenomination()));
                denominationView.setText(trimDenominationNum);

                int type = couponData.getCouponType();
                // Type 1 shows a spend threshold built from the amount limit, and type 2 shows the
                // no-threshold text. Any other type leaves limitView's current text unchanged.
                if (type == 1) {
                    String trimLimitNum = NumberTrimUtil.trimZeroDecimal(String.valueOf(couponData.getAmountLimit()));
                    limitView.setText("满" + trimLimitNum + "可用");

                } else if (type == 2) {
                    limitView.setText("无门槛优惠券");
                }

                String couponName = couponData.getCouponName();
                nameView.setText(couponName);

                String dateTime = couponData.getDatetime();
                // Cleared first so an empty or null date does not leave the date of a previously
                // bound coupon on a recycled view.
                dateView.setText("");
                if (!TextUtils.isEmpty(dateTime)) {
                    dateView.setText(dateTime);
                }

                //说明文字
                String summary = couponData.getSummary();
                summaryView.setText(summary);

                couponDefineId = couponData.getCouponDefineId();
                Logger2.log("CouponRVAdapterUnused", "bindItem: couponDefineId = " + couponDefineId);

            }
        }
    }
}
