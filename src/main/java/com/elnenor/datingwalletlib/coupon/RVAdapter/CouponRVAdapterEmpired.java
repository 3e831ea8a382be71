/*
 * Shows expired coupons in a RecyclerView and lets the user select them, expand their summaries
 * and delete them one at a time or in a batch. setData hands in the list and the user id, and the
 * adapter keeps two side lists that point at the same objects: the current selection and the cards
 * whose summary is expanded. The public editMode flag decides where each visible row's select
 * area, content and delete button sit, and that placement is reapplied on scroll, on row layout
 * changes, after selectAll and after a failed or empty delete. Every delete builds a signed JSON
 * body and goes through the shared delete utility. A successful delete removes the objects from
 * the data list, clears the selection, and reports the empty state and the remaining count.
 * setData must run before the RecyclerView asks for the item count, because getItemCount reads the
 * list with no null check.
 */
package com.elnenor.datingwalletlib.coupon.RVAdapter;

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
import com.elnenor.datingwalletlib.frame.WalletTheme;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.frame.toast.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

/**
 * Describe 过期优惠券 recycler view adapter
 */
public class CouponRVAdapterEmpired extends RecyclerView.Adapter {

    // 适配器处理的 数据源
    private List<JBCoupons.DataBean.InvalidListBean> coupons;

    // 选中的 优惠券对象
    private ArrayList<JBCoupons.DataBean.InvalidListBean> selectedCoupons;
    // 展开了说明的 优惠券对象
    private ArrayList<JBCoupons.DataBean.InvalidListBean> toDeleteCoupons;


    // 所处的 fragment
    private Fragment fragment;

    /**
     * Set only by setData. It goes into both the signed map and the request body, so both stay
     * null if setData was never called.
     */
    private String userId;

    /**
     * Read each time rows are repositioned, and reset to false by deleteSelected. Setting it from
     * outside does not move any row by itself; rows move on the next scroll, row layout change or
     * selectAll call.
     */
    public boolean editMode = false;

    /**
     * Used only to show the expired-type empty state once a successful delete leaves no coupons.
     * It is null-checked before that use.
     */
    private CouponLayoutManager layoutManager;

    /**
     * Both side lists start empty, while coupons stays null until setData is called.
     */
    public CouponRVAdapterEmpired(Fragment fragment, CouponLayoutManager layoutManager) {
        this.fragment = fragment;
        this.layoutManager = layoutManager;

        selectedCoupons = new ArrayList<>();
        toDeleteCoupons = new ArrayList<>();
    }

    /**
     * 设置  编辑模式 的 布局
     */
    private void updateSwipeOffsets() {
        // In edit mode the select area spans 0 to its measured width, the content starts right
        // after it and the delete button follows the content. For example, with a select area 120
        // wide and content 900 wide, they start at 0, 120 and 1020. Out of edit mode the select
        // area sits at -120 to 0, off the left edge, with the content at 0 and the delete button
        // at 900.
        if (editMode) {

            if (recyclerView != null) {
                // The cast needs the RecyclerView's layout manager to be a LinearLayoutManager or
                // a subclass of it; any other kind throws ClassCastException here.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();

                for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                    // Only rows that currently have a bound holder are moved. A row that scrolls
                    // in later is placed by its own layout-change listener set up in
                    // bindSelection.
                    if (holder != null && holder.itemView != null) {
                        // 负责左右滑动的view
                        View swipeView = holder.itemView.findViewById(ViewIds.selectArea);
                        View contentView = holder.itemView.findViewById(ViewIds.contentArea);
                        View deleteView = holder.itemView.findViewById(ViewIds.deleteButton);


                        // setLeft and setRight move the view frame without asking for a layout, so
                        // the next layout pass of the row puts its children back. That is why the
                        // layout-change listener calls this method again.
                        swipeView.setLeft(0);
                        swipeView.setRight(swipeView.getMeasuredWidth());

                        contentView.setLeft(swipeView.getMeasuredWidth());
                        deleteView.setLeft(swipeView.getMeasuredWidth() + contentView.getMeasuredWidth());
                    }
                }
            }

        }else {
            if (recyclerView != null) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();

                for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder != null && holder.itemView != null) {
                        // 负责左右滑动的view
                        View swipeView = holder.itemView.findViewById(ViewIds.selectArea);
                        View contentView = holder.itemView.findViewById(ViewIds.contentArea);
                        View deleteView = holder.itemView.findViewById(ViewIds.deleteButton);


                        swipeView.setLeft(-swipeView.getMeasuredWidth());
                        swipeView.setRight(0);

                        contentView.setLeft(0);
                        deleteView.setLeft(contentView.getMeasuredWidth());
                    }
                }
            }
        }

    }

    /**
     * 删除 优惠券
     *
     * @param couponObject 要删除的优惠券
     */
    private void deleteCoupons(@NonNull ArrayList<JBCoupons.DataBean.InvalidListBean> couponObject) {
        // 收集 要删除优惠券的 id
        ArrayList<Integer> ids = new ArrayList<>();
        // Null entries are skipped, so the id list can be shorter than the list of coupons passed
        // in.
        for (ListIterator<JBCoupons.DataBean.InvalidListBean> iterator = couponObject.listIterator(); iterator.hasNext(); ) {
            JBCoupons.DataBean.InvalidListBean element = iterator.next();
            if (element != null)
                ids.add(element.getCouponInstanceId());
        }

        // Gson() gson 对象
        Gson gson = new Gson();
        // 对象转 json字符串
        String idsJson = gson.toJson(ids);
        Logger2.log("CouponRVAdapterUnused", "removeSelectedCoupon: idsJson = " + idsJson);

        // One timestamp value is used for both the signed map and the body, so the signature
        // covers the same timestamp that is sent. The map holds ids as Gson array text, such as
        // [12,15], while the body carries them as an Integer array.
        long timeStamp = System.currentTimeMillis();
        HashMap<String, String> map = new HashMap<>();

        map.put("timestamp", String.valueOf(timeStamp));
        map.put("ids", idsJson);
        map.put("userId", userId);
        map.put("appChannel", WalletTheme.skinName);
        String sign = RequestSigner.sign(map);

        // The array is sized to the number of ids collected, which excludes any null coupons
        // skipped above.
        JBCouponsDeleteJson couponsDeleteJson = new JBCouponsDeleteJson(sign, String.valueOf(timeStamp), WalletTheme.skinName, userId, ids.toArray(new Integer[ids.size()]));

        // fastjson turns the request object into the body text handed to the delete utility.
        String bodyJson = JSON.toJSONString(couponsDeleteJson);

        // If the utility instance is null, no request is made, no toast is shown and the rows stay
        // where they are.
        if (CouponsDeleteUtil.getInstance() != null) {
            // 请求删除 优惠券
            CouponsDeleteUtil.getInstance().deleteCoupons(CouponsDeleteUtil.CouponType.unused, bodyJson, new CouponsDeleteUtil.DeleteResultListener() {
                // The adapter handles the reply only here. The other two callbacks are empty.
                @Override
                public void onUnused(JBCouponsDelete json, String msg) {
                    // Success needs both a non-null reply and isSuccess(). Any other outcome goes
                    // to the failure branch, which changes no data.
                    if (json != null && json.isSuccess()) {
                        if (fragment != null)
                            ToastHelper.showToast(fragment.getContext(), "优惠券删除成功");

                        // The deleted objects are also dropped from the expanded list, so it never
                        // keeps entries that are no longer in coupons.
                        for (ListIterator<JBCoupons.DataBean.InvalidListBean> it = couponObject.listIterator(); it.hasNext(); ) {
                            JBCoupons.DataBean.InvalidListBean element = it.next();
                            // 删除成功，去除展开列表中的数据
                            toDeleteCoupons.remove(element);
                        }

                        Logger2.log("CouponRVAdapterUnused", "onUnusedDeleted: mDatas = " + coupons.size());

                        // removeAll runs inside the log argument, so this call does the actual
                        // removal from the data list. Removing or rewriting this log line also
                        // removes the deletion. Items are matched with equals.
                        Logger2.log("CouponRVAdapterUnused", "onUnusedDeleted: removeAll = " + coupons.removeAll(couponObject));
                        // Clears the whole selection.
                        selectedCoupons.clear();

                        Logger2.log("CouponRVAdapterUnused", "onUnusedDeleted: mDatas = " + coupons.size());
                        // A full refresh is used because the positions of the removed items are
                        // not tracked.
                        notifyDataSetChanged();

                        // 删除完后，成为 0 个元素，显示默认页
                        if (coupons.size() == 0 && layoutManager != null) {
                            // An empty list after the delete switches the page to the expired-type
                            // empty state.
                            layoutManager.showEmptyState(CouponLayoutManager.CouponType.expired);
                        }

                        Logger2.log("CouponRVAdapterUnused", "onUnusedDeleted: 未使用 优惠券 删除");

                        // 通知界面 剩余的优惠券 个数
                        if (CouponEventManager.getInstance() != null && CouponEventManager.getInstance().selectionListener != null)
                            CouponEventManager.getInstance().selectionListener.onThirdSelected(coupons.size());

                    } else {
                        Logger2.log("CouponRVAdapterUnused", "onUnusedDeleted: 优惠券删除失败");
                        if (fragment != null)
                            ToastHelper.showToast(fragment.getContext(), "优惠券删除失败");

                        // On failure nothing is removed and the selection is kept. Rows are still
                        // repositioned because deleteSelected already set editMode to false.
                        updateSwipeOffsets();
                    }
                }

                @Override
                public void onUsed(JBCouponsDelete json, String msg) {

                }

                @Override
                public void onExpired(JBCouponsDelete json, String msg) {

                }
            });
        }
    }

    /**
     * 删除选中
     */
    public void deleteSelected() {
        // Edit mode ends before the request is sent. The selection is cleared only after a
        // successful delete, so after a failure the same coupons stay selected.
        editMode = false;
        // 集合数据 可能会变化，先复制一份再迭代
        ArrayList<JBCoupons.DataBean.InvalidListBean> snapshot = new ArrayList<>();
        // 用 迭代器 获取集合数据
        for (ListIterator<JBCoupons.DataBean.InvalidListBean> it = selectedCoupons.listIterator(); it.hasNext(); ) {
            // The copy keeps the list handed to deleteCoupons separate from any selection change
            // made while the request is pending, such as a checkmark tap or selectAll.
            JBCoupons.DataBean.InvalidListBean element = it.next();
            snapshot.add(element);
        }
        // 集合没有数据，不进行网络申请
        if (snapshot.size() == 0) {
            // An empty selection sends no request and only moves the rows back to the non-edit
            // layout.
            updateSwipeOffsets();
            return;
        }

        deleteCoupons(snapshot);
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if setData has not supplied a list.
        return coupons.size();
    }

    /**
     * Holds the listener created and registered when the adapter is attached.
     */
    RecyclerView.OnScrollListener scrollListener;

    /**
     * Null until the adapter is attached. Every method that repositions rows checks it and does
     * nothing while it is null.
     */
    private RecyclerView recyclerView;

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView rv) {
        super.onAttachedToRecyclerView(rv);
        // Kept so later calls can find visible holders by adapter position.
        recyclerView = rv;

        if (recyclerView != null) {
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                    super.onScrolled(view, dx, dy);

                    // On every scroll event, each visible row gets its edit-mode offsets and its
                    // checkmark look reapplied. Adapter position i is used directly as an index
                    // into coupons.
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();

                    for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                        if (holder != null && holder.itemView != null) {
                            // 负责左右滑动的view
                            View swipeView = holder.itemView.findViewById(ViewIds.selectArea);
                            View contentView = holder.itemView.findViewById(ViewIds.contentArea);
                            View deleteView = holder.itemView.findViewById(ViewIds.deleteButton);


                            if (editMode) {
                                // 正常 编辑模式  默认布局
                                swipeView.setLeft(0);
                                swipeView.setRight(swipeView.getMeasuredWidth());

                                contentView.setLeft(swipeView.getMeasuredWidth());
                                deleteView.setLeft(swipeView.getMeasuredWidth() + contentView.getMeasuredWidth());
                            } else {
                                // 正常 默认模式
                                swipeView.setLeft(-swipeView.getMeasuredWidth());
                                swipeView.setRight(0);

                                contentView.setLeft(0);
                                deleteView.setLeft(contentView.getMeasuredWidth());
                            }

                            // 选中的 优惠券对象
                            try {
                                ImageView ivCheck = ((CouponViewHolder) holder).checkIcon;
                                // Membership is tested with equals against the selection list.
                                if (selectedCoupons.contains(coupons.get(i))) {
                                    ThemeApplier.styleImageIcon(ivCheck);
                                } else {
                                    // The unselected look is a fixed drawable plus a fixed color
                                    // filter. The selected look comes from ThemeApplier.
                                    ivCheck.setImageResource(ResourceIds.checkUnselected);
                                    ivCheck.setColorFilter(0xFF999999);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }

            };

            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    /**
     * All binding is done by the holder, using the adapter position.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((CouponViewHolder) holder).bind(position);
    }

    /**
     * Overwritten on every onCreateViewHolder call, so it refers only to the last holder created.
     */
    private CouponViewHolder viewHolder;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row layout is inflated with attachToRoot false, because RecyclerView attaches it
        // itself.
        viewHolder = new CouponViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.couponItemExpired, parent, false));
        return viewHolder;
    }

    /**
     * 全选 或者  取消全选
     * @param isSelected
     */
    public void selectAll(boolean isSelected) {
        // Selecting all clears the list before filling it, so there are no duplicates. With 5
        // coupons the selection holds 5 and the listener receives 5. Deselecting sends 0.
        if (isSelected) {
            // 全选
            selectedCoupons.clear();
            for (int i = 0; i < getItemCount(); i++)
                selectedCoupons.add(coupons.get(i));
        } else {
            // 取消全选
            selectedCoupons.clear();
        }

        // The count listener gets the new selection size before any visible row is updated.
        if (CouponEventManager.getInstance().countListener != null)
            CouponEventManager.getInstance().countListener.onCountChanged(selectedCoupons.size());

        if (recyclerView != null){
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();

            for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null && holder.itemView != null) {
                    // 负责左右滑动的view
                    View swipeView = holder.itemView.findViewById(ViewIds.selectArea);
                    View contentView = holder.itemView.findViewById(ViewIds.contentArea);
                    View deleteView = holder.itemView.findViewById(ViewIds.deleteButton);


                    if (editMode) {
                        swipeView.setLeft(0);
                        swipeView.setRight(swipeView.getMeasuredWidth());

                        contentView.setLeft(swipeView.getMeasuredWidth());
                        deleteView.setLeft(swipeView.getMeasuredWidth() + contentView.getMeasuredWidth());
                    } else {
                        swipeView.setLeft(-swipeView.getMeasuredWidth());
                        swipeView.setRight(0);

                        contentView.setLeft( 0);
                        deleteView.setLeft(contentView.getMeasuredWidth());
                    }


                    // The checkmark look depends only on whether the selection is empty, not on
                    // each row. That matches every row right after select-all or clear-all.
                    try {
                        // 需要  ImageView 类型
                        if (selectedCoupons.isEmpty()) {
                            ((CouponViewHolder) holder).checkIcon.setImageResource(ResourceIds.checkUnselected);
                            ((CouponViewHolder) holder).checkIcon.setColorFilter(0xFF999999);
                        } else {
                            ThemeApplier.styleImageIcon(((CouponViewHolder) holder).checkIcon);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

    }

    /**
     * 设置 数据源
     *
     * @param data 优惠券列表
     */
    public void setData(List<JBCoupons.DataBean.InvalidListBean> data, String userId) {
        // The caller's list object is stored, so later deletions change that same list. No notify
        // call is made here.
        this.coupons = data;
        this.userId = userId;
    }


    /**
     * Inner class, so its listeners read and change the adapter's lists and editMode directly.
     */
    class CouponViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set on each bind and used only for logging.
         */
        private int couponDefineId;

        //优惠券所展示数据
        private TextView denominationView;
        private TextView conditionView;
        private TextView nameView;
        private TextView dateView;

        /**
         * Also used by the adapter's scroll listener and selectAll, which reach it through a cast.
         */
        private ImageView checkIcon;

        private ImageView typeIcon;
        private RelativeLayout contentLayout;
        private TextView summaryView;

        // 整个布局的背景
        private LinearLayout backgroundLayout;
        // 删除按钮
        private View deleteButton;
        /**
         * Kept so a rebind can remove the previous listener before adding a new one. Without that,
         * each bind would add one more listener to the same row.
         */
        private View.OnLayoutChangeListener layoutChangeListener;


        public CouponViewHolder(@NonNull View itemView) {
            super(itemView);

            denominationView = itemView.findViewById(ViewIds.denominationText);
            conditionView = itemView.findViewById(ViewIds.conditionText);
            nameView = itemView.findViewById(ViewIds.couponNameText);
            dateView = itemView.findViewById(ViewIds.dateText);

            typeIcon = itemView.findViewById(ViewIds.arrowIcon);
            contentLayout = itemView.findViewById(ViewIds.contentLayout);
            summaryView = itemView.findViewById(ViewIds.summaryText);

            checkIcon = itemView.findViewById(ViewIds.checkIcon);
            // Every new holder starts with the unselected look until bindSelection sets the real
            // state.
            checkIcon.setImageResource(ResourceIds.checkUnselected);
            checkIcon.setColorFilter(0xFF999999);


            deleteButton = itemView.findViewById(ViewIds.deleteButton);
            backgroundLayout = itemView.findViewById(ViewIds.backgroundLayout);
        }

        /**
         * 设置 选中 按钮点击事件
         * @param position
         */
        private void bindSelection(int position) {

            // 展开 说明 的状态
            if (toDeleteCoupons.contains(coupons.get(position))) {
                // Being in toDeleteCoupons means the card is expanded: open arrow, visible summary
                // and the expanded background.
                typeIcon.setImageResource(ResourceIds.arrowExpanded);
                summaryView.setVisibility(View.VISIBLE);
                backgroundLayout.setBackgroundResource(ResourceIds.backgroundExpanded);
            } else {
                typeIcon.setImageResource(ResourceIds.arrowCollapsed);
                summaryView.setVisibility(View.GONE);
                backgroundLayout.setBackgroundResource(ResourceIds.backgroundCollapsed);
            }

            // 布局 操作
            contentLayout.setOnClickListener(new View.OnClickListener() {
                // A click toggles expansion in place, without any notify call. Because the state
                // is stored in the list, it survives row recycling.
                @Override
                public void onClick(View v) {
                    // The listener uses the position passed to this bind call, captured when the
                    // listener was set.
                    if (toDeleteCoupons.contains(coupons.get(position))) {
                        typeIcon.setImageResource(ResourceIds.arrowCollapsed);
                        toDeleteCoupons.remove(coupons.get(position));

                        summaryView.setVisibility(View.GONE);
                        backgroundLayout.setBackgroundResource(ResourceIds.backgroundCollapsed);
                    } else {
                        typeIcon.setImageResource(ResourceIds.arrowExpanded);

                        toDeleteCoupons.add(coupons.get(position));

                        summaryView.setVisibility(View.VISIBLE);
                        backgroundLayout.setBackgroundResource(ResourceIds.backgroundExpanded);
                    }
                }
            });

            // The checkmark state comes from the selection list, so a recycled row shows the right
            // state for its coupon.
            if (selectedCoupons.contains(coupons.get(position))) {
                ThemeApplier.styleImageIcon(checkIcon);
            } else {
                checkIcon.setImageResource(ResourceIds.checkUnselected);
                checkIcon.setColorFilter(0xFF999999);
            }


            checkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Toggles the coupon in or out of the selection and reports the new size. With
                    // 2 selected, tapping an unselected coupon reports 3.
                    if (selectedCoupons.contains(coupons.get(position))) {
                        selectedCoupons.remove(coupons.get(position));

                        checkIcon.setImageResource(ResourceIds.checkUnselected);
                        checkIcon.setColorFilter(0xFF999999);

                    } else {
                        selectedCoupons.add(coupons.get(position));

                        ThemeApplier.styleImageIcon(checkIcon);
                    }

                    if (CouponEventManager.getInstance().countListener != null)
                        CouponEventManager.getInstance().countListener.onCountChanged(selectedCoupons.size());
                }
            });

            // 布局变化后，重新设置 滑动位置
            itemView.removeOnLayoutChangeListener(layoutChangeListener);
            // Any layout change of this row repositions every visible row, which undoes the layout
            // pass resetting the offsets.
            layoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    updateSwipeOffsets();
                }
            };
            itemView.addOnLayoutChangeListener(layoutChangeListener);

            // Re-enabled at bind in case a recycled holder was left disabled while a dialog was
            // open.
            deleteButton.setEnabled(true);

            // 删除按钮 操作，弹出确认框后删除单个优惠券
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragment != null) {
                        // Recorded before the dialog opens, so closing or cancelling can restore
                        // the coupon's earlier selection state.
                        final boolean wasSelected = selectedCoupons.contains(coupons.get(position));
                        CouponDialogDeleteBatchConfirm confirm = new CouponDialogDeleteBatchConfirm(fragment.getActivity());
                        confirm.setDeleteType(CouponDialogDeleteBatchConfirm.CouponDeleteType.single);
                        confirm.show();
                        // The blurred background is set after show(), using the host activity's
                        // decor view.
                        confirm.setBlurBackground(fragment.getActivity().getWindow().getDecorView(), fragment.getActivity());
                        confirm.setListener(new CouponDialogDeleteBatchConfirm.DeleteConfirmListener() {
                            @Override
                            public void onDismissed() {
                                // Closing or cancelling removes this coupon from the selection
                                // only if it was not selected before the dialog opened.
                                if (!wasSelected)
                                    selectedCoupons.remove(coupons.get(position));
                                // remove does nothing if the coupon is not in the selection.
                                deleteButton.setEnabled(true);
                            }

                            @Override
                            public void onConfirm() {
                                // Deletes only this one coupon through a single-item list,
                                // whatever is selected. A success still clears the whole
                                // selection.
                                ArrayList<JBCoupons.DataBean.InvalidListBean> list = new ArrayList<>();
                                list.add(coupons.get(position));
                                // The clear that follows a successful delete leaves the selection
                                // empty.
                                deleteButton.setEnabled(true);
                                deleteCoupons(list);
                            }

                            @Override
                            public void onCancel() {
                                if (!wasSelected)
                                    selectedCoupons.remove(coupons.get(position));
                                deleteButton.setEnabled(true);
                            }
                        });
                        // The button stays disabled while the dialog is open. Close, cancel and
                        // confirm re-enable it.
                        deleteButton.setEnabled(false);
                    }
                }
            });
        }

        /**
         * bindSelection runs first, so listeners and expansion state are set even when the entry
         * is null. For a null entry the text views keep whatever the recycled row last showed.
         */
        public void bind(int position) {

            bindSelection(position);

            if (coupons.get(position) != null) {

                JBCoupons.DataBean.InvalidListBean bean = coupons.get(position);

                // The denomination is turned into a string and passed through trimZeroDecimal
                // before it is shown.
                String denomination = NumberTrimUtil.trimZeroDecimal(String.valueOf(bean.getDenomination()));
                denominationView.setText(denomination);

                int couponType = bean.getCouponType();
                // Type 1 shows a minimum-spend condition built from amountLimit, and type 2 shows
                // fixed no-threshold text. Any other type leaves conditionView as it was, which
                // can be text from a recycled row.
                if (couponType == 1) {
                    String condition = NumberTrimUtil.trimZeroDecimal(String.valueOf(bean.getAmountLimit()));
                    conditionView.setText("满" + condition + "可用");
                } else if (couponType == 2) {
                    conditionView.setText("无门槛优惠券");
                }

                String couponName = bean.getCouponName();
                nameView.setText(couponName);

                String datetime = bean.getDatetime();
                // Cleared first so that an empty or null datetime does not leave a recycled row's
                // date on screen.
                dateView.setText("");
                if (!TextUtils.isEmpty(datetime))
                    dateView.setText(datetime);

                String summary = bean.getSummary();
                summaryView.setText(summary);

                // Stored on the holder and logged. The shown code does not read it anywhere else.
                couponDefineId = bean.getCouponDefineId();
                Logger2.log("CouponRVAdapterUnused", "bindItem: couponDefineId = " + couponDefineId);
            }

        }

    }
}
