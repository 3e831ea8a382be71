/*
 * Shows a list of expired coupons inside a coupon layout container and answers the CouponView
 * callbacks by switching that container between empty, list and other child views or by driving
 * the adapter's edit mode. newInstance packs an int and a title into the arguments, which onCreate
 * reads back. onViewCreated wires the recycler view, decoration and adapter, and these must exist
 * before any callback that touches the adapter. showCoupons feeds the invalid list, with the
 * current filter key, into the adapter. showLoading and hideLoading toggle swipe and edit mode,
 * and directly reposition the child views of the rows on screen.
 */
package com.elnenor.datingwalletlib.coupon.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;
import wallet.app.resources.LayoutIds;

import com.elnenor.datingwalletlib.coupon.CouponLinearLayoutManager;
import com.elnenor.datingwalletlib.coupon.CouponRVItemDecoration;
import com.elnenor.datingwalletlib.coupon.LayoutManager.CouponLayoutManager;
import com.elnenor.datingwalletlib.coupon.RVAdapter.CouponRVAdapterEmpired;
import com.elnenor.datingwalletlib.coupon.callback.CouponView;
import com.elnenor.datingwalletlib.coupon.callback.CouponEventManager;
import com.elnenor.datingwalletlib.coupon.javabean.response.JBCoupons;
import com.elnenor.datingwalletlib.coupon.views.CouponRecyclerView;

import java.util.List;

public class CouponExpiredFragment extends Fragment implements CouponView {

    private View rootView;

    private String title;
    private int number;
    private CouponLayoutManager layoutManager;
    private CouponRecyclerView recyclerView;
    private CouponRVAdapterEmpired adapter;
    /**
     * Passed to the adapter on every showCoupons call, so it must be set first to take effect; it
     * stays null until setFilterKey is called.
     */
    private String filterKey;

    /**
     * The bundle keys here must match the ones read in onCreate.
     */
    public static CouponExpiredFragment newInstance(int someInt, String someTitle) {
        CouponExpiredFragment myFragment = new CouponExpiredFragment();

        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        args.putString("someTitle", someTitle);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void showLoading() {
        // recyclerView and adapter are both assigned in onViewCreated, so a non-null recyclerView
        // implies the adapter is ready.
        if (recyclerView != null) {
            recyclerView.swipeEnabled = false;
            adapter.editMode = true;

            // Lay out the visible items with the content view at the left edge
            LinearLayoutManager mLinear = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Only rows currently on screen are moved here; the null holder check skips positions
            // that have no bound view.
            int start = mLinear.findFirstVisibleItemPosition();
            int end = mLinear.findLastVisibleItemPosition();
            for (int i = start; i <= end; i++) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder != null && viewHolder.itemView != null) {
                    View contentView = viewHolder.itemView.findViewById(ViewIds.couponItemContent);
                    View backImage = viewHolder.itemView.findViewById(ViewIds.couponItemBack);
                    View checkboxView = viewHolder.itemView.findViewById(ViewIds.couponItemCheckbox);
                    // With content width 300 and back width 80, content spans 0 to 300, the back
                    // image starts at 300 and the checkbox at 380.
                    contentView.setLeft(0);
                    contentView.setRight(contentView.getMeasuredWidth());
                    backImage.setLeft(contentView.getMeasuredWidth());
                    checkboxView.setLeft(contentView.getMeasuredWidth() + backImage.getMeasuredWidth());
                }
            }
        }
    }

    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
    }

    @Override
    public void hideLoading() {
        if (recyclerView != null) {
            recyclerView.swipeEnabled = true;
            adapter.editMode = false;
            // Shift the content view of the visible items out to the left
            LinearLayoutManager mLinear = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Same visible-range walk as showLoading, with the opposite layout.
            int start = mLinear.findFirstVisibleItemPosition();
            int end = mLinear.findLastVisibleItemPosition();
            for (int i = start; i <= end; i++) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder != null && viewHolder.itemView != null) {
                    View contentView = viewHolder.itemView.findViewById(ViewIds.couponItemContent);
                    View backImage = viewHolder.itemView.findViewById(ViewIds.couponItemBack);
                    View checkboxView = viewHolder.itemView.findViewById(ViewIds.couponItemCheckbox);
                    // With content width 300 and back width 80, content spans -300 to 0, the back
                    // image starts at 0 and the checkbox at 80.
                    contentView.setLeft(-contentView.getMeasuredWidth());
                    contentView.setRight(0);
                    backImage.setLeft(0);
                    checkboxView.setLeft(backImage.getMeasuredWidth());
                }
            }
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Edit mode is forced on whatever the flag is; true selects every item and false clears
        // the selection. Needs the adapter from onViewCreated.
        adapter.editMode = true;
        if (refreshing) {
            adapter.selectAll(true);
        } else {
            adapter.selectAll(false);
        }
    }

    @Override
    public void showError() {
        // Removes whichever items are currently selected in the adapter.
        adapter.deleteSelected();
    }

    @Override
    public void showCoupons(JBCoupons jbCoupons) {
        // A null response, a null data block or a null invalid list all fall through to the empty
        // state, just as an empty list does.
        if (jbCoupons != null && jbCoupons.getData() != null && jbCoupons.getData().getInvalidList() != null) {
            List<JBCoupons.DataBean.InvalidListBean> data = jbCoupons.getData().getInvalidList();
            if (data.size() == 0) {
                layoutManager.showEmptyState(CouponLayoutManager.CouponType.expired);
            } else {
                layoutManager.showChildTwo(CouponLayoutManager.CouponType.expired);
                if (adapter != null && recyclerView != null) {
                    // The adapter is attached again after the new data is set.
                    adapter.setData(data, filterKey);
                    recyclerView.setAdapter(adapter);
                }
            }
        } else {
            layoutManager.showEmptyState(CouponLayoutManager.CouponType.expired);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments bundle that newInstance creates; a missing int key yields 0.
        number = getArguments().getInt("someInt", 0);
        title = getArguments().getString("someTitle");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here, because the fragment's view is added by the fragment
        // manager.
        rootView = inflater.inflate(LayoutIds.fragmentCouponExpired, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lookups go through rootView, which is the same view onCreateView returned.
        layoutManager = (CouponLayoutManager) rootView.findViewById(ViewIds.couponLayoutManager);
        recyclerView = (CouponRecyclerView) rootView.findViewById(ViewIds.couponRecyclerView);
        CouponLinearLayoutManager linearLayoutManager = new CouponLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new CouponRVItemDecoration());
        // The adapter gets the layout container so it can switch container views itself.
        adapter = new CouponRVAdapterEmpired(this, layoutManager);
        // The listener is told on each view creation, and only when both the manager and its
        // listener exist.
        if (CouponEventManager.getInstance() != null && CouponEventManager.getInstance().getStateListener() != null) {
            CouponEventManager.getInstance().getStateListener().onThirdStateChanged(true);
        }
    }

    @Override
    public void showNoMore() {
        // Falls back to looking up the container from rootView if onViewCreated has not assigned
        // it yet.
        if (layoutManager == null)
            layoutManager = (CouponLayoutManager) rootView.findViewById(ViewIds.couponLayoutManager);
        if (layoutManager != null)
            layoutManager.showChildFour();
    }

    @Override
    public void showEmptyView() {
        layoutManager.showListView();
    }
}
