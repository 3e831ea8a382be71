/*
 * Shows the wallet user's transaction history as a paged, pull-to-refresh list and opens a detail
 * screen for a tapped entry. After the view is inflated, onActivityCreated reads the user id from
 * the host BillRecordActivity, builds the views and adapter, then binds listeners; the first page
 * is requested 400 ms later if the network is up. Every request body comes from buildRequestBody,
 * which signs the current pageIndex and the fixed pageSize, so pageIndex is the shared page
 * cursor: onRefresh resets it to 1 and loadNextPage advances it. The isLoading flag, set and
 * cleared by the scroll listener, the load callbacks and refresh, decides whether scrolling to the
 * end may start another page.
 */
package com.elnenor.datingwalletlib.accountbill.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceIds2;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.accountbill.activity.BillDetailActivity;
import com.elnenor.datingwalletlib.accountbill.activity.BillRecordActivity;
import com.elnenor.datingwalletlib.accountbill.adapter.BillRecordAdapter;
import com.elnenor.datingwalletlib.accountbill.customview.AccountBillItemDividerDecoration;
import com.elnenor.datingwalletlib.accountbill.customview.refresh.JanefreshLayout;
import com.elnenor.datingwalletlib.accountbill.data.BillListPostBean;
import com.elnenor.datingwalletlib.accountbill.data.WalletTraceBean;
import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.frame.util.net.NetworkUtils;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.stats.EventTracker;
import com.elnenor.datingwalletlib.frame.util.statusbar.StatusBarHelper;
import com.elnenor.datingwalletlib.frame.toast.ToastHelper;
import com.elnenor.datingwalletlib.frame.customview.WalletToolbar;
import com.elnenor.datingwalletlib.frame.fragment.HallBaseFragment;
import com.elnenor.datingwalletlib.wallet.manager.WalletManager;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;
import com.elnenor.datingwalletlib.wallet.constant.TrackingKeys;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 功能描述：交易记录
 * 点击item，查看交易详情
 */
public class BillRecordFragment extends HallBaseFragment
        implements View.OnClickListener, JanefreshLayout.OnRefreshListener, BillRecordAdapter.BillRecordItemClickListener, WalletManager.PageExitTouchListener {
    private static final String TAG = BillRecordFragment.class.getSimpleName();
    private WalletToolbar toolbar;
    private RelativeLayout emptyContainer;
    private JanefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View rootView;
    private BillRecordAdapter adapter;
    private LinearLayoutManager layoutManager;
    private List<WalletTraceBean.DataBean.RowsBean> billList;
    private String userId;
    /**
     * Holds the page most recently requested: 1 at start and after a refresh, incremented by
     * loadNextPage before it builds its body.
     */
    private int pageIndex = 1;
    /**
     * Rows per page; used both in the request body and as the divisor for totalPages, so the two
     * stay in step.
     */
    private int pageSize = 10;
    /**
     * Gate for scroll-triggered loading: while true the scroll listener starts no new page. It is
     * set when a load starts and stays set after an empty, failed or non-200 page, so further
     * loading stops until onRefresh clears it.
     */
    private boolean isLoading = false;
    private int totalPages;//总页数
    private int totalCount;//总数据量

    /**
     * Applies a successful first-page response. With a zero total it adds the no-data layout and
     * leaves the adapter untouched; otherwise it records the totals and replaces the adapter
     * contents. A null response, null data, null rows or a missing adapter leaves everything
     * unchanged.
     */
    private void dealSuccessData(WalletTraceBean data) {
        if (null == data) {
            return;
        }

        //如果total=0,显示空布局
        WalletTraceBean.DataBean dataBean = data.getData();
        if (dataBean == null) {
            return;
        } else if (dataBean.getTotal() == 0) {
            //显示空布局，return
            showNoDataView();
            return;
        }

        List<WalletTraceBean.DataBean.RowsBean> rows = dataBean.getRows();
        if (rows != null && adapter != null) {
            totalCount = dataBean.getTotal();
            // Float division before ceil so a partial last page counts: 25 rows at 10 per page
            // gives 2.5, rounded up to 3 pages, where integer division would give 2.
            float total = (float) totalCount / (float) pageSize;
            totalPages = (int) Math.ceil(total);
            Logger2.e(TAG, "dealSuccessData: " + totalPages + "   :total    " + total + "   :TOTAL_COUNT   " + totalCount);
            // Replaces rather than appends, since this path serves the first page and every
            // refresh.
            adapter.replaceRows(data.getData());
        }
    }

    //加载下一页
    private void loadNextPage() {
        // Advanced before the body is built so the request carries the next page number.
        pageIndex++;
        String reqJson = buildRequestBody();
        Logger2.e("getLoadData", "setupView" + reqJson);
        try {
            HttpClient.getInstance().post(ApiUrls.pageTraceUrl, reqJson,
                    new JsonCallback<WalletTraceBean>() {
                        @Override
                        public void onSuccess(WalletTraceBean result) {
                            if (result != null && result.getData() != null) {
                                // Rows are appended only for code 200 with the success flag and a
                                // non-empty row list; every other outcome sets footer state 1022
                                // and leaves isLoading true, which stops further scroll loading.
                                if (result.getCode() == 200 && result.isSuccess() && null != adapter) {
                                    if (result.getData().getRows() != null && result.getData().getRows().size() > 0) {//数据请求成功，刷新UI

                                        adapter.appendRows(result.getData());
                                        adapter.setFooterState(1023);
                                        // The only load result that clears isLoading, re-arming
                                        // the scroll listener for the following page.
                                        isLoading = false;
                                    } else {
                                        //没有更多数据，不再加载
                                        isLoading = true;
                                        adapter.setFooterState(1022);
                                    }
                                } else {
                                    isLoading = true;
                                    adapter.setFooterState(1022);
                                }
                            } else {
                                isLoading = true;
                                adapter.setFooterState(1022);
                            }
                        }

                        @Override
                        public void onError(Call call, IOException ex) {
                            // A transport failure is handled like the end of data: loading stays
                            // blocked until a refresh.
                            isLoading = true;
                            adapter.setFooterState(1022);
                        }
                    });
        } catch (IOException e) {
            // post declares IOException; it is only printed, and isLoading stays as the scroll
            // listener set it.
            e.printStackTrace();
        }
    }

    @NonNull
    private String buildRequestBody() {
        String timestamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(userId)) {
            params.put("userId", userId);
        }
        params.put("page", String.valueOf(pageIndex));
        params.put("size", String.valueOf(pageSize));
        params.put("timestamp", timestamp);
        // type is fixed to 1, both in the signed map and in the bean.
        params.put("type", String.valueOf(1));
        String sign = RequestSigner.sign(params);
        BillListPostBean postBean = new BillListPostBean(
                userId, String.valueOf(pageIndex), String.valueOf(pageSize), sign, timestamp, String.valueOf(1));
        return JSON.toJSONString(postBean);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        adapter = new BillRecordAdapter(getContext(), billList);
        // Kept in a field because the scroll listener reads its visible positions.
        layoutManager = new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        addItemDecoration();
        recyclerView.setAdapter(adapter);
    }


    /**
     * Drives paging from scrolling: it disables load-more when the whole list fits on screen, and
     * otherwise requests the next page once scrolling stops at the last item.
     */
    private void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int firstChildPosition = layoutManager.findFirstVisibleItemPosition();

                Logger2.e(TAG, "onScrolled: " + lastVisibleItem + "\t" + firstChildPosition + "\t" + adapter.getItemCount());

                //true-所有条目都已可见、false-还有条目不可见
                boolean flag = lastVisibleItem - firstChildPosition == adapter.getItemCount() - 1;
                if (flag) {
                    Logger2.e(TAG, "onScrolled: " + (lastVisibleItem - firstChildPosition == adapter.getItemCount() - 1));
                    adapter.setLoadMoreEnabled(false);
                } else {

                    //上滑显示footerview
                    if (newState == RecyclerView.SCROLL_STATE_IDLE
                            && lastVisibleItem + 1 == adapter.getItemCount()
                            && !isLoading) {
                        // Reached only when scrolling has stopped with the final adapter position
                        // visible and no load running; isLoading is set at once so repeated idle
                        // events do not start a second request.
                        adapter.setLoadMoreEnabled(true);
                        isLoading = true;
                        adapter.setFooterState(1021);
                        // pageIndex still holds the last requested page here; with totalPages 3
                        // and pageIndex 1 the check passes and loadNextPage asks for page 2. When
                        // the check fails nothing is requested and isLoading stays true.
                        if (pageIndex <= totalPages) {
                            if (NetworkUtils.isNetworkAvailable(getContext())) {
                                loadNextPage();
                            } else {
                                if (null != adapter) {
                                    adapter.setFooterState(1024);
                                }
                                // Without network isLoading is reset so the next idle scroll to
                                // the end can retry.
                                isLoading = false;
                                ToastHelper.showToast(getContext(), "当前网络不可用，请稍后再试");
                            }
                        }
                    }

                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * 从第一页开始请求数据
     */
    private void requestFirstPage() {
        // Uses the current pageIndex, which is 1 on first load and after onRefresh.
        String reqJson = buildRequestBody();
        Logger2.e("setupView", "setupView" + reqJson);
        try {
            HttpClient.getInstance().post(ApiUrls.pageTraceUrl, reqJson,
                    new JsonCallback<WalletTraceBean>() {
                        @Override
                        public void onSuccess(WalletTraceBean result) {
                            // The loading view and refresh indicator are cleared on every
                            // response, before its content is checked.
                            removeLoadingView(emptyContainer);
                            refreshLayout.finishRefresh(0);
                            // A null result or non-200 code shows the empty view; a 200 result
                            // lacking the success flag or data shows neither the empty view nor
                            // rows.
                            if (result == null ||
                                    result.getCode() != 200) {
                                showEmptyView(emptyContainer);
                            }

                            if (result != null && result.getData() != null &&
                                    result.getCode() == 200 && result.isSuccess()) {

                                dealSuccessData(result);
                                Logger2.e(TAG, "onSuccess: ");
                            }
                        }

                        @Override
                        public void onError(Call call, IOException ex) {
                            // Network errors only clear the indicators; no empty view is shown.
                            removeLoadingView(emptyContainer);
                            refreshLayout.finishRefresh(0);
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //没有账单数据时显示的空布局
    private void showNoDataView() {
        // Inflated without attaching, then added to emptyContainer at match-parent size on top of
        // its current children.
        View emptyView = LayoutInflater.from(getContext()).inflate(ResourceIds2.billRecordEmpty, emptyContainer, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        emptyContainer.addView(emptyView, params);
    }

    @Override
    public void onPageExitTouch(boolean isInTriggerArea) {
        if (isInTriggerArea) {
            //统计返回事件
            EventTracker.trackEvent(TrackingKeys.level13Feature0Id);
            finishWithAnimation();
            if (adapter != null) {
                adapter.setItemClickEnabled(false);
            }
        } else {
            if (adapter != null) {
                adapter.setItemClickEnabled(true);
            }
        }
    }

    @Override
    public void onRefresh(JanefreshLayout janefreshLayout) {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            //如果网络恢复正常了，就重新加载数据
            pageIndex = 1;
            isLoading = false;
            if (adapter != null) {
                adapter.setFooterState(1024);
            }
            requestFirstPage();
        } else {
            //没有网络时结束刷新
            refreshLayout.finishRefresh(0);
        }
    }

    @Override
    public void onLoadMore(JanefreshLayout janefreshLayout) {
        //不需要实现
    }

    /**
     * Called from initAdapter before the adapter is attached, adding a divider of size 1 between
     * list items.
     */
    public void addItemDecoration() {
        AccountBillItemDividerDecoration decoration = new AccountBillItemDividerDecoration(1);
        decoration.setDividerSize(1);
        decoration.setColor(0xffebebeb);//很淡的颜色割线
        recyclerView.addItemDecoration(decoration);
    }

    /**
     * With network, the first load starts 400 ms later through a Handler bound to the calling
     * thread's looper. Without network it shows the offline view, whose click shows loading and
     * calls initData again, so the network check repeats on each tap.
     */
    protected void initData() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            //请求数据时延迟加载
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestFirstPage();
                }
            }, 400);

        } else {
            //如果没网
            showNetOffView(emptyContainer);
            setOnNetOffClickListener(new OnNetOffClickListener() {
                @Override
                public void onNetOffClick() {
                    showLoadingView(emptyContainer);
                    initData();
                }
            });
        }
    }

    /**
     * Must run after initViews: it needs the toolbar, refresh layout, recycler view and adapter
     * created there; the adapter's item listener is set only when the adapter exists.
     */
    protected void bindListeners() {
        toolbar.setBackImageClick(this);
        refreshLayout.setOnRefreshListener(this);
        addScrollListener();
        if (adapter != null) {
            adapter.setOnBillRecordItemClickListener(this);
        }
    }


    @Override
    public void onItemClick(View view, String walletTraceId, String appChannel) {
        EventTracker.trackEvent(TrackingKeys.level13Feature1Id);
        try {
            Intent intent = new Intent(getActivity(), BillDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("walletTraceId", walletTraceId);
            bundle.putString("appChannel", appChannel);
            intent.putExtra("data", bundle);
            startActivity(intent);
            ((BillRecordActivity) getActivity()).applyForwardTransition();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Looks up views in rootView, so onCreateView must have run; the loading view is shown before
     * initData so it covers the list until the first response or the offline view replaces it.
     */
    protected void initViews() {
        toolbar = (WalletToolbar) rootView.findViewById(ViewIds.walletToolbar);
        toolbar.setTitle("账单记录");
        refreshLayout = (JanefreshLayout) rootView.findViewById(ViewIds.refreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.billRecyclerView);
        emptyContainer = (RelativeLayout) rootView.findViewById(ViewIds.contentContainer);
        initAdapter();
        showLoadingView(emptyContainer);
        initData();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger2.e(TAG, "onActivityCreated: ");
        // The host must be a BillRecordActivity; userId is read before initViews because the first
        // request body includes it.
        userId = ((BillRecordActivity) getActivity()).getWalletUserId();
        initViews();
        bindListeners();
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar back view is handled; it logs the same back event as the exit gesture
        // and closes the page.
        if (v.getId() == ViewIds.toolbarBack) {
            //统计返回点击事件
            EventTracker.trackEvent(TrackingKeys.level13Feature0Id);
            finishWithAnimation();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to container, as onCreateView requires; the root is kept for
        // initViews.
        rootView = inflater.inflate(ResourceIds2.billRecordFragment, container, false);
        // Sets the status bar to opaque white while this page is shown.
        StatusBarHelper.setColor(getActivity(), 0xFFFFFFFF);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventTracker.trackPage(TrackingKeys.level13Id);
        // Registered again on each resume with the WalletManager singleton so exit-gesture touches
        // reach onPageExitTouch.
        WalletManager.getInstance().setOnPageExitTouchListener(this);
    }
}
