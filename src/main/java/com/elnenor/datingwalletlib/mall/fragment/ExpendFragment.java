/*
 * Lists the expenditure records of the user id held in SwitchConfig, page by page, with
 * pull-to-refresh and scroll-to-load. After onBaseCreateView wires the views, refresh and the
 * offline retry both reset to page 1 and call loadData with DOWN, whose callback replaces the
 * adapter items. onLoadMore advances pageNum and calls loadData with UP, whose callback appends
 * rows or marks the end. The fields pageNum and total are shared between the gesture handlers and
 * the asynchronous callback. pageNum is restored after a failed next-page attempt, and total
 * guards the offline view.
 */
package com.elnenor.datingwalletlib.mall.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.wallet.lib.LayoutIds;
import app.resources.ViewIds;
import app.mall.api.MallExpandsApi;

import com.elnenor.datingwalletlib.frame.util.net.NetworkUtils;
import com.elnenor.datingwalletlib.frame.toast.ToastHelper;
import com.elnenor.datingwalletlib.integration.IrecyclerView.IRecyclerView;
import com.elnenor.datingwalletlib.integration.IrecyclerView.IntegrationLoadMoreView;
import com.elnenor.datingwalletlib.integration.IrecyclerView.LoadMoreListener;
import com.elnenor.datingwalletlib.integration.IrecyclerView.RefreshListener;
import com.elnenor.datingwalletlib.integration.WalletIntegrationBaseFragment;
import com.elnenor.datingwalletlib.mall.adapter.MallWithdrawAdapter;
import com.elnenor.datingwalletlib.mall.bean.MallExpandsBean;
import com.elnenor.datingwalletlib.wallet.constant.SwitchConfig;

import java.util.List;

public class ExpendFragment extends WalletIntegrationBaseFragment implements RefreshListener, LoadMoreListener, MallPageStatusView.NetOffClickListener {

    /**
     * Passed into loadData and read by its callback to choose between replacing and appending.
     */
    private enum GestureState {UP, DOWN}

    private View contentView;
    private FrameLayout container;
    private IRecyclerView recyclerView;
    private IntegrationLoadMoreView loadMoreView;
    private MallPageStatusView statusView;
    private MallWithdrawAdapter adapter;
    /**
     * Page last asked for, starting at 1. Each load-more adds one before the request and subtracts
     * it again on failure.
     */
    private int pageNum = 1;
    /**
     * Count from the most recent good response; 0 means nothing has loaded, which lets an offline
     * refresh show the net-off view.
     */
    private int total = 0;


    // DOWN 刷新第一页并替换列表，UP 追加下一页
    private void loadData(int pageNum, final GestureState state) {
        // An empty user id stops here, before any request.
        if (TextUtils.isEmpty(SwitchConfig.userId)) {
            return;
        }
        // The parameter pageNum hides the field of the same name; the failure branch below uses
        // ExpendFragment.this.pageNum to reach the field.
        MallExpandsApi.fetchExpands(SwitchConfig.userId, pageNum, new MallExpandsApi.ExpandsCallback() {
            @Override
            public void onExpandsLoaded(MallExpandsBean result) {
                // Done first for success and failure alike, so the retry overlay never outlives
                // the response.
                statusView.stopLoadingAnimation();
                // Any of the three checks failing ends the callback. For UP, pageNum is stepped
                // back, e.g. from 4 to 3, so a retry requests the page that failed, and the footer
                // switches to ERROR.
                if (result == null || !result.isSuccess() || result.getCode() != 200) {
                    recyclerView.setRefreshing(false);
                    if (state == GestureState.UP) {
                        ExpendFragment.this.pageNum--;
                        loadMoreView.setStatus(IntegrationLoadMoreView.Status.ERROR);
                    }
                    ToastHelper.showToast(getContext(), "");
                    return;
                }
                List<MallExpandsBean.DataBean.RowsBean> rows = result.getData().getRows();
                // Set for both DOWN and UP responses.
                total = result.getData().getTotal();
                switch (state) {
                    case DOWN:
                        recyclerView.setRefreshing(false);
                        // A count of 0 shows the expenditure empty message; any other count
                        // removes a previously shown empty view.
                        if (total == 0) {
                            statusView.setEmptyView("暂无更多支出记录");
                        } else {
                            statusView.removeEmptyView();
                        }
                        if (adapter != null)
                            adapter.setItems(rows);
                        break;
                    case UP:
                        // Rows present: footer hidden and rows appended. Empty list: footer shows
                        // THE_END. Null: footer just hidden.
                        if (rows != null && rows.size() > 0) {
                            loadMoreView.setStatus(IntegrationLoadMoreView.Status.GONE);
                            adapter.addItems(rows);
                        } else if (rows != null && rows.size() == 0) {
                            loadMoreView.setStatus(IntegrationLoadMoreView.Status.THE_END);
                        } else {
                            loadMoreView.setStatus(IntegrationLoadMoreView.Status.GONE);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Turns the indicator on once at creation so the list opens in its refreshing state.
     */
    private void showRefreshing() {
        recyclerView.setRefreshing(true);
    }

    /**
     * Everything the handlers use is assigned here, so this has to finish before any refresh or
     * load-more callback. The adapter begins with no items.
     */
    private void initViews() {
        recyclerView = contentView.findViewById(ViewIds.expendRecyclerView);
        container = contentView.findViewById(ViewIds.statusContainer);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        loadMoreView = recyclerView.getLoadMoreFooterView();
        adapter = new MallWithdrawAdapter(getContext(), null);
        recyclerView.setIAdapter(adapter);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
        statusView = new MallPageStatusView(getContext());
        container.addView(statusView);
    }

    private void showNetOffView() {
        statusView.stopLoadingAnimation();
        recyclerView.setRefreshing(false);
        statusView.showNetOffView();
        statusView.setOnNetOffClickListener(this);
    }

    @Override
    protected void onBaseCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated unattached and passed to the base class as the root view.
        contentView = inflater.inflate(LayoutIds.expendFragment, container, false);
        setRootView(contentView);
        initViews();
        showRefreshing();
    }

    @Override
    public void onNetOffClick() {
        // The retry shows the loading overlay and hides the footer, then starts from page 1.
        statusView.showLoading();
        loadMoreView.setStatus(IntegrationLoadMoreView.Status.GONE);
        pageNum = 1;
        if (NetworkUtils.isNetworkConnected(getContext())) {
            loadData(pageNum, GestureState.DOWN);
        } else {
            recyclerView.setRefreshing(false);
            // Offline again with no data yet: the offline view is rebuilt, and the loading overlay
            // is stopped by showNetOffView.
            if (total <= 0) {
                showNetOffView();
            }
        }
    }

    @Override
    public void onLoadMore() {
        // No request unless the footer permits it and the list already holds items.
        if (loadMoreView.canLoadMore() && adapter.getItemCount() > 0) {
            pageNum++;
            loadMoreView.setStatus(IntegrationLoadMoreView.Status.LOADING);
            if (NetworkUtils.isNetworkConnected(getContext())) {
                loadData(pageNum, GestureState.UP);
            } else {
                // Restores the page number right away, since no request was sent.
                pageNum--;
                loadMoreView.setStatus(IntegrationLoadMoreView.Status.ERROR);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Starts over at page 1, so later load-more calls count from 2 again.
        pageNum = 1;
        loadMoreView.setStatus(IntegrationLoadMoreView.Status.GONE);
        if (NetworkUtils.isNetworkConnected(getContext())) {
            loadData(pageNum, GestureState.DOWN);
        } else {
            recyclerView.setRefreshing(false);
            // Earlier rows remain visible if any were loaded; only the indicator stops.
            if (total <= 0) {
                showNetOffView();
            }
        }
    }
}
