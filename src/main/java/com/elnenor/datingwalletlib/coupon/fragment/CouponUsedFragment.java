/*
 * Shows the list of used coupons and carries out the CouponView callbacks against its own views.
 * newInstance stores an int and a title in the arguments, and onCreate reads them back.
 * onViewCreated finds the CouponLayoutManager and CouponRecyclerView, then gives the list its
 * layout manager and decoration and builds the adapter without attaching it. showCoupons later
 * hands the adapter the data and the userId from setUserId, then attaches it. showLoading and
 * hideLoading shift each visible row sideways to show or hide its leading view, and they switch
 * swiping and the adapter's edit mode.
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

import app.resources.ResourceIds2;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.coupon.CouponLinearLayoutManager;
import com.elnenor.datingwalletlib.coupon.CouponRVItemDecoration;
import com.elnenor.datingwalletlib.coupon.LayoutManager.CouponLayoutManager;
import com.elnenor.datingwalletlib.coupon.RVAdapter.CouponRVAdapterUsed;
import com.elnenor.datingwalletlib.coupon.callback.CouponEventManager;
import com.elnenor.datingwalletlib.coupon.callback.CouponView;
import com.elnenor.datingwalletlib.coupon.javabean.response.JBCoupons;
import com.elnenor.datingwalletlib.coupon.views.CouponRecyclerView;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;

import java.util.List;

/**
 * 优惠券已使用列表页
 */
public class CouponUsedFragment extends Fragment implements CouponView{
    /**
     * Kept so that showNoMore can still look up child views when couponLayoutManager has not been
     * set yet.
     */
    private View rootView;
    private CouponRecyclerView recyclerView;
    private CouponRVAdapterUsed adapter;
    private CouponLayoutManager couponLayoutManager;
    /**
     * Read from the "someInt" argument and 0 when that key is absent.
     */
    private int pageIndex;
    private String title;
    /**
     * Given to the adapter together with the list in showCoupons, so setUserId must run before
     * showCoupons for the rows to get it.
     */
    private String userId;
    /**
     * The keys written here must match the ones onCreate reads; a fragment built any other way has
     * no arguments, and onCreate would fail on getArguments().
     */
    public static CouponUsedFragment newInstance(int someInt, String someTitle) {
        CouponUsedFragment fragment = new CouponUsedFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        args.putString("someTitle", someTitle);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageIndex = getArguments().getInt("someInt", 0);
        title = getArguments().getString("someTitle");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 第一步 : 定义根局,设置views
        rootView = inflater.inflate(ResourceIds2.couponUsedFragmentLayout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is the same view that onCreateView returned, so looking up on it here equals
        // looking up on view.
        couponLayoutManager = (CouponLayoutManager) rootView.findViewById(ViewIds.couponLayoutManager);
        recyclerView = (CouponRecyclerView) rootView.findViewById(ViewIds.couponRecyclerView);
        // 第二步 : 设置layoutManager和ItemDecoration
        CouponLinearLayoutManager couponLinearLayoutManager = new CouponLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(couponLinearLayoutManager);
        recyclerView.addItemDecoration(new CouponRVItemDecoration());
        // 第三步 : 设置适配器
        adapter = new CouponRVAdapterUsed(this, couponLayoutManager);

        // Both the singleton and its listener are checked, so the fragment also works when no
        // state listener is registered.
        if(CouponEventManager.getInstance()!=null&&CouponEventManager.getInstance().getStateListener()!=null){
            CouponEventManager.getInstance().getStateListener().onSecondStateChanged(true);

        }



    }

    /**
     * Only stores the id; an adapter that has already been given data does not see the new value
     * until the next showCoupons.
     */
    public void setUserId(String userId){
        this.userId = userId;
        Logger2.log("22222222", "deleteCoupons: jsonString = : userid "  + userId);
    }




    /**
     * A null response, null data or null used list shows the empty state, and so does an empty
     * list. Any other list switches to showChildTwo and attaches the adapter here, so the list has
     * no adapter before the first non-empty result. This needs onViewCreated to have set
     * couponLayoutManager.
     */
    @Override
    public void showCoupons(JBCoupons couponsList) {
        if (couponsList != null && couponsList.getData()!= null  && couponsList.getData().getUsedList() != null){
            List<JBCoupons.DataBean.UsedListBean> data = couponsList.getData().getUsedList();
            if (data.size() == 0){
                couponLayoutManager.showEmptyState(CouponLayoutManager.CouponType.used);
                return;
            }
            couponLayoutManager.showChildTwo(CouponLayoutManager.CouponType.used);


            // The adapter is set again on each call, which rebinds the list with the new data.
            if (adapter != null && recyclerView != null){
                adapter.setData(data, userId);
                recyclerView.setAdapter(adapter);
            }
        }else {
            couponLayoutManager.showEmptyState(CouponLayoutManager.CouponType.used);
        }
    }

    @Override
    public void showNoMore() {
        // Falls back to looking the manager up from rootView when this is called before
        // onViewCreated has stored it.
        if (couponLayoutManager == null) couponLayoutManager = (CouponLayoutManager) rootView.findViewById(ViewIds.couponLayoutManager);
        if(couponLayoutManager!=null) couponLayoutManager.showChildFour();
    }

    /**
     * Puts the list into edit mode: swiping is turned off and each visible row is laid out as
     * leading, content, trailing from x=0. With widths 60, 300 and 80 this gives leading 0–60,
     * content 60–360 and trailing 360–440. Rows outside the visible range are not moved here.
     */
    @Override
    public void showLoading() {
        if(recyclerView != null){
            recyclerView.swipeEnabled = false;
            adapter.editMode = true;
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastItemPisition = layoutManager.findLastVisibleItemPosition();

            // 将每个可见条目的前置视图移回可见位置
            for (int i = firstItemPosition; i <= lastItemPisition; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if(holder != null && holder.itemView != null){
                    View leadingView = holder.itemView.findViewById(ViewIds.couponItemLeading);
                    View contentView = holder.itemView.findViewById(ViewIds.couponItemContent);
                    View trailingView = holder.itemView.findViewById(ViewIds.couponItemTrailing);
                    // The bounds are set directly without asking for layout, so a later layout
                    // pass of the row can put the views back.
                    leadingView.setLeft(0);
                    leadingView.setRight(leadingView.getMeasuredWidth());
                    contentView.setLeft(leadingView.getMeasuredWidth());
                    contentView.setRight(leadingView.getMeasuredWidth()+contentView.getMeasuredWidth());
                    trailingView.setLeft(leadingView.getMeasuredWidth()+contentView.getMeasuredWidth());
                    trailingView.setRight(leadingView.getMeasuredWidth()+contentView.getMeasuredWidth()+trailingView.getMeasuredWidth());
                }
            }
        }
    }

    /**
     * Needs onViewCreated to have created the adapter.
     */
    @Override
    public void showError() {
        adapter.exitEditMode();
    }

    @Override
    public void showEmptyView() {
        couponLayoutManager.showListView();
    }

    /**
     * Undoes showLoading: swiping is turned back on and each visible row moves left by the leading
     * width. With widths 60, 300 and 80 this gives leading −60–0, content 0–300 and trailing
     * 300–380, so the leading view sits off-screen.
     */
    @Override
    public void hideLoading() {
        if(recyclerView != null){
            recyclerView.swipeEnabled = true;
            adapter.editMode = false;
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastItemPisition = layoutManager.findLastVisibleItemPosition();

            // 将每个可见条目的前置视图移出左侧
            for (int i = firstItemPosition; i <= lastItemPisition; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if(holder != null && holder.itemView != null){
                    View leadingView = holder.itemView.findViewById(ViewIds.couponItemLeading);
                    View contentView = holder.itemView.findViewById(ViewIds.couponItemContent);
                    View trailingView = holder.itemView.findViewById(ViewIds.couponItemTrailing);
                    leadingView.setLeft(-leadingView.getMeasuredWidth());
                    leadingView.setRight(0);
                    contentView.setLeft(0);
                    contentView.setRight(contentView.getMeasuredWidth());
                    trailingView.setLeft(contentView.getMeasuredWidth());
                    trailingView.setRight(contentView.getMeasuredWidth()+trailingView.getMeasuredWidth());
                }
            }
        }
    }

    @Override
    public void setRefreshing(boolean editMode) {
        // Edit mode is turned on whatever the flag is; the flag only decides whether every item is
        // selected or cleared.
        adapter.editMode = true;
        if(editMode){
            adapter.selectAll(true);
        }else {
            adapter.selectAll(false);
        }
    }


}
