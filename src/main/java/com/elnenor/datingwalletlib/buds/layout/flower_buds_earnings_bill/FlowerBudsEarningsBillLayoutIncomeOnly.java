/*
 * Shows a list of earnings bills that pages through signed requests to ApiUrls.pageTraceInUrl,
 * each with subject EARNINGS and type 1. Construction inflates the layout, adds a
 * FlowerBudsEarningsBillIncomeContentLayout, sets up the toolbar and starts the first page load if
 * the network is up. The content layout calls back here for load-more and pull-to-refresh, which
 * run loadNextPage and reloadFirstPage. Each result goes back to the content layout as first-page,
 * appended or refreshed data. The shared page counter ties the three request paths together, and
 * back clicks are forwarded as view ids to an IndexCallback.
 */
package com.elnenor.datingwalletlib.buds.layout.flower_buds_earnings_bill;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dating.wallet.LayoutIds;
import app.resources.ViewIds;
import app.callbacks.IndexCallback;
import app.callbacks.dialog.touch.DismissListener;
import app.callbacks.dialog.touch.ResetListener;
import app.params.ParamKeys;

import com.elnenor.datingwalletlib.buds.javabean.dating_buds_earnings_bill.BudsEarningsBillList;
import com.elnenor.datingwalletlib.buds.javabean.dating_buds_earnings_bill.BudsEarningsBillListReq;
import com.elnenor.datingwalletlib.frame.customview.WalletToolbar;
import com.elnenor.datingwalletlib.frame.util.json.JsonUtils;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.frame.util.net.NetworkUtils;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

@Deprecated
public class FlowerBudsEarningsBillLayoutIncomeOnly extends LinearLayout implements View.OnClickListener {
    /**
     * Assigned in initToolbar, so bindBackClick has to run after it or it would hit a null
     * toolbar.
     */
    private WalletToolbar titleBar;
    /**
     * Receives the id of the clicked view from onClick, and stays null until
     * setIViewOnClickListener is called.
     */
    private IndexCallback viewClickListener;
    /**
     * Sent as "size" in every request, so each page asks for up to 10 rows.
     */
    private final long pageSize = 10;
    /**
     * Pages are 1-based. This is the last page requested: a first load or refresh resets it to 1,
     * and each load-more raises it by one, stepped back again if that load-more fails.
     */
    private long page = 1;

    /**
     * Every response callback checks it for null before handing data over.
     */
    private FlowerBudsEarningsBillIncomeContentLayout contentLayout;

    /**
     * Creates the child only once, but adds it on every call, so this must run once only: a second
     * addView of the same child would be rejected by ViewGroup.
     */
    private void initContentLayout(){
        if (contentLayout == null){
            contentLayout = new FlowerBudsEarningsBillIncomeContentLayout(getContext());
            contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        }
        addView(contentLayout);
        // The content layout's load-more signal advances to the next page.
        contentLayout.setIRecyclerViewLoadMoreData(new DismissListener() {
            @Override
            public void onDismissed() {
                loadNextPage();
            }
        });

        // A pull-to-refresh restarts from page 1 and replaces the list instead of appending.
        contentLayout.setIRecyclerViewRefreshData(new ResetListener() {
            @Override
            public void onReset() {
                reloadFirstPage();
            }
        });
    }

    /**
     * The content layout has to exist before loading, because the response callbacks and the
     * offline branch deliver results to it.
     */
    private void initViews() {
        initContentLayout();

        initToolbar();

        bindBackClick();

        loadDataIfNetworkAvailable();
    }

    /**
     * When offline, no request is made and the content layout is told to show its unavailable
     * state.
     */
    private void loadDataIfNetworkAvailable() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            loadFirstPage();
        } else {
            if (contentLayout != null){
                contentLayout.onNetworkUnavailable();
            }
        }
    }

    private void loadFirstPage() {
        // A first load always asks for page 1, which discards any earlier load-more progress.
        page = 1;
        // These key/values are signed and must match the fields set on the request bean, e.g. page
        // "1" and size "10", or the sign will not match the body.
        HashMap<String, String> requestKeyValues = new HashMap<>();
        String timestamp = String.valueOf(System.currentTimeMillis());
        requestKeyValues.put("timestamp",timestamp);
        requestKeyValues.put("subject","EARNINGS");
        requestKeyValues.put("page",String.valueOf(page));
        requestKeyValues.put("size",String.valueOf(pageSize));
        requestKeyValues.put("userId",ParamKeys.userId);
        requestKeyValues.put("type","1");
        String sign = RequestSigner.sign(requestKeyValues);
        BudsEarningsBillListReq req = new BudsEarningsBillListReq();
        req.setTimestamp(timestamp);
        req.setSubject("EARNINGS");
        req.setPage(page);
        req.setSize(pageSize);
        req.setUserId(ParamKeys.userId);
        req.setSign(sign);
        req.setType(1);
        String s = JsonUtils.toJson(req);
        Logger2.e("FlowerBudsToRMBBillLayo", "initDataBillIncome: reqJson = " + s );
        Logger2.e("FlowerBudsToRMBBillLayo", "initDataBillIncome: api  = " + ApiUrls.pageTraceInUrl);
        try {
            // Only a non-null successful response fills the list; an unsuccessful one changes
            // nothing, so the content layout keeps showing whatever state it had.
            HttpClient.getInstance().post(ApiUrls.pageTraceInUrl, s, new JsonCallback<BudsEarningsBillList>() {
                @Override
                public void onSuccess(BudsEarningsBillList bean) {
                    if (bean != null && bean.isSuccess()) {
                        if (contentLayout != null){
                            contentLayout.setFirstPageData(bean);
                        }
                    }
                }
                @Override
                public void onError(Call call, IOException e) {
                    // Only a toast; page is already 1, so there is nothing to roll back.
                    Toast.makeText(getContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    public FlowerBudsEarningsBillLayoutIncomeOnly(@NonNull Context context) {
        this(context, null);
    }

    public FlowerBudsEarningsBillLayoutIncomeOnly(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Loading starts from the constructor, because the layout is inflated and initViews is called
     * right here.
     */
    public FlowerBudsEarningsBillLayoutIncomeOnly(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        inflate(context, LayoutIds.earningsBillIncomeOnly, this);
        initViews();
    }

    private void bindBackClick() {
        // The toolbar's back image uses this view as its listener, so back taps end up in onClick.
        titleBar.setBackImageClick(this);
    }

    private void initToolbar() {
        // This lookup depends on the inflate in the constructor having run first.
        titleBar = (WalletToolbar) findViewById(ViewIds.walletToolbar);
        titleBar.setTitle("收益明细");
    }

    /**
     * The page number advances before the request is sent and is stepped back if the request
     * fails.
     */
    private void loadNextPage() {
        page = page + 1;
        // Captured so a late failure can tell whether page has moved since; e.g. page 2 is
        // requested, a refresh then sets page to 1, and the page-2 failure arrives: page is 1, not
        // 2, so it is left alone.
        final long requestedPage = page;
        HashMap<String, String> requestKeyValues = new HashMap<>();
        String timestamp = String.valueOf(System.currentTimeMillis());
        requestKeyValues.put("timestamp",timestamp);
        requestKeyValues.put("subject","EARNINGS");
        requestKeyValues.put("page",String.valueOf(page));
        requestKeyValues.put("size",String.valueOf(pageSize));
        requestKeyValues.put("userId",ParamKeys.userId);
        requestKeyValues.put("type","1");
        String sign = RequestSigner.sign(requestKeyValues);
        BudsEarningsBillListReq req = new BudsEarningsBillListReq();
        req.setTimestamp(timestamp);
        req.setSubject("EARNINGS");
        req.setPage(page);
        req.setSize(pageSize);
        req.setUserId(ParamKeys.userId);
        req.setSign(sign);
        req.setType(1);
        String s = JsonUtils.toJson(req);
        Logger2.e("FlowerBudsToRMBBillLayo", "initDataBillIncome2: reqJson = " + s );
        Logger2.e("FlowerBudsToRMBBillLayo", "initDataBillIncome2: api  = " + ApiUrls.pageTraceInUrl);
        try {
            HttpClient.getInstance().post(ApiUrls.pageTraceInUrl, s, new JsonCallback<BudsEarningsBillList>() {
                @Override
                public void onSuccess(BudsEarningsBillList bean) {
                    // A null or unsuccessful response counts as a failure, so the next load-more
                    // asks for the same page again.
                    if (bean != null && bean.isSuccess()) {
                        if (contentLayout != null){
                            // Rows are appended below those already shown.
                            contentLayout.onLoadMoreData(bean);
                        }

                    } else {
                        stepBackPage(requestedPage);
                    }
                }
                @Override
                public void onError(Call call, IOException e) {
                    stepBackPage(requestedPage);
                    Toast.makeText(getContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e) {
            // A synchronous throw means no callback will come, so the roll-back is done here.
            stepBackPage(requestedPage);
            e.printStackTrace();
        }
    }

    /**
     * Steps back only if page still equals the page that failed; e.g. page 3 fails while page is
     * still 3, so page becomes 2.
     */
    private void stepBackPage(long requestedPage) {
        if (page == requestedPage) {
            page = requestedPage - 1;
        }
    }

    /**
     * Sends the same request as loadFirstPage, but every outcome reaches onRefreshData, so the
     * content layout can close its refresh header even on failure.
     */
    private void reloadFirstPage() {
        page = 1;
        HashMap<String, String> requestKeyValues = new HashMap<>();
        String timestamp = String.valueOf(System.currentTimeMillis());
        requestKeyValues.put("timestamp",timestamp);
        requestKeyValues.put("subject","EARNINGS");
        requestKeyValues.put("page",String.valueOf(page));
        requestKeyValues.put("size",String.valueOf(pageSize));
        requestKeyValues.put("userId",ParamKeys.userId);
        requestKeyValues.put("type","1");
        String sign = RequestSigner.sign(requestKeyValues);
        BudsEarningsBillListReq req = new BudsEarningsBillListReq();
        req.setTimestamp(timestamp);
        req.setSubject("EARNINGS");
        req.setPage(page);
        req.setSize(pageSize);
        req.setUserId(ParamKeys.userId);
        req.setSign(sign);
        req.setType(1);
        String s = JsonUtils.toJson(req);
        try {
            HttpClient.getInstance().post(ApiUrls.pageTraceInUrl, s, new JsonCallback<BudsEarningsBillList>() {
                @Override
                public void onSuccess(BudsEarningsBillList bean) {
                    if (bean != null && bean.isSuccess()) {
                        if (contentLayout != null){
                            contentLayout.onRefreshData(bean);
                        }

                    } else if (contentLayout != null){
                        contentLayout.onRefreshData(null);
                    }
                }
                @Override
                public void onError(Call call, IOException e) {
                    // A network error also passes null so the refresh header does not stay open.
                    if (contentLayout != null){
                        contentLayout.onRefreshData(null);
                    }
                    Toast.makeText(getContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (viewClickListener != null) {
            viewClickListener.onIndexChanged(id);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * May be called after construction, since the callback is only read when a click happens.
     */
    public void setIViewOnClickListener(IndexCallback l) {
        viewClickListener = l;
    }

    /**
     * Only logs the userId and appVersion found in the "data" bundle; nothing is stored, and
     * requests keep using ParamKeys.userId.
     */
    public void setIntent(Intent intent) {
        if (intent != null){
            Bundle data = intent.getBundleExtra("data");
            if (data != null){
                String userId = data.getString("userId");
                String appVersion = data.getString("appVersion");
                Logger2.e("FlowerBudsToRMBBillLayo", "setIntent: userId = " + userId +" ; appVersion = " + appVersion );
            }

        }
    }
}
